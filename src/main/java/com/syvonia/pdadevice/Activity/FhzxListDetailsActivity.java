/*
 * Shows the details of one sort label. onCreate registers the activity with the shared
 * ActivityManager and calls init, which binds the views, reads sortLocNo, asnAlloc, store and
 * fromloc from the launching Intent and calls postDataXq at once. postDataXq sends those four
 * values as GET parameters to CallBack.GET_FHXQ while a progress dialog is shown. Its callback
 * dismisses the dialog, parses the JSON into ResultBeanData and, on code 1, copies the
 * T_pdaCmxAsnPrintLoc fields into the text views through nvl and fmtDate. The progressDialog field
 * is shared by the callbacks and onDestroy, and each dismisses it only while it is showing.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_pdaCmxAsnPrintLoc;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

/**
 * FhzxListDetailsActivity
 * 功能：根据分拣区域编码、配送单号、店铺、发货仓
 * 查询并显示分拣标签详情信息。
 */
public class FhzxListDetailsActivity extends Activity {

    private static final String TAG = "FhzxListDetails";
    /**
     * One static formatter shared by every instance. It renders dates as zero-padded
     * year-month-day and 24-hour time with seconds, using Locale.CHINA rather than the device
     * locale.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private ImageView iv_back;
    private TextView tv_title,
            tv_asn, tv_fjbq, tv_md, tv_ycbh, tv_dlpm,
            tv_ys, tv_sl, tv_start, tv_end;

    private ActivityManager activityManager;
    private Context context;
    /**
     * Stays null until postDataXq finds a network and starts a request, which is why every dismiss
     * first checks for null.
     */
    private ProgressDialog progressDialog;

    // 从上一页传入查询条件
    private String sortLocNo;      // 分拣区域编码
    private String asnAlloc;       // 配送单号
    private String store;          // 店铺
    private String fromloc;        // 发货仓

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhzx_list_details);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        // init must run after setContentView, because its findViewById calls need the inflated
        // layout.
        init();
    }

    private void init() {
        tv_title = findViewById(R.id.tv_title);
        iv_back  = findViewById(R.id.iv_back);
        tv_asn   = findViewById(R.id.tv_asn);
        tv_fjbq  = findViewById(R.id.tv_fjbq);
        tv_md    = findViewById(R.id.tv_md);
        tv_ycbh  = findViewById(R.id.tv_ycbh);
        tv_dlpm  = findViewById(R.id.tv_dlpm);
        tv_ys    = findViewById(R.id.tv_ys);
        tv_sl    = findViewById(R.id.tv_sl);
        tv_start = findViewById(R.id.tv_start);
        tv_end   = findViewById(R.id.tv_end);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("分拣标签详情");

        // 从 Intent 读取查询条件
        sortLocNo = getIntent().getStringExtra("sortLocNo");
        asnAlloc  = getIntent().getStringExtra("asnAlloc");
        store     = getIntent().getStringExtra("store");
        fromloc   = getIntent().getStringExtra("fromloc");

        // The query runs as soon as the views are bound, and nothing else on this screen triggers
        // it. An extra missing from the Intent stays null and is passed on as it is.
        postDataXq();
    }

    /**
     * 查询分拣标签详情
     */
    public void postDataXq() {
        // Without a network only a toast appears, and the fields keep whatever text the layout
        // gives them.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            // Indeterminate and cancelable, so the user can dismiss the spinner with Back. That is
            // why the callbacks check isShowing before dismissing.
            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            OkHttpUtils
                    .get()
                    .url(CallBack.GET_FHXQ)
                    .addParams("sortLocNo", sortLocNo)
                    .addParams("asnAlloc",  asnAlloc)
                    .addParams("store",     store)
                    .addParams("fromloc",   fromloc)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Log.e(TAG, "onError: " + e.getMessage(), e);
                            ToastUtils.showShort("查询失败!请检查服务器连接!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Log.d(TAG, "接口返回: " + response);
                            try {
                                // This handles both a null and an empty body before Gson is
                                // involved.
                                if (TextUtils.isEmpty(response)) {
                                    ToastUtils.showShort("服务器返回空数据");
                                    return;
                                }
                                // A null bean is treated as a format error and stops here, before
                                // getCode is called.
                                ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                                if (resultBeanData == null) {
                                    ToastUtils.showShort("服务器返回格式错误");
                                    return;
                                }
                                // getMsg is shown in both branches. On code 1 it is also shown
                                // when the result or the record is null, and in that case the
                                // fields are left unchanged.
                                if (resultBeanData.getCode() == 1) {
                                    if (resultBeanData.getResult() != null) {
                                        T_pdaCmxAsnPrintLoc data =
                                                resultBeanData.getResult().getT_pdaCmxAsnPrintLoc();
                                        if (data != null) {
                                            tv_asn.setText(nvl(data.getAsnAlloc()));
                                            tv_fjbq.setText(nvl(data.getSortLocNo()));
                                            // Without this check, String.valueOf would turn a null
                                            // store into the text "null", so null is mapped to ""
                                            // here.
                                            tv_md.setText(data.getStore() != null
                                                    ? String.valueOf(data.getStore()) : "");
                                            tv_ycbh.setText(nvl(data.getItemDescSecondary()));
                                            // Item 优先，为空时用 iSize
                                            String dlpm = data.getItem();
                                            // TextUtils.isEmpty treats null and "" alike, so an
                                            // Item of "" also falls back to iSize. If both are
                                            // empty, nvl shows "".
                                            if (TextUtils.isEmpty(dlpm)) {
                                                dlpm = data.getiSize();
                                            }
                                            tv_dlpm.setText(nvl(dlpm));
                                            tv_ys.setText(nvl(data.getColor()));
                                            // Uses the same null check as store, so a missing
                                            // quantity shows blank rather than "null".
                                            tv_sl.setText(data.getShipQty() != null
                                                    ? String.valueOf(data.getShipQty()) : "");
                                            tv_start.setText(fmtDate(data.getStartDate()));
                                            tv_end.setText(fmtDate(data.getEndDate()));

                                        }
                                    }
                                    ToastUtils.showShort(resultBeanData.getMsg());
                                } else {
                                    ToastUtils.showShort(resultBeanData.getMsg());
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "解析失败: " + e.getMessage(), e);
                                ToastUtils.showShort("数据解析失败: " + e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Maps null to "" so setText never receives null.
     */
    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns "" for a null date and also for any formatting exception, so a bad value blanks the
     * field instead of reaching the outer catch.
     */
    private static String fmtDate(Date d) {
        if (d == null) return "";
        try { return SDF.format(d); } catch (Exception e) { return ""; }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog was created with this activity's context, so it is dismissed here if a
        // request is still pending when the screen closes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
