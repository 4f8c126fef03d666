/*
 * Lets the user pick a sending-side role from a server-loaded spinner, enter or scan the store
 * value, and submit both to the check endpoint; on success it opens FhzxqrActivity with the
 * returned counts. init() builds the views and starts the GET_JS role request, and initScan() sets
 * up the hardware scanner and its broadcast receiver. A scan result and the OK button both go
 * through postData(). The openingQr flag and the progress dialog are shared guards against double
 * submission, and onResume/onPause pair the receiver registration with the visible lifetime.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.bean.Pair;
import com.syvonia.pdadevice.bean.ResultBean;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_pdaCmxCheckBox;
import com.syvonia.pdadevice.bean.T_role;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Registers itself with the shared ActivityManager in onCreate, so that manager holds a reference
 * to this instance.
 */
public class FhzxActivity extends Activity implements View.OnClickListener {
    private EditText et_shr;
    private TextView tv_fhr;
    private ImageView iv_back;
    private Spinner sp_js;
    private ImageView sm_img;
    private Button ok_btn;
    private Button cancel_btn;
    private TextView tv_title;
    private ActivityManager activityManager;
    private Context context;
    private ProgressDialog progressDialog;
    private ResultBean resultBean;
    private String roleName;
    /**
     * Written by the scan-button branches of onClick but never read in this class.
     */
    private boolean img_click = true;

