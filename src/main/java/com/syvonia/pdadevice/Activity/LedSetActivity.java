/*
 * Implements a settings screen for pick-to-light devices and a test that lights one tag. init
 * copies stored values from SharedPreferencesUtil into the address field, spinners and switches,
 * and saveConfig writes them back under the same keys. A test starts from showTestDialog, which
 * creates testDialog and testInput; either its send button or a scan broadcast that arrives while
 * that dialog is showing validates the tag ID and calls sendTestCommand. sendTestCommand sends one
 * request per parsed address using the current on-screen settings rather than saved ones, and
 * shows per-address results once every callback has reported. The scanner is opened in init, its
 * receiver is registered in onResume and unregistered in onPause, and the scanner is closed in
 * onDestroy.
 */
package com.syvonia.pdadevice.Activity;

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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.LedControlUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 光拣灯设置界面
 */
public class LedSetActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LedSetActivity";

    // UI 控件
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_ips;
    private EditText et_group_no;
    private Spinner sp_color, sp_duration;
    private Switch sw_beep, sw_blink, sw_enabled;
    private Button btn_save, btn_test;

    // PDA 扫码 (用于测试对话框扫描灯条条码)
    private ScannerInterface Controll;
    /**
     * Built in initScan; it only acts on scans while testDialog is showing, and otherwise drops
     * them.
     */
    private BroadcastReceiver scanReceiver;
    private IntentFilter intentFilter;
    /**
     * Replaced on each showTestDialog call; the scan receiver reads it to decide whether to
     * consume a scan and to dismiss it.
     */
    private AlertDialog testDialog;
    /**
     * Recreated with each test dialog; the scan receiver writes the scanned ID into whichever
     * instance is current.
     */
    private EditText testInput;

    // 其他
    private ProgressDialog progressDialog;
    private ActivityManager activityManager;
    /**
     * Set to this in onCreate before init runs, because init and the save and send paths use it
     * for preferences, network checks and dialogs.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_set);
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        // Must follow setContentView, since init looks up every view by id.
        init();
    }

    private void init() {
        // 绑定控件
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        et_ips = findViewById(R.id.et_ips);
        et_group_no = findViewById(R.id.et_group_no);
        sp_color = findViewById(R.id.sp_color);
        sp_duration = findViewById(R.id.sp_duration);
        sw_beep = findViewById(R.id.sw_beep);
        sw_blink = findViewById(R.id.sw_blink);
        sw_enabled = findViewById(R.id.sw_enabled);
        btn_save = findViewById(R.id.btn_save);
        btn_test = findViewById(R.id.btn_test);

        // 标题初始化
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("光拣灯设置");

        // Spinner 适配器 - 颜色
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, LedControlUtil.getColorNames());
        sp_color.setAdapter(colorAdapter);

        // Spinner 适配器 - 时长
        ArrayAdapter<String> durationAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, LedControlUtil.getDurationNames());
        sp_duration.setAdapter(durationAdapter);

        // 读取已保存的配置
        et_ips.setText(SharedPreferencesUtil.getStringData(context, "led_ips",
                CallBack.BaseUrl));

        // 设置已选中的值
        selectSpinnerByText(sp_color, LedControlUtil.getColorNames(),
                SharedPreferencesUtil.getStringData(context, "led_color", "红色"));
        // If the stored name is not among the adapter's names, the spinner keeps its default first
        // position.
        selectSpinnerByText(sp_duration, LedControlUtil.getDurationNames(),
                SharedPreferencesUtil.getStringData(context, "led_duration", "30秒"));

        // Defaults when nothing is stored: beep on, blink off, enabled off, and group number "1".
        sw_beep.setChecked(SharedPreferencesUtil.getBooleanData(context, "led_beep", true));
        sw_blink.setChecked(SharedPreferencesUtil.getBooleanData(context, "led_blink", false));
        sw_enabled.setChecked(SharedPreferencesUtil.getBooleanData(context, "led_enabled", false));
        et_group_no.setText(SharedPreferencesUtil.getStringData(context, "led_group_no", "1"));

        // 绑定点击事件
        btn_save.setOnClickListener(this);
        btn_test.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // 初始化 PDA 扫码 (用于测试对话框)
        initScan();

        // IP输入框限制非法字符
        et_ips.addTextChangedListener(new TextWatcher() {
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
                        char c = s.charAt(i);
                        // 过滤中文字符
                        if (c >= 0x4E00 && c <= 0x9FFF) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化 PDA 扫码单元与广播接收器
     * 仅用于"测试灯"对话框中扫描灯条条码
     */
    private void initScan() {
        // The scanner is opened once here and stays open until onDestroy closes it; the settings
        // below apply to every scan in between.
        Controll = new ScannerInterface(this);
        Controll.open();
        // 配置扫码参数
        Controll.setOutputMode(1);
        Controll.enablePlayBeep(true);
        Controll.enableFailurePlayBeep(true);
        Controll.enablePlayVibrate(true);
        Controll.timeOutSet(5);
        Controll.intervalSet(0);
        Controll.lightSet(true);
        Controll.SetErrorBroadCast(true);

        // Results arrive as broadcasts with this action; the receiver only gets them between
        // onResume and onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the "value" extra first and falls back to "scannerdata" when it is missing
                // or empty; if both are empty, the broadcast is logged and ignored.
                String barcodeStr = intent.getStringExtra("value");
                if ((barcodeStr == null) || (barcodeStr.length() == 0)) {
                    barcodeStr = intent.getStringExtra("scannerdata");
                }
                if ((barcodeStr == null) || (barcodeStr.length() == 0)) {
                    Log.d(TAG, "收到空扫码广播，忽略");
                    return;
                }

                // 仅在"测试灯"对话框弹出时消费扫码结果
                if (testDialog == null || !testDialog.isShowing()) {
                    return;
                }
                barcodeStr = barcodeStr.trim();
                Log.d(TAG, "测试亮灯扫码结果: " + barcodeStr);
                // 扫一次就停
                Controll.scan_stop();
                // Upper-casing lets lowercase hex pass the same isValidTagId check that the manual
                // send path applies to its upper-cased input.
                String tagId = barcodeStr.toUpperCase();
                if (!LedControlUtil.isValidTagId(tagId)) {
                    ToastUtils.showShort("灯条ID必须为AD1开头的12位十六进制字符!");
                    return;
                }

                // The ID is shown in the input before dismissal; dismissing also fires the
                // dialog's dismiss listener, which calls scan_stop again.
                if (testInput != null) {
                    testInput.setText(tagId);
                }
                // 关闭对话框并直接触发测试下发
                testDialog.dismiss();
                // A valid scan sends at once, without the user pressing the dialog's send button.
                sendTestCommand(tagId);
            }
        };
    }

    /**
     * Registration is paired with onPause so that scan broadcasts are handled only while this
     * screen is in the foreground; scanReceiver already exists because onCreate runs init first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 注册扫码广播
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销扫码广播
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
    }

    /**
     * 根据文本选中 Spinner
     */
    private void selectSpinnerByText(Spinner spinner, String[] items, String text) {
        // An empty text leaves the spinner unchanged; otherwise the first item equal to the text
        // is selected, and no match leaves it as it was.
        if (TextUtils.isEmpty(text)) return;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(text)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three clickable views registered in init; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_save:
                saveConfig();
                break;
            case R.id.btn_test:
                showTestDialog();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 保存配置
     */
    private void saveConfig() {
        String ipText = et_ips.getText().toString();
        // A field containing only whitespace is rejected before anything is saved.
        if (TextUtils.isEmpty(ipText.trim())) {
            ToastUtils.showShort("请至少配置一个光拣设备地址!");
            return;
        }
        // 解析并标准化IP列表
        List<String> ips = LedControlUtil.parseIps(ipText);
        // Joins the parsed addresses with newlines, e.g. a list ["a", "b"] becomes "a\nb"; if
        // parseIps returns nothing, an empty string is stored.
        StringBuilder normalized = new StringBuilder();
        for (String ip : ips) {
            if (normalized.length() > 0) {
                normalized.append("\n");
            }
            normalized.append(ip);
        }

        SharedPreferencesUtil.saveStringData(context, "led_ips", normalized.toString());
        // Color and duration are stored by display name at the selected position, and init
        // restores them by matching that same name list.
        SharedPreferencesUtil.saveStringData(context, "led_color",
                LedControlUtil.getColorNames()[sp_color.getSelectedItemPosition()]);
        SharedPreferencesUtil.saveStringData(context, "led_duration",
                LedControlUtil.getDurationNames()[sp_duration.getSelectedItemPosition()]);
        SharedPreferencesUtil.saveBooleanData(context, "led_beep", sw_beep.isChecked());
        SharedPreferencesUtil.saveBooleanData(context, "led_blink", sw_blink.isChecked());
        SharedPreferencesUtil.saveBooleanData(context, "led_enabled", sw_enabled.isChecked());
        // A blank group number falls back to "1", the same default init uses when reading.
        String groupNo = et_group_no.getText().toString().trim();
        if (TextUtils.isEmpty(groupNo)) {
            groupNo = "1";
        }
        SharedPreferencesUtil.saveStringData(context, "led_group_no", groupNo);

        // 回填标准化后的IPs
        et_ips.setText(normalized.toString());
        // The field is refilled with the joined list first, so the screen shows exactly what was
        // stored.
        ToastUtils.showShort("保存成功!");
    }

    /**
     * 弹出测试灯对话框
     */
    private void showTestDialog() {
        // Checks the address field as currently typed, not the saved value, so a test can run
        // before saving.
        List<String> ips = LedControlUtil.parseIps(et_ips.getText().toString());
        if (ips.size() == 0) {
            ToastUtils.showShort("请先配置有效的光拣设备地址!");
            return;
        }

        testInput = new EditText(this);
        testInput.setHint("输入灯条ID(如AD10001F66F3)或直接扫码");
        // The cap-characters flag asks the keyboard for upper case; the send button still
        // upper-cases the text before validating it.
        testInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // The message counts the addresses parsed just above; sendTestCommand parses the field
        // again when it sends.
        testDialog = new AlertDialog.Builder(this)
                .setTitle("测试亮灯")
                .setMessage("将向 " + ips.size() + " 台服务器发送亮灯指令\n(使用当前界面的颜色/时长/蜂鸣/闪烁设置)\n支持直接按PDA扫码键扫描灯条")
                .setView(testInput)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same trim, upper-case and isValidTagId check as the scan path.
                        // AlertDialog closes after this listener returns even when the ID is
                        // rejected.
                        String tagId = testInput.getText().toString().trim().toUpperCase();
                        if (!LedControlUtil.isValidTagId(tagId)) {
                            ToastUtils.showShort("灯条ID必须为AD1开头的12位十六进制字符!");
                            return;
                        }
                        sendTestCommand(tagId);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // 关闭对话框时确保停止扫描
        testDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal covers the send button, the cancel button, back presses and the scan
                // path's dismiss, so every way of closing the dialog stops scanning.
                if (Controll != null) {
                    Controll.scan_stop();
                }
            }
        });
        testDialog.show();
    }

    /**
     * 发送测试亮灯指令(多IP并发)
     */
    private void sendTestCommand(String tagId) {
        // A result of 0 from hasNetWork aborts with a toast before any dialog or request is
        // created.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
            return;
        }

        // Reads the spinners and switches as they are now, so an unsaved change is used in the
        // test.
        String colorName = LedControlUtil.getColorNames()[sp_color.getSelectedItemPosition()];
        String durationName = LedControlUtil.getDurationNames()[sp_duration.getSelectedItemPosition()];
        String colorCode = LedControlUtil.getColorCode(colorName);
        String durationCode = LedControlUtil.getDurationCode(durationName);
        boolean beep = sw_beep.isChecked();
        boolean blink = sw_blink.isChecked();

        // The query is built once and reused for every address; only the base URL differs per
        // request.
        String query = LedControlUtil.buildOnQuery(tagId, colorCode, durationCode, beep, blink);

        // The field is parsed again because the scan path calls this method directly; an empty
        // result aborts before the progress dialog appears.
        List<String> ips = LedControlUtil.parseIps(et_ips.getText().toString());
        if (ips.size() == 0) {
            ToastUtils.showShort("请先配置有效的光拣设备地址!");
            return;
        }

        // The progress dialog is cancelable, but cancelling it only hides it; requests already
        // started still report back.
        progressDialog = ProgressDialog.show(context, null, "正在发送测试指令...", true, true);

        // Single-element arrays and per-index arrays let the anonymous callbacks update shared
        // results through final references.
        final int total = ips.size();
        final int[] successCount = {0};
        final int[] finished = {0};
        final long[] startTime = new long[total];
        final long[] costTime = new long[total];
        final boolean[] resultOk = new boolean[total];
        final String[] errMsg = new String[total];
        // Guards the counters and result arrays, since callbacks may arrive on any thread and in
        // any order.
        final Object lock = new Object();

        for (int i = 0; i < total; i++) {
            final int index = i;
            final String ip = ips.get(i);
            // Each start time is taken just before its request is sent; the callback subtracts it
            // to get that address's cost.
            startTime[index] = System.currentTimeMillis();
            String url = LedControlUtil.buildFullUrl(ip, query);

            LedControlUtil.sendLightCommand(url, new LedControlUtil.LightCallback() {
                @Override
                public void onResult(boolean success, String response, String errorMsg) {
                    if (errorMsg != null) {
                        Log.e(TAG, "onError: " + ip + " " + errorMsg);
                    }
                    // Each index is written only by its own callback, while the counters are
                    // shared, so all updates happen under the lock.
                    synchronized (lock) {
                        costTime[index] = System.currentTimeMillis() - startTime[index];
                        resultOk[index] = success;
                        errMsg[index] = errorMsg;
                        Log.d(TAG, "测试亮灯 " + ip + " 耗时 " + costTime[index]
                                + " ms, 成功=" + success);
                        if (success) successCount[0]++;

                        finished[0]++;
                        // Only the callback that brings finished up to total schedules the
                        // summary. For example, with 3 addresses the third report triggers it,
                        // whatever order the reports arrive in.
                        if (finished[0] == total) {
                            // 全部完成
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog may already be gone if the user
                                    // cancelled it, hence the isShowing check.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The user may have cancelled and left the screen meanwhile;
                                    // a dialog on a finished activity has no window to show in.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // The arrays are complete at this point because finished has
                                    // reached total under the lock.
                                    showTestResult(ips, resultOk, costTime, errMsg, successCount[0]);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 展示测试结果(每台耗时)
     */
    private void showTestResult(List<String> ips, boolean[] resultOk,
                                long[] costTime, String[] errMsg, int successCount) {
        // Builds one block per address with its result, its cost and, for failures with a message,
        // the reason, then adds totals and the maximum cost. For example, costs of 120 and 340 ms
        // with one success give "成功 1 台，失败 1 台" and "最长响应：340 ms".
        StringBuilder sb = new StringBuilder();
        long maxCost = 0;
        for (int i = 0; i < ips.size(); i++) {
            sb.append(ips.get(i)).append("\n");
            sb.append("  结果：").append(resultOk[i] ? "成功" : "失败")
                    .append("    耗时：").append(costTime[i]).append(" ms");
            if (!resultOk[i] && errMsg[i] != null) {
                sb.append("\n  原因：").append(errMsg[i]);
            }
            sb.append("\n\n");
            if (costTime[i] > maxCost) maxCost = costTime[i];
        }
        sb.append("合计：成功 ").append(successCount).append(" 台，")
                .append("失败 ").append(ips.size() - successCount).append(" 台");
        sb.append("\n最长响应：").append(maxCost).append(" ms");

        new AlertDialog.Builder(this)
                .setTitle("测试结果")
                .setMessage(sb.toString())
                .setPositiveButton("确定", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible progress dialog so it does not outlive the activity window,
        // then closes the scanner opened in initScan.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (Controll != null) {
            Controll.close();
        }
        super.onDestroy();
    }
}
