/*
 * Lets a warehouse PDA operator look up, add and remove the binding between a store number and a
 * light-pick tag code on the backend, through three GET endpoints, plus a base-station list
 * request that fills the base SN spinner. Input comes from edit texts that are typed or filled by
 * the hardware scanner. The scanner's broadcast result is routed into the store or code field by
 * the shared scanTarget field, which focus changes and the scan icons set. A scanned code also
 * triggers a light test sent to every configured message server. The search, add and delete
 * requests share progressDialog, and each callback posts to the UI thread to dismiss it and report
 * the server's code/msg.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.LedControlUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * @Description: 门店光拣设备绑定维护
 *
 * 对应后台接口：
 *   - 查询: /PDA/gj/storegj/search?toLoc=&store=&code=
 *   - 添加: /PDA/gj/storegj/add?toLoc=&store=&code=&baseSn=&groupNo=
 *   - 删除: /PDA/gj/storegj/del?toLoc=&store=
 */
public class GjBindActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "GjBindActivity";

    private ImageView iv_back;
    private TextView tv_title;

    // 输入项
    private EditText et_toloc;
    private EditText et_store;         // 门店编号
    private EditText et_code;          // 光拣编号
    private Spinner sp_base_sn;        // 基站SN下拉（新建时选择）
    private EditText et_group_no;

    // 按钮
    private Button btn_add;
    private Button btn_del;
    private Button btn_search;
    private ImageView img_sm_store;
    private ImageView img_sm_code;

    // 扫描相关
    private ScannerInterface Controll;
    private IntentFilter intentFilter;
    private BroadcastReceiver scanReceiver;
    /**
     * Only the exact string "code" sends a scan into et_code; any other value, including this
     * default, sends it into et_store.
     */
    private String scanTarget = "store"; // 当前扫描目标：store-门店编号，code-标签ID

    /**
     * Holds the dialog of the most recent search, add or delete request; dismissDialog closes
     * whichever dialog this field points to when it runs.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private ActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gj_bind);
        activityManager = ActivityManager.getInstance();
        // Registers this screen with the app's ActivityManager singleton right after the layout is
        // set.
        activityManager.addActivity(this);
        context = this;
        // init must run after setContentView, because it looks up every view with findViewById.
        init();
    }

    private void init() {
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        et_toloc = findViewById(R.id.et_toloc);
        et_store = findViewById(R.id.et_store);
        et_code = findViewById(R.id.et_code);
        sp_base_sn = findViewById(R.id.sp_base_sn);
        et_group_no = findViewById(R.id.et_group_no);
        btn_add = findViewById(R.id.btn_add);
        btn_del = findViewById(R.id.btn_del);
        btn_search = findViewById(R.id.btn_search);
        img_sm_store = findViewById(R.id.img_sm_store);
        img_sm_code = findViewById(R.id.img_sm_code);

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("光拣设备绑定");

        // 从SharedPreferences读取账号保存的仓库，默认填入仓号
        String roleId = SharedPreferencesUtil.getStringData(context, "roleId", "");
        // The saved roleId is used as the warehouse number. When it is empty, the warehouse field
        // stays blank and loadBaseList is never called, so the spinner has no adapter. Its
        // selected position is then -1, and doAdd sends an empty baseSn.
        if (!TextUtils.isEmpty(roleId)) {
            et_toloc.setText(roleId);
            // 拉取该仓库的光拣基站列表填充Spinner
            loadBaseList(roleId);
        }

        // 绑定事件
        btn_add.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        img_sm_store.setOnClickListener(this);
        img_sm_code.setOnClickListener(this);

        // 焦点切换时记录当前扫描目标
        et_store.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) scanTarget = "store";
            }
        });
        et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) scanTarget = "code";
            }
        });

        // 初始化扫描
        initScan();
    }

    /**
     * 初始化扫描模块
     */
    private void initScan() {
        // The scanner is opened once per activity instance and stays open until onDestroy closes
        // it; the settings below are passed straight to ScannerInterface.
        Controll = new ScannerInterface(this);
        Controll.open();
        Controll.setOutputMode(1);
        Controll.enablePlayBeep(true);
        Controll.enableFailurePlayBeep(true);
        Controll.enablePlayVibrate(true);
        Controll.timeOutSet(5);
        Controll.intervalSet(0);
        Controll.lightSet(true);
        Controll.SetErrorBroadCast(true);

        intentFilter = new IntentFilter();
        // The receiver for this action is registered only between onResume and onPause, so results
        // broadcast while the screen is paused are not delivered here.
        intentFilter.addAction("android.intent.action.SCANRESULT");

        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "value" extra is read first and "scannerdata" is the fallback, each treated
                // as absent when null or empty. For example, value "" with scannerdata " X1 "
                // yields "X1" after trimming.
                String scanResult = intent.getStringExtra("value");
                if (scanResult == null || scanResult.length() == 0) {
                    scanResult = intent.getStringExtra("scannerdata");
                }
                if (scanResult == null || scanResult.length() == 0) {
                    Log.d(TAG, "收到空扫码广播，忽略");
                    return;
                }
                scanResult = scanResult.trim();
                Log.d(TAG, "扫码结果: " + scanResult + ", 目标: " + scanTarget);
                // The field keeps the scan as read, while testLightForCode upper-cases its own
                // copy, so et_code may hold a different case from the tag that is lit.
                if ("code".equals(scanTarget)) {
                    et_code.setText(scanResult);
                    // 扫码填光拣编号后立即触发该标签的亮灯测试
                    testLightForCode(scanResult);
                } else {
                    et_store.setText(scanResult);
                }
                // 扫码完成后关闭扫描
                Controll.scan_stop();
            }
        };
    }

    /**
     * 对扫码录入的光拣编号做亮灯测试。
     * 依据本地配置的消息服务器地址（led_ips）组装点亮指令，发往所有已配置服务器；
     * 颜色/持续时间/蜂鸣/闪烁取自本地配置。
     */
    private void testLightForCode(String tagId) {
        // The tag is upper-cased before validation and used in that form in the command, so a
        // scanned "ab12" is checked and sent as "AB12".
        String tag = tagId.toUpperCase();
        // 1. 格式校验，不合法则跳过点亮
        if (!LedControlUtil.isValidTagId(tag)) {
            ToastUtils.showShort("光拣编号格式不正确，跳过亮灯测试: " + tag);
            return;
        }
        // 2. 网络校验
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
            return;
        }
        // 3. 读取消息服务器地址
        String ipsStr = SharedPreferencesUtil.getStringData(context, "led_ips", "");
        // An empty or missing led_ips preference gives an empty list here, which ends the test
        // with a toast.
        List<String> ips = LedControlUtil.parseIps(ipsStr);
        if (ips.size() == 0) {
            ToastUtils.showShort("未配置光拣消息服务器地址，跳过亮灯测试");
            return;
        }
        // 4. 读取点亮样式参数
        String color = LedControlUtil.getColorCode(SharedPreferencesUtil.getStringData(context, "led_color", "红色"));
        String time = LedControlUtil.getDurationCode(SharedPreferencesUtil.getStringData(context, "led_duration", "30秒"));
        boolean beep = SharedPreferencesUtil.getBooleanData(context, "led_beep", true);
        boolean flash = SharedPreferencesUtil.getBooleanData(context, "led_blink", false);
        String action = LedControlUtil.buildOnQuery(tag, color, time, beep, flash);
        ToastUtils.showShort("正在点亮 " + tag + "，请观察灯条是否亮起");
        // 对每台消息服务器发出点亮指令
        for (final String ip : ips) {
            LedControlUtil.sendLightCommand(LedControlUtil.buildFullUrl(ip, action), new LedControlUtil.LightCallback() {
                @Override
                public void onResult(boolean success, String response, String errorMsg) {
                    Log.d(TAG, "亮灯测试 " + ip + " success=" + success
                            + (errorMsg != null ? " err=" + errorMsg : ""));
                }
            });
        }
    }

    /**
     * 启动扫描
     */
    private void startScan(String target) {
        // scanTarget is set here explicitly because requestFocus on an already focused field fires
        // no focus change, so the listeners alone would not update it.
        scanTarget = target;
        Controll.scan_start();
    }

    @Override
    public void onClick(View v) {
        // Clicks from views not listed here fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.img_sm_store:
                // 扫描门店编号
                et_store.requestFocus();
                startScan("store");
                break;
            case R.id.img_sm_code:
                // 扫描标签ID
                et_code.requestFocus();
                startScan("code");
                break;
            case R.id.btn_search:
                doSearch();
                break;
            case R.id.btn_add:
                doAdd();
                break;
            case R.id.btn_del:
                doDelete();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the receiver is registered at most once at
        // a time.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // scanReceiver is created in initScan during onCreate, so it is already set by the first
        // onPause.
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
    }

    // ==================== 查询绑定 ====================

    private void doSearch() {
        // Search needs at least one of the three values. Blank ones are still sent as empty
        // parameters; for example, filling only the store sends toLoc="" and code="".
        String toLoc = et_toloc.getText().toString().trim();
        String store = et_store.getText().toString().trim();
        String code = et_code.getText().toString().trim();

        if (TextUtils.isEmpty(toLoc) && TextUtils.isEmpty(store) && TextUtils.isEmpty(code)) {
            ToastUtils.showShort("仓号、门店、光拣编号至少填一项");
            return;
        }
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
            return;
        }

        // The dialog is indeterminate and not cancelable, so only the request callbacks below can
        // close it.
        progressDialog = ProgressDialog.show(context, null, "正在查询绑定记录...", true, false);
        OkHttpUtils
                .get()
                .url(CallBack.GJ_SEARCH)
                .addParams("toLoc", toLoc)
                .addParams("store", store)
                .addParams("code", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "查询绑定请求失败: " + e.getMessage());
                        // UI work is posted to the UI thread before the dialog is dismissed and
                        // the toast is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtils.showShort("查询失败：网络异常");
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "查询绑定响应: " + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                showSearchResult(response);
                            }
                        });
                    }
                });
    }

    /**
     * 显示查询结果
     */
    private void showSearchResult(String response) {
        // A reply without "code" throws and ends in the catch block's toast. A code other than 1
        // shows the server msg. With code 1, {"result":{"t_storegj":[]}} reports "未绑定", and a
        // missing or non-array t_storegj reports that no record was found.
        try {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(response).getAsJsonObject();
            int code = json.get("code").getAsInt();

            if (code != 1) {
                String msg = json.has("msg") ? json.get("msg").getAsString() : "查询失败";
                ToastUtils.showShort(msg);
                return;
            }

            // 解析 result
            if (!json.has("result") || !json.get("result").isJsonObject()) {
                ToastUtils.showShort("查询失败：响应格式错误");
                return;
            }
            JsonObject result = json.getAsJsonObject("result");
            if (!result.has("t_storegj") || !result.get("t_storegj").isJsonArray()) {
                ToastUtils.showShort("未查询到绑定记录");
                return;
            }
            JsonArray arr = result.getAsJsonArray("t_storegj");
            if (arr.size() == 0) {
                ToastUtils.showShort("未绑定");
                return;
            }

            // 构建结果展示文本
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.size(); i++) {
                JsonObject item = arr.get(i).getAsJsonObject();
                sb.append("【记录 ").append(i + 1).append("】\n");
                // Only storeName, baseSn and groupNo are also checked for JSON null. A null toLoc,
                // store or code makes getAsString throw, and the catch block's toast replaces the
                // dialog.
                sb.append("  仓号：").append(item.has("toLoc") ? item.get("toLoc").getAsString() : "-").append("\n");
                sb.append("  门店：").append(item.has("store") ? item.get("store").getAsString() : "-").append("\n");
                sb.append("  门店名称：").append(item.has("storeName") && !item.get("storeName").isJsonNull() ? item.get("storeName").getAsString() : "-").append("\n");
                sb.append("  光拣编号：").append(item.has("code") ? item.get("code").getAsString() : "-").append("\n");
                // A null or missing baseSn is shown with the same text as the spinner's first
                // item, the case where the server resolves the station by warehouse.
                sb.append("  基站SN：").append(item.has("baseSn") && !item.get("baseSn").isJsonNull() ? item.get("baseSn").getAsString() : "自动(按仓号查)").append("\n");
                sb.append("  分组号：").append(item.has("groupNo") && !item.get("groupNo").isJsonNull() ? item.get("groupNo").getAsString() : "-").append("\n");
                // Records are separated by one blank line, with none after the last record.
                if (i < arr.size() - 1) sb.append("\n");
            }

            // 用滚动视图展示多条记录
            ScrollView scrollView = new ScrollView(context);
            TextView tv = new TextView(context);
            tv.setText(sb.toString());
            tv.setTextSize(14);
            tv.setPadding(24, 24, 24, 24);
            scrollView.addView(tv);

            new AlertDialog.Builder(context)
                    .setTitle("查询结果（共" + arr.size() + "条）")
                    .setView(scrollView)
                    .setPositiveButton("确定", null)
                    .show();

        } catch (Exception e) {
            Log.e(TAG, "解析查询结果失败: " + e.getMessage());
            ToastUtils.showShort("解析结果失败：" + e.getMessage());
        }
    }

    // ==================== 添加绑定 ====================

    private void doAdd() {
        String toLoc = et_toloc.getText().toString().trim();
        String store = et_store.getText().toString().trim();
        String code = et_code.getText().toString().trim();

        // Warehouse, store and code are all required and are checked in this order; only the first
        // missing one is reported.
        if (TextUtils.isEmpty(toLoc)) {
            ToastUtils.showShort("请输入仓号!");
            return;
        }
        if (TextUtils.isEmpty(store)) {
            ToastUtils.showShort("请输入门店编号!");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入光拣编号!");
            return;
        }
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
            return;
        }

        // The dialog is shown before the base SN and group number are read, which cannot fail, so
        // the request below always runs and closes it.
        progressDialog = ProgressDialog.show(context, null, "正在添加绑定...", true, false);

        // 基站SN：取下拉当前选中项的文本；首项“自动(按仓号查)”或下拉为空时传空，由服务端按仓号查
        String baseSn = sp_base_sn.getSelectedItemPosition() > 0 ? (String) sp_base_sn.getSelectedItem() : "";
        String groupNo = et_group_no.getText().toString().trim();
        // An empty group number is sent as "1".
        if (TextUtils.isEmpty(groupNo)) groupNo = "1";

        // 使用OkHttp GET请求添加，baseSn/groupNo 作为参数直传
        OkHttpUtils
                .get()
                .url(CallBack.GJ_ADD)
                .addParams("toLoc", toLoc)
                .addParams("store", store)
                .addParams("code", code)
                .addParams("baseSn", baseSn)
                .addParams("groupNo", groupNo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "添加绑定请求失败: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtils.showShort("添加失败：网络异常");
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "添加绑定响应: " + response);
                        // Both values are parsed on the callback thread before posting. A success
                        // reply without msg still shows parseMsg's fallback failure text, while ok
                        // stays true and the fields are cleared.
                        final String msg = parseMsg(response);
                        final boolean ok = parseCode(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtils.showShort(msg);
                                // On success only the store and code are cleared; the warehouse,
                                // group number and spinner choice are kept for the next binding.
                                if (ok) {
                                    // 成功后清空输入
                                    et_store.setText("");
                                    et_code.setText("");
                                }
                            }
                        });
                    }
                });
    }

    // ==================== 删除绑定 ====================

    private void doDelete() {
        // Delete is keyed only by warehouse and store, so whatever is in the code field is
        // ignored.
        String toLoc = et_toloc.getText().toString().trim();
        String store = et_store.getText().toString().trim();

        if (TextUtils.isEmpty(toLoc)) {
            ToastUtils.showShort("请输入仓号!");
            return;
        }
        if (TextUtils.isEmpty(store)) {
            ToastUtils.showShort("请输入门店编号!");
            return;
        }
        if (NetWorkUtil.hasNetWork(context) == 0) {
            ToastUtils.showShort("网络暂时无法连接");
            return;
        }

        // 二次确认
        new AlertDialog.Builder(context)
                .setTitle("删除确认")
                .setMessage("确定要删除 仓号[" + toLoc + "] 门店[" + store + "] 的光拣设备绑定吗？")
                .setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDelete();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void requestDelete() {
        String toLoc = et_toloc.getText().toString().trim();
        String store = et_store.getText().toString().trim();

        // Same non-cancelable dialog pattern as search and add, closed by either callback below.
        progressDialog = ProgressDialog.show(context, null, "正在删除绑定...", true, false);

        OkHttpUtils
                .get()
                .url(CallBack.GJ_DEL)
                .addParams("toLoc", toLoc)
                .addParams("store", store)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "删除绑定请求失败: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtils.showShort("删除失败：网络异常");
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "删除绑定响应: " + response);
                        final String msg = parseMsg(response);
                        final boolean ok = parseCode(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtils.showShort(msg);
                                // On success only the store number is cleared, leaving the
                                // warehouse ready for the next delete.
                                if (ok) {
                                    // 删除成功清空门店编号
                                    et_store.setText("");
                                }
                            }
                        });
                    }
                });
    }

    // ==================== 响应解析 ====================

    /**
     * 解析返回的 code 是否为 1（成功）
     */
    private boolean parseCode(String response) {
        // A missing code counts as 0, and non-JSON or non-object text throws, so both give false.
        // Gson's getAsInt also accepts a numeric string, so {"code":"1"} gives true.
        try {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(response).getAsJsonObject();
            int code = json.has("code") ? json.get("code").getAsInt() : 0;
            return code == 1;
        } catch (Exception e) {
            Log.e(TAG, "解析响应失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 解析返回的 msg 描述
     */
    private String parseMsg(String response) {
        // A missing or null msg, or any parse error, falls through to the fixed failure text, so a
        // message is always returned for the toast.
        try {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(response).getAsJsonObject();
            if (json.has("msg") && !json.get("msg").isJsonNull()) {
                return json.get("msg").getAsString();
            }
        } catch (Exception e) {
            Log.e(TAG, "解析响应msg失败: " + e.getMessage());
        }
        return "操作失败：响应格式错误";
    }

    /**
     * 关闭进度条
     */
    private void dismissDialog() {
        // The checks cover onDestroy running before any request, when no dialog exists, and a
        // dialog that a callback has already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 按仓号拉取该仓库的光拣基站列表，填充"基站SN"下拉框。
     * 首项固定为「自动(按仓号查)」，其后为该仓可用的基站SN；
     * 若后台标注了默认基站(isDefault)，自动选中该项。
     */
    private void loadBaseList(String toLoc) {
        // The list is loaded only once, from init; editing the warehouse field later does not
        // reload the spinner.
        if (TextUtils.isEmpty(toLoc)) return;
        OkHttpUtils
                .get()
                .url(CallBack.GJ_BASE_LIST)
                .addParams("toLoc", toLoc)
                .build()
                .execute(new StringCallback() {
                    // No progress dialog is shown for this request; on failure the spinner gets
                    // just the auto item.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.w(TAG, "拉取光拣基站失败: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 拉取失败也保留"自动"项，避免下拉空白
                                setupBaseSpinner(new String[]{"自动(按仓号查)"}, 0);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JsonParser parser = new JsonParser();
                                    JsonObject json = parser.parse(response).getAsJsonObject();
                                    // Unlike add and delete, parsing here runs on the UI thread
                                    // inside the posted Runnable. A missing code throws and is
                                    // handled by the catch block below.
                                    int code = json.get("code").getAsInt();
                                    if (code != 1 || !json.has("result") || !json.get("result").isJsonArray()) {
                                        setupBaseSpinner(new String[]{"自动(按仓号查)"}, 0);
                                        return;
                                    }
                                    JsonArray arr = json.getAsJsonArray("result");
                                    // 首项：自动(按仓号查)
                                    String[] items = new String[arr.size() + 1];
                                    items[0] = "自动(按仓号查)";
                                    int defaultIdx = 0;
                                    for (int i = 0; i < arr.size(); i++) {
                                        JsonObject obj = arr.get(i).getAsJsonObject();
                                        String sn = obj.get("baseSn").getAsString();
                                        items[i + 1] = sn;
                                        // When several entries are flagged default, the last one
                                        // wins. An entry without baseSn throws, and the catch
                                        // block replaces the whole list with the auto item.
                                        if (obj.has("isDefault") && obj.get("isDefault").getAsBoolean()) {
                                            defaultIdx = i + 1;
                                        }
                                    }
                                    setupBaseSpinner(items, defaultIdx);
                                } catch (Exception e) {
                                    Log.w(TAG, "解析基站列表失败: " + e.getMessage());
                                    setupBaseSpinner(new String[]{"自动(按仓号查)"}, 0);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 刷新 Spinner 适配器并选中默认基站
     */
    private void setupBaseSpinner(String[] items, int defaultIdx) {
        // A null or empty array still yields the auto item, so the spinner is never left without
        // choices.
        if (items == null || items.length == 0) {
            items = new String[]{"自动(按仓号查)"};
            defaultIdx = 0;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_base_sn.setAdapter(adapter);
        // An out-of-range index is ignored, leaving the adapter's first item, auto, selected.
        if (defaultIdx >= 0 && defaultIdx < items.length) {
            sp_base_sn.setSelection(defaultIdx);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the activity goes away, then releases the scanner
        // opened in initScan; the null check covers the case where initScan never ran.
        dismissDialog();
        if (Controll != null) {
            Controll.close();
        }
        super.onDestroy();
    }
}