    IntentFilter intentFilter;
    BroadcastReceiver scanReceiver;
    /**
     * Created at field-initialization time with this activity. The scanner is opened in initScan
     * and again in every onResume, and closed only in onDestroy.
     */
    ScannerInterface Controll = new ScannerInterface(this);
    /**
     * Set true just before FhzxqrActivity is started and reset in onResume. While it is true,
     * postData ignores further scans or taps.
     */
    private boolean openingQr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhzx);
        activityManager= ActivityManager.getInstance();
        activityManager.addActivity(this);
        context=this;
        init();
        initScan();
    }

    /**
     * Runs only for touches that no child view consumed, so tapping empty screen space hides the
     * keyboard opened by et_shr.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取InputMethodManager，并强制隐藏输入法键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_shr.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    private void init() {
        et_shr = findViewById(R.id.et_shr);
        tv_fhr = findViewById(R.id.et_zyr);
        iv_back= findViewById(R.id.iv_back);
        sp_js = findViewById(R.id.sp_js);
        sm_img = findViewById(R.id.sm_img);
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        tv_title=findViewById(R.id.tv_title);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        sm_img.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("复核装箱");

        et_shr.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Empty default, so when no role was saved the preselection step below is skipped.
        roleName = SharedPreferencesUtil.getStringData(context, "roleName", "");

        // With no network the spinner stays empty, and postData will later stop at the
        // null-selection check.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            OkHttpUtils.get()
                    .url(CallBack.GET_JS)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "onError: =========" + e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("角色加载失败!!请检查服务器连接!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            // Only code 1 counts as success. Any other code shows the server's
                            // message and leaves the spinner unchanged.
                            if (resultBeanData.getCode() == 1) {
                                resultBean = resultBeanData.getResult();
                                List<T_role> t_roles = resultBean.getT_roles();
                                List<Pair> pairs = new ArrayList<>();
                                for (T_role tRole : t_roles) {
                                    Pair pair = new Pair();
                                    pair.setKey(String.valueOf(tRole.getRoleId()));
                                    pair.setValue(tRole.getRoleName());
                                    pairs.add(pair);
                                }
                                // Each Pair keeps the role id as key and the role name as value.
                                // postData later sends the key and forwards both to the next
                                // screen.
                                Pair[] pairsArray = pairs.toArray(new Pair[pairs.size()]);
                                ArrayAdapter<Pair> adapter = new ArrayAdapter<>(FhzxActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item,
                                        pairsArray);
                                sp_js.setAdapter(adapter);
                                // Compares the saved roleName with each Pair's toString text and
                                // selects the first match. If nothing matches, the spinner keeps
                                // its default first item.
                                if (!TextUtils.isEmpty(roleName)) {
                                    int count = adapter.getCount();
                                    for (int i = 0; i < count; i++) {
                                        String itemAtPosition = adapter.getItem(i).toString();
                                        if (roleName.equals(itemAtPosition)) {
                                            sp_js.setSelection(i);
                                            break;
                                        }
                                    }
                                }

                            } else {
                                ToastUtils.showShort(resultBeanData.getMsg());
                            }
                        }
                    });
        }

        et_shr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes any character in the CJK Unified Ideographs range U+4E00–U+9FFF, so
                // typing "12中" leaves "12".
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        //如果字符为中文，则删除该字符
                        if (c >= 0x4E00 && c <= 0x9FFF) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });

        NetWorkUtil.setEditTextInhibitInputSpaChat(et_shr);
    }

    /**
     * Called once from onCreate after init(), so et_shr already exists when the receiver writes to
     * it.
     */
    private void initScan() {
        Controll.open();
        Controll.setOutputMode(1);
        Controll.enablePlayBeep(true);
        Controll.enableFailurePlayBeep(true);
        Controll.enablePlayVibrate(true);
        Controll.timeOutSet(5);
        Controll.intervalSet(0);
        Controll.lightSet(true);
        Controll.SetErrorBroadCast(true);

        // The receiver is only created here. It starts receiving in onResume, so scans arrive only
        // while the activity is in the foreground.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // Broadcasts without a non-empty "value" extra are ignored and do not stop the
                // scanner.
                String result = intent.getStringExtra("value");
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                et_shr.setText(result);
                // The scan replaces the store field and submits at once, so the user does not have
                // to press OK.
                Controll.scan_stop();

                postData();
            }
        };
    }

    /**
     * Both scan-image cases start the scanner. The result then arrives asynchronously through
     * scanReceiver rather than from this call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                postData();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.sm_img2:
                img_click = false;
                Controll.scan_start();
                break;
            case R.id.sm_img:
                img_click = true;
                Controll.scan_start();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Reached from the OK button and from every scan. The checks below run in order and any one
     * can end the call without contacting the server.
     */
    public void postData() {
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            // A dialog still on screen means a request is in flight. Because the dialog is
            // cancelable, a user who dismisses it can submit again before the first reply.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            if (openingQr) {
                return;
            }

            // Null when the role request failed or returned no roles, because the spinner then has
            // no adapter or no items.
            final Pair p = (Pair) sp_js.getSelectedItem();
            if (p == null) {
                ToastUtils.showShort("网络连接失败，无法获取发货方!");
                return;
            }

            // Sent as the "store" parameter. The spinner's Pair key is sent as "fromloc".
            final String shr = et_shr.getText().toString();
            if (TextUtils.isEmpty(shr)) {
                ToastUtils.showShort("请完善收货方输入框!");
                return;
            }

            // Indeterminate and cancelable. Both callbacks dismiss it before doing anything else,
            // so the guard above is released even on error.
            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            OkHttpUtils.get()
                    .url(CallBack.GET_FHQR)
                    .addParams("store", shr)
                    .addParams("fromloc", p.key)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            progressDialog.dismiss();
                            Log.e("test", "onError: =========" + e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("查询失败!请检查服务器连接!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            progressDialog.dismiss();
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            // On success the entered value, the selected role's key and name, and
                            // four fields of the returned check-box record are passed as strings
                            // to FhzxqrActivity.
                            if (resultBeanData.getCode() == 1) {
                                resultBean = resultBeanData.getResult();
                                T_pdaCmxCheckBox t_pdaCmxCheckBox = resultBean.getT_pdaCmxCheckBox();
                                String fhfId = p.key;
                                String fhfMc = p.value;
                                Intent intent = new Intent(FhzxActivity.this, FhzxqrActivity.class);
                                intent.putExtra("shf", shr);
                                intent.putExtra("fhfId", fhfId);
                                intent.putExtra("fhfMc", fhfMc);
                                intent.putExtra("qtyUncheck", String.valueOf(t_pdaCmxCheckBox.getQtyUncheck()));
                                intent.putExtra("qtyCheck", String.valueOf(t_pdaCmxCheckBox.getQtyCheck()));
                                intent.putExtra("fhzs", String.valueOf(t_pdaCmxCheckBox.getFromLoc()));
                                intent.putExtra("yfhs", String.valueOf(t_pdaCmxCheckBox.getToLoc()));
                                // Set before startActivity so that a scan arriving before this
                                // activity pauses cannot launch a second confirmation screen.
                                openingQr = true;
                                startActivity(intent);
                            } else {
                                ToastUtils.showShort(resultBeanData.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * When an intent is delivered to this existing instance, the old store value is cleared so it
     * is not resubmitted by accident.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (et_shr != null) {
            et_shr.setText("");
        }
    }

    /**
     * Reopens the scanner and sets its output mode each time the activity returns to the front,
     * matching the settings made in initScan.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from FhzxqrActivity passes through here, which allows submission again.
        openingQr = false;
        Controll.open();
        Controll.setOutputMode(1);
        // Must stay paired with the unregister in onPause, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this call scans are not delivered here while another screen is in front.
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        // onPause has already unregistered the receiver by this point. The scanner is closed
        // before the superclass teardown.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();
        super.onDestroy();
    }
}
