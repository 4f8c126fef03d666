/*
 * Lets the operator fill et_fjbqh by typing or by scan, and after confirmation sends one GET to
 * CallBack.POST_BZRWSE with that sortLocNo and zt "3". On code 1 this screen and any BzrwActivity
 * are finished and a new BzrwActivity is started; otherwise the server's msg is shown. The scan
 * receiver is active only between onResume and onPause, and the ScannerInterface opened in
 * onCreate is closed in onDestroy.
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
import android.text.TextUtils;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BzzfActivity extends Activity implements View.OnClickListener {
    private ActivityManager activityManager;
    private EditText et_fjbqh;
    private ImageView iv_back;
    private ImageView sm_img;
    private Button ok_btn;
    private Button cancel_btn;
    private TextView tv_title;
    private Context context;
    private ProgressDialog progressDialog;
    private ResultBean resultBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bzzf);
        activityManager = ActivityManager.getInstance();
        // Registration lets the success path in postData finish this instance through the shared
        // ActivityManager.
        activityManager.addActivity(this);
        context=this;
        init();
        initScan();
    }
    //使点击空白处的输入法消失
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only et_fjbqh needs its keyboard hidden, as it is the sole input; Android calls this
        // only for touches no child view consumed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_fjbqh.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }
    private void init() {

        et_fjbqh=findViewById(R.id.et_fjbqh);
        iv_back=findViewById(R.id.iv_back);
        sm_img=findViewById(R.id.sm_img);
        ok_btn=findViewById(R.id.ok_btn);
        cancel_btn=findViewById(R.id.cancel_btn);
        tv_title=findViewById(R.id.tv_title);

        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        sm_img.setOnClickListener(this);

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("作废");

    }

    //扫描相关设置-----------------------------------------------------------------
    BroadcastReceiver scanReceiver;
    IntentFilter intentFilter;
    /**
     * Built with this activity when the instance is created, before onCreate runs; it is opened
     * later in initScan.
     */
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
        // Same action as the start screen; each screen registers in onResume and unregisters in
        // onPause, so only the foreground one gets results.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // No target flag is needed: the "value" extra always replaces et_fjbqh, and
                // scan_stop ends the read after one result.
                String scanResult=intent.getStringExtra("value");
                et_fjbqh.setText(scanResult);
                Controll.scan_stop();
            }
        };
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_btn:
                // Only the positive button calls postData; the negative button has no listener and
                // just closes the dialog.
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher_background)//设置标题的图片
                        .setMessage("是否确认？")//设置对话框的内容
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
                Controll.scan_start();
                break;
        }
    }

    /**
     * Returns after a toast when there is no network or et_fjbqh is empty, before any dialog or
     * request. Example: "B07" sends sortLocNo=B07 and zt=3, with no operator id.
     */
    public void postData() {
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            final String zt = "3";
            String fjbqh = et_fjbqh.getText().toString();
            if (TextUtils.isEmpty(fjbqh)) {
                ToastUtils.showShort("请填写分拣标签号!");
                return;
            }
            // Cancelable, so back can close it while the request runs; each callback path still
            // calls dismiss.
            progressDialog = ProgressDialog.show(context,
                    null, "正在提交", true, true);

            OkHttpUtils.get().url(CallBack.POST_BZRWSE)
                    .addParams("sortLocNo", fjbqh)
                    .addParams("zt", zt)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "onError: =========" + e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("播种作废失败!请检查服务器连接!");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);

                            // On code 1 the result is kept in resultBean, and this instance and
                            // the old BzrwActivity are finished before a new one starts; the
                            // dialog is dismissed last.
                            if (resultBeanData.getCode() == 1) {
                                resultBean = resultBeanData.getResult();
                                activityManager.finishActivity(BzzfActivity.this);//结束旧页面
                                activityManager.finishActivity(BzrwActivity.class);//结束上一页面
                                Intent intent = new Intent(BzzfActivity.this, BzrwActivity.class);
                                startActivity(intent);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so scan broadcasts reach this screen only while it is in the
        // foreground.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }
    @Override
    protected void onDestroy() {
        // onPause already unregistered the receiver before this runs; close() pairs with open() in
        // initScan.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();
        super.onDestroy();
    }
}
