/*
 * Shows paged query results in a RecyclerView inside a SmartRefreshLayout. init reads the five
 * filters from the intent and the role from shared preferences. initView connects pull-to-refresh
 * (type 1, page 1) and load-more (type 2, next page) to initData. initData sends the filters and
 * currentPage as GET parameters, and onResponse either rebuilds the adapter for page 1 or appends
 * through the adapter's loadMore. currentPage is shared state: load-more raises it before the
 * request, and the failure paths lower it again.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.content.Context;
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
import com.syvonia.pdadevice.adapter.BzrwAdapter;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_printloc;
import com.syvonia.pdadevice.utils.ActivityManager;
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
import java.util.List;

import okhttp3.Call;

/**
 * 描述：查询列表界面
 */

public class CxListActivity extends Activity implements View.OnClickListener{

    private ActivityManager activityManager;
    private Context context;
    private Button cancel_btn;
    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private List<T_printloc> selectDatas = new ArrayList<>();
    /**
     * The list handed to the adapter for page 1. It is cleared on each successful refresh, and
     * later pages are appended through the adapter instead.
     */
    private List<T_printloc> mDatas;
    private BzrwAdapter bzrwAdapter;
    private InputMethodManager imm;
    /**
     * One-based page number sent with every request. Refresh resets it to 1 before calling
     * initData.
     */
    private Integer currentPage = 1;
    private String fjbqh,zt,zyr,kssj,jssj,roleId,isAdmin;
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cx_list);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        init();
        initView();
    }
    private void init(){
        cancel_btn = findViewById(R.id.cancel_btn);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recycler_view);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("查询列表");
        fjbqh = getIntent().getStringExtra("fjbqh");
        zt = getIntent().getStringExtra("zt");
        zyr = getIntent().getStringExtra("zyr");
        kssj = getIntent().getStringExtra("kssj");
        jssj = getIntent().getStringExtra("jssj");
        // Both values default to an empty string, so equals is never called on null. When isAdmin
        // is "Y", the stored roleId is replaced by "0", and "0" is sent as toLoc.
        roleId = SharedPreferencesUtil.getStringData(context, "roleId", "");
        isAdmin = SharedPreferencesUtil.getStringData(context, "isAdmin","");
        if (isAdmin.equals("Y")) {
            roleId = "0";
        }
    }
    private void initView(){
        mDatas=new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        DividerItemDecoration divider = new DividerItemDecoration(this,    DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_divider_1dp));
        recyclerView.addItemDecoration(divider);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        smartRefreshLayout = findViewById(R.id.srl_bloodpressure);
        // The first load goes through the onRefresh listener registered below, since that listener
        // and onLoadMore are the only callers of initData.
        smartRefreshLayout.autoRefresh();
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A result of 0 ends the refresh with a toast and sends no request, leaving
                // currentPage and the list as they are.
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
                    // The page number is raised before the request, so initData sends the new
                    // page. onError and a non-1 code lower it again when type is 2.
                    currentPage++;
                    initData(2);
                }
            }
        });
    }

    /**
     * type 1 means refresh and type 2 means load-more. type only decides whether to clear the list
     * and whether to give back the page on failure, while the page-1 branch is chosen by
     * currentPage.
     */
    public void initData(final int type){
        Log.i("test",fjbqh);
        Log.i("test",zt);
        Log.i("test",zyr);
        Log.i("test",kssj);
        Log.i("test",jssj);
        Log.i("test",roleId);
        // Every filter value is sent exactly as the previous screen passed it, including empty
        // strings. currentPage is turned into a string by concatenation.
        OkHttpUtils.get().url(CallBack.POST_BZRWCX)
                .addParams("sortLocNo", fjbqh)
                .addParams("sortStatus", zt)
                .addParams("sortCreateid", zyr)
                .addParams("startDate", kssj)
                .addParams("endDate", jssj)
                .addParams("toLoc", roleId)
                .addParams("currentPage", "" + currentPage)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadMore();
                        // A failed load-more gives its page back, so the next pull asks for it again.
                        if (type == 2) {
                            currentPage--;
                        }
                        Log.e("test", "onError: =========" + e.getStackTrace());
                        ToastUtils.showShort("请求失败!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("test", "onResponse: =========" + response);
                        // The response body is parsed into ResultBeanData, and its code, result
                        // and msg drive the branches below.
                        ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                        // A code of 1 means success. Any other code shows the server's message,
                        // leaves the list as it is and closes the indicators like onError.
                        if (resultBeanData.getCode() == 1) {
                            if (type == 1) {
                                mDatas.clear();
                            }
                            // Page 1 resets the no-more-data flag and fills mDatas. Later pages
                            // are checked against getPages(). For example, with 3 pages and
                            // currentPage at 4, nothing is appended and loading ends with no more
                            // data.
                            if (currentPage == 1) {
                                smartRefreshLayout.setNoMoreData(false);
                                if (resultBeanData.getResult().getT_loc().size() > 0) {
                                    mDatas.addAll(resultBeanData.getResult().getT_loc());
                                }
                                smartRefreshLayout.finishRefresh();
                                // A new adapter is built over mDatas for every page-1 response.
                                // Later loadMore calls append to this same instance.
                                bzrwAdapter = new BzrwAdapter(CxListActivity.this, mDatas, imm);
                                recyclerView.setAdapter(bzrwAdapter);
                            } else if (currentPage <= resultBeanData.getResult().getPages()) {
                                // A page within range that returns an empty list is also treated
                                // as the end of the data.
                                if (resultBeanData.getResult().getT_loc().size() > 0) {
                                    bzrwAdapter.loadMore(resultBeanData.getResult().getT_loc());

                                    smartRefreshLayout.finishLoadMore();
                                } else {
                                    // This ends load-more with no more data, so later pulls do not
                                    // ask for further pages until a refresh resets the flag.
                                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            if (type == 2) {
                                currentPage--;
                            }
                            ToastUtils.showShort(resultBeanData.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both the back icon and the cancel button close this screen and return to the query form.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.cancel_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
