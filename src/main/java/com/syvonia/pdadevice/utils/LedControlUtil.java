/*
 * Drives LED strip devices over plain HTTP GET. Callers map display names to colour and duration
 * codes, validate a tag id, and build a /light/on or /light/off path with buildOnQuery or
 * buildOffPath. They then join that path to a device address with buildFullUrl and send it with
 * sendLightCommand. Sending is asynchronous on a dedicated client with 3-second timeouts, and
 * success is decided only by the ok field of the JSON reply, via parseOk. parseIps turns a
 * multi-line address list into distinct entries.
 */
package com.syvonia.pdadevice.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * LED 灯条控制工具（直接连接灯条设备）
 *
 * <p>固件 HTTP 接口：
 * <pre>
 * GET /light/on?tagId=&lt;12hex&gt;&color=&lt;code&gt;&duration=&lt;code&gt;&beep=&lt;bool&gt;&blink=&lt;bool&gt;
 * GET /light/off?tagId=&lt;12hex&gt;
 * </pre>
 *
 * 色码对照：4=红 2=绿 1=蓝 6=黄 5=紫 3=青 7=白
 */
public class LedControlUtil {

    // ===== 配置项键名 =====
    public static final String LED_IPS = "led_ips";
    /**
     * Key names only; nothing in this class reads or writes values under them.
     */
    public static final String LED_GROUP_NO = "led_group_no";
    public static final String LED_ENABLED = "led_enabled";
    public static final String LED_COLOR = "led_color";
    public static final String LED_DURATION = "led_duration";
    public static final String LED_BEEP = "led_beep";
    public static final String LED_BLINK = "led_blink";

    // 独立 OkHttpClient，3 秒超时
    private static final OkHttpClient LED_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .build();

    /** 色码映射：名称→编码 */
    private static final String[] COLOR_NAMES = { "红色", "绿色", "蓝色", "黄色", "紫色", "青色", "白色" };
    private static final String[] COLOR_CODES = { "4",    "2",    "1",    "6",    "5",    "3",    "7"   };

    private static final String[] DURATION_NAMES = { "5秒", "10秒", "20秒", "30秒", "60秒", "90秒", "120秒", "180秒" };
    /**
     * Paired with DURATION_NAMES by index; each code is the seconds divided by 5, so "60秒" maps to
     * "12".
     */
    private static final String[] DURATION_CODES = { "1",   "2",    "4",    "6",    "12",   "18",   "24",    "36"   };

    public static String[] getColorNames() { return COLOR_NAMES; }
    public static String[] getDurationNames() { return DURATION_NAMES; }

