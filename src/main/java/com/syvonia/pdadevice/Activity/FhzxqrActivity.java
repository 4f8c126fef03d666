/*
 * Runs the screen that confirms review and packing, then shipping, for one shipper and receiver
 * pair passed in by the launching intent. A reviewer id and a sort label, typed or filled from a
 * scanner broadcast, are submitted with postData, and a Timer calls postData2 every five seconds;
 * both update the two count labels through the main-thread handler. Confirming runs postDataZx,
 * which on success shows the ship button. Shipping runs postDataFy, which checks the box total
 * (retrying once on zero) and that review is complete, then postDataKsFY submits the shipment and
 * returns to FhzxActivity. The scan receiver is registered only between onResume and onPause, and
 * the timer runs until onDestroy.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.bean.ResultBean;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_pdaCmxCheckBox;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Handles clicks for every clickable view itself, dispatching on the view id in onClick.
 */
public class FhzxqrActivity extends Activity implements View.OnClickListener {

    private Button ok_btn;
    private TextView tv_title;
    private Context context;
    private ProgressDialog progressDialog;
    private ImageView iv_back;
    private EditText et_fhr;
    private EditText et_fjbq;
    private TextView et_fhsl;
    private TextView et_fhsl1;
    private ImageView sm_img;
    private ImageView sm_img2;
    private TextView tv_fhr;
    private TextView tv_shr;
    /**
     * Sent as toloc and store in the review call and as toLoc in the shipping calls; it is also
     * copied into tv_shr, whose text postDataZx later sends as storeNo.
     */
    private String shf; //收货方id
    private String fhfId;//发货方id
    private String fhfMc; //发货方名称
    /**
     * Chooses which field a scan result fills: true fills the reviewer field et_fhr and false
     * fills the sort-label field et_fjbq. Touching either field, or tapping sm_img or sm_img2,
     * sets it.
     */
    private boolean img_click=false;
    private ImageView smbqs_img;
    private ImageView smbqs_img1;
    /**
     * Guards the submit that runs when the layout is touched. postData runs only while pd is 1,
     * and pd is set to 2 just before the call, so repeated touches submit once. Touching either
     * input while the keyboard is active resets it to 1.
     */
    private int pd = 1; //设置pd初始值为1
    /**
     * Single timer thread for the five-second postData2 poll. It is cancelled in onDestroy, so
     * polling stops with the activity.
     */
    private final Timer timer = new Timer();
    private TimerTask task;
    private String userId;
    /**
     * Count strings shown as reviewed/total. init replaces the "0" defaults with the launching
     * intent's extras. An absent extra gives null, which the concatenation in initData prints as
     * "null".
     */
    private String fh_ddzs = "0";
    private String fh_ddyfh = "0";
    private String fh_sydzs = "0";
    private String fh_sydyfh = "0";
    private InputMethodManager imm;
    private LinearLayout linearLayout;
    private Button cancel_btn;
    private Button ship_btn;

    /**
     * Last parsed result from any request callback; each successful response with a result
     * replaces it.
     */
    private ResultBean resultBean;
    private ActivityManager activityManager;

    /**
     * Built in initScan, registered in onResume, unregistered in onPause and set to null in
     * onDestroy.
     */
    IntentFilter intentFilter = null;
    BroadcastReceiver scanReceiver = null;

    /**
     * Handler message codes: MSG_WHAT carries count strings in its Bundle, and MSG_NULL resets
     * both labels to 0/0.
     */
    private static final int MSG_WHAT = 1;
    private static final int MSG_NULL = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_WHAT:
                    Bundle data = msg.getData();
                    String zfhs = data.getString("qtyUncheck");
                    String yfhs = data.getString("qtyCheck");
                    // Shows checked over unchecked; for example, qtyCheck 3 and qtyUncheck 10 give
                    // "3/10".
                    et_fhsl.setText(yfhs + "/" + zfhs);

                    // The senders fill fhzs from the box's fromLoc value and yfhs from its toLoc
                    // value, so et_fhsl1 shows the toLoc value over the fromLoc value.
                    String ddzfhs = data.getString("fhzs");
                    String ddyfhs = data.getString("yfhs");
                    et_fhsl1.setText(ddyfhs + "/" + ddzfhs);
                    break;
                case MSG_NULL:
                    et_fhsl.setText("0/0");
                    et_fhsl1.setText("0/0");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * onClick resets this for each ship tap, so every tap allows exactly one automatic retry.
     */
    private boolean fyRetried = false; // 发运“合计箱数=0”是否已自动重试过（防无限循环）
    /**
     * Only a packing response with a result in postDataZx replaces this. Nothing in this class
     * clears it after shipping, so a later shipment can show an earlier packing message.
     */
    private String lastFzMsg = ""; // 最近一次装箱返回的msg，发运成功后一起显示

