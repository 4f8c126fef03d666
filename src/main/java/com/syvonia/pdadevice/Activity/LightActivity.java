/*
 * Runs the light-picking screen. A sort label arrives from the text field's enter, done or search
 * key, or from a scanner broadcast. triggerLight first switches off the strip lit last time, then
 * resolves a store number: labels of at most five characters come straight from StoreGjCache, and
 * longer ones come from the GET_STORE_BY_LOC service. The store gives a tag id and a list of
 * device addresses, which sendNextIp tries in order until one reports success; a success then
 * triggers the check request. Both the all-failed path and the check outcome end in saveSortLog,
 * which reads the cur* fields written along the way, and view updates are posted with
 * runOnUiThread.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.utils.LedControlUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.syvonia.pdadevice.utils.StoreGjCache;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 光拣（灯条控制）页面
 */
public class LightActivity extends Activity implements View.OnClickListener {

    private Button btn_return;
    private EditText et_store;
    private ImageView img_sm;
    private TextView tv_result;
    private TextView tv_store;
    private LinearLayout ll_result;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows the hint.
     */
    private long exitTime = 0;

    // 上次亮灯的记录
    private String lastOnUrl;
    /**
     * Set together with lastOnUrl only after a device reports success, and cleared together before
     * the off command is sent, so each lit strip gets at most one off request from
     * turnOffPreviousLight.
     */
    private String lastOnTagId;

    /* 扫码监听相关 */
    private ScannerInterface Controll;
    /**
     * Matches only the SCANRESULT action; it is used when the receiver is registered in onResume.
     */
    private IntentFilter intentFilter;
    /**
     * Registered in onResume and unregistered in onPause, so scan results are handled only while
     * the screen is in the foreground.
     */
    private BroadcastReceiver scanReceiver;

    /* 当前请求的暂存变量 — 数据流核心 */
    private String curSortLabel;
    /**
     * Full URL of the latest lighting attempt, overwritten for every address tried, so after
     * fallbacks it holds the last one reached; triggerLight resets it to null.
     */
    private String curReqMsg;
    /**
     * Response body, or "失败:" plus the error text, of the same attempt as curReqMsg; saveSortLog
     * sends an empty string when it is null.
     */
    private String curRespMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        // The cache is restored before any input can reach triggerLight, which reads it through
        // contains, getCode and getUrl.
        StoreGjCache.restoreFromSp(this);

        et_store = findViewById(R.id.et_store);
        img_sm = findViewById(R.id.img_sm);
        btn_return = findViewById(R.id.btn_return);
        ll_result = findViewById(R.id.ll_result);
        tv_result = findViewById(R.id.tv_result);
        tv_store = findViewById(R.id.tv_store);

        TextView tv_title = findViewById(R.id.tv_title);
        ImageView iv_back = findViewById(R.id.iv_back);
        tv_title.setText("光拣");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        img_sm.setOnClickListener(this);
        btn_return.setOnClickListener(this);

        // 初始化扫码
        initScan();

