/*
 * Shows a paged list of label-check records fetched from the server, filtered by a status picked
 * from a popup and by the "shf" and "fhfId" extras of the launching Intent, and lets the user
 * select rows and delete them. The pull-to-refresh listener resets currentPage to 1 and calls
 * initData(1); the load-more listener advances currentPage and calls initData(2). initData
 * rebuilds the adapter on page 1 and appends on later pages. Row taps keep the adapter's
 * isSelected flags and selectDatas in step, and postDatadel sends selectDatas and then reloads
 * page 1. The adapter exists only after a successful page-1 response, so every selection method
 * depends on that order.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.adapter.FhzxAdapter;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_pdaCmxCheckBox;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FhzxListActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Rows on screen; each page-1 response builds the adapter around this same list, and selection
     * code indexes it by adapter position.
     */
    private List<T_pdaCmxCheckBox> mDatas;


    private TextView fhzx_zt;
    private PopupWindow popWindow;


    private Button del_btn;
    private Button cancel_btn;
    private CheckBox cb_qx;

    private SmartRefreshLayout smartRefreshLayout;
    private FhzxAdapter fhzxAdapter;
    private ProgressDialog progressDialog;
    /**
     * Records currently selected, kept parallel to the adapter's isSelected flags by position and
     * used by postDatadel as the delete payload.
     */
    private List<T_pdaCmxCheckBox> selectDatas = new ArrayList<>();
    /**
     * 1-based page number sent with each list request; every page-1 reload sets it to 1 first,
     * load-more raises it before the request and a failed load-more lowers it again.
     */
    private Integer currentPage = 1;
    private InputMethodManager imm;

    private ImageView iv_back;
    private TextView tv_title;
    private ActivityManager activityManager;
    private Context context;

    /**
     * Filter sent as "status" on every list request: empty for all rows, or one of "Y", "N", "E",
     * "R" set by the popup buttons.
     */
    private String status = "";
    /**
     * Sent as "toloc" and fhfId as "fromloc"; both come from Intent extras and a missing extra is
     * sent as an empty string.
     */
    private String shf;
    private String fhfId;

    /**
     * Registers the activity with the shared ActivityManager, then binds views and reads extras in
     * init before initView sets up the list and refresh listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhzx_list);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        // Kept for the network checks in the refresh listeners and in postDatadel.
        context = this;
        init();
        initView();
    }

    private void init() {
        fhzx_zt = findViewById(R.id.fhzx_zt);
        del_btn = findViewById(R.id.del_btn);
        cancel_btn = findViewById(R.id.cancel_btn);

        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recycler_view);
        cb_qx = findViewById(R.id.cb_qx);

        fhzx_zt.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Checking selects every eligible row; unchecking calls inverse, which flips each row
        // instead of clearing. With three eligible rows, checking selects all three; if row 1 is
        // then tapped off, unchecking deselects rows 0 and 2 and selects row 1 again.
        cb_qx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the first page has loaded there is no adapter and nothing to select.
                if (fhzxAdapter == null) {
                    return;
                }
                if (isChecked) {
                    all();
                } else {
                    inverse();
                }
            }
        });

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("分拣标签复核明细");

        // Either extra may be absent; initData substitutes an empty string for null.
        shf = getIntent().getStringExtra("shf");
        fhfId = getIntent().getStringExtra("fhfId");

    }


    /**
     * Builds a fresh popup on each tap of fhzx_zt. Each of the five buttons sets status, resets to
     * page 1, reloads in replace mode and dismisses the popup.
     */
    private void initPopWindow(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_popup, null, false);
        Button btn_qb = view.findViewById(R.id.btn_qb);
        Button btn_yfh = view.findViewById(R.id.btn_yfh);
        Button btn_wfh = view.findViewById(R.id.btn_wfh);
        Button btn_yzf = view.findViewById(R.id.btn_yzf);
        Button btn_fyz = view.findViewById(R.id.btn_fyz);
        // The last argument makes the popup focusable, so it takes input while it is shown.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own handling.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        // A background drawable is set so that a touch outside the popup can dismiss it.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.showAsDropDown(v, 50, 0);
        // Restores the down arrow that onClick swapped for an up arrow before showing the popup.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextDrawable(R.mipmap.dow_icon, fhzx_zt);
            }
        });
        btn_qb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "";
                currentPage = 1;
                initData(1);
                popWindow.dismiss();
            }
        });
        btn_yfh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "Y";
                currentPage = 1;
                initData(1);
                popWindow.dismiss();
            }
        });
        btn_wfh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "N";
                currentPage = 1;
                initData(1);
                popWindow.dismiss();
            }
        });
        btn_yzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "E";
                currentPage = 1;
                initData(1);
                popWindow.dismiss();
            }
        });
        btn_fyz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "R";
                currentPage = 1;
                initData(1);
                popWindow.dismiss();
            }
        });
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
     * size first; without this the icon would have empty bounds and not appear. The icon goes on
     * the right of the text.
     */
    private void setTextDrawable(int imageid, TextView tv) {
        Drawable drawable = getResources().getDrawable(imageid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    private void initView() {
        mDatas = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_divider_1dp));
        recyclerView.addItemDecoration(divider);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        smartRefreshLayout = findViewById(R.id.srl_bloodpressure);
        smartRefreshLayout.autoRefresh();
        // Lets load-more fire even when the first page does not fill the screen.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A result of 0 is handled as no connection: the indicator is closed and no
                // request is sent.
                if (NetWorkUtil.hasNetWork(context) == 0) {
                    ToastUtils.showShort("网络暂时无法连接");
                    refreshlayout.finishRefresh();
                } else {
                    currentPage = 1;
                    initData(1);
                }
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                if (NetWorkUtil.hasNetWork(context) == 0) {
                    ToastUtils.showShort("网络暂时无法连接");
                    refreshLayout.finishLoadMore();
                } else {
                    // The page is advanced before the request so initData sends the next page
                    // number; onError and a non-1 code take it back.
                    currentPage += 1;
                    initData(2);
                }
            }
        });
    }

    /**
     * Mode 1 replaces the list and mode 2 appends, but the page requested and the branch taken
     * come from currentPage. For example, a refresh sends currentPage 1 and clears mDatas; a later
     * load-more sends currentPage 2 and keeps them.
     */
    public void initData(final int mode) {
        OkHttpUtils
                .get()
                .url(CallBack.GET_FHLIST)
                .addParams("status", status)
                .addParams("toloc", shf == null ? "" : shf)
                .addParams("fromloc", fhfId == null ? "" : fhfId)
                .addParams("currentPage", "" + currentPage)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (mode == 2) {
                    currentPage -= 1;
                }
                Log.e("test", "onError: =========" + e.getStackTrace());
                ToastUtils.showShort("请求失败!");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("test", "onResponse: =========" + response);
                // The whole response body is parsed into ResultBeanData; code, msg and result with
                // its page count and rows are read from it.
                ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);

                // Only code 1 is handled as success; any other code shows the server's message,
                // leaves the list as it was and, like onError, closes the indicators and gives a
                // load-more's page back.
                if (resultBeanData.getCode() == 1) {
                    if (mode == 1) {
                        mDatas.clear();
                    }
                    // This branch reads currentPage when the response arrives. Page 1 rebuilds the
                    // adapter around mDatas, which also discards the adapter's per-position
                    // selection flags, so the selected records go too; later pages append through
                    // loadMore instead.
                    if (currentPage == 1) {
                        // Resets a no-more-data state left by an earlier filter or list, so
                        // load-more works again for the new first page.
                        smartRefreshLayout.setNoMoreData(false);
                        // An empty first page leaves mDatas empty, and the new adapter shows an
                        // empty list.
                        if (resultBeanData.getResult().getPdaCmxCheckBoxs().size() > 0) {
                            mDatas.addAll(resultBeanData.getResult().getPdaCmxCheckBoxs());
                        }
                        smartRefreshLayout.finishRefresh();
                        selectDatas.clear();
                        fhzxAdapter = new FhzxAdapter(FhzxListActivity.this, mDatas, imm);
                        fhzxAdapter.setOnItemClickListener(new FhzxAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Opens the details screen for the tapped row, passing its sort
                                // label, asn, toLoc and fromLoc; a row without a sort label only
                                // shows a toast.
                                if (view.getId() == R.id.tv2) {
                                    if (!TextUtils.isEmpty(mDatas.get(position).getSortLocNo())) {
                                        progressDialog = ProgressDialog.show(FhzxListActivity.this, "提示", "加载中", false, true);
                                        Intent intent = new Intent(FhzxListActivity.this, FhzxListDetailsActivity.class);
                                        intent.putExtra("sortLocNo", mDatas.get(position).getSortLocNo());
                                        intent.putExtra("asnAlloc", mDatas.get(position).getAsn());
                                        intent.putExtra("store", String.valueOf(mDatas.get(position).getToLoc()));
                                        intent.putExtra("fromloc", String.valueOf(mDatas.get(position).getFromLoc()));
                                        startActivity(intent);
                                        progressDialog.dismiss();
                                    } else {
                                        ToastUtils.showShort("没有分拣标签号!无法查看详情!");
                                    }
                                }
                                // A tap on tv2 also reaches this toggle, so opening details flips
                                // the row's selection as well.
                                if (!fhzxAdapter.isSelected.get(position)) {
                                    // Rows whose checkStatus is "已作废" or that have any boxLabel
                                    // cannot be selected; all and inverse skip them by the same
                                    // rule.
                                    if (mDatas.get(position).getCheckStatus().equals("已作废") || mDatas.get(position).getBoxLabel() != null) {
                                        ToastUtils.showShort("该单已作废或已装箱!无法选中!");
                                    } else {
                                        fhzxAdapter.isSelected.put(position, true);
                                        fhzxAdapter.notifyItemChanged(position);
                                        selectDatas.add(mDatas.get(position));
                                    }
                                } else {
                                    fhzxAdapter.isSelected.put(position, false);
                                    fhzxAdapter.notifyItemChanged(position);
                                    // List.remove(Object) drops the first element equal to this
                                    // record.
                                    selectDatas.remove(mDatas.get(position));
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        });

                        recyclerView.setAdapter(fhzxAdapter);
                    } else if (currentPage <= resultBeanData.getResult().getPages()) {
                        if (resultBeanData.getResult().getPdaCmxCheckBoxs().size() > 0) {
                            fhzxAdapter.loadMore(resultBeanData.getResult().getPdaCmxCheckBoxs());
                            smartRefreshLayout.finishLoadMore();
                        } else {
                            // A page inside the range that comes back empty is also treated as the
                            // end of the list.
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    if (mode == 2) {
                        currentPage -= 1;
                    }
                    ToastUtils.showShort(resultBeanData.getMsg());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fhzx_zt:
                // Swaps in the up arrow while the popup is open; the popup's dismiss listener puts
                // the down arrow back.
                setTextDrawable(R.mipmap.up_icon, fhzx_zt);
                initPopWindow(v);
                break;
            case R.id.del_btn:
                // Deleting needs at least one selected record and a confirmation in the dialog
                // before postDatadel runs.
                if (selectDatas.size() > 0) {
                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_launcher_background)
                            .setMessage("是否确认删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postDatadel();
                                }
                            })
                            .setNegativeButton("取消", null).show();
                } else {
                    ToastUtils.showShort("请选中一条记录后再删除!");
                }
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }
    }

    /**
     * Posts the selected records as a JSON object under "pdaCmxCheckBoxes". On code 1 it reloads
     * page 1, which rebuilds the adapter and empties selectDatas; on any other code or error the
     * selection is kept and a message is shown.
     */
    public void postDatadel() {
        Map<String, Object> data = new LinkedHashMap<>();
        // Without a connection nothing is sent and no progress dialog is opened.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            // The progress dialog is indeterminate and cancelable; each callback path dismisses
            // it.
            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            data.put("pdaCmxCheckBoxes", selectDatas);
            OkHttpUtils.postString()
                    .url(CallBack.GET_DELFH)
                    .content(GsonUtil.toJson(data))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "onError: =========" + e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("删除失败!请检查服务器连接!");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            if (resultBeanData.getCode() == 1) {
                                ToastUtils.showShort(resultBeanData.getMsg());
                                currentPage = 1;
                                initData(1);
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.showShort(resultBeanData.getMsg());
                            }
                        }
                    });
        }

    }

    /**
     * Clears selectDatas first so rows that are already selected are not added a second time. For
     * example, with five rows where row 3 has a boxLabel, rows 0, 1, 2 and 4 end up flagged and
     * listed.
     */
    public void all() {
        selectDatas.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getCheckStatus().equals("已作废") || mDatas.get(i).getBoxLabel() != null) {
                continue;
            } else {
                // Skipped rows keep whatever flag they had; only eligible rows are set to true.
                fhzxAdapter.isSelected.put(i, true);
                selectDatas.add(mDatas.get(i));
            }
        }
        // A single full refresh redraws every changed checkbox at once.
        fhzxAdapter.notifyDataSetChanged();
    }

    /**
     * Flips each row: selected rows are cleared and removed from selectDatas, and unselected
     * eligible rows are added. Ineligible rows stay unselected.
     */
    public void inverse() {
        for (int i = 0; i < mDatas.size(); i++) {
            if (fhzxAdapter.isSelected.get(i)) {
                fhzxAdapter.isSelected.put(i, false);
                selectDatas.remove(mDatas.get(i));
            } else {
                if (mDatas.get(i).getCheckStatus().equals("已作废") || mDatas.get(i).getBoxLabel() != null) {
                    continue;
                } else {
                    fhzxAdapter.isSelected.put(i, true);
                    selectDatas.add(mDatas.get(i));
                }
            }
        }
        fhzxAdapter.notifyDataSetChanged();
    }

    /**
     * 取消全部
     */
    public void cancel(View view) {
        // Clears the flag of every selected row and removes it from selectDatas; the select-all
        // checkbox keeps its current state.
        for (int i = 0; i < mDatas.size(); i++) {
            if (fhzxAdapter.isSelected.get(i)) {
                fhzxAdapter.isSelected.put(i, false);
                selectDatas.remove(mDatas.get(i));
            }
        }
        fhzxAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only closes an open popup and consumes the key; with no popup
        // showing, it goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
                // Dropping the reference means the next back press finds no popup and goes to the
                // default handling; a later tap on fhzx_zt builds a new popup.
                popWindow = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
