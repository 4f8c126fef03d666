/*
 * Lets the operator type or scan a sort label number, then either look up the worker for that
 * label (zt "4") or confirm ending it (zt "2"). Both go through postData as a GET request to
 * CallBack.POST_BZRWSE. A scan broadcast, or a tap on the layout after typing, starts a lookup,
 * and the handler shows the returned worker in tv_zyr. The OK button asks for confirmation first;
 * a successful confirm closes this screen and the existing BzrwActivity, then opens a new
 * BzrwActivity. The scanner is opened in onCreate, its receiver is registered only between
 * onResume and onPause, and the scanner is closed in onDestroy.
 */
package com.syvonia.pdadevice.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class BzendActivity extends Activity implements View.OnClickListener {

    private TextView tv_title,tv_zyr;
    private ImageView iv_back, sm_img;
    private EditText et_fjbqh;
    private Button ok_btn, cancel_btn;
    private Context context;
    private LinearLayout linearLayout;
    private InputMethodManager imm;
    private ResultBean resultBean;
    private ProgressDialog progressDialog;
    private ActivityManager activityManager;
    private String fjbqh;
    private boolean img = false;
    /**
     * Gates the layout-tap lookup. At 1 a tap may fire postData("4"); firing sets it to 2, and
     * touching the field while the keyboard is active sets it back to 1, so each edit sends one
     * lookup rather than one per tap.
     */
    private int pd = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bzend);
        // Registering with the shared ActivityManager lets postData's confirm path close this
        // screen through finishActivity.
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        init();
        // initScan builds intentFilter and scanReceiver, and onResume registers them, so both must
        // exist before onResume runs.
        initScan();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on touches that no child view consumes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_fjbqh.getWindowToken(), 0);
        return (super.onTouchEvent(event));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        linearLayout =findViewById(R.id.laoutend);
        et_fjbqh = findViewById(R.id.et_fjbqh);
        tv_zyr = findViewById(R.id.tv_zyr);
        iv_back = findViewById(R.id.iv_back);
        sm_img = findViewById(R.id.sm_img);
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        tv_title = findViewById(R.id.tv_title);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        sm_img.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("结束");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the layout moves focus away from the text field. If the keyboard was active, it
        // is hidden, and a non-empty field with pd at 1 sends one lookup.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                linearLayout.setFocusable(true);
                linearLayout.setFocusableInTouchMode(true);
                linearLayout.requestFocus();
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(et_fjbqh.getWindowToken(),0);
                    if (!(TextUtils.isEmpty(et_fjbqh.getText())) && pd ==1){
                        pd = 2;
                        postData("4");
                    }
                }
                // Returning false lets the touch continue to normal handling.
                return false;
            }
        });
        et_fjbqh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // A touch on the field while the keyboard is active counts as a new edit, so the
               // next layout tap can send a lookup again.
               boolean isOpen =  imm.isActive();
               if (isOpen){
                   pd =1;
               }
                return false;
            }
        });
    }
    /**
     * Built with this activity when the field is initialised; initScan opens it and onDestroy
     * closes it.
     */
    ScannerInterface Controll = new ScannerInterface(this);
    IntentFilter intentFilter;
    BroadcastReceiver scanReceiver;
    private static final int MSG_WHAT = 1;
    private static final int MSG_NULL = 2;
    /**
     * MSG_WHAT carries the worker name under the bundle key "sortCreateid" and shows it. MSG_NULL
     * clears tv_zyr when a lookup returns no name.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_WHAT:
                    String   zyr=msg.getData().getString("sortCreateid");
                    tv_zyr.setText(zyr);
                    break;
                case MSG_NULL:
                    tv_zyr.setText("");
                    break;
            }

        }
    };
    private void initScan() {
        Controll.open();
        Controll.setOutputMode(1);
        Controll.enablePlayBeep(true);//播放蜂鸣声
        Controll.enableFailurePlayBeep(true);//失败播放蜂鸣声
        Controll.enablePlayVibrate(true);//启用解码成功振动
        Controll.timeOutSet(5);
        Controll.intervalSet(0);
        Controll.lightSet(true);//设置是否长亮灯
        Controll.SetErrorBroadCast(true);//是否启用发送错误广播
        // Scan results arrive as broadcasts with this action, and the decoded text is in the
        // "value" extra.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String scanResult = intent.getStringExtra("value");
                et_fjbqh.setText(scanResult);// 扫描结果
                // Stops the scanner and sends a lookup at once. This path is not gated by pd, so
                // every scan sends a request.
                Controll.scan_stop();
                postData("4");
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.sm_img2:
                img =false;
                Controll.scan_start();
                break;
            case R.id.sm_img:
                img =true;
                Controll.scan_start();
                break;
            case R.id.ok_btn:
                // Only the positive button sends the confirm request; the negative button just
                // closes the dialog.
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher_background)
                        .setMessage("是否确认？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                postData("2");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }

    }

    //zt = 2  确认按钮   zt = 4扫描
    public void postData(final String zt){
        // A return of 0 means no network, so no request is sent and only a toast is shown.
        if (NetWorkUtil.hasNetWork(context)!=0) {
            final String sortLocNo = et_fjbqh.getText().toString();
            // An empty label stops both modes before any dialog or request is made.
            if (TextUtils.isEmpty(sortLocNo)) {
                ToastUtils.showShort("请填写分拣标签号!");
                return;
            }
            // Only a confirm shows a progress dialog, and it is cancelable; lookups run without
            // one.
            if (zt.equals("2")) {
                progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            }
            OkHttpUtils
                    .get()
                    .url(CallBack.POST_BZRWSE)
                    .addParams("sortLocNo", sortLocNo)
                    .addParams("zt", zt)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "onError: =========" + e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("播种失败!请检查服务器连接!");
                            // the dialog only exists once a confirm request has been made
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Parses the raw response into ResultBeanData. A code of 1 means
                            // success, and msg holds the text shown to the user.
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            if (zt.equals("2")) {
                                if (resultBeanData.getCode() == 1) {
                                    resultBean = resultBeanData.getResult();
                                    // Closes this screen and any BzrwActivity still open before
                                    // starting a new one, so one task menu is left on the stack
                                    // and it opens freshly built.
                                    activityManager.finishActivity(BzendActivity.this);
                                    activityManager.finishActivity(BzrwActivity.class);
                                    Intent intent = new Intent(BzendActivity.this, BzrwActivity.class);
                                    startActivity(intent);
                                    ToastUtils.showShort(resultBeanData.getMsg());
                                    // The dialog is dismissed on both branches, so a confirm never
                                    // leaves it showing.
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtils.showShort(resultBeanData.getMsg());
                                }
                            }
                            else if (zt.equals("4")){
                                if (resultBeanData.getCode() ==1){
                                    if (resultBeanData.getResult()!=null) {
                                        resultBean = resultBeanData.getResult();
                                        // Reads the worker name from the result's t_printloc. An
                                        // empty name clears the display instead of showing a blank
                                        // value.
                                        String sortCreateid =resultBean.getT_printloc().getZyr();
                                        if (!TextUtils.isEmpty(sortCreateid)){
                                            Message message = handler.obtainMessage();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("sortCreateid",sortCreateid);
                                            message.setData(bundle);
                                            message.what= MSG_WHAT;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(MSG_NULL);
                                        }
                                    }else {
                                        // A success code without a result clears any name shown
                                        // earlier and shows the server's message.
                                        handler.sendEmptyMessage(MSG_NULL);
                                        ToastUtils.showShort(resultBeanData.getMsg());
                                    }
                                }else {
                                    // A lookup that fails on the server leaves tv_zyr unchanged
                                    // and only shows the message.
                                    ToastUtils.showShort(resultBeanData.getMsg());
                                }
                            }

                        }
                    });
        }else {
            ToastUtils.showShort("网络暂时无法连接");

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so scans reach this screen only while it is in
        // the foreground; each register must be matched by one unregister.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        // Drops the receiver and filter and closes the scanner opened in initScan.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();
        super.onDestroy();
    }
}
