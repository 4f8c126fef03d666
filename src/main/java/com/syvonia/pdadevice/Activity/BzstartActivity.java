/*
 * Lets the operator fill et_fjbqh and et_zyr by typing or by a scan broadcast, and after a
 * confirmation dialog sends two GET requests in sequence to CallBack.POST_BZRWSE. The first sends
 * zt "1" with the operator id; only if it returns code 1 does the second send zt "2" for the same
 * sortLocNo. The img flag decides which field a scan result fills, and touching a field or tapping
 * its scan icon sets it. On full success this screen and any BzrwActivity are finished and a new
 * BzrwActivity is started.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.bean.ResultBean;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BzstartActivity extends Activity implements View.OnClickListener {
    private ActivityManager activityManager;
    private EditText et_fjbqh;
    private EditText et_zyr;
    private ImageView iv_back;
    private ImageView sm_img;
    private ImageView sm_img2;
    private Button ok_btn;
    private Button cancel_btn;
    private TextView tv_title;
    private Context context;
    private ProgressDialog progressDialog;
    private ResultBean resultBean;
    /**
     * True sends the next scan to et_fjbqh and false to et_zyr; it starts true, so a scan before
     * any touch fills et_fjbqh.
     */
    private boolean img = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bzstart);
        activityManager = ActivityManager.getInstance();
        // Registering here lets postEndData later finish this exact instance through the shared
        // ActivityManager.
        activityManager.addActivity(this);
        context=this;
        init();
        initScan();
    }

    //使点击空白处的输入法消失
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Android calls this only for touches no child view consumed, so tapping empty space hides
        // the keyboard; both window tokens are tried because either field may hold focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_fjbqh.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(et_zyr.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }
    private void init() {

        et_fjbqh=findViewById(R.id.et_fjbqh);
        et_zyr=findViewById(R.id.et_zyr);
        iv_back=findViewById(R.id.iv_back);
        sm_img=findViewById(R.id.sm_img);
        sm_img2=findViewById(R.id.sm_img2);
        ok_btn=findViewById(R.id.ok_btn);
        cancel_btn=findViewById(R.id.cancel_btn);
        tv_title=findViewById(R.id.tv_title);

        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        sm_img.setOnClickListener(this);
        sm_img2.setOnClickListener(this);

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("开始");

        // Prefills the operator field from the saved "userId" preference; when none is stored it
        // stays empty and postData blocks with a toast until it is filled.
        et_zyr.setText(SharedPreferencesUtil.getStringData(context,"userId", ""));

        et_zyr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除输入中的汉字
                if (s.length()>0){
                    for (int i = 0; i <s.length() ; i++) {
                        char c = s.charAt(i);
                        // The bounds are the CJK Unified Ideographs block: '中' (0x4E2D) is inside
                        // and deleted, while 'A' (0x41) stays. Editing the Editable here makes
                        // Android call this watcher again with the shorter text.
                        if (c >= 0x4E00 && c <= 0x9FFF)
                        {
                            s.delete(i,i+1);
                        }
                    }
                }
            }
        });
        NetWorkUtil.setEditTextInhibitInputSpaChat(et_zyr);
        et_fjbqh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still take focus and place the cursor; the
                // only side effect is aiming the next scan at this field.
                img=true;
                return false;
            }
        });
        et_zyr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                img=false;
                return false;
            }
        });
    }

    //扫描相关设置-----------------------------------------------------------------
    BroadcastReceiver scanReceiver;
    IntentFilter intentFilter;
    ScannerInterface Controll=new ScannerInterface(this);
    private void initScan() {
        Controll.open();
        // 设置输入模式，获取条码
        Controll.setOutputMode(1);
        // 设置播放提示音
        Controll.enablePlayBeep(true);
        // 设置识读失败播放提示音
        Controll.enableFailurePlayBeep(true);
        // 设置震动
        Controll.enablePlayVibrate(true);
        // 设置识读超时时间
        Controll.timeOutSet(5);
        // 设置识读间隔时间
        Controll.intervalSet(0);
        Controll.lightSet(true);
        // 允许识读错误广播
        Controll.SetErrorBroadCast(true);
        // Scan results arrive as this broadcast action, carrying the code in the "value" extra.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // img is read when the broadcast arrives, so the result goes to the field touched
                // or the icon tapped last; scan_stop after each result makes one start give one
                // read.
                if (img) {
                    String scanResult=intent.getStringExtra("value");
                    et_fjbqh.setText(scanResult);
                    Controll.scan_stop();
                } else if (!img) {
                    String scanResult=intent.getStringExtra("value");
                    et_zyr.setText(scanResult);
                    Controll.scan_stop();
                }
            }
        };
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_btn:
                // Only the positive button sends anything; the negative button has a null listener
                // and just closes the dialog.
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher_background)//设置标题的图片
                        .setMessage("是否确认开始并结束播种？")//设置对话框的内容
                        //设置对话框的按钮
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postData();
                            }
                        }).setNegativeButton("取消",null).show();
                break;
            case R.id.cancel_btn://取消
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.sm_img:
                // img is set before scan_start so this scan lands in et_fjbqh; sm_img2 below does
                // the same for et_zyr.
                img=true;
                Controll.scan_start();
                break;
            case R.id.sm_img2:
                img=false;
                Controll.scan_start();
                break;

        }
    }

    /**
     * Checks the network, then each field in turn, and returns after a toast on the first failure,
     * so no dialog or request is made.
     */
    public void postData() {
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            final String zt = "1";
            String fjbqh = et_fjbqh.getText().toString();
            String zyr = et_zyr.getText().toString();
            if (TextUtils.isEmpty(fjbqh)) {
                ToastUtils.showShort("请填写分拣标签号!");
                return;
            }

            if (TextUtils.isEmpty(zyr)) {
                ToastUtils.showShort("请填写作业人!");
                return;
            }
            // Indeterminate and cancelable: back can close the dialog while the request keeps
            // running. The same dialog stays open through postEndData, which dismisses it.
            progressDialog = ProgressDialog.show(context,
                    null, "正在提交", true, true);

            // Example: et_fjbqh "A12" and et_zyr "u01" send sortLocNo=A12, sortCreateid=u01 and
            // zt=1 as query parameters.
            OkHttpUtils.get().url(CallBack.POST_BZRWSE)
                    .addParams("sortLocNo", fjbqh)
                    .addParams("sortCreateid", zyr)
                    .addParams("zt", zt)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "onError: =========" + e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("播种失败!请检查服务器连接!");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);

                            // Only code 1 goes on to the second request, leaving the dialog
                            // showing; any other code dismisses it and shows the server's msg.
                            if (resultBeanData.getCode() == 1) {
                                postEndData(fjbqh);
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.showShort(resultBeanData.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Sends zt "2" for the same sortLocNo without sortCreateid. It runs only after zt "1" returned
     * code 1, so its failure messages say the start already took effect.
     */
    private void postEndData(String fjbqh) {
        OkHttpUtils.get().url(CallBack.POST_BZRWSE)
                .addParams("sortLocNo", fjbqh)
                .addParams("zt", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("test", "自动结束onError: =========" + e.getMessage());
                        progressDialog.dismiss();
                        ToastUtils.showShort("播种开始成功，但自动结束失败!请到「结束」页重试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Dismissed before parsing so both success and failure responses close the
                        // dialog opened in postData.
                        progressDialog.dismiss();
                        ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);

                        if (resultBeanData.getCode() == 1) {
                            resultBean = resultBeanData.getResult();
                            // This instance and the old BzrwActivity are finished so the
                            // BzrwActivity started next replaces the previous one.
                            activityManager.finishActivity(BzstartActivity.this);//结束旧页面
                            activityManager.finishActivity(BzrwActivity.class);//结束上一页面
                            Intent intent = new Intent(BzstartActivity.this, BzrwActivity.class);
                            startActivity(intent);
                            ToastUtils.showShort(resultBeanData.getMsg());
                        } else {
                            ToastUtils.showShort("播种开始成功，结束失败：" + resultBeanData.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so scans reach this screen only while it is in the foreground.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }
    @Override
    protected void onDestroy() {
        // The receiver was already unregistered in onPause, which Android runs before onDestroy;
        // close() pairs with open() in initScan.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();
        super.onDestroy();
    }
}
