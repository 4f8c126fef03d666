/*
 * Collects an ASN number, typed or scanned, and passes it to Rkjs_listActivity as the "asnma"
 * extra. The input field goes through NetWorkUtil.setEditTextInhibitInputSpaChat, and a
 * TextWatcher deletes CJK ideographs from it as text changes. Scanning works as on the login
 * screen: Controll is configured in onCreate, sm_img starts a scan, and the SCANRESULT receiver,
 * registered only between onResume and onPause, writes the decoded value into the field.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;

/**
 * 入库接收
 */
public class RkjsActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back, sm_img;
    /**
     * The only input on this screen; both typed text and scan results end up here.
     */
    private EditText asnma;
    private Button ok_btn, cancel_btn;

    private ActivityManager activityManager;

    /**
     * Reassigned on each tap of ok_btn and dismissed in the same call.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rkjs);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(RkjsActivity.this);
        init();
        // initScan must run before onResume, which registers scanReceiver with intentFilter; both
        // are null until then.
        initScan();
    }
    /**
     * 点击空白位置 隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard whenever a touch reaches the activity without being consumed by a
        // child view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(asnma.getWindowToken(), 0); //强制隐藏键盘
        return super.onTouchEvent(event);
    }
    private void init() {
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        sm_img= findViewById(R.id.sm_img);
        asnma= findViewById(R.id.asnMa);

        sm_img.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // The back icon is made visible on this screen; taps on it are handled like cancel.
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("入库接收");
        NetWorkUtil.setEditTextInhibitInputSpaChat(asnma);
        asnma.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each character in the CJK Unified Ideographs range U+4E00 to U+9FFF is removed
                // from s in place. Editing s inside afterTextChanged calls this watcher again with
                // the shortened text.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        // 删除输入中的汉字
                        if (c >= 0x4E00 && c <= 0x9FFF) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }

    IntentFilter intentFilter;

    /**
     * Bound to this activity when the object is created; opened in initScan and closed in
     * onDestroy.
     */
    ScannerInterface Controll = new ScannerInterface(this);

    BroadcastReceiver scanReceiver;

    private void initScan() {
        Controll.open();// 打开服务接口
        Controll.setOutputMode(1);// 模拟键盘输出模式(默认广播出去)
        Controll.enablePlayBeep(true);// 开启蜂鸣模式
        Controll.enableFailurePlayBeep(true);// 开启解码错误蜂鸣
        Controll.enablePlayVibrate(true);// 开启振动
        Controll.timeOutSet(5);// 超时
        Controll.intervalSet(0);// 设置重复解码时间间隔
        Controll.lightSet(true);// 设置照明灯开关
        Controll.SetErrorBroadCast(true);// 开启解码错误广播
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");

        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String scanResult = intent.getStringExtra("value");
                // Setting the text runs the TextWatcher, so scanned values are filtered the same
                // way as typed ones.
                asnma.setText(scanResult);
                // Stops the scanner after the first result, so each tap on sm_img yields at most
                // one value.
                Controll.scan_stop();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // The dialog is shown before the check and dismissed after either branch, so it
                // never stays open.
                progressDialog = ProgressDialog.show(RkjsActivity.this, "提示", "加载中", false, true);
                // Only an empty field is rejected; any other text is passed on as it is.
                if(!TextUtils.isEmpty(asnma.getText().toString())) {
                    Intent intent = new Intent(RkjsActivity.this, Rkjs_listActivity.class);
                    // The number is handed to the next screen under the key "asnma"; this screen
                    // stays on the back stack underneath.
                    intent.putExtra("asnma",asnma.getText().toString());
                    startActivity(intent);
                }else{
                    ToastUtils.showShort("请扫描或者输入ASN单号!");
                }
                progressDialog.dismiss();
                break;
            // Cancel and the back icon both just finish this screen and return to the previous
            // one.
            case R.id.cancel_btn:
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

    @Override
    protected void onResume() {
        super.onResume();
        // Scan results are received only while this screen is in the foreground; onPause removes
        // the registration.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        // Clears the receiver references and closes the scanner connection before the activity is
        // torn down.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();
        super.onDestroy();
    }
}
