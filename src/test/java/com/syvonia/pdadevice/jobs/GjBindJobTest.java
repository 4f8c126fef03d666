/*
 * Tests the screen that binds store numbers to light tag codes under a warehouse and a base
 * station. open() logs in, saves the server base URL as the led_ips preference and then opens the
 * screen. The warehouse field starts at 101, and the base-station spinner loads an automatic entry
 * plus the stations. Search shows matches in an alert whose view is a scroll view. Add stores the
 * code, base station, host URL and warehouse, then clears the inputs. Delete asks for confirmation
 * first. A scan fills the store field, or the code field after the code-scan icon is tapped, and a
 * scanned code is lit in upper case.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.GjBindActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 光拣设备绑定 */
public class GjBindJobTest extends JobTestBase {

    @Test
    public void searchAddDeleteAndScanTagLightsIt() {
        GjBindActivity a = open();
        assertEquals("101", text(a, R.id.et_toloc));
        Spinner sp = a.findViewById(R.id.sp_base_sn);
        // Three entries load: the automatic option, BS101A and BS101B. After loading, BS101A is
        // selected rather than the automatic entry.
        waitFor("基站列表", () -> sp.getCount() == 3);
        assertEquals("自动(按仓号查)", sp.getItemAtPosition(0));
        assertEquals("BS101B", sp.getItemAtPosition(2));
        assertEquals("BS101A", sp.getSelectedItem());

        type(a, R.id.et_store, "3001");
        click(a, R.id.btn_search);
        waitFor("查询结果", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "查询结果（共1条）".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        // The result text sits in the first child of the dialog's scroll view.
        ScrollView sv = (ScrollView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertTrue(((TextView) sv.getChildAt(0)).getText().toString().contains("光拣编号：AD10001F66F3"));
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        type(a, R.id.et_store, "3009");
        type(a, R.id.et_code, "AD10009ABCDE");
        // With the automatic entry selected, the server picks the warehouse default, which the
        // stored record shows as BS101A.
        sp.setSelection(0); // 自动：由服务端按仓号取默认基站
        click(a, R.id.btn_add);
        waitToast("添加成功");
        JsonObject b = record("bindings", "store", "3009");
        assertEquals("AD10009ABCDE", b.get("code").getAsString());
        assertEquals("BS101A", b.get("baseSn").getAsString());
        // The binding's url is the host saved under led_ips in open().
        assertEquals(SERVER.getBaseUrl(), b.get("url").getAsString());
        assertEquals("101", b.get("toLoc").getAsString());
        assertEquals("", text(a, R.id.et_store));
        assertEquals("", text(a, R.id.et_code));

        // Store 3001 is already bound to another code. The add is refused and the existing code is
        // kept.
        type(a, R.id.et_store, "3001");
        type(a, R.id.et_code, "AD10009ABCDE");
        click(a, R.id.btn_add);
        waitToast("该门店已绑定");
        assertEquals("AD10001F66F3", record("bindings", "store", "3001").get("code").getAsString());

        type(a, R.id.et_store, "3009");
        click(a, R.id.btn_del);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("删除成功");
        assertNull(record("bindings", "store", "3009"));
        assertEquals("", text(a, R.id.et_store));

        scan("3005");
        assertEquals("3005", text(a, R.id.et_store));
        // The code-scan icon sends the next scan to the code field instead of the store field.
        click(a, R.id.img_sm_code);
        scan("ad10003c4d5e");
        assertEquals("ad10003c4d5e", text(a, R.id.et_code));
        // The field keeps the scan as typed, while the toast and the lit key use the upper-case
        // code.
        waitToast("正在点亮 AD10003C4D5E");
        waitFor("亮灯", () -> SERVER.data().getAsJsonObject("lit").has("AD10003C4D5E"));
    }

    @Test
    public void emptyFieldsAndUnboundStoreAreRefused() {
        GjBindActivity a = open();
        // Baseline count, used to prove that every refused add and delete below leaves the
        // bindings unchanged.
        int bindings = SERVER.data().getAsJsonArray("bindings").size();
        Dialog before = ShadowDialog.getLatestDialog();
        // With the warehouse cleared and store and code empty, search has no criterion, so it
        // toasts and opens no dialog.
        type(a, R.id.et_toloc, "");
        click(a, R.id.btn_search);
        waitToast("仓号、门店、光拣编号至少填一项");
        assertEquals(before, ShadowDialog.getLatestDialog());
        type(a, R.id.et_store, "3009");
        type(a, R.id.et_code, "AD10009ABCDE");
        click(a, R.id.btn_add);
        waitToast("请输入仓号!");
        type(a, R.id.et_toloc, "101");
        type(a, R.id.et_store, "");
        click(a, R.id.btn_add);
        waitToast("请输入门店编号!");
        type(a, R.id.et_store, "3009");
        type(a, R.id.et_code, "");
        click(a, R.id.btn_add);
        waitToast("请输入光拣编号!");
        assertEquals(bindings, SERVER.data().getAsJsonArray("bindings").size());

        // Warehouse 101 and store 3009 are set and the code is empty. Search finds no binding, and
        // the delete is refused because 3009 is not bound.
        click(a, R.id.btn_search);
        waitToast("未绑定");
        click(a, R.id.btn_del);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("该门店未绑定");
        assertEquals(bindings, SERVER.data().getAsJsonArray("bindings").size());
    }

    private GjBindActivity open() {
        MenuActivity menu = login("admin", "123456");
        SharedPreferencesUtil.saveStringData(app(), "led_ips", SERVER.getBaseUrl());
        click(menu, R.id.menu_gjbd);
        return next(menu, GjBindActivity.class);
    }
}
