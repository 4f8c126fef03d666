/*
 * Shows the lines of one inbound receiving (ASN) document, lets the user edit received and
 * entrusted delivery quantities, and submits them. onCreate binds the views and wires the refresh
 * layout, whose autoRefresh makes the first initData call; each response fills the header fields
 * and either replaces or extends the detail list. rkzt and sfjzwc are set from the loaded header
 * and gate the confirm and default-quantity buttons. MyAdapter reports each edit back through
 * SaveEdit, which also keeps the last row as a totals row, and postData sends the edited header
 * with the shared mDatas list as one JSON body.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.adapter.MyAdapter;
import com.syvonia.pdadevice.bean.ResultBean;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_detail;
import com.syvonia.pdadevice.bean.T_head;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.DynamicTimeFormat;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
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

/**
 * 入库接收单明细
 */
public class Rkjs_listActivity extends Activity implements View.OnClickListener, MyAdapter.SaveEditListener {
    private Button ok_btn, cancel_btn, mrsl_btn;
    private ImageView iv_back;
    private TextView tv_title, tv_dh, tv_phzt, tv_nl, tv_zdrq;
    private EditText ed_dhy;
    private Context context;
    /**
     * The same list instance is handed to MyAdapter, so changes made here show after a notify
     * call; SaveEdit treats its last entry as the totals row.
     */
    private List<T_detail> mDatas = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private ResultBean resultBean;
    /**
     * Page number sent to the server. It is reset to 1 on refresh and raised before each load-more
     * request, so when a response arrives it already names the page that was asked for.
     */
    private Integer currentPage = 1;
    private String asnma;
    private InputMethodManager imm;
    private ProgressDialog progressDialog;
    private ActivityManager activityManager;
    private T_head t_head;
    private int rkzt = 0;//0-未入库  1-已入库(头档ProcessedFlag不为N)
    private int sfjzwc = 0;//0-未加载完成（所有控件不可操作）   1-加载完成（所有控件可以操作）
    //用户信息
    private String roleId, isAdmin;//用户roleid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rkjs_list);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        // ADJUST_PAN shifts the window so the focused quantity or clerk field stays visible when
        // the keyboard opens, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // init must run first: initView starts the auto refresh, and initData reads asnma, roleId,
        // isAdmin and ed_dhy, which init sets.
        init();
        initView();
    }

    /**
     * 实现点击屏幕空白处EditText隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This method is only reached for touches that no child view consumed, so only taps on
        // blank areas close the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_dhy.getWindowToken(), 0);
        return super.onTouchEvent(event);//软键盘关闭
    }

    private void init() {
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        iv_back = findViewById(R.id.iv_back);
        mrsl_btn = findViewById(R.id.mrsl_btn);
        tv_title = findViewById(R.id.tv_title);
        tv_dh = findViewById(R.id.tv_dh);
        tv_phzt = findViewById(R.id.tv_phzt);
        tv_nl = findViewById(R.id.tv_nl);
        ed_dhy = findViewById(R.id.ed_dhy);
        tv_zdrq = findViewById(R.id.tv_zdrq);
        recyclerView = findViewById(R.id.recycler_view);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mrsl_btn.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("入库接收列表");
        //得到从接收单页面传来的ASN号
        asnma = getIntent().getStringExtra("asnma");
        //获取当前登录用户信息
        roleId = SharedPreferencesUtil.getStringData(context, "roleId", "");//人员id
        isAdmin = SharedPreferencesUtil.getStringData(context, "isAdmin", "");//是否超级管理员

        //限制点货员工号输入格式(不允许输入中文和特殊符号)
        ed_dhy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deletes every character in the CJK Unified Ideographs block, U+4E00 to U+9FFF,
                // from the Editable in place. Editing the Editable inside afterTextChanged makes
                // the watcher run again for that change.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char temp = s.charAt(i);
                        if (temp >= 0x4E00 && temp <= 0x9fff) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });

        NetWorkUtil.setEditTextInhibitInputSpaChat(ed_dhy);
    }

    /**
     * 列表适配器
     */
    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        DividerItemDecoration did = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        did.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_divider_1dp));
        recyclerView.addItemDecoration(did);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        smartRefreshLayout = findViewById(R.id.srl_bloodpressure);
        // The first page is loaded through this call rather than directly, so it takes the same
        // onRefresh path as a manual pull.
        smartRefreshLayout.autoRefresh();//第一次进入触发自动刷新
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);//是否在列表不满一页时候开启上拉加载功能
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //检查网络
                if (NetWorkUtil.hasNetWork(context) == 0) {
                    ToastUtils.showShort("网络暂时无法连接");
                    refreshlayout.finishRefresh();//结束刷新
                } else {
                    // Resetting to 1 makes the request ask for page 1, and it makes the response
                    // take the first-page branch that rebuilds the adapter.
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
                    refreshLayout.finishLoadMore();//结束加载更多
                } else {
                    // The page is raised only after the network check passes, so an offline pull
                    // does not skip a page.
                    currentPage++;
                    initData(2);
                }
            }
        });
    }

    /**
     * 初始化查询入库接收单明细
     */
    public void initData(int flag) {
        //检查网络
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            //请求网络刷新数据，上拉和下拉
            OkHttpUtils
                    .get()
                    .url(CallBack.GET_RKJSLIST)
                    .addParams("asn", asnma)
                    .addParams("roleId", roleId)
                    .addParams("isAdmin", isAdmin)
                    .addParams("currentPage", "" + currentPage)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Both finish calls run because either gesture may have started the
                            // request. The screen then closes, so a failed load-more also leaves
                            // the page.
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            Log.e("test", "onError: =========" + e.getStackTrace());
                            activityManager.finishActivity(Rkjs_listActivity.this);
                            ToastUtils.showShort("数据加载失败!请检查服务器连接!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.i("test", "onResponse: =========" + response);
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            // resultBean is read before the code is checked, so it reflects the
                            // latest response even when that response reports failure.
                            resultBean = resultBeanData.getResult();
                            if (resultBeanData.getCode() == 1) {
                                //获取头档
                                t_head = resultBean.getT_head();
                                //判断收货单是否已入库
                                if (!t_head.getProcessedFlag().equals("N")) {
                                    rkzt = 1;
                                    ToastUtils.showShort("该ASN单已入库!无法修改!");
                                }
                                //判断发运单号是否为空
                                if (t_head.getShipment() == null) {
                                    activityManager.finishActivity(Rkjs_listActivity.this);
                                    ToastUtils.showShort("该ASN单无发运单号!请前往MOM维护!");
                                } else {
                                    if (flag == 1) {//刷新查询
                                        mDatas.clear();
                                    }
                                    // On the first page the adapter is rebuilt on mDatas, the
                                    // header fields are filled and sfjzwc becomes 1, which enables
                                    // the confirm and default-quantity buttons.
                                    if (currentPage == 1) {//刷新或第一次查询
                                        smartRefreshLayout.setNoMoreData(false);//恢复上拉状态
                                        if (resultBeanData.getResult().getT_details().size() > 0)
                                            mDatas.addAll(resultBeanData.getResult().getT_details());
                                        smartRefreshLayout.finishRefresh();//结束刷新
                                        myAdapter = new MyAdapter(Rkjs_listActivity.this, mDatas, imm);
                                        recyclerView.setAdapter(myAdapter);
                                        tv_dh.setText(t_head.getAsn());//ASN单号
                                        tv_phzt.setText(t_head.getIsalloc() == 1 ? "已配货" : "未配货");   //配货状态
                                        tv_nl.setText(t_head.getCreaetBy());//创建人
                                        // Keeps the first ten characters of the load date, so the
                                        // server value must be at least ten characters long.
                                        tv_zdrq.setText(t_head.getLoadDate().substring(0, 10));//制单日期
                                        ed_dhy.setText(t_head.getReceiveBy());//点货员工号
                                        sfjzwc = 1;//加载完成标示
                                    } else if (currentPage <= resultBeanData.getResult().getPages()) {
                                        if (resultBeanData.getResult().getT_details().size() > 0) {
                                            myAdapter.loadMore(resultBeanData.getResult().getT_details());
                                            smartRefreshLayout.finishLoadMore();//结束加载更多
                                        } else {
                                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                                        }
                                    } else {
                                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                }
                            } else {
                                activityManager.finishActivity(Rkjs_listActivity.this);
                                ToastUtils.showShort(resultBeanData.getMsg());//提示接口中信息
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //确定
            case R.id.ok_btn:
                // Taps are ignored without a message until the first page has loaded.
                if (sfjzwc == 1) {
                    if (rkzt == 0) {
                        new AlertDialog.Builder(Rkjs_listActivity.this)
                                .setIcon(R.drawable.ic_launcher_background)
                                .setMessage("是否确认收货数量？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //执行提交数据
                                        postData();
                                    }
                                }).setNegativeButton("取消", null).show();
                    } else {
                        ToastUtils.showShort("该ASN单已入库!无法修改!");
                    }
                }
                break;
            //取消
            case R.id.cancel_btn:
                finish();
                break;
            //返回
            case R.id.iv_back:
                finish();
                break;
            //默认数量
            case R.id.mrsl_btn:
                // Focus moves to the clerk field whether or not the quantities change, so the
                // clerk number can be typed next.
                ed_dhy.setFocusable(true);
                ed_dhy.setFocusableInTouchMode(true);
                ed_dhy.requestFocus();
                ed_dhy.requestFocusFromTouch();//点货员处于编辑状态
                if (sfjzwc == 1) {
                    if (rkzt == 0) {
                        // Every row, including the final totals row, gets received = expected,
                        // diff 0 and entrusted 0. For example, a row expecting 12 becomes received
                        // 12, diff 0. One notifyDataSetChanged then redraws the whole list.
                        for (int i = 0; i < mDatas.size(); i++) {
                            //收货数量等于列单数量(接收差异为0)
                            T_detail t_detail = mDatas.get(i);
                            int yqsl = t_detail.getQtyExpected();
                            t_detail.setQtyReceived(yqsl);
                            //接收差异置为0
                            t_detail.setQtyDiff(0);
                            t_detail.setQtyTiepai(0);
                            mDatas.remove(i);
                            mDatas.add(i, t_detail);
                        }
                        myAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort("该ASN单已入库!无法修改!");
                    }
                }
                break;
        }
    }

    /**
     * 数据上传
     */
    public void postData() {
        //检查网络
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            String dhy = ed_dhy.getText().toString();
            if (TextUtils.isEmpty(dhy)) {
                ToastUtils.showShort("请填写点货员工号!");
            } else {
                // The dialog is indeterminate and cancelable. It is dismissed in both callbacks
                // below.
                progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
                // The clerk number and the current PDA time are written into the shared header
                // object before it is serialized, and they stay there if the submission fails.
                t_head.setReceiveBy(dhy);
                t_head.setReceiveDate(DynamicTimeFormat.getCurDateTimePda());
                paramsMap.put("head", t_head);
                paramsMap.put("details", mDatas);
                OkHttpUtils.postString()
                        .url(CallBack.POST_ADDRKJS)
                        .content(GsonUtil.toJson(paramsMap))
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("test", "onError: =========" + e.getMessage() + "=========" + e.getStackTrace());
                        ToastUtils.showShort("入库失败!请检查服务器连接!");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                        // On success the user is sent to MenuActivity and this screen is finished,
                        // so returning does not show the submitted list again.
                        if (resultBeanData.getCode() == 1) {
                            resultBean = resultBeanData.getResult();
                            Intent intent = new Intent(Rkjs_listActivity.this, MenuActivity.class);
                            startActivity(intent);
                            finish();
                            ToastUtils.showShort(resultBeanData.getMsg());
                            progressDialog.dismiss();

                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showShort(resultBeanData.getMsg());
                        }
                    }
                });
            }
        }
    }

    //保存修改的数量
    @Override
    public void SaveEdit(int position, int quty, int flag) {
        //1-接收数量  2-委托配送数量
        T_detail t_detail = mDatas.get(position);
        // Received quantity edit: the difference is expected minus received. For example, expected
        // 10 and entered 7 give diff 3.
        if (flag == 1) {
            //接收数量
            t_detail.setQtyReceived(quty);
            //获取列单数量并计算接收差异
            int yqsl = t_detail.getQtyExpected();
            t_detail.setQtyDiff(yqsl - quty);
            mDatas.remove(position);
            mDatas.add(position, t_detail);
            //设置合计值
            int jsslhz = 0;
            // The loop stops before the last index so that the totals row is left out of its own
            // sum. For example, rows received 4 and 6 plus a totals row expecting 12 give total
            // received 10 and diff 2.
            for (int i = 0; i < mDatas.size() - 1; i++) {
                //排除换总计行
                int qtyReceived = mDatas.get(i).getQtyReceived();
                jsslhz += qtyReceived;
            }
            int size = mDatas.size();
            T_detail td = mDatas.get(size - 1);
            td.setQtyReceived(jsslhz);
            td.setQtyDiff(td.getQtyExpected() - jsslhz);
            mDatas.remove(size - 1);
            mDatas.add(size - 1, td);
        }
        // Entrusted quantity edit: only the entrusted total is recomputed; the totals row's diff
        // is left as it was.
        if (flag == 2) {
            //委托配送数量
            t_detail.setQtyTiepai(quty);
            mDatas.remove(position);
            mDatas.add(position, t_detail);
            //设置合计值
            int wtpslhz = 0;
            for (int i = 0; i < mDatas.size() - 1; i++) {
                //排除换总计行
                int qtyTiepai = mDatas.get(i).getQtyTiepai();
                wtpslhz += qtyTiepai;
            }
            int size = mDatas.size();
            T_detail te = mDatas.get(size - 1);
            te.setQtyTiepai(wtpslhz);
            mDatas.remove(size - 1);
            mDatas.add(size - 1, te);
        }
    }

    /**
     * Only calls the superclass; the list is reloaded through the refresh layout, not when the
     * screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
