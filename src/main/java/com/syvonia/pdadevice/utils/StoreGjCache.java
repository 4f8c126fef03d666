/*
 * Keeps two in-memory maps keyed by store, one to code and one to URL, mirrored into a single
 * SharedPreferences string. restoreFromSp loads that string at most once per process, putAll
 * replaces both maps and rewrites the string, and clear empties both. The getters only read
 * memory, so they return null until one of the loaders has run. All state is static and shared by
 * every caller.
 */
package com.syvonia.pdadevice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvonia.pdadevice.bean.T_storegj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拣货方案（storegj）静态缓存
 *
 * <p>缓存内容：仓库 → 编码（code）、仓库 → URL
 *
 * <p>持久化：单行 String 存于 SP 键 {@link #SP_STOREGJ}，格式 `store|code|url,store|code|url,...`
 *           可调用 {@link #clear(Context)} 后重新加载
 */
public class StoreGjCache {

    /** SP 键：拣货方案缓存持久化 */
    private static final String SP_STOREGJ = "storegj_data";

    /** 内存缓存：仓库 → 编码 */
    private static final Map<String, String> cache = new HashMap<>();

    /** 内存缓存：仓库 → URL */
    private static final Map<String, String> urlCache = new HashMap<>();

    /** 标记是否已经从 SP 恢复过（防重复读盘） */
    private static boolean restored = false;

    /**
     * 从 SP 恢复缓存（只恢复一次）
     *
     * @param context 上下文
     */
    public static void restoreFromSp(Context context) {
        // The flag is set before reading, so even empty stored data counts as restored. clear does
        // not reset it, so after clear only putAll refills the maps.
        if (restored) return;
        restored = true;
        String data = SharedPreferencesUtil.getStringData(context, SP_STOREGJ, "");
        if (TextUtils.isEmpty(data)) return;
        String[] pairs = data.split(",");
        for (String pair : pairs) {
            // 格式 store|code|url
            String[] kv = pair.split("\\|", -1);
            // The -1 limit keeps trailing empty fields, and a store with an empty code or url
            // simply gets no entry in that map. For "A|c1|u1,B||u2" the result is codes {A=c1} and
            // URLs {A=u1, B=u2}.
            if (kv.length >= 2 && kv[0].length() > 0) {
                if (kv[1].length() > 0) {
                    cache.put(kv[0], kv[1]);
                }
                if (kv.length >= 3 && kv[2].length() > 0) {
                    urlCache.put(kv[0], kv[2]);
                }
            }
        }
    }

    /**
     * 整体覆盖缓存（全量刷新场景）
     *
     * @param context 用于持久化
     * @param list    拣货方案列表
     */
    public static void putAll(Context context, List<T_storegj> list) {
        // Cleared first so stores missing from the new list disappear; a null list leaves both
        // maps empty and persists an empty string.
        cache.clear();
        urlCache.clear();
        if (list != null) {
            for (T_storegj g : list) {
                // A store with neither code nor url ends up in neither map and is not saved.
                if (g != null && g.getStore() != null && g.getStore().length() != 0) {
                    if (g.getCode() != null && g.getCode().length() > 0) {
                        cache.put(g.getStore(), g.getCode());
                    }
                    if (g.getUrl() != null && g.getUrl().length() > 0) {
                        urlCache.put(g.getStore(), g.getUrl());
                    }
                }
            }
        }
        saveToSp(context);
    }

    /**
     * 根据仓库查编码
     *
     * @param mingcheng 仓库
     * @return 编码，未命中返回 null
     */
    public static String getCode(String mingcheng) {
        if (mingcheng == null) return null;
        return cache.get(mingcheng);
    }

    /**
     * 根据仓库查 URL
     *
     * @param mingcheng 仓库
     * @return URL，未命中返回 null
     */
    public static String getUrl(String mingcheng) {
        if (mingcheng == null) return null;
        return urlCache.get(mingcheng);
    }

    /**
     * 是否存在某仓库（code 或 url 命中均返回 true）
     *
     * @param mingcheng 仓库
     * @return true=存在
     */
    public static boolean contains(String mingcheng) {
        return mingcheng != null && (cache.containsKey(mingcheng) || urlCache.containsKey(mingcheng));
    }

    /** 获取缓存大小 */
    public static int size() {
        // Counts the larger map, not the union of keys; with codes {A} and URLs {A, B} it returns
        // 2.
        return Math.max(cache.size(), urlCache.size());
    }

    /** 持久化到 SP（格式 store|code|url,store|code|url,...） */
    private static void saveToSp(Context context) {
        // 收集所有仓库（去重）
        Map<String, Boolean> mingSet = new HashMap<>();
        for (String k : cache.keySet()) mingSet.put(k, true);
        for (String k : urlCache.keySet()) mingSet.put(k, true);
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // HashMap order is unspecified, so entry order in the saved string varies. Fields are
        // written unescaped, so stores, codes and URLs must not contain ',' or '|' for
        // restoreFromSp to read them back as written.
        for (String ming : mingSet.keySet()) {
            if (!first) sb.append(",");
            String code = cache.containsKey(ming) ? cache.get(ming) : "";
            String url = urlCache.containsKey(ming) ? urlCache.get(ming) : "";
            sb.append(ming).append("|").append(code).append("|").append(url);
            first = false;
        }
        SharedPreferencesUtil.saveStringData(context, SP_STOREGJ, sb.toString());
    }

    /** 清空缓存 */
    public static void clear(Context context) {
        cache.clear();
        urlCache.clear();
        SharedPreferencesUtil.saveStringData(context, SP_STOREGJ, "");
    }
}
