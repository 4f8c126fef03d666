/*
 * Tests the light-pick screen. Scanning a sort label finds its store, lights that store's tag on
 * the configured host, marks the check done by the current user and writes a storelog holding the
 * request and the check response. Scanning a label from another store lights the new tag and turns
 * off the old one. Login builds a store-to-tag cache whose snapshot is saved in the storegj_data
 * preference. loginWithSnapshot waits for that snapshot, and openLight sets led_enabled before
 * opening the screen. forgetMemory simulates a restart so the screen has to restore the cache from
 * that snapshot.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.LightActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.syvonia.pdadevice.utils.StoreGjCache;

import org.junit.Test;

import java.lang.reflect.Field;

/** 光拣 */
public class LightJobTest extends JobTestBase {

    @Test
    public void scanLightsStoreTagChecksLabelAndSwitchesStores() {
        LightActivity a = openLight(true);
        scan("FJ0004");
        // The check update and the log are written asynchronously after lighting. Waiting for the
        // log ensures both are in place before they are read.
        waitFor("复核与日志", () -> record("storelogs", "sortLabel", "FJ0004") != null);
        assertEquals("3001", text(a, R.id.tv_store));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_store).getVisibility());
        assertEquals("亮灯成功！服务器=" + SERVER.getBaseUrl(), text(a, R.id.tv_result));
        // The store input is cleared after a successful scan.
        assertEquals("", text(a, R.id.et_store));
        assertTrue(lit().has("AD10001F66F3"));
        assertEquals("Y", record("checks", "sortLocNo", "FJ0004").get("status").getAsString());
        assertEquals("admin", record("checks", "sortLocNo", "FJ0004").get("checker").getAsString());
        JsonObject log = record("storelogs", "sortLabel", "FJ0004");
        assertEquals("admin", log.get("empNo").getAsString());
        assertTrue(log.get("reqMsg").getAsString().contains("/light/on?tagId=AD10001F66F3"));
        assertTrue(log.get("respMsgfh").getAsString().contains("复核成功"));
        waitToast("复核成功");

        scan("FJ0013");
        waitFor("换门店亮灯", () -> lit().has("AD10002A1B2C") && "3002".equals(text(a, R.id.tv_store)));
        // Switching to store 3002 turns off the tag of store 3001.
        assertFalse(lit().has("AD10001F66F3"));
        waitFor("复核与日志", () -> record("storelogs", "sortLabel", "FJ0013") != null);
        assertEquals("Y", record("checks", "sortLocNo", "FJ0013").get("status").getAsString());
    }

    @Test
    public void disabledUnknownEmptyAndCheckedLabelsAreRefused() {
        LightActivity a = openLight(false);
        scan("FJ0004");
        waitToast("光拣功能未启用，请先到设置中开启");
        assertEquals(0, lit().size());

        // Enabling the flag after the screen has opened affects the next scan, so the flag is read
        // on every scan.
        SharedPreferencesUtil.saveBooleanData(app(), "led_enabled", true);
        scan("FJ9999");
        waitFor("未知标签", () -> "门店编号未获取到".equals(text(a, R.id.tv_result)));
        // An unknown label shows the store-not-found message in the result text, and an unknown
        // store number shows it as a toast.
        scan("9999");
        waitToast("门店编号未获取到");
        ((EditText) a.findViewById(R.id.et_store)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Confirming an empty input is refused, and none of the refused scans lit anything or
        // checked FJ0004.
        waitToast("请输入分拣标签/门店编号");
        assertEquals(0, lit().size());
        assertEquals("N", record("checks", "sortLocNo", "FJ0004").get("status").getAsString());

        // FJ0001 was already checked by 1001. The scan toasts, still writes a log and leaves the
        // checker unchanged.
        scan("FJ0001");
        waitToast("已经复核");
        waitFor("日志", () -> record("storelogs", "sortLabel", "FJ0001") != null);
        assertEquals("1001", record("checks", "sortLocNo", "FJ0001").get("checker").getAsString());
    }

    @Test
    public void snapshotOfEarlierSessionIsRestoredWhenMemoryIsEmpty() throws Exception {
        MenuActivity menu = loginWithSnapshot();
        SharedPreferencesUtil.saveBooleanData(app(), "led_enabled", true);
        // Runs after the login has written its snapshot, so only the in-memory copy is lost.
        forgetMemory();
        assertFalse(StoreGjCache.contains("3001"));
        click(menu, R.id.menu_gj);
        LightActivity a = next(menu, LightActivity.class);
        scan("FJ0004");
        waitFor("亮灯", () -> lit().has("AD10001F66F3"));
        assertEquals("3001", text(a, R.id.tv_store));
        waitFor("复核与日志", () -> record("storelogs", "sortLabel", "FJ0004") != null);
    }

    private LightActivity openLight(boolean enabled) {
        MenuActivity menu = loginWithSnapshot();
        SharedPreferencesUtil.saveBooleanData(app(), "led_enabled", enabled);
        click(menu, R.id.menu_gj);
        return next(menu, LightActivity.class);
    }

    private MenuActivity loginWithSnapshot() {
        MenuActivity menu = login("admin", "123456");
        // The snapshot is written asynchronously after login, so tests wait until the preference
        // is non-empty.
        waitFor("光拣缓存快照", () -> !SharedPreferencesUtil.getStringData(app(), "storegj_data", "").isEmpty());
        return menu;
    }

    private static JsonObject lit() {
        return SERVER.data().getAsJsonObject("lit");
    }

    /** 模拟进程重启：清空内存缓存与“已恢复”标记，保留已存的快照 */
    private static void forgetMemory() throws Exception {
        String saved = SharedPreferencesUtil.getStringData(app(), "storegj_data", "");
        // clear() also wipes the saved snapshot, so it is read beforehand and written back
        // afterwards.
        StoreGjCache.clear(app());
        SharedPreferencesUtil.saveStringData(app(), "storegj_data", saved);
        Field restored = StoreGjCache.class.getDeclaredField("restored");
        restored.setAccessible(true);
        // restored is a static field, hence the null target. Resetting it forces the cache to
        // restore from the snapshot again.
        restored.setBoolean(null, false);
    }
}
