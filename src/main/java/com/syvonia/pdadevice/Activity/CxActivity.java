/*
 * Collects query filters and opens CxListActivity with them as string extras when ok_btn is
 * pressed. The filters are two text fields that can be typed or scanned, a status picked from a
 * four-item dialog, and start and end times from picker dialogs. The scanner is configured in
 * onCreate through initScan, and its result receiver is registered only between onResume and
 * onPause. The scanner is closed in onDestroy. The img flag is set by touching a field or tapping
 * sm_img or sm_img2, and it decides which field the next scan result fills.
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
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：查询界面
 */

public class CxActivity extends Activity implements View.OnClickListener{
    private Button ok_btn,cancel_btn;
    private ActivityManager activityManager;
    private ImageView iv_back,sm_img,sm_img2;
    private TextView tv_title,tv_kssj,tv_jssj,tv_zt;
    private Context context;
    private ProgressDialog progressDialog;
    private RelativeLayout rl_kssj,rl_jssj,rl_zt;
    private EditText et_fjbqh,et_zyr;
    private int mYear,mMonth,mDay;
    /**
     * Picks the field that scan results go to: true means et_fjbqh and false means et_zyr. It
     * starts true, so a scan before any touch fills et_fjbqh.
     */
    private boolean img=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cx);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(CxActivity.this);
        context = this;
        init();
        initScan();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning no child view consumed them, hide the soft
        // keyboard for either field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_fjbqh.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(et_zyr.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }
    @SuppressLint("ClickableViewAccessibility")
    private void init(){
        et_fjbqh = findViewById(R.id.et_fjbqh);
        et_zyr = findViewById(R.id.et_zyr);
        tv_kssj = findViewById(R.id.tv_kssj);
        tv_jssj = findViewById(R.id.tv_jssj);
        iv_back = findViewById(R.id.iv_back);
        sm_img = findViewById(R.id.sm_img);
        sm_img2 = findViewById(R.id.sm_img2);
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        tv_title = findViewById(R.id.tv_title);
        rl_zt = findViewById(R.id.rl_zt);
        tv_zt = findViewById(R.id.tv_zt);
        rl_kssj = findViewById(R.id.rl_kssj);
        rl_jssj = findViewById(R.id.rl_jssj);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        rl_kssj.setOnClickListener(this);
        rl_jssj.setOnClickListener(this);
        rl_zt.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        sm_img.setOnClickListener(this);
        sm_img2.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("查询");

        // Removes each character in the range 0x4E00 to 0x9FFF from et_zyr as the text changes.
        // Deleting inside afterTextChanged makes the Editable call this watcher again on the
        // shortened text.
        et_zyr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0){
                    for(int i = 0; i < s.length(); i++){
                        char c = s.charAt(i);
                        if((c >= 0x4E00)&&(c <= 0X9FFF)){
                            s.delete(i, i+1);
                        }
                    }
                }
            }
        });
        NetWorkUtil.setEditTextInhibitInputSpaChat(et_zyr);

        // Touching a field makes it the scan target. Returning false leaves the event unconsumed,
        // so focus and cursor handling still happen.
        et_fjbqh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                img = true;
                return false;
            }
        });
        et_zyr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                img = false;
                return false;
            }
        });
    }
    /**
     * Created as a field initializer with this activity as context, before onCreate runs. initScan
     * must run before any scan_start call from onClick.
     */
    ScannerInterface Controll = new ScannerInterface(this);
    IntentFilter intentFilter;
    BroadcastReceiver scanReceiver;

    private void initScan(){
        Controll.open();
        Controll.setOutputMode(1);
        Controll.enablePlayBeep(true);
        Controll.enableFailurePlayBeep(true);
        Controll.enablePlayVibrate(true);
        Controll.timeOutSet(5);
        Controll.intervalSet(0);
        Controll.lightSet(true);
        Controll.SetErrorBroadCast(true);
        // The filter is only built here. Registration waits for onResume, so results are received
        // only while the activity is in the foreground.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both branches read the "value" extra and then stop the scanner. They differ only
                // in which field receives the text, chosen by img at the moment the broadcast
                // arrives.
                if (img) {
                    String scanResult = intent.getStringExtra("value");
                    et_fjbqh.setText(scanResult);
                    Controll.scan_stop();
                }else if (!img) {
                    String scanResult = intent.getStringExtra("value");
                    et_zyr.setText(scanResult);
                    Controll.scan_stop();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.ok_btn:
                // Each filter is sent as the text currently shown in its view. CxListActivity
                // reads them back under the same five keys, so a renamed key must change in both
                // classes.
                progressDialog = ProgressDialog.show(CxActivity.this, "提示", "加载中", false, true);
                Intent intent = new Intent(CxActivity.this, CxListActivity.class);
                intent.putExtra("fjbqh", et_fjbqh.getText().toString());
                intent.putExtra("zt", tv_zt.getText().toString());
                intent.putExtra("zyr", et_zyr.getText().toString());
                intent.putExtra("kssj", tv_kssj.getText().toString());
                intent.putExtra("jssj", tv_jssj.getText().toString());
                startActivity(intent);
                progressDialog.dismiss();
                break;
            // Sets the target before starting the scan, so the receiver writes the result into the
            // field beside the tapped icon.
            case R.id.sm_img:
                img = true;
                Controll.scan_start();
                break;
            case R.id.sm_img2:
                img = false;
                Controll.scan_start();
                break;
            case R.id.rl_kssj:
                // The picker shows all six units from year to second. The chosen Date goes through
                // getTime, so tv_kssj always holds the yyyy-MM-dd HH:mm:ss form that ok_btn sends
                // as "kssj".
                TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        tv_kssj.setText(getTime(date));
                    }
                }).setTitleText("开始时间")
                        .setType(new boolean[]{true, true, true, true, true, true}) //显示(true)或隐藏(false)指定时间单位 年月日时分秒
                        .setLabel("年", "月", "日", "时", "分", "秒") //设置年月日时分秒的单位标签
                        .build();
                pvTime.show();
                break;
            case R.id.rl_jssj:
                // Same setup as the start picker, but the result goes into tv_jssj, which is sent
                // as "jssj".
                TimePickerView pvTime1 = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        tv_jssj.setText(getTime(date));
                    }
                }).setTitleText("结束时间")
                        .setType(new boolean[]{true, true, true, true, true, true}) //显示(true)或隐藏(false)指定时间单位 年月日时分秒
                        .setLabel("年", "月", "日", "时", "分", "秒") //设置年月日时分秒的单位标签
                        .build();
                pvTime1.show();
                break;
            case R.id.rl_zt:
                // which is an index into this same array, so tv_zt receives the label text itself,
                // and that label is what ok_btn sends as "zt".
                final String[] titleStrings = {"初始","进行中","已结束","作废"};
                new AlertDialog.Builder(this).setItems(titleStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_zt.setText(titleStrings[which]);
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * A new SimpleDateFormat is made on each call, using the default locale and time zone. The
     * pattern uses 24-hour HH and zero-padded fields, so every result has the same fixed length.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so every registration is matched before the
        // activity leaves the foreground.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        // onPause has already unregistered the receiver by this point, so clearing the references
        // and closing the scanner does not leave a registered receiver behind.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();
        super.onDestroy();
    }
}
