/*
 * Shows the login form and posts the entered account and password to CallBack.LOGIN. A reply with
 * code 1 saves the returned user fields in shared preferences, starts a background fetch of the
 * T_storegj list for the user's role, and opens MenuActivity. The account field can also be filled
 * by the hardware scanner. initScan configures Controll and builds a receiver for the SCANRESULT
 * broadcast, which is registered only while the screen is resumed. A tap on sm_img starts a scan,
 * and the decoded value replaces the account text. Back must be pressed twice within two seconds
 * to exit through the shared ActivityManager.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.bean.ResultBean;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_storegj;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.syvonia.pdadevice.utils.StoreGjCache;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class LoginActivity extends Activity implements View.OnClickListener{

    private Context context;

    /**
     * Holds the result of the last login reply with code 1; it is assigned only inside the login
     * onResponse callback.
     */
    private ResultBean resultBean;

    private TextView tv_title,tv_wt;

    private EditText zh_edText, mima_edText;

    private Button ok_btn,cancel_btn;

    private ImageView sm_img;

    /**
     * Shared registry of open activities; this screen adds itself in onCreate so that exit() from
     * the back-key handler can close it too.
     */
    private ActivityManager activityManager;

    /**
     * Built once in init, shown just before the login request, and dismissed in both the error and
     * the response callbacks.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activityManager = ActivityManager.getInstance();
        // Registration must happen before any exit() call, or this screen would not be closed
        // along with the rest.
        activityManager.addActivity(LoginActivity.this);
        // Kept so that postData and loadStoreGjCache can reach preferences and network state from
        // inside the HTTP callbacks.
        context=this;
        init();
        // initScan has to run in onCreate, because onResume registers scanReceiver with
        // intentFilter and both stay null until it has run.
        initScan();
    }

    private void init() {
        tv_title = findViewById(R.id.tv_title);
        tv_wt = findViewById(R.id.tv_wt);
        zh_edText = findViewById(R.id.login_zhanghu);
        mima_edText = findViewById(R.id.login_mima);
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        sm_img = findViewById(R.id.sm_img);

        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        sm_img.setOnClickListener(this);
        tv_wt.setOnClickListener(this);

        tv_title.setText("登录");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("加载中");
        progressDialog.setIndeterminate(false);
        // Back can cancel the dialog but a touch outside cannot; cancelling only hides it, and the
        // request still completes and calls dismiss again.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    IntentFilter intentFilter;

    /**
     * Created in a field initializer with this activity; it is opened in initScan and closed in
     * onDestroy, so all scanner calls fall between the two.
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

        // Only broadcasts with this action reach scanReceiver; the decoded text arrives in the
        // "value" extra.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");

        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String scanResult = intent.getStringExtra("value");
                // A scan overwrites whatever was typed in the account field instead of appending
                // to it.
                zh_edText.setText(scanResult);
                Controll.scan_stop();
            }
        };
    }

    @Override
    public void onClick(View v) {
        Log.i("test","测试进来了");
        // One listener serves all four clickable views, so the case is chosen by the id of the
        // view that was tapped.
        switch (v.getId()){
            case R.id.ok_btn:
                postData();
                break;
            case R.id.sm_img:
                Controll.scan_start();
                break;
            case R.id.cancel_btn:
                Log.i("test","cancel_btn");
                finish();
                // Ends the whole process right after finishing this screen, so the other
                // activities held by activityManager go with it.
                System.exit(0);
                break;
            case R.id.tv_wt:
                // A fixed help message; the positive button has no listener, so pressing it only
                // closes the dialog.
                AlertDialog dlg = new AlertDialog.Builder(LoginActivity.this)
                       .setIcon(R.drawable.timg)//设置标题的图片
                       .setTitle("解决办法:")//设置对话框的标题
                       .setMessage("点我也没用~~快找信息中心的小哥哥吧!")//设置对话框的内容
                    //设置确定按钮
                       .setPositiveButton("确定", null)
                       .create();
                dlg.show();
                break;
        }
    }

    // 发送请求获取数据
    public void postData() {
        // A return value of 0 is treated as no connection; any other value goes on to validation.
        if (NetWorkUtil.hasNetWork(context)==0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            String zh = zh_edText.getText().toString();
            String mima = mima_edText.getText().toString();
            // The account is checked before the password, so at most one toast shows. Only an
            // empty string is rejected; a value made only of spaces is sent as it is.
            if (TextUtils.isEmpty(zh)) {
                ToastUtils.showShort("请填写账号");
            } else if (TextUtils.isEmpty(mima)) {
                ToastUtils.showShort("请填写密码");
            } else {
                progressDialog.show();
                // Form POST with the account as userId and the value of mima_edText as password.
                // The reply is handled asynchronously, so postData returns at once.
                OkHttpUtils.post()
                        .url(CallBack.LOGIN)
                        .addParams("userId", zh)
                        .addParams("password", mima)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("test", "onError: =========" + e.getMessage() +"=========" + e.getStackTrace());
                                ToastUtils.showShort("登录失败!请检查服务器连接!");
                                progressDialog.dismiss();
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                // Code 1 is the only success case; any other code dismisses the
                                // dialog and shows the server's msg text.
                                ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                                if (resultBeanData.getCode() ==1) {
                                    resultBean = resultBeanData.getResult();
                                    // These keys are read elsewhere; for example, MenuActivity
                                    // shows userCnName and roleName in onResume.
                                    SharedPreferencesUtil.saveBooleanData(LoginActivity.this, "islogin", true);
                                    SharedPreferencesUtil.saveStringData(LoginActivity.this,"userId",resultBean.getT_user().getUserId());
                                    SharedPreferencesUtil.saveStringData(LoginActivity.this,"passwd",resultBean.getT_user().getPasswd());
                                    SharedPreferencesUtil.saveStringData(LoginActivity.this,"userCnName",resultBean.getT_user().getUserCnName());
                                    SharedPreferencesUtil.saveStringData(LoginActivity.this,"isAdmin",resultBean.getT_user().getIsAdmin());
                                    SharedPreferencesUtil.saveStringData(LoginActivity.this,"isFlag",resultBean.getT_user().getIsFlag());
                                    SharedPreferencesUtil.saveStringData(LoginActivity.this,"roleId",resultBean.getT_user().getRoleId());
                                    SharedPreferencesUtil.saveStringData(LoginActivity.this,"roleName",resultBean.getT_user().getRoleName());

                                    // 登录成功后，拉取光拣设备缓存数据
                                    loadStoreGjCache(resultBean.getT_user().getRoleId());

                                    Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                                    startActivity(intent);
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtils.showShort(resultBeanData.getMsg());
                                }
                            }
                        });
            }
        }
    }

    /**
     * 拉取光拣设备快照缓存
     * @param roleId 用户角色ID（作为 toLoc）
     */
    private void loadStoreGjCache(String roleId) {
        // The role id is sent as toLoc, so without one there is nothing to request and the cache
        // is left as it was.
        if (TextUtils.isEmpty(roleId)) {
            return;
        }
        // Falls back to group "1" when led_group_no has never been saved.
        String groupNo = SharedPreferencesUtil.getStringData(context, "led_group_no", "1");
        // GET request keyed by role and group; its outcome never affects the login, which has
        // already moved on.
        OkHttpUtils.get()
                .url(CallBack.GET_STOREGJ)
                .addParams("toLoc", roleId)
                .addParams("groupNo", groupNo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure is only logged, so the user sees nothing and the cache keeps
                        // its earlier content.
                        Log.e("test", "拉取光拣设备缓存失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parsing errors and errors from StoreGjCache are caught and logged, so a
                        // bad reply cannot crash the screen after login.
                        try {
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            // The cache is written only when the code is 1 and both the result and
                            // its T_storegj list are non-null; otherwise it is untouched.
                            if (resultBeanData.getCode() == 1 && resultBeanData.getResult() != null
                                    && resultBeanData.getResult().getT_storegj() != null) {
                                List<T_storegj> list = resultBeanData.getResult().getT_storegj();
                                StoreGjCache.putAll(LoginActivity.this, list);
                                // The logged count is StoreGjCache.size() read after putAll, not
                                // the length of the list just received.
                                Log.d("test", "光拣设备缓存加载完成，共" + StoreGjCache.size() + "条");
                            }
                        } catch (Exception e) {
                            Log.e("test", "解析光拣设备缓存失败: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 点击空白位置 隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes hides the soft keyboard for both input fields.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(zh_edText.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(mima_edText.getWindowToken(), 0); //强制隐藏键盘
        return super.onTouchEvent(event);
    }
    /**
     * Time of the last back press that showed the warning toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms gives 10000 - 0 > 2000, so it toasts and sets exitTime to
        // 10000. A press at 11500 gives 1500, which exits. A press at 12500 instead gives 2500,
        // which toasts again. Returning true stops the default back handling in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "亲*再按一次就要退出了哦~~",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                activityManager.exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so scan results arriving while another screen is
        // in front are not written here.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; the receiver has already been unregistered in onPause, so
        // only the references and the scanner connection remain to release.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();
        super.onDestroy();
    }
}
