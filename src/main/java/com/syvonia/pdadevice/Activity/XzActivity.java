/*
 * Creates a new employee. init fetches the role list from CallBack.GET_JS into the spinner, and
 * tapping OK and confirming calls postData. postData requires a selected role, an employee number
 * and a name, and sends them as query parameters to CallBack.INSERT_USER. On success it closes
 * this screen and any YgxxwhActivity, then starts a new YgxxwhActivity.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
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
import com.syvonia.pdadevice.bean.T_role;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class XzActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before init, which needs it for the network check.
     */
    private Context context;
    private ActivityManager activityManager;
    /**
     * Overwritten by each successful role load or insert response; nothing here reads it
     * afterwards.
     */
    private ResultBean resultBean;
    private Button cancel_btn;
    private Button ok_btn;
    private EditText et_gh;
    private EditText et_xm;
    private TextView tv_title;
    private ImageView iv_back;
    private Spinner sp_js;
    /**
     * Created on each submit in postData and dismissed by both request callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xz);

        activityManager = ActivityManager.getInstance();
        // Registered so that ActivityManager.finishActivity can close it after a successful
        // insert.
        activityManager.addActivity(this);
        context = this;

        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击editText以外的地方，关闭输入键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Touches reach the activity only when no view consumed them, so tapping blank space hides
        // the keyboard for either field.
        imm.hideSoftInputFromWindow(et_gh.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(et_xm.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    // 初始化控件
    private void init() {
        tv_title = findViewById(R.id.tv_title);
        et_gh = findViewById(R.id.et_gh);
        sp_js = findViewById(R.id.sp_js);
        et_xm = findViewById(R.id.et_xm);
        iv_back = findViewById(R.id.iv_back);
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);

        tv_title.setText("员工信息维护-新增");
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        // Unlike the edit screen, the ideograph-stripping watcher is on the employee number field,
        // removing characters in 0x4E00–0x9FFF as they are typed.
        et_gh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char a = s.charAt(i);
                        if (a >= 0x4E00 && a <= 0X9FFF) {  //去除输入中的汉字
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
        NetWorkUtil.setEditTextInhibitInputSpaChat(et_gh);
        NetWorkUtil.setEditTextInhibitInputSpaChat(et_xm);
        // 判断网络是否畅通
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            OkHttpUtils.get()
                    .url(CallBack.GET_JS)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "onError: =========" +  e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("角色加载失败!!请检查服务器连接!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A code of 1 means success; otherwise only the server's message is
                            // shown.
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            if (resultBeanData.getCode() == 1) {
                                resultBean = resultBeanData.getResult();
                                List<T_role> t_roles = resultBean.getT_roles();
                                List<Pair> pairs = new ArrayList<Pair>();
                                // Each role becomes a Pair with the role id as key and the name as
                                // value; the key is later sent as "role".
                                for (T_role t_role : t_roles) {
                                    Pair pair = new Pair();
                                    pair.setKey(String.valueOf(t_role.getRoleId()));
                                    pair.setValue(t_role.getRoleName());
                                    pairs.add(pair);
                                }
                                Pair[] pairsArray = pairs.toArray(new Pair[pairs.size()]);
                                ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(XzActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, pairsArray);
                                // There is no preselection here: a non-empty adapter leaves
                                // position 0 selected, so some role is always chosen once loading
                                // succeeds.
                                sp_js.setAdapter(adapter);
                            } else {
                                ToastUtils.showShort(resultBeanData.getMsg());
                            }
                        }
                    });
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:         // 取消新增
                finish();
                break;
            case R.id.ok_btn:
                // The insert is sent only after the user confirms; the negative button just closes
                // the dialog.
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher_background)
                        .setMessage("是否确认新增？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        postData();
                                    }
                                }
                        ).setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    public void postData() {
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
        } else {
            // The selected item is null when the role list is empty or was never loaded.
            Pair p = (Pair) sp_js.getSelectedItem();
            if (p == null) {
                ToastUtils.showShort("请选择角色!");
                return;
            }
            String roleId = "";
            String gh = "";
            String xm = "";
            if (p != null) {
                roleId = p.key;
                gh = et_gh.getText().toString();
                xm = et_xm.getText().toString();
                // The employee number is checked before the name, so with both blank only 请填写工号 is
                // shown.
                if (TextUtils.isEmpty(gh)) {
                    ToastUtils.showShort("请填写工号!");
                    return;
                }
                if (TextUtils.isEmpty(xm)) {
                    ToastUtils.showShort("请填写姓名!");
                    return;
                }

            }
            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            // Only the employee number, name and role id are sent, as GET query parameters; no
            // password or status is included.
            OkHttpUtils.get()
                    .url(CallBack.INSERT_USER)
                    .addParams("userId", gh)
                    .addParams("username", xm)
                    .addParams("role", roleId)   // 角色id
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "onError: =========" +  e.getMessage() + "=========" + e.getStackTrace());
                            ToastUtils.showShort("新增失败!请检查服务器连接!");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The dialog is dismissed before parsing, so it closes whatever the
                            // result code.
                            progressDialog.dismiss();
                            ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                            if (resultBeanData.getCode() == 1) {
                                resultBean = resultBeanData.getResult();
                                // On success this screen and any open YgxxwhActivity are closed,
                                // then a new YgxxwhActivity is started.
                                activityManager.finishActivity(XzActivity.this);
                                activityManager.finishActivity(YgxxwhActivity.class);
                                Intent intent = new Intent(XzActivity.this, YgxxwhActivity.class);
                                startActivity(intent);
                                ToastUtils.showShort(resultBeanData.getMsg());
                            } else {
                                // On failure the form stays open with its values so the user can
                                // correct and resubmit.
                                ToastUtils.showShort(resultBeanData.getMsg());
                            }
                        }
                    });
        }
    }
}
