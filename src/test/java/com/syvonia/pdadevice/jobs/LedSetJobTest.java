/*
 * Covers the light settings screen. Save writes the host list, color, duration, beep, blink,
 * enabled flag and group number to preferences. Test sends one tag to every saved host and shows
 * the result for each host plus totals. On save the host list is normalized: spaces trimmed, blank
 * lines and duplicates dropped, and text before the URL removed. The tag ID in the test dialog is
 * read through the testInput field. A scan while that dialog is open fills the ID and runs the
 * test, and a scan anywhere else is ignored. waitResult waits for the result dialog. The last test
 * checks that hosts answering after the screen has closed produce no result dialog.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.LedSetActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.Activity.SzActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.LedControlUtil;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import okhttp3.OkHttpClient;

/** 光拣灯设置 */
public class LedSetJobTest extends JobTestBase {

    /**
     * Nothing listens on loopback port 1, so connections are refused and this host always fails
     * next to the mock server.
     */
    private static final String REFUSED = "http://127.0.0.1:1";

    @Test
    public void saveSettingsAndTestLightOnEveryHost() {
        MenuActivity menu = login("admin", "123456");
        click(menu, R.id.menu_sz);
        SzActivity sz = next(menu, SzActivity.class);
        click(sz, R.id.menu_led);
        LedSetActivity a = next(sz, LedSetActivity.class);
        String base = SERVER.getBaseUrl();
        assertEquals(base, text(a, R.id.et_ips));

        // The input mixes leading spaces, blank lines, a prefix glued to the second URL and a
        // repeat of the first. The saved list keeps base then REFUSED, in input order.
        type(a, R.id.et_ips, " " + base + " \n\n设备" + REFUSED + "\n" + base);
        ((Spinner) a.findViewById(R.id.sp_color)).setSelection(1);
        ((Spinner) a.findViewById(R.id.sp_duration)).setSelection(4);
        ((Switch) a.findViewById(R.id.sw_beep)).setChecked(false);
        ((Switch) a.findViewById(R.id.sw_blink)).setChecked(true);
        ((Switch) a.findViewById(R.id.sw_enabled)).setChecked(true);
        type(a, R.id.et_group_no, "2");
        click(a, R.id.btn_save);
        waitToast("保存成功!");
        String ips = base + "\n" + REFUSED;
        assertEquals(ips, SharedPreferencesUtil.getStringData(app(), "led_ips", ""));
        assertEquals(ips, text(a, R.id.et_ips));
        // Spinner choices are stored as their label text. The host later receives color 2 and
        // duration 12 for these two choices.
        assertEquals("绿色", SharedPreferencesUtil.getStringData(app(), "led_color", ""));
        assertEquals("60秒", SharedPreferencesUtil.getStringData(app(), "led_duration", ""));
        assertFalse(SharedPreferencesUtil.getBooleanData(app(), "led_beep", true));
        assertTrue(SharedPreferencesUtil.getBooleanData(app(), "led_blink", false));
        assertTrue(SharedPreferencesUtil.getBooleanData(app(), "led_enabled", false));
        assertEquals("2", SharedPreferencesUtil.getStringData(app(), "led_group_no", ""));

        click(a, R.id.btn_test);
        ((EditText) ReflectionHelpers.getField(a, "testInput")).setText("ad10003c4d5e");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        String result = waitResult();
        // One host answers and one refuses. The result lists the hosts in saved order with totals
        // of 1 success and 1 failure.
        assertTrue(result, result.contains("合计：成功 1 台，失败 1 台"));
        assertTrue(result, result.indexOf(base) < result.indexOf(REFUSED));
        JsonObject lit = SERVER.data().getAsJsonObject("lit").getAsJsonObject("AD10003C4D5E");
        assertEquals("2", lit.get("color").getAsString());
        assertEquals("12", lit.get("duration").getAsString());
        assertEquals("false", lit.get("beep").getAsString());
        assertEquals("true", lit.get("blink").getAsString());
    }

    @Test
    public void scanInTestDialogLightsTheTagAndScanElsewhereIsIgnored() {
        LedSetActivity a = start(LedSetActivity.class, null);
        // No test dialog is open yet, so this scan must light nothing.
        scan("AD10002A1B2C");
        assertTrue(SERVER.data().getAsJsonObject("lit").entrySet().isEmpty());
        click(a, R.id.btn_test);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A scan while the dialog is showing closes it, stores the ID in upper case and runs the
        // test. With settings left as loaded, the host receives color 4.
        scan("ad10002a1b2c");
        assertFalse(dialog.isShowing());
        assertEquals("AD10002A1B2C", ((EditText) ReflectionHelpers.getField(a, "testInput")).getText().toString());
        assertTrue(waitResult().contains("合计：成功 1 台，失败 0 台"));
        assertEquals("4", SERVER.data().getAsJsonObject("lit").getAsJsonObject("AD10002A1B2C").get("color").getAsString());
    }

    @Test
    public void badTagAndEmptyHostListAreRefused() {
        LedSetActivity a = start(LedSetActivity.class, null);
        click(a, R.id.btn_test);
        ((EditText) ReflectionHelpers.getField(a, "testInput")).setText("AD1XYZ000000");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("灯条ID必须为AD1开头的12位十六进制字符!");
        click(a, R.id.btn_test);
        Dialog dialog = ShadowDialog.getLatestDialog();
        scan("AD20001F66F3");
        waitToast("灯条ID必须为AD1开头的12位十六进制字符!");
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();
        assertTrue(SERVER.data().getAsJsonObject("lit").entrySet().isEmpty());

        // A host list of only whitespace is not saved. The preference stays empty, and Test is
        // refused before any dialog opens.
        type(a, R.id.et_ips, " \n ");
        click(a, R.id.btn_save);
        waitToast("请至少配置一个光拣设备地址!");
        assertEquals("", SharedPreferencesUtil.getStringData(app(), "led_ips", ""));
        click(a, R.id.btn_test);
        waitToast("请先配置有效的光拣设备地址!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingBeforeHostsAnswerShowsNoResult() throws Exception {
        LedSetActivity a = start(LedSetActivity.class, null);
        Dialog progress;
        try (ServerSocket silent = new ServerSocket(0)) { // 收下连接但不应答，关闭时断开
            type(a, R.id.et_ips, "http://127.0.0.1:" + silent.getLocalPort());
            click(a, R.id.btn_test);
            ((EditText) ReflectionHelpers.getField(a, "testInput")).setText("AD10002A1B2C");
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            progress = ShadowDialog.getLatestDialog();
            // The progress dialog is cancelled and the screen left while the request still hangs
            // on the silent socket. Closing the socket then fails that call.
            progress.cancel();
            click(a, R.id.iv_back);
            assertTrue(a.isFinishing());
        }
        // LedControlUtil's static client. Waiting until it has no running calls, then idling, lets
        // any late callback run. The progress dialog still being the latest dialog shows no result
        // dialog appeared afterwards.
        OkHttpClient led = ReflectionHelpers.getStaticField(LedControlUtil.class, "LED_CLIENT");
        waitFor("主机应答", () -> led.dispatcher().runningCallsCount() == 0);
        idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** 等待“测试结果”对话框，返回其内容 */
    private static String waitResult() {
        // Matches on the title because the input and progress dialogs are also AlertDialogs and
        // may be the latest dialog while the test runs.
        waitFor("测试结果", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && d.findViewById(R.id.alertTitle) != null
                    && "测试结果".equals(((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
