/*
 * Menu screen for Ygxx data with two cards: cdview_xz opens XzActivity and cdview_xg opens the
 * list screen YgxxListActivity. The back icon and the cancel button both close it. On creation it
 * registers with the shared ActivityManager and then binds its views and click handlers.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.ActivityManager;

public class YgxxwhActivity extends Activity implements View.OnClickListener {
    private Button cancel_btn;
    private ImageView iv_back;
    private TextView tv_title;
    private CardView cdview_xz,cdview_xg;
    private ProgressDialog progressDialog;
    private ActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ygxxwh);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        init();
    }

    /**
     * Every clickable view is routed to this activity's onClick, which tells them apart by view
     * id.
     */
    private void init() {
        cdview_xz= findViewById(R.id.cdview_xz);
        cdview_xg= findViewById(R.id.cdview_xg);
        iv_back = this.findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        cancel_btn = findViewById(R.id.cancel_btn);

        iv_back.setOnClickListener(this);
        cdview_xz.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        cdview_xg.setOnClickListener(this);

        // The back icon is made visible here and given the title text, so the shared title bar
        // shows a way back from this screen.
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("员工信息维护");
    }

    @Override
    public void onClick(View v) {
        // Both close actions simply finish, returning to the previous screen in the back stack.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.cdview_xz:
                progressDialog = ProgressDialog.show(this, "提示", "加载中", false, true);
                startActivity(new Intent(this, XzActivity.class));
                progressDialog.dismiss();
                break;
            case R.id.cdview_xg:
                progressDialog = ProgressDialog.show(this, "提示", "加载中", false, true);
                startActivity(new Intent(this, YgxxListActivity.class));
                progressDialog.dismiss();
                break;
        }
    }
}
