/*
 * Shows a paged list of T_user records fetched from CallBack.USER_LIST, with pull-to-refresh and
 * pull-up load-more, and opens XgActivity for the one row the user picks. onCreate binds the views
 * in init, then initView sets up the RecyclerView and SmartRefreshLayout, whose automatic first
 * refresh calls initData(1). The refresh and load-more listeners set currentPage before calling
 * initData, which reads it to build the request and to decide how to handle the response. A
 * page-one response builds a new YgxxAdapter over mDatas, and its item click fills selectDatas,
 * which the xg_btn handler passes on.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.adapter.YgxxAdapter;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_user;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class YgxxListActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView iv_back;
    private Button cancel_btn, xg_btn;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private SmartRefreshLayout smartRefreshLayout;
    private ActivityManager activityManager;
    private Context context;
    private YgxxAdapter ygxxAdapter;
    /**
     * Page sent as the "currentPage" query parameter: refresh sets it to 1, load-more raises it
     * before the request, and a failed load-more lowers it again, so after page 3 fails the next
     * pull asks for 3 once more.
     */
    private Integer currentPage = 1;//当前页数
    private InputMethodManager imm;
    /**
     * The same list object is handed to each new YgxxAdapter and is indexed by the item click to
     * find the chosen user.
     */
    private List<T_user> mDatas;

    /**
     * Holds at most one user, because every item click clears it before adding and a page-one
     * reload clears it too.
     */
    private List<T_user> selectDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ygxx_list);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        // init must run first, since initView uses the recyclerView that init looks up.
        init();
        initView();
    }

    private void init() {
        xg_btn = findViewById(R.id.xg_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recycler_view);

        xg_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("员工信息维护-列表");
    }

    private void initView() {
        mDatas = new ArrayList<T_user>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Kept only to be passed into each YgxxAdapter.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        //给recyclerView设置Divider
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_divider_1dp));
        recyclerView.addItemDecoration(divider);
        //给recyclerView添加动画效果
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        smartRefreshLayout = findViewById(R.id.srl_bloodpressure);
        //进入页面时自动刷新
        smartRefreshLayout.autoRefresh();
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);//内容不满一页时也可上拉加载

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A result of 0 is treated as offline; the refresh is closed at once so the header
                // does not keep spinning with no request behind it.
                if (NetWorkUtil.hasNetWork(context) == 0) {
                    ToastUtils.showShort("网络暂时无法连接");
                    refreshlayout.finishRefresh();
                } else {
                    // Reset before the call because initData reads currentPage for both the query
                    // and the page-one branch.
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
                    // Raised before the request, so with page 2 shown this asks for page 3.
                    currentPage++;
                    initData(2);
                }
            }
        });
    }

    /**
     * refreshType 1 is a pull-to-refresh that clears the list first; 2 is a load-more that
     * appends.
     */
    public void initData(int refreshType) {
        OkHttpUtils.get().url(CallBack.USER_LIST).addParams("currentPage", currentPage + "").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both indicators are closed, so this path needs no check of which one was
                // running.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (refreshType == 2) {
                    currentPage--;
                }
                Log.e("test", "onError: =========" + e.getStackTrace());
                ToastUtils.showShort("请求失败!");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("test", "onResponse: =========" + response);
                ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                // Code 1 means success. Any other code shows the server's message, leaves the list
                // unchanged and closes the indicators like onError.
                if (resultBeanData.getCode() == 1) {
                    if (refreshType == 1) {
                        mDatas.clear();
                    }
                    // The branch follows currentPage, not refreshType: a refresh always lands here
                    // with page 1, and a load-more whose page is above 1 takes the append path.
                    if (currentPage == 1) {
                        // Clears a no-more-data state left by an earlier last page, so pulling up
                        // works again after a refresh.
                        smartRefreshLayout.setNoMoreData(false);
                        if (resultBeanData.getResult().getUsers().size() > 0) {
                            mDatas.addAll(resultBeanData.getResult().getUsers());
                        }
                        smartRefreshLayout.finishRefresh();
                        // The new adapter highlights no row, so no user stays selected either.
                        selectDatas.clear();
                        ygxxAdapter = new YgxxAdapter(YgxxListActivity.this, mDatas, imm);
                        ygxxAdapter.setOnItemClickListener(new YgxxAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Clearing first keeps the selection to one user; the row position
                                // indexes mDatas, the list the adapter was built on.
                                selectDatas.clear();
                                ygxxAdapter.setSelection(position);
                                selectDatas.add(mDatas.get(position));
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        });
                        recyclerView.setAdapter(ygxxAdapter);
                    } else {
                        // Pages past the server's page count end loading: with 3 pages, a request
                        // for page 4 shows the no-more-data footer instead of appending.
                        if (currentPage <= resultBeanData.getResult().getPages()) {
                            if (resultBeanData.getResult().getUsers().size() > 0) {
                                // Appends through the adapter rather than rebuilding it, so the
                                // current selection stays as it is.
                                ygxxAdapter.loadMore(resultBeanData.getResult().getUsers());
                                smartRefreshLayout.finishLoadMore();
                            } else {
                                // An empty page inside the page count is also treated as the end
                                // of the data.
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                } else {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    if (refreshType == 2) {
                        currentPage--;
                    }
                    ToastUtils.showShort(resultBeanData.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.xg_btn:
                progressDialog = ProgressDialog.show(this, "提示", "加载中", false, true);
                // Opens XgActivity only when a row is chosen, passing the one-user list under the
                // key "selectDatas"; ArrayList is Serializable, and its T_user elements must be
                // too for the extra to be written.
                if (selectDatas.size() > 0) {
                    Intent intent = new Intent(this, XgActivity.class);
                    intent.putExtra("selectDatas",(Serializable) selectDatas);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("请选中一条进行修改!");
                }
                progressDialog.dismiss();
                break;
        }
    }
}