    /** 根据显示名称获取颜色编码，默认 4=红 */
    public static String getColorCode(String name) {
        // Linear scan of the parallel arrays; a null or unknown name never matches and falls
        // through to index 0.
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(name)) return COLOR_CODES[i];
        }
        return COLOR_CODES[0];
    }

    /** 根据显示名称获取持续时间编码，默认 5s */
    public static String getDurationCode(String name) {
        for (int i = 0; i < DURATION_NAMES.length; i++) {
            if (DURATION_NAMES[i].equals(name)) return DURATION_CODES[i];
        }
        return DURATION_CODES[0];
    }

    /** 校验 tagId 格式：^AD1[0-9A-F]{9}$ */
    public static boolean isValidTagId(String tagId) {
        if (tagId == null) return false;
        // Accepts exactly 12 characters: the prefix AD1 followed by nine uppercase hex digits, so
        // lowercase hex is rejected.
        return tagId.matches("^AD1[0-9A-F]{9}$");
    }

    /**
     * 解析 IP 列表字符串（换行分隔），trim 空行去重返回
     * @param input 原始字符串
     * @return 去重后的 IP 列表
     */
    public static List<String> parseIps(String input) {
        List<String> list = new ArrayList<>();
        if (input == null || input.trim().length() == 0) return list;
        // Splits on LF or CRLF. Each line is trimmed, blank lines are dropped, and repeats are
        // skipped while first-occurrence order is kept, so " a\r\n\na\nb" yields [a, b].
        String[] arr = input.split("\\r?\\n");
        for (String s : arr) {
            String t = s.trim();
            if (t.length() > 0 && !list.contains(t)) list.add(t);
        }
        return list;
    }

    /**
     * 归一化 baseUrl：拼接 http:// 前缀 + 去除尾部 /
     * @param raw 原始地址
     * @return 归一化后的 URL
     */
    private static String normalizeBaseUrl(String raw) {
        // Null or empty input gives an empty base, so the full URL is just the path.
        if (raw == null || raw.length() == 0) return "";
        String u = raw.trim();
        if (!u.startsWith("http://") && !u.startsWith("https://")) {
            u = "http://" + u;
        }
        if (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

    /**
     * 构造 /light/on 的 path + query
     * @param tagId      12 位大写十六进制
     * @param colorCode  颜色编码
     * @param durationCode 持续时间编码
     * @param beep       是否蜂鸣
     * @param blink      是否闪烁
     * @return path + query 字符串
     */
    public static String buildOnQuery(String tagId, String colorCode, String durationCode,
                                       boolean beep, boolean blink) {
        // Values are concatenated without encoding, so tagId is expected to already pass
        // isValidTagId; booleans render as true or false.
        return "/light/on"
                + "?tagId=" + tagId
                + "&color=" + colorCode
                + "&duration=" + durationCode
                + "&beep=" + beep
                + "&blink=" + blink;
    }

    /**
     * 构造 /light/off 的 path + query
     * @param tagId 12 位大写十六进制
     * @return path + query 字符串
     */
    public static String buildOffPath(String tagId) {
        return "/light/off?tagId=" + tagId;
    }

    /**
     * 拼接完整 URL
     * @param baseUrlRaw 原始 baseUrl
     * @param pathQuery  以 / 开头的 path + ?query
     * @return 完整 URL
     */
    public static String buildFullUrl(String baseUrlRaw, String pathQuery) {
        String base = normalizeBaseUrl(baseUrlRaw);
        // pathQuery must begin with "/" because normalizeBaseUrl strips the trailing slash from
        // the base.
        return base + pathQuery;
    }

    /**
     * 灯条控制回调
     */
    public interface LightCallback {
        /**
         * @param ok       是否成功（响应 ok == true）
         * @param rawBody  原始响应体
         * @param errMsg   请求异常信息（收到响应时为 null）
         */
        void onResult(boolean ok, String rawBody, String errMsg);
    }

    /**
     * 发送灯条指令（异步发送，回调在 OkHttp 工作线程执行）
     * @param fullUrl  完整 URL（已拼接 baseUrl）
     * @param callback 结果回调
     */
    public static void sendLightCommand(String fullUrl, final LightCallback callback) {
        Request req = new Request.Builder().url(fullUrl).get().build();
        // enqueue returns at once, and the result arrives through onResult on an OkHttp worker
        // thread, so callers must switch threads before touching Android UI.
        LED_CLIENT.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(false, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = "";
                try {
                    // The body is read fully and the response is closed in finally on every path,
                    // including when reading throws and the error is reported instead.
                    if (response.body() != null) body = response.body().string();
                } catch (IOException ex) {
                    callback.onResult(false, null, ex.getMessage());
                    return;
                } finally {
                    response.close();
                }

                // HTTP status is not checked: a non-2xx reply still counts as success if its body
                // carries ok true.
                boolean ok = parseOk(body);
                callback.onResult(ok, body, null);
            }
        });
    }

    /**
     * 从响应体解析 ok 字段：JSON { "ok": true/false }
     * @param body 响应文本
     */
    public static boolean parseOk(String body) {
        if (body == null || body.trim().length() == 0) return false;
        try {
            // A body that is not a JSON object, such as plain text or an array, makes
            // getAsJsonObject throw, which is caught below as false. {"ok":true} gives true, and a
            // body without ok gives false.
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            if (json.has("ok")) {
                return json.get("ok").getAsBoolean();
            }
        } catch (Exception e) {
            // 解析失败，ok=false
        }
        return false;
    }

}
