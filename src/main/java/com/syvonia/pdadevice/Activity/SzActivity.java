/*
 * Settings menu screen, where each card opens a sub-screen or logs the user out. The admin flag
 * read from shared preferences in init decides whether the user-maintenance card opens
 * YgxxwhActivity. Logout clears the stored login keys, closes every activity registered with
 * ActivityManager, and then starts LoginActivity.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;

/**
 * 设置页面
 */
public class SzActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private CardView menu_ygxxwh, menu_led, menu_dymbwh, menu_bb, menu_unlogin;
    private ActivityManager activityManager;
    private Context context;
    private ProgressDialog progressDialog;
    //用户信息
    private String roleId, isAdmin;//用户roleid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sz);
        activityManager = ActivityManager.getInstance();
        // Registering here lets activityManager.exit() at logout close this screen together with
        // the others.
        activityManager.addActivity(this);
        context = this;
        init();
    }

    private void init() {
        tv_title = findViewById(R.id.tv_title);
        menu_ygxxwh = findViewById(R.id.menu_ygxxwh);
        menu_led = findViewById(R.id.menu_led);
        menu_dymbwh = findViewById(R.id.menu_dymbwh);
        menu_bb = findViewById(R.id.menu_bb);
        menu_unlogin = findViewById(R.id.menu_unlogin);
        iv_back = findViewById(R.id.iv_back);
        tv_title.setText("设置界面");
        menu_ygxxwh.setOnClickListener(this);
        menu_led.setOnClickListener(this);
        menu_dymbwh.setOnClickListener(this);
        menu_bb.setOnClickListener(this);
        menu_unlogin.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        //获取当前登录用户信息
        roleId = SharedPreferencesUtil.getStringData(context, "roleId", "");//人员id
        // The empty-string default means a missing value fails the "Y" check below, so the user is
        // treated as non-admin.
        isAdmin = SharedPreferencesUtil.getStringData(context, "isAdmin", "");//是否超级管理员
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
            //led屏设置
            case R.id.menu_led:
                Intent intent = new Intent(SzActivity.this, LedSetActivity.class);
                startActivity(intent);
                break;
            //用户信息维护
            case R.id.menu_ygxxwh:
                // Only the exact value "Y" grants access; any other stored value shows the
                // no-permission toast.
                if (isAdmin.equals("Y")) {
                    // startActivity returns without waiting for the new screen to appear, so this
                    // dialog is dismissed almost as soon as it is shown.
                    progressDialog = ProgressDialog.show(SzActivity.this, "提示", "加载中", false, true);
                    Intent intent2 = new Intent(SzActivity.this, YgxxwhActivity.class);
                    startActivity(intent2);
                    // 结束PrgressDialog提示框
                    progressDialog.dismiss();
                } else {
                    ToastUtils.showShort("当前用户没有该功能项权限!");
                }
                break;
            //登出
            case R.id.menu_unlogin:
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定退出吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes each stored session key, including isAdmin and roleId,
                                // which the screens read in their init methods, so the next
                                // session starts without the old user's data.
                                SharedPreferencesUtil.removeStringData(SzActivity.this,"islogin");
                                SharedPreferencesUtil.removeStringData(SzActivity.this,"userId");
                                SharedPreferencesUtil.removeStringData(SzActivity.this,"passwd");
                                SharedPreferencesUtil.removeStringData(SzActivity.this,"userCnName");
                                SharedPreferencesUtil.removeStringData(SzActivity.this,"isAdmin");
                                SharedPreferencesUtil.removeStringData(SzActivity.this,"roleId");
                                SharedPreferencesUtil.removeStringData(SzActivity.this,"roleName");
                                //退出应用
                                activityManager.exit();
                                //跳转登录界面
                                    Intent intent1 = new Intent(SzActivity.this, LoginActivity.class);
                                    startActivity(intent1);
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
        }
    }
}