        // 监听回车/完成/搜索键触发亮灯
        et_store.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware enter key counts only on key down, so one press runs triggerLight
                // once; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The keyboard is hidden before lighting so that result text and toasts are
                    // not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_store.getWindowToken(), 0);
                    triggerLight();
                    return true;
                }
                return false;
            }
        });
        // Focus goes to the field so that typed input lands there straight away.
        et_store.requestFocus();
    }

    /**
     * 初始化扫码
     */
    private void initScan() {
        // The scanner is opened and configured here, but results only flow once onResume registers
        // scanReceiver.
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
        intentFilter.addAction("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "value" extra is read first, and "scannerdata" is the fallback when it is
                // missing or empty.
                String scanResult = intent.getStringExtra("value");
                if (scanResult == null || scanResult.length() == 0) {
                    scanResult = intent.getStringExtra("scannerdata");
                }

                // Every extra is written to the log for diagnosis only; this does not change the
                // flow.
                Bundle bundles = intent.getExtras();
                if (bundles != null) {
                    for (String key : bundles.keySet()) {
                        Log.d("test", "扫码广播extra: " + key + " = " + bundles.get(key));
                    }
                }

                if (scanResult == null || scanResult.length() == 0) {
                    Log.d("test", "收到空扫码广播，忽略");
                    return;
                }

                // The text goes into the field because triggerLight reads its input from et_store,
                // not from a parameter; the scanner is stopped before lighting starts.
                et_store.setText(scanResult);
                Controll.scan_stop();
                // 扫码完成后自动触发亮灯
                triggerLight();
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts a scan; the result comes back asynchronously through scanReceiver, not
            // through this call.
            case R.id.img_sm:
                Controll.scan_start();
                break;
            // Both on-screen back controls finish at once, unlike the hardware back key, which
            // needs a second press.
            case R.id.iv_back:
            case R.id.btn_return:
                finish();
                break;
        }
    }

    /**
     * 触发灯条控制
     * 1. 校验输入
     * 2. 关闭上次亮灯的灯条
     * 3. 分级查询门店编号
     * 4. 发送当前灯条亮灯指令（IP 依次尝试）
     * 5. 亮灯成功后调用复核接口
     * 6. 保存日志
     */
    private void triggerLight() {
        // Input is trimmed, so "  A12 " becomes "A12", which is three characters and takes the
        // cache path below.
        final String input = et_store.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(this, "请输入分拣标签/门店编号", Toast.LENGTH_SHORT).show();
            return;
        }

        // 清空输入框
        et_store.setText("");

        // The store view stays hidden until a new store number is resolved in sendLightByStore.
        tv_store.setVisibility(View.GONE);
        // The log fields restart for each label, so saveSortLog for this label does not carry the
        // previous request or response.
        curSortLabel = input;
        curReqMsg = null;
        curRespMsg = null;

        // 读取设置
        boolean ledOpen = SharedPreferencesUtil.getBooleanData(this, "led_enabled", false);
        if (!ledOpen) {
            Toast.makeText(this, "光拣功能未启用，请先到设置中开启", Toast.LENGTH_SHORT).show();
            return;
        }

        // 1. 关闭上次亮灯的灯条
        turnOffPreviousLight(new Runnable() {
            @Override
            public void run() {
                // For example, "10023" (five characters) is looked up in the cache and used both
                // as the store and as sortLocNo, while "100234" (six characters) is sent to the
                // server.
                if (input.length() <= 5) {
                    // 短码：缓存直取（门店编号 = 标签）
                    if (StoreGjCache.contains(input)) {
                        sendLightByStore(input, input);
                    } else {
                        showResult(false, "门店编号未获取到");
                        Toast.makeText(LightActivity.this, "门店编号未获取到", Toast.LENGTH_SHORT).show();
                        playErrorBeep();
                    }
                } else {
                    // 长码：查接口获取门店编号
                    requestStoreByLoc(input);
                }
            }
        });
    }

    /**
     * 关闭上次亮灯的灯条，完成后执行 next
     */
    private void turnOffPreviousLight(final Runnable next) {
        // When nothing is recorded as lit, next runs synchronously on the caller's thread with no
        // network request.
        if (TextUtils.isEmpty(lastOnUrl) || TextUtils.isEmpty(lastOnTagId)) {
            next.run();
            return;
        }

        // 读取上次亮灯记录
        final String offUrl = lastOnUrl;
        final String offTagId = lastOnTagId;
        // 先重置记录，用局部变量来关闭
        lastOnUrl = null;
        lastOnTagId = null;

        String fullUrl = LedControlUtil.buildFullUrl(offUrl, LedControlUtil.buildOffPath(offTagId));
        Log.d("test", "关闭上次灯条: " + fullUrl);

        LedControlUtil.sendLightCommand(fullUrl, new LedControlUtil.LightCallback() {
            @Override
            public void onResult(boolean success, String response, String errorMsg) {
                Log.d("test", "关闭上次灯条结果: success=" + success
                        + ", response=" + response + ", error=" + errorMsg);
                // next is posted to the UI thread because it shows results, toasts and sounds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        next.run();
                    }
                });
            }
        });
    }

    /**
     * 2. 分级查询门店编号
     */
    private void requestStoreByLoc(final String sortLocNoParent) {
        // The progress text stays visible until the callback replaces it with a failure or with
        // sendLightByStore's own messages.
        showResult(true, "正在获取门店编号...");

        OkHttpUtils.get()
                .url(CallBack.GET_STORE_BY_LOC)
                .addParams("sortLocNoParent", sortLocNoParent)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("test", "查询门店编号失败: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult(false, "门店编号未获取到");
                                playErrorBeep();
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("test", "查询门店编号响应: " + response);
                        String store = null;
                        try {
                            JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                            // A store counts only when code is 1, result is an object and store is
                            // present and not null; a body that is not JSON throws, and the catch
                            // leaves store null, so it ends as the same failure message.
                            if (json.has("code") && json.get("code").getAsInt() == 1
                                    && json.has("result") && json.get("result").isJsonObject()) {
                                JsonObject result = json.get("result").getAsJsonObject();
                                if (result.has("store") && !result.get("store").isJsonNull()) {
                                    store = result.get("store").getAsString();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("test", "1分拣标签号未获取到门店编号: " + e.getMessage());
                        }

                        final String finalStore = store;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty store string is treated the same as a missing one.
                                if (TextUtils.isEmpty(finalStore)) {
                                    showResult(false, "门店编号未获取到");
                                    playErrorBeep();
                                } else {
                                    // The store comes from the server, and the original long label
                                    // is passed on as sortLocNo for the check and the log.
                                    sendLightByStore(finalStore, sortLocNoParent);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 拿到门店编号后发亮灯指令
     */
    private void sendLightByStore(String store, String sortLocNo) {
        tv_store.setText(store);
        tv_store.setVisibility(View.VISIBLE);

        // 获取灯条ID
        String tagId = StoreGjCache.getCode(store);
        // Without a tag id the flow stops before any device request; no log is saved and no sound
        // plays.
        if (TextUtils.isEmpty(tagId)) {
            Toast.makeText(this, "未找到「" + store + "」对应的灯条ID配置", Toast.LENGTH_SHORT).show();
            showResult(false, "未找到灯条ID配置");
            return;
        }

        // 读取灯光设置参数
        String colorName = SharedPreferencesUtil.getStringData(this, "led_color", "红色");
        String durationName = SharedPreferencesUtil.getStringData(this, "led_duration", "60秒");
        boolean isBeep = SharedPreferencesUtil.getBooleanData(this, "led_beep", true);
        boolean isFlash = SharedPreferencesUtil.getBooleanData(this, "led_blink", false);

        // 根据门店获取对应的光拣URL
        String urls = StoreGjCache.getUrl(store);
        // 未配置时使用设置中的IP
        if (TextUtils.isEmpty(urls)) {
            // A per-store URL takes precedence over the global led_ips setting; whichever is used,
            // parseIps turns it into an ordered address list.
            urls = SharedPreferencesUtil.getStringData(this, "led_ips", "");
        }

        final List<String> ipList = LedControlUtil.parseIps(urls);
        // With no addresses, only a toast is shown; the result area keeps whatever it showed
        // before.
        if (ipList.isEmpty()) {
            Toast.makeText(this, "未找到「" + store + "」对应的光拣设备URL配置，也未在设置中配置IP", Toast.LENGTH_SHORT).show();
            return;
        }

        String color = LedControlUtil.getColorCode(colorName);
        final String duration = LedControlUtil.getDurationCode(durationName);
        // The same path and query are reused for every address, and only the host part changes
        // between attempts.
        final String pathAndQuery = LedControlUtil.buildOnQuery(tagId, color, duration, isBeep, isFlash);

        showResult(true, "正在发送亮灯指令，请稍候...");
        sendNextIp(ipList, 0, pathAndQuery, tagId, ipList.size(), store, sortLocNo);
    }

    /**
     * 3.1 依次尝试IP，第一个成功的写入状态并停止
     */
    private void sendNextIp(final List<String> ipList, final int index,
                            final String pathAndQuery, final String tagId,
                            final int total, final String store, final String sortLocNo) {
        // For example, with two addresses that both fail, attempts run at index 0 and 1, and index
        // 2 reaches this branch. It shows the failure and logs with an empty check response, while
        // the cur* fields hold the last attempt.
        if (index >= ipList.size()) {
            // 全部IP尝试失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResult(false, "亮灯全部失败，请检查设备地址或网络");
                }
            });
            saveSortLog(null);
            return;
        }

        final String ip = ipList.get(index);
        final String fullUrl = LedControlUtil.buildFullUrl(ip, pathAndQuery);
        // The start time is used only for the elapsed time in the log lines.
        final long startTime = System.currentTimeMillis();

        Log.d("test", "请求地址: " + fullUrl);

        LedControlUtil.sendLightCommand(fullUrl, new LedControlUtil.LightCallback() {
            @Override
            public void onResult(boolean success, String response, String errorMsg) {
                long elapsed = System.currentTimeMillis() - startTime;
                // Only errorMsg picks the branch. A non-null errorMsg is a request failure and
                // moves to the next address; with errorMsg null, success decides between recording
                // the light and also moving on.
                if (errorMsg != null) {
                    // 4 请求失败
                    Log.e("test", "亮灯请求失败 IP=" + ip + ", 耗时=" + elapsed + "ms, msg=" + errorMsg);
                    curReqMsg = fullUrl;
                    curRespMsg = "失败:" + errorMsg;
                    // 4.1 尝试下一个IP
                    sendNextIp(ipList, index + 1, pathAndQuery, tagId, total, store, sortLocNo);
                } else {
                    // 4 请求成功，返回当前请求IP和响应内容
                    Log.d("test", "亮灯响应 IP=" + ip + ", 耗时=" + elapsed + "ms, response=" + response);
                    curReqMsg = fullUrl;
                    curRespMsg = response;
                    if (success) {
                        // 记录本次亮灯信息，下次用于关闭
                        lastOnUrl = ip;
                        lastOnTagId = tagId;

                        // The check request is started straight after this post, without waiting
                        // for the UI update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult(true, "亮灯成功！服务器=" + ip);
                            }
                        });
                        // 4.1 执行复核
                        doCheck(sortLocNo, store);
                    } else {
                        // 亮灯未成功，尝试下一个IP
                        sendNextIp(ipList, index + 1, pathAndQuery, tagId, total, store, sortLocNo);
                    }
                }
            }
        });
    }

    /**
     * 5.1 复核请求，返回msg
     * 目标服务器: CallBack.GET_FHQR
     */
    private void doCheck(String sortLocNo, String store) {
        // fromloc和userid从SP获取
        String fromloc = SharedPreferencesUtil.getStringData(LightActivity.this, "roleId", "");
        // fromloc comes from the roleId preference and userid from userId; missing values are sent
        // as empty strings.
        String userid = SharedPreferencesUtil.getStringData(LightActivity.this, "userId", "");
        Log.d("test", "亮灯成功，执行复核: sortLocNo=" + sortLocNo + ", store=" + store + ", fromloc=" + fromloc + ", userid=" + userid);

        // The store number is sent as both toloc and store.
        OkHttpUtils.get()
                .url(CallBack.GET_FHQR)
                .addParams("fromloc", fromloc)
                .addParams("toloc", store)
                .addParams("userid", userid)
                .addParams("sortLocNo", sortLocNo)
                .addParams("store", store)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("test", "复核请求失败: " + e.getMessage());
                        // The log is saved with the error text as the check response; on this path
                        // and the all-failed path saveSortLog is the last network call.
                        saveSortLog("复核请求失败:" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LightActivity.this, "复核请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                                playErrorBeep();
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("test", "复核响应: " + response);
                        // 4 复核结果保存到respMsgfh
                        saveSortLog(response);

                        // 5.2 Toast复核消息
                        String msg = "复核完成";
                        // isError starts as true, so any body without code 1, including one that
                        // fails to parse, counts as a failure; msg keeps "复核完成" when the body has
                        // no usable msg.
                        boolean isError = true;
                        boolean isAlreadyChecked = false;
                        try {
                            JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                            if (json.has("code") && json.get("code").getAsInt() == 1) {
                                // code=1，复核成功
                                isError = false;
                            }
                            if (json.has("msg") && !json.get("msg").isJsonNull()) {
                                msg = json.get("msg").getAsString();
                            }
                        } catch (Exception e) {
                            Log.e("test", "复核响应解析失败: " + e.getMessage());
                        }

                        // msg含"已经复核" → cf提示
                        if (msg != null && msg.contains("已经复核")) {
                            isAlreadyChecked = true;
                        }

                        final String toastMsg = msg;
                        final boolean finalIsError = isError;
                        final boolean finalIsAlreadyChecked = isAlreadyChecked;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LightActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
                                if (finalIsError) {
                                    // 复核未成功时播放提示音
                                    if (finalIsAlreadyChecked) {
                                        playBeep(R.raw.cf);
                                    } else {
                                        playErrorBeep();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 6. 保存日志
     */
    private void saveSortLog(String respMsgfh) {
        // The try covers building and starting the request; network failures arrive in onError and
        // are only logged, so logging never interrupts the picking flow.
        try {
            String empNo = SharedPreferencesUtil.getStringData(LightActivity.this, "userId", "");
            // empNo uses the same userId preference as doCheck's userid.
            OkHttpUtils.get()
                    .url(CallBack.GJ_LOG)
                    .addParams("empNo", empNo)
                    .addParams("sortLabel", curSortLabel == null ? "" : curSortLabel)
                    .addParams("reqMsg", curReqMsg == null ? "" : curReqMsg)
                    .addParams("respMsg", curRespMsg == null ? "" : curRespMsg)
                    .addParams("respMsgfh", respMsgfh == null ? "" : respMsgfh)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("test", "光拣日志记录失败: " + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("test", "光拣日志记录响应: " + response);
                        }
                    });
        } catch (Exception e) {
            Log.e("test", "光拣日志记录异常: " + e.getMessage());
        }
    }

    /**
     * 播放红色错误提示音 ao.mp3
     */
    private void playErrorBeep() {
        // Used for every failure except the already-checked case, which plays cf instead.
        playBeep(R.raw.ao);
    }

    /**
     * 播放提示音（媒体音量为0时自动调到最大）
     */
    private void playBeep(int resId) {
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int curVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d("test", "playBeep() 媒体音量: current=" + curVol + ", max=" + maxVol + ", resId=" + resId);
            // Volume is raised only when it is muted, and then straight to the maximum; nothing
            // restores it afterwards, and any non-zero volume is left unchanged.
            if (curVol == 0) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
                Log.d("test", "playBeep() 媒体音量为 0, 已自动调到 max");
            }
            // create can return null when the resource cannot be prepared; the beep is then
            // skipped and only logged.
            MediaPlayer mp = MediaPlayer.create(this, resId);
            if (mp == null) {
                Log.e("test", "playBeep() MediaPlayer.create 返回 null！resId=" + resId);
                return;
            }
            Log.d("test", "playBeep() MediaPlayer 创建成功, duration=" + mp.getDuration());
            // Each beep gets its own player, which is released when playback completes.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("test", "playBeep() 播放完成, release");
                    mp.release();
                }
            });
            mp.start();
            Log.d("test", "playBeep() player.start() 已调用");
        } catch (Exception e) {
            Log.e("test", "playBeep() 播放提示音失败: " + e.getMessage(), e);
        }
    }

    private void showResult(boolean success, String msg) {
        // Progress messages also pass true, so they appear green like successes; only failures are
        // red.
        ll_result.setVisibility(View.VISIBLE);
        tv_result.setText(msg);
        tv_result.setTextColor(getResources().getColor(success ? R.color.color_33cc99 : R.color.red));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; scans that arrive while paused are not received.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the scanner opened in initScan before the activity is torn down.
        Controll.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. For example, a press at 10000 shows the hint; a
            // second press at 11500 finishes, while one at 12500 shows the hint again and restarts
            // the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "亲*再按一次就要退出了哦~~", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Every back key-down is consumed, so the default back handling never runs from this
            // method.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
