/*
 * Shows the main menu, a set of cards that each open their own feature activity, under a header
 * showing the user name and role name saved at login. onResume reads those two preference values
 * every time the menu becomes visible and falls back to fixed placeholder text when either is
 * empty. Like the login screen, it registers with ActivityManager and requires two back presses
 * within two seconds to exit the app.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;

public class MenuActivity extends Activity implements View.OnClickListener {


    private TextView tv_title, tx1, tx2, tx3;

    /**
     * Each card is matched by view id in onClick; a card with no matching case does nothing when
     * tapped.
     */
    private CardView menu_rkjs;
    private CardView menu_bqdy;
    private CardView menu_bzrw;
    private CardView menu_fhzx;
    private CardView menu_ckfy;
    private CardView menu_sz;
    private CardView menu_gj;
    private CardView menu_gjbd;
    /**
     * Shared activity registry; adding this screen in onCreate lets exit() close it together with
     * the others.
     */
    private ActivityManager activityManager;
    private Context context;

    /**
     * Reassigned on every card tap; each tap creates a new dialog rather than reusing one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu1);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(MenuActivity.this);
        context=this;
        // Only finds views and wires listeners here; the header text is filled in onResume.
        init();
    }

    private void init() {
        tx1 = findViewById(R.id.tx1);
        tx2 = findViewById(R.id.tx2);
        tx3 = findViewById(R.id.tx3);
        tv_title = findViewById(R.id.tv_title);
        menu_rkjs = findViewById(R.id.menu_rkjs);
        menu_bqdy = findViewById(R.id.menu_bqdy);
        menu_bzrw = findViewById(R.id.menu_bzrw);
        menu_fhzx = findViewById(R.id.menu_fhzx);//发货中心
        menu_ckfy = findViewById(R.id.menu_ckfy);
        menu_sz = findViewById(R.id.menu_sz);
        menu_gj = findViewById(R.id.menu_gj);
        menu_gjbd = findViewById(R.id.menu_gjbd);
        tv_title.setText("功能菜单");

        menu_rkjs.setOnClickListener(this);
        menu_bqdy.setOnClickListener(this);
        menu_bzrw.setOnClickListener(this);
        menu_fhzx.setOnClickListener(this);
        menu_ckfy.setOnClickListener(this);
        menu_sz.setOnClickListener(this);
        menu_gj.setOnClickListener(this);
        menu_gjbd.setOnClickListener(this);
    }

    /**
     * Reading in onResume rather than onCreate refreshes the header each time the user comes back
     * from a feature screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String userCnName = SharedPreferencesUtil.getStringData(context, "userCnName", "");
        String roleName = SharedPreferencesUtil.getStringData(context, "roleName", "");
        // An empty stored value and a missing key (default "") both show the placeholder text.
        tx2.setText(TextUtils.isEmpty(roleName) ? "木有组织" : roleName);
        tx3.setText(TextUtils.isEmpty(userCnName) ? "木有姓名" : userCnName);
    }

    @Override
    public void onClick(View v) {
        // Every case follows the same steps: show a dialog, start the target activity, dismiss the
        // dialog. startActivity returns before the new screen appears, so the dialog closes almost
        // at once.
        switch (v.getId()) {
            case R.id.menu_rkjs:
                // Arguments: title, message, indeterminate false, cancelable true.
                progressDialog = ProgressDialog.show(MenuActivity.this, "提示", "加载中", false, true);
                Intent intent_rkjs = new Intent(MenuActivity.this, RkjsActivity.class);
                startActivity(intent_rkjs);
                progressDialog.dismiss();
                break;
            case R.id.menu_bzrw:
                progressDialog = ProgressDialog.show(MenuActivity.this, "提示", "加载中", false, true);
                Intent intent_bzrw = new Intent(MenuActivity.this, BzrwActivity.class);
                startActivity(intent_bzrw);
                progressDialog.dismiss();
                break;
            case R.id.menu_fhzx:
                progressDialog = ProgressDialog.show(MenuActivity.this, "提示", "加载中", false, true);
                Intent intent_fhzx = new Intent(MenuActivity.this, FhzxActivity.class);
                startActivity(intent_fhzx);
                progressDialog.dismiss();
                break;
            case R.id.menu_ckfy:
                progressDialog = ProgressDialog.show(MenuActivity.this, "提示", "加载中", false, true);
                Intent intent_fy = new Intent(MenuActivity.this, FyActivity.class);
                startActivity(intent_fy);
                progressDialog.dismiss();
                break;
            case R.id.menu_sz:
                progressDialog = ProgressDialog.show(MenuActivity.this, "提示", "加载中", false, true);
                Intent intent = new Intent(MenuActivity.this, SzActivity.class);
                startActivity(intent);
                progressDialog.dismiss();
                break;
            case R.id.menu_gj:
                progressDialog = ProgressDialog.show(MenuActivity.this, "提示", "加载中", false, true);
                Intent intent_light = new Intent(MenuActivity.this, LightActivity.class);
                startActivity(intent_light);
                progressDialog.dismiss();
                break;
            case R.id.menu_gjbd:
                progressDialog = ProgressDialog.show(MenuActivity.this, "提示", "加载中", false, true);
                Intent intent_gjbd = new Intent(MenuActivity.this, GjBindActivity.class);
                startActivity(intent_gjbd);
                progressDialog.dismiss();
                break;
        }
    }

    /**
     * Time of the last warning back press; it starts at 0, so the first press always shows the
     * toast instead of exiting.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at 5000 ms and 6200 ms differ by 1200, which exits; presses at 5000
            // ms and 7500 ms differ by 2500, which shows the toast again and resets the timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "亲*再按一次就要退出了哦~~",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                activityManager.exit();
            }
            // Returning true means back never falls through to the default finish of this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
