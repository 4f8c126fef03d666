/*
 * Menu screen titled "播种任务" with four cards that open CxActivity, BzstartActivity, BzendActivity
 * and BzzfActivity. The last card opens only when the stored isAdmin flag equals "Y". The screen
 * registers with the shared ActivityManager, so BzendActivity can finish it after a confirm and
 * start a new copy.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;

public class BzrwActivity extends Activity implements View.OnClickListener {

    private CardView cdview_cx,cdview_statr,cdview_end,cdview_zf;
    private Button cancel_btn;
    private TextView tv_title;
    private ImageView iv_back;
    private Context context;
    private ActivityManager activityManager;
    private ProgressDialog progressDialog;
    private String roleId;
    private String isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bzrw);
        activityManager=ActivityManager.getInstance();
        // This registration lets BzendActivity's finishActivity(BzrwActivity.class) find and close
        // this screen.
        activityManager.addActivity(this);
        context = this;
        init();
    }

    private void init() {
        cdview_cx=findViewById(R.id.cdview_cx);
        cdview_statr=findViewById(R.id.cdview_statr);
        cdview_end=findViewById(R.id.cdview_end);
        cdview_zf=findViewById(R.id.cdview_zf);
        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_title);
        cancel_btn=findViewById(R.id.cancel_btn);
        iv_back.setOnClickListener(this);
        cdview_cx.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        cdview_statr.setOnClickListener(this);
        cdview_end.setOnClickListener(this);
        cdview_zf.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("播种任务");
        // Read once here with a default of "". A value stored later is not seen until the activity
        // is created again, and a missing isAdmin counts as not an admin.
        roleId = SharedPreferencesUtil.getStringData(context,"roleId","");
        isAdmin =SharedPreferencesUtil.getStringData(context,"isAdmin","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cdview_cx:
                // The dialog is dismissed in the same click handler right after startActivity
                // returns. The same show, start and dismiss order is repeated for each card.
                progressDialog =ProgressDialog.show(this,"提示","加载中",false,
                        true);
                Intent intent = new Intent(this,CxActivity.class);
                startActivity(intent);
                progressDialog.dismiss();
                break;
            case R.id.cdview_statr:
                progressDialog =ProgressDialog.show(this,"提示","加载中",false,
                        true);
                Intent intent1 = new Intent(this,BzstartActivity.class);
                startActivity(intent1);
                progressDialog.dismiss();
                break;
            case R.id.cdview_end:
                progressDialog =ProgressDialog.show(this,"提示","加载中",false,
                        true);
                Intent intent2 = new Intent(this,BzendActivity.class);
                startActivity(intent2);
                progressDialog.dismiss();
                break;
            case R.id.cdview_zf:
                // Compares the stored flag exactly, so "Y" opens the screen and any other value,
                // including "", shows the permission toast.
                if (isAdmin.equals("Y")) {
                    progressDialog = ProgressDialog.show(this, "提示", "加载中", false,
                            true);
                    Intent intent3 = new Intent(this, BzzfActivity.class);
                    startActivity(intent3);
                    progressDialog.dismiss();
                }else {
                    ToastUtils.showShort("当前用户没有该功能项权限!");
                }
                break;
            // The back icon and the cancel button both just finish this screen.
            case R.id.iv_back:
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }

    }
}
