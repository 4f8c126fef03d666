/*
 * Runs the check, pack and ship flow for one receiver. open() logs in, opens the entry screen,
 * waits for the shipper spinner to load and asserts the default shipper for that user. Entering a
 * receiver opens the confirm screen. Its two counters show checked quantity over total quantity
 * and checked labels over label count. Each label scan marks the check record and moves both
 * counters. Packing creates a box holding every label and shows the ship button. Shipping writes a
 * shipment, marks the checks R and shows a success dialog whose confirm returns to the entry
 * screen.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.FhzxActivity;
import com.syvonia.pdadevice.Activity.FhzxqrActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 复核装箱 */
public class CheckPackJobTest extends JobTestBase {

    private FhzxActivity open(String user, String role) {
        // Non-admin test users have their user name as their password.
        Activity menu = login(user, user.equals("admin") ? "123456" : user);
        click(menu, R.id.menu_fhzx);
        FhzxActivity a = next(menu, FhzxActivity.class);
        Spinner sp = a.findViewById(R.id.sp_js);
        // The spinner is filled asynchronously. The default selection is only checked once both
        // shipper entries have loaded.
        waitFor("发货方", () -> sp.getAdapter() != null && sp.getAdapter().getCount() == 2);
        assertEquals(role, sp.getSelectedItem().toString());
        return a;
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string rather than null while no alert is showing, so contains() checks
        // inside waitFor simply stay false.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return "";
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    @Test
    public void checkLabelsPackAndShip() {
        FhzxActivity a = open("admin", "上海仓");
        scan("3002");
        FhzxqrActivity q = next(a, FhzxqrActivity.class);
        assertEquals("上海仓", text(q, R.id.tv_fhr));
        assertEquals("3002", text(q, R.id.tv_shr));
        assertEquals("admin", text(q, R.id.et_fhr));
        // Receiver 3002 has 13 units spread over three labels, and none of them are checked yet.
        assertEquals("0/13", text(q, R.id.et_fhsl));
        assertEquals("0/3", text(q, R.id.et_fhsl1));

        scan("FJ0013");
        // FJ0013 carries 4 units, so the counters go from 0/13 and 0/3 to 4/13 and 1/3. FJ0014
        // then adds 6 units for 10/13, which leaves 3 units for FJ0015.
        waitFor("复核 FJ0013", () -> "4/13".equals(text(q, R.id.et_fhsl)));
        assertEquals("1/3", text(q, R.id.et_fhsl1));
        JsonObject r = record("checks", "sortLocNo", "FJ0013");
        assertEquals("已复核", r.get("checkStatus").getAsString());
        assertEquals("Y", r.get("status").getAsString());
        assertEquals("admin", r.get("checker").getAsString());
        scan("FJ0013");
        waitToast("已经复核");
        assertEquals("4/13", text(q, R.id.et_fhsl));
        scan("FJ0014");
        waitFor("复核 FJ0014", () -> "10/13".equals(text(q, R.id.et_fhsl)));

        // 别处复核了 FJ0015：界面每 5 秒自行刷新
        JsonObject o = record("checks", "sortLocNo", "FJ0015");
        o.addProperty("status", "Y");
        o.addProperty("checkStatus", "已复核");
        // No scan happens here, so only the screen's periodic reload can pick up the server-side
        // change and reach 13/13 and 3/3.
        waitFor("定时刷新", () -> "13/13".equals(text(q, R.id.et_fhsl)));
        assertEquals("3/3", text(q, R.id.et_fhsl1));

        confirm(q);
        waitToast("装箱成功");
        assertEquals(View.VISIBLE, q.findViewById(R.id.ship_btn).getVisibility());
        JsonObject box = record("boxes", "boxLabel", "BX1013002001");
        // The box lists all three labels, and each check record gets that box label.
        assertEquals(3, box.getAsJsonArray("sortLocNos").size());
        assertEquals("BX1013002001", record("checks", "sortLocNo", "FJ0015").get("boxLabel").getAsString());

        click(q, R.id.ship_btn);
        waitFor("发运成功", () -> dialogText().contains("发运成功"));
        JsonObject sh = SERVER.data().getAsJsonArray("shipments").get(0).getAsJsonObject();
        assertEquals(3002, sh.get("toLoc").getAsInt());
        assertEquals(1, sh.get("qtyBox").getAsInt());
        // The shipment counts one box and the full 13 checked units for receiver 3002.
        assertEquals(13, sh.get("qtyCheck").getAsInt());
        assertEquals("admin", sh.get("shipuserid").getAsString());
        for (String no : new String[]{"FJ0013", "FJ0014", "FJ0015"})
            assertEquals("R", record("checks", "sortLocNo", no).get("status").getAsString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog starts the entry screen again and finishes the confirm
        // screen.
        Intent back = shadowOf(q).getNextStartedActivity();
        assertEquals(FhzxActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(q.isFinishing());
    }

    @Test
    public void emptyOrUnknownReceiverAndUncheckedGoodsAreRefused() {
        // User 2001 defaults to a different shipper, and that shipper has no check data for
        // receiver 3001.
        FhzxActivity a = open("2001", "北京仓");
        click(a, R.id.ok_btn);
        waitToast("请完善收货方输入框");
        type(a, R.id.et_shr, "3001");
        click(a, R.id.ok_btn);
        waitToast("没有该门店的复核数据");
        assertNull(shadowOf(a).getNextStartedActivity());

        ((Spinner) a.findViewById(R.id.sp_js)).setSelection(0);
        // Entry 0 is the shipper that does have data for 3001, so the confirm screen opens.
        click(a, R.id.ok_btn);
        FhzxqrActivity q = next(a, FhzxqrActivity.class);
        // Packing with nothing checked still succeeds. Shipping is then refused, no shipment is
        // written and FJ0004 stays N.
        confirm(q);
        waitToast("装箱成功");
        click(q, R.id.ship_btn);
        waitToast("该货物还未复核完毕!不能发运!");
        assertEquals(0, SERVER.data().getAsJsonArray("shipments").size());
        assertEquals("N", record("checks", "sortLocNo", "FJ0004").get("status").getAsString());
    }
}