    /**
     * Scanner controller: initScan configures it, and onResume reopens it.
     */
    ScannerInterface Controll = new ScannerInterface(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initData, because initData writes into the views that init looks
        // up. initScan builds the receiver that onResume registers, so it must also run here,
        // before the first onResume.
        setContentView(R.layout.activity_fhzxqr);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        init();
        initData();
        initScan();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach this method and close the soft keyboard for
        // either input.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_fhr.getWindowToken(),0);
        imm.hideSoftInputFromWindow(et_fjbq.getWindowToken(),0);
        return super.onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        linearLayout = findViewById(R.id.l_fhtj);
        tv_fhr = findViewById(R.id.tv_fhr);
        tv_shr = findViewById(R.id.tv_shr);
        et_fhr = findViewById(R.id.et_fhr);
        et_fjbq = findViewById(R.id.et_fjbq);
        et_fhsl = findViewById(R.id.et_fhsl);
        et_fhsl1 = findViewById(R.id.et_fhsl1);
        iv_back = findViewById(R.id.iv_back);
        sm_img = findViewById(R.id.sm_img);
        sm_img2 = findViewById(R.id.sm_img2);
        smbqs_img = findViewById(R.id.smbqs_img);
        smbqs_img1 = findViewById(R.id.smbqs_img1);
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        ship_btn = findViewById(R.id.ship_btn);
        tv_title = findViewById(R.id.tv_title);

        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        ship_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        sm_img.setOnClickListener(this);
        sm_img2.setOnClickListener(this);
        smbqs_img.setOnClickListener(this);
        smbqs_img1.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("复核装箱确认");

        // The receiver and shipper ids and the starting counts come from the launching intent;
        // none of them is checked for null here.
        shf = getIntent().getStringExtra("shf");
        fhfId = getIntent().getStringExtra("fhfId");
        fhfMc = getIntent().getStringExtra("fhfMc");
        fh_ddzs = getIntent().getStringExtra("qtyUncheck");
        fh_ddyfh = getIntent().getStringExtra("qtyCheck");
        fh_sydzs = getIntent().getStringExtra("fhzs");
        fh_sydyfh = getIntent().getStringExtra("yfhs");
        // Logged-in user id, defaulting to an empty string. It prefills the reviewer field and is
        // the ship user in postDataKsFY, which stops when it is empty.
        userId = SharedPreferencesUtil.getStringData(context, "userId", "");

        //最初始 分拣标签获取焦点
        et_fjbq.setFocusable(true);
        et_fjbq.setFocusableInTouchMode(true);
        et_fjbq.requestFocus();
        et_fjbq.requestFocusFromTouch();

        //5秒后执行 postData2()，之后每隔5秒执行 postData2()
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; its results reach the views only through
                // the handler.
                postData2();
            }
        };
        timer.schedule(task, 5000, 5000);

        //隐藏键盘
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Touching the empty area of l_fhtj takes focus from the inputs and hides the keyboard. If
        // both fields have text and pd is 1, it also submits the pair once.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                linearLayout.setFocusable(true);
                linearLayout.setFocusableInTouchMode(true);
                linearLayout.requestFocus();
                // All of the steps below depend on this keyboard check, so the validation toasts
                // and the submit happen only while the input method is active.
                if (imm.isActive()) {
                    // Focus was just moved to the layout, so the current focus is the layout, and
                    // its window token is used to hide the keyboard.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    if(TextUtils.isEmpty(et_fhr.getText())){  //如果“点点点图标”中的 扫描复核人 输入框没有值
                        ToastUtils.showShort("复核人不能为空！");
                    }else if(TextUtils.isEmpty(et_fjbq.getText())){  //如果“删除图标”中的 扫描分拣标签 输入框没有值
                        ToastUtils.showShort("分拣标签不能为空！");
                    }else{
                        if (pd == 1){  //如果pd为1时  则执行  postData()
                            pd = 2;
                            postData();
                        }
                    }
                }
                // Returning false leaves the touch event to the other handlers.
                return false;
            }
        });

        /***
         * 设置图片控件设置监听，如果点击 “点点点图标” 中的 扫描复核人 的输入框，img_click 改为 true
         */
        et_fhr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the reviewer field sends the next scan result into it; returning false
                // below still lets the field take focus.
                img_click = true;
                boolean isOpen = imm.isActive();
                if (isOpen){
                    // Re-arms the submit on layout touch once the user starts editing again.
                    pd = 1;
                }
                return false;
            }
        });

        /***
         * 设置图片控件设置监听，如果点击 “删除图标” 中的 扫描分拣标签 的输入框，img_click 改为 false
         */
        et_fjbq.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the sort-label field sends the next scan result into it.
                img_click = false;
                boolean isOpen = imm.isActive();
                if (isOpen){
                    pd = 1;
                }
                return false;
            }
        });

        /***
         * 判断  扫描分拣标签 的输入框中 出现的字符是否为中文
         */
        et_fjbq.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing s inside afterTextChanged changes the field in place, and each deletion
                // calls this watcher again with the shorter text.
                if(0 < s.length()) {
                    for(int i = 0; i< s.length(); i++) {
                        char c = s.charAt(i);
                        if(c >= 0x4e00 &&  c <= 0x9fff) {
                            // 在汉字范围内则抹掉
                            s.delete(i, i+1);
                        }
                    }
                }
            }
        });

        et_fhr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same character filter as for the sort label, applied to the reviewer id.
                if(0 < s.length()) {
                    for(int i = 0; i< s.length(); i++) {
                        char c = s.charAt(i);
                        if(c >= 0x4e00 &&  c <= 0x9fff) {
                            // 在汉字范围内则抹掉
                            s.delete(i, i+1);
                        }
                    }
                }
            }
        });

        //禁止edittext输入空格以及换行
        NetWorkUtil.setEditTextInhibitInputSpaChat(et_fjbq);
        NetWorkUtil.setEditTextInhibitInputSpaChat(et_fhr);

    }

    /**
     * activity_fhzxqr 上的文本标签
     */
    private void initData() {
        // Fills the labels from the intent values. tv_shr holds the receiver id, and postDataZx
        // reads it back as storeNo.
        tv_fhr.setText(fhfMc);
        tv_shr.setText(shf);
        // Prefilling the reviewer with the logged-in user means a scan into the sort label alone
        // is enough for the scan receiver to submit.
        et_fhr.setText(userId);   //复核人id

        //复核实际量
        et_fhsl1.setText(fh_sydyfh + "/" + fh_sydzs);  //复核实际量

        //复核量
        et_fhsl.setText(fh_ddyfh + "/" + fh_ddzs);  //复核量
    }

    /***
     * 复核数量--复核装箱确认时
     */
    public void postData(){
        // When hasNetWork returns 0, the request stops before any field is checked.
        if (NetWorkUtil.hasNetWork(context) == 0){
            ToastUtils.showShort("网络暂时无法连接");
        }else{
            String fhr = et_fhr.getText().toString();   //复核人id
            String fjbq = et_fjbq.getText().toString();   //分拣标签

            // Empty fields end the call before the progress dialog opens, so no dialog is left to
            // dismiss.
            if (TextUtils.isEmpty(fhr)){
                ToastUtils.showShort("请完善复核人输入框!");
                return;
            }
            if (TextUtils.isEmpty(fjbq)){
                ToastUtils.showShort("请完善分拣标签输入框!");
                return;
            }
            // Cancelable, indeterminate dialog; both callbacks dismiss it first.
            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            // Reviews one sort label for this pair. The receiver id is sent both as toloc and as
            // store, and the reviewer id comes from the field, not from the login.
            OkHttpUtils.get().url(CallBack.GET_FHQR)
                    .addParams("fromloc",fhfId)//发货方id
                    .addParams("toloc",shf)//收货方id
                    .addParams("userid",fhr)//复核人ID （扫描的用户）
                    .addParams("sortLocNo",fjbq)//分拣标签
                    .addParams("store",shf)//收货方id
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    progressDialog.dismiss();
                    modeIndicater(context);//错误提示音
                    Log.e("test", "onError: ========="+e.getMessage()+"========="+e.getStackTrace());
                    ToastUtils.showShort("复核失败!请检查服务器连接!");
                }
                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    // A code of 1 means success; any other code plays the error sound and shows
                    // the server message.
                    ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                    if (resultBeanData.getCode()==1){
                        if (resultBeanData.getResult() != null){
                            resultBean = resultBeanData.getResult();
                            T_pdaCmxCheckBox t_pdaCmxCheckBox = resultBean.getT_pdaCmxCheckBox();
                            if (t_pdaCmxCheckBox != null){
                                // Counts go through the handler instead of being set directly, the
                                // same path that the timer poll uses.
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putString("qtyUncheck",String.valueOf(t_pdaCmxCheckBox.getQtyUncheck()));
                                bundle.putString("qtyCheck",String.valueOf(t_pdaCmxCheckBox.getQtyCheck()));
                                bundle.putString("fhzs",String.valueOf(t_pdaCmxCheckBox.getFromLoc()));
                                bundle.putString("yfhs",String.valueOf(t_pdaCmxCheckBox.getToLoc()));
                                message.setData(bundle);
                                message.what = MSG_WHAT;
                                handler.sendMessage(message);
                            }
                            ToastUtils.showShort(resultBeanData.getMsg());
                        }else{
                            // A success code with no result clears both labels to 0/0 and plays
                            // the error sound, the same handling as a failed review.
                            handler.sendEmptyMessage(MSG_NULL);
                            modeIndicater(context);
                            ToastUtils.showShort(resultBeanData.getMsg());
                        }
                    }else{
                        modeIndicater(context);//错误提示音
                        ToastUtils.showShort(resultBeanData.getMsg());
                    }
                }
            });
        }
    }

    /***
     * 复核数量--不断的扫描数量时
     */
    public void postData2(){
        // Polls the pair's counts without a progress dialog, because it runs every five seconds.
        if (NetWorkUtil.hasNetWork(context) == 0){
            ToastUtils.showShort("网络暂时无法连接");
        }else{
            OkHttpUtils.get().url(CallBack.GET_FHSLX)
                    .addParams("toloc",shf)//收货方id
                    .addParams("fromloc",fhfId)//发货方id
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Failures only log and show a toast; the next timer tick tries again.
                    Log.e("test", "onError: ========="+e.getMessage()+"========="+e.getStackTrace());
                    ToastUtils.showShort("请检查服务器连接!");
                }
                @Override
                public void onResponse(String response, int id) {
                    ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                    if (resultBeanData.getCode()==1){
                        if (resultBeanData.getResult() != null){
                            resultBean = resultBeanData.getResult();
                            T_pdaCmxCheckBox t_pdaCmxCheckBox = resultBean.getT_pdaCmxCheckBox();
                            if (t_pdaCmxCheckBox != null){
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putString("qtyUncheck",String.valueOf(t_pdaCmxCheckBox.getQtyUncheck()));
                                bundle.putString("qtyCheck",String.valueOf(t_pdaCmxCheckBox.getQtyCheck()));
                                bundle.putString("fhzs",String.valueOf(t_pdaCmxCheckBox.getFromLoc()));  //复核总数
                                bundle.putString("yfhs",String.valueOf(t_pdaCmxCheckBox.getToLoc()));  //已复核数
                                message.setData(bundle);
                                message.what = MSG_WHAT;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(MSG_NULL);
                            }
                        }
                    }else{
                        ToastUtils.showShort(resultBeanData.getMsg());
                    }
                }
            });
        }
    }

    private void initScan() {
        // Scanner settings are applied once here; onResume reopens the scanner and repeats only
        // the output mode.
        Controll.open();
        Controll.setOutputMode(1);
        Controll.enablePlayBeep(true);
        Controll.enableFailurePlayBeep(true);
        Controll.enablePlayVibrate(true);
        Controll.timeOutSet(5);
        Controll.intervalSet(0);
        Controll.lightSet(true);
        Controll.SetErrorBroadCast(true);
        // Scan results arrive as this broadcast, with the decoded text in the "value" extra.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // img_click picks the target field, and the else-if covers the other case. Each
                // scan overwrites exactly one field and then stops scanning.
                if (img_click) {
                    String scanResult = intent.getStringExtra("value");
                    et_fhr.setText(scanResult);  //复核人
                    Controll.scan_stop();
                } else if (!img_click) {
                    String scanResult = intent.getStringExtra("value");
                    et_fjbq.setText(scanResult);  //分拣标签
                    Controll.scan_stop();
                }
                //如果以上任意一个值不存在 则不执行 postData()
                if (TextUtils.isEmpty(et_fhr.getText())) {
                    ToastUtils.showShort("请继续完善 复核人 输入框的值！");
                } else if (TextUtils.isEmpty(et_fjbq.getText())) {
                    ToastUtils.showShort("请继续完善 分拣标签 输入框的值！");
                } else {
                    //否则执行postData()
                    postData();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_btn:  //复核装箱确认

                // Packing is sent only after the user confirms this dialog; the cancel button does
                // nothing.
                new AlertDialog.Builder(FhzxqrActivity.this)
                        .setIcon(R.drawable.ic_launcher_background)
                        .setMessage("是否确认？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                postDataZx();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.cancel_btn: //复核装箱取消
                doBack();
                break;
            case R.id.ship_btn:  //发运
                // Clearing the flag gives this tap its own single retry on a zero box total.
                fyRetried = false;
                postDataFy();
                break;
            case R.id.iv_back:  //返回按钮
                doBack();
                break;
            case R.id.sm_img:   //“点点点图标”，点击 复核人 输入框进行扫码
                // The target field is set before the scan starts, so the result broadcast fills
                // the right input.
                img_click = true;
                Controll.scan_start();
                break;
            case R.id.sm_img2:  //“删除图标”，点击 扫描分拣标签输入框 进行扫码
                img_click = false;
                Controll.scan_start();
                break;
            case R.id.smbqs_img:  //跳转 FhzxListActivity，只传发货方id
                // startActivity returns without waiting for the list screen, so the dialog is
                // dismissed almost as soon as it is shown.
                progressDialog = ProgressDialog.show(FhzxqrActivity.this, "提示", "加载中", false, true);  //如果操作时间过长，提示用户等待
                Intent intent = new Intent(FhzxqrActivity.this,FhzxListActivity.class);
                intent.putExtra("fhfId",fhfId);
                startActivity(intent);
                progressDialog.dismiss();
                break;

            // Differs from the previous case only in also passing the receiver id to the list
            // screen.
            case R.id.smbqs_img1:  //跳转 FhzxListActivity，传收货方id与发货方id
                progressDialog = ProgressDialog.show(FhzxqrActivity.this, "提示", "加载中", false, true);  //如果操作时间过长，提示用户等待
                Intent intent2 = new Intent(FhzxqrActivity.this,FhzxListActivity.class);
                intent2.putExtra("shf",shf);
                intent2.putExtra("fhfId",fhfId);
                startActivity(intent2);
                progressDialog.dismiss();
                break;
        }
    }

    private void doBack() {
        // A showing progress dialog is dismissed before the activity finishes, so it does not stay
        // attached to a closing window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activityManager.finishActivity(FhzxqrActivity.class);
        finish();
    }

    /***
     * 复核数量--复核装箱
     */
    public void postDataZx(){
        if (NetWorkUtil.hasNetWork(context) == 0){
            ToastUtils.showShort("网络暂时无法连接");
        }else{
            // The receiver id is read back from tv_shr, which initData set from the intent.
            final String shr = tv_shr.getText().toString();  //收货人id

            if (TextUtils.isEmpty(shr)){
                ToastUtils.showShort("收货人不能为空!");
                return;
            }
            // The shipper id from the intent must be present as well.
            if (TextUtils.isEmpty(fhfId)){
                ToastUtils.showShort("收货人不能为空!");
                return;
            }

            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            // Packs the reviewed goods for this pair, sending storeNo and fromloc.
            OkHttpUtils.get().url(CallBack.GET_FHZX)
                    .addParams("storeNo",shr)//收货方id
                    .addParams("fromloc",fhfId)//发货方id
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    progressDialog.dismiss();
                    Log.e("test", "onError: ========="+e.getMessage()+"========="+e.getStackTrace());
                    ToastUtils.showShort("装箱失败!请检查服务器连接!");  //装箱失败
                }
                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                    if (resultBeanData.getCode()==1){

                        if (resultBeanData.getResult() != null){
                            resultBean = resultBeanData.getResult();
                            T_pdaCmxCheckBox t_pdaCmxCheckBox = resultBean.getT_pdaCmxCheckBox();
                            if (t_pdaCmxCheckBox != null){
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putString("qtyUncheck",String.valueOf(t_pdaCmxCheckBox.getQtyUncheck()));
                                bundle.putString("qtyCheck",String.valueOf(t_pdaCmxCheckBox.getQtyCheck()));
                                bundle.putString("fhzs",String.valueOf(t_pdaCmxCheckBox.getFromLoc()));
                                bundle.putString("yfhs",String.valueOf(t_pdaCmxCheckBox.getToLoc()));
                                message.setData(bundle);
                                message.what = MSG_WHAT;
                                handler.sendMessage(message);
                            }
                            // 装箱提示，发运成功后也要显示
                            lastFzMsg = resultBeanData.getMsg();
                            ToastUtils.showLong(resultBeanData.getMsg());
                            // The ship button is shown only after a packing success that returns a
                            // result.
                            ship_btn.setVisibility(View.VISIBLE);
                        }else{
                            // A success code without a result shows the message in a dialog that
                            // the user must dismiss, not in a toast.
                            AlertDialog dlg = new AlertDialog.Builder(FhzxqrActivity.this)
                                    .setIcon(R.drawable.timg)
                                    .setMessage(resultBeanData.getMsg())
                                    .setPositiveButton("确定", null)
                                    .create();
                            dlg.show();
                        }
                    }else{
                        ToastUtils.showShort(resultBeanData.getMsg());
                    }
                }
            });
        }
    }

    /***
     * 发运前：调查询接口，根据返回的"合计箱数"是否为0来判定是否可以发运
     * 合计箱数为0 → 重试一次，仍为0则提示不能发运
     * 复核未完毕 → 提示不能发运
     * 否则 → 继续 qtybox=合计箱数, qtycheck=本次复核数量（toLoc=shf，fromLoc=fhfId）
     */
    public void postDataFy(){
        // Unlike postData, this returns early, so no dialog is opened.
        if (NetWorkUtil.hasNetWork(context) == 0){
            ToastUtils.showShort("网络暂时无法连接");
            return;
        }
        progressDialog = ProgressDialog.show(context, null, "正在查询", true, true);
        // Only queries the pair's box data. Shipping happens later in postDataKsFY, and only if
        // the checks below pass.
        OkHttpUtils.get().url(CallBack.GET_CKQR)
                .addParams("toLoc", shf)      // 收货方id
                .addParams("fromLoc", fhfId)  // 发货方id
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                Log.e("test", "onError: ========="+e.getMessage()+"========="+e.getStackTrace());
                ToastUtils.showShort("查询失败!请检查服务器连接!");
            }
            @Override
            public void onResponse(String response, int id) {
                progressDialog.dismiss();
                ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                if (resultBeanData.getCode() == 1 && resultBeanData.getResult() != null){
                    ResultBean rb = resultBeanData.getResult();
                    T_pdaCmxCheckBox checkBox = rb.getT_pdaCmxCheckBox();
                    if (checkBox == null){
                        ToastUtils.showShort("查询失败!未获取到装箱数据!");
                        return;
                    }
                    int hjs = 0;
                    // boxLabel carries the box total as text, and text that is null or not a
                    // number parses to 0. For example, "12" gives 12, and "" gives 0 and is
                    // treated as an empty shipment.
                    try { hjs = Integer.valueOf(checkBox.getBoxLabel()); } catch (Exception e) { hjs = 0; }
                    if (hjs == 0){
                        // 合计箱数为0：先重试一次，第二次仍为0才提示不能发运
                        if (!fyRetried) {
                            fyRetried = true;
                            postDataFy();
                        } else {
                            ToastUtils.showShort("合计箱数为0不能发运!");
                        }
                        return;
                    }
                    // Shipping goes ahead only when the checked and unchecked counts match; for
                    // example, 40 and 40 pass, while 38 and 40 stop here.
                    if (checkBox.getQtyCheck() != checkBox.getQtyUncheck()){
                        ToastUtils.showShort("该货物还未复核完毕!不能发运!");
                        return;
                    }
                    // 合计箱数>0：发运。qtybox=合计箱数, qtycheck=本次复核数量
                    int qtyBox = hjs;
                    // The two counts are equal at this point, so qtyUncheck serves as the reviewed
                    // quantity.
                    int qtyCheck = checkBox.getQtyUncheck();
                    @SuppressLint("SimpleDateFormat")
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-M-d");
                    String shipDate = sdf.format(new Date());
                    // The box total, the reviewed quantity and the date go on to the shipping
                    // request.
                    postDataKsFY(qtyBox, qtyCheck, shipDate);
                } else {
                    ToastUtils.showShort(resultBeanData.getMsg());
                }
            }
        });
    }

    /***
     * 发运
     * qtybox=合计箱数, qtycheck=本次复核数量, shipuserid=userId, shipDate=当前年月日
     */
    public void postDataKsFY(int qtyBox, int qtyCheck, final String shipDate){
        if (NetWorkUtil.hasNetWork(context) == 0){
            ToastUtils.showShort("网络暂时无法连接");
            return;
        }
        // Shipping uses the stored login id, not the reviewer field; an empty id stops here before
        // any dialog opens.
        if (TextUtils.isEmpty(userId)){
            ToastUtils.showShort("发运人不能为空!");
            return;
        }
        progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
        // Ships the pair with the box total, the reviewed quantity, the shipping user and the
        // date.
        OkHttpUtils.get().url(CallBack.GET_KSFY)
                .addParams("qtybox", String.valueOf(qtyBox))
                .addParams("qtycheck", String.valueOf(qtyCheck))
                .addParams("shipuserid", userId)
                .addParams("shipDate", shipDate)
                .addParams("toLoc", shf)
                .addParams("fromLoc", fhfId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                Log.e("test", "onError: ========="+e.getMessage()+"=========="+e.getStackTrace());
                ToastUtils.showShort("发运超时!请检查服务器连接!");
            }
            @Override
            public void onResponse(String response, int id) {
                progressDialog.dismiss();
                ResultBeanData rbd = GsonUtil.jsonToBean(response, ResultBeanData.class);
                if (rbd.getCode() == 1){
                    // 发运成功提示框：最近一次装箱提示信息（若有）+ 接口msg + 发运日期/箱数/复核数量
                    StringBuilder sb = new StringBuilder();
                    // When a packing message exists, it comes first. For example, message A gives
                    // A, then a blank line, then the shipping message and the date, box and
                    // quantity lines.
                    if (lastFzMsg != null && !lastFzMsg.isEmpty()) {
                        sb.append(lastFzMsg).append("\n\n");
                    }
                    sb.append(rbd.getMsg()).append("\n")
                      .append("发运日期：").append(shipDate).append("\n")
                      .append("合计箱数：").append(qtyBox).append("\n")
                      .append("复核数量：").append(qtyCheck);
                    new AlertDialog.Builder(FhzxqrActivity.this)
                            .setIcon(R.drawable.timg)
                            .setMessage(sb.toString())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // On confirm, ActivityManager.finishActivity is called for
                                    // this screen, then FhzxActivity is started with CLEAR_TOP and
                                    // SINGLE_TOP. An existing FhzxActivity in the task is brought
                                    // forward, and the activities above it are cleared.
                                    activityManager.finishActivity(FhzxqrActivity.this);
                                    Intent intent1 = new Intent(FhzxqrActivity.this, FhzxActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent1);
                                }
                            })
                            .create().show();
                }else{
                    ToastUtils.showShort(rbd.getMsg());
                }
            }
        });
    }

    /**
     * 错误提示音
     * @param mContext
     */
    private void modeIndicater(Context mContext) {
        //返回一个AudioManager对象
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //判断选择的模式
        int ringerMode = am.getRingerMode();
        // Only the normal ringer mode plays the sound; silent and vibrate modes play nothing.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                //系统加载对应的资源文件，得到其实例
                playFromRawFile(mContext);
                break;
            default:
                break;
        }
    }
    /**
     * 播放一个音频文件
     */
    private void playFromRawFile(Context mContext) {
        try {
            // A new player is made for each error sound; the completion listener releases it when
            // playback ends.
            MediaPlayer player = new MediaPlayer();
            AssetFileDescriptor file = mContext.getResources().openRawResourceFd(R. raw. ao);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                // The descriptor is closed once setDataSource has taken the source from it.
                file.close();
                // 播完释放，免得每次报错音都留下一个播放器
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                if (!player.isPlaying()) {
                    // prepare blocks the calling thread until the short raw clip is loaded, and
                    // then start plays it.
                    player.prepare();
                    player.start();
                }
            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the foreground, the scanner is reopened and the
        // receiver registered again; this pairs with the unregister in onPause.
        Controll.open();
        Controll.setOutputMode(1);
        registerReceiver(scanReceiver, intentFilter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (scanReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which this catch swallows.
                unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                // 防止重复注销时报错
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the five-second polling. A cancelled Timer cannot schedule again, so each new
        // instance of this activity creates its own.
        timer.cancel();
        scanReceiver = null;
        intentFilter = null;
        super.onDestroy();
    }
}
