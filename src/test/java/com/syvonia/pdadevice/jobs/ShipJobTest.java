/*
 * Covers shipping from FyActivity. open logs in as admin and waits until the shipper spinner is
 * filled with the role name. A date is then chosen through the date dialog and a receiving store
 * typed. FyqrActivity shows checked/total counts before confirming. Success is verified in the
 * server's shipments, checks and boxes data, and refusals by their toasts. today builds the date
 * text the screens must show, and dialogText reads the message of the dialog now showing.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.FyActivity;
import com.syvonia.pdadevice.Activity.FyqrActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** 发运 */
public class ShipJobTest extends JobTestBase {

    private FyActivity open() {
        Activity menu = login("admin", "123456");
        click(menu, R.id.menu_ckfy);
        FyActivity a = next(menu, FyActivity.class);
        // The spinner is polled until it has a selection; only then is its text asserted.
        waitFor("发货方", () -> ((Spinner) a.findViewById(R.id.sp_js)).getSelectedItem() != null);
        assertEquals("上海仓", ((Spinner) a.findViewById(R.id.sp_js)).getSelectedItem().toString());
        return a;
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence +1. No zero padding is added, so single-digit months
        // and days stay one digit, and screen text is compared after trim.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string, never null, when no dialog is showing or it has no message
        // view, so contains inside waitFor cannot throw.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /**
     * Types the store, opens the confirm screen, waits for the expected count in tv_fhsl and
     * confirms. The toast or dialog that follows is left to the caller.
     */
    private FyqrActivity confirmScreen(FyActivity a, String store, String counts) {
        type(a, R.id.et_shf, store);
        click(a, R.id.ok_btn);
        FyqrActivity q = next(a, FyqrActivity.class);
        waitFor("数量", () -> counts.equals(text(q, R.id.tv_fhsl)));
        confirm(q);
        return q;
    }

    @Test
    public void shipCheckedAndPackedGoods() {
        FyActivity a = open();
        click(a, R.id.rl_rq);
        // Accepting the date dialog with its preset date puts today into tv_rq.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(today(), text(a, R.id.tv_rq).trim());
        type(a, R.id.et_shf, "3003");
        click(a, R.id.ok_btn);
        FyqrActivity q = next(a, FyqrActivity.class);
        waitFor("数量", () -> "10/10".equals(text(q, R.id.tv_fhsl)));
        assertEquals("1", text(q, R.id.tv_hjxs));
        assertEquals(today(), text(q, R.id.tv_rq).trim());
        assertEquals("上海仓", text(q, R.id.tv_fhf));
        assertEquals("3003", text(q, R.id.tv_shf));
        assertEquals("管理员", text(q, R.id.tv_fyr));

        confirm(q);
        waitFor("发运成功", () -> dialogText().contains("发运成功"));
        // The first shipment holds the confirm screen's values. Checks FJ0016 and FJ0017 move to
        // status R, and box BX1013003001 is marked shipped.
        JsonObject sh = SERVER.data().getAsJsonArray("shipments").get(0).getAsJsonObject();
        assertEquals(3003, sh.get("toLoc").getAsInt());
        assertEquals(1, sh.get("qtyBox").getAsInt());
        assertEquals(10, sh.get("qtyCheck").getAsInt());
        assertEquals("admin", sh.get("shipuserid").getAsString());
        assertEquals(today(), sh.get("shipDate").getAsString());
        assertEquals("R", record("checks", "sortLocNo", "FJ0016").get("status").getAsString());
        assertEquals("R", record("checks", "sortLocNo", "FJ0017").get("status").getAsString());
        assertTrue(record("boxes", "boxLabel", "BX1013003001").get("shipped").getAsBoolean());

        // Dismissing the success dialog reopens FyActivity and finishes the confirm screen.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(FyActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        assertTrue(q.isFinishing());
    }

    @Test
    public void missingFieldsUncheckedGoodsAndNoBoxesAreRefused() {
        FyActivity a = open();
        // Fields are validated date first, then store.
        click(a, R.id.ok_btn);
        waitToast("请完善日期输入框!");
        click(a, R.id.rl_rq);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        click(a, R.id.ok_btn);
        waitToast("请完善收货方输入框!");

        // 12/43: only 12 of store 3001's 43 items are checked, so confirming is refused.
        FyqrActivity q = confirmScreen(a, "3001", "12/43");
        waitToast("该货物还未复核完毕!不能发运!");
        // 拒绝后仍每 5 秒刷新：别处复核完的货物随后计入
        for (JsonElement e : SERVER.data().getAsJsonArray("checks")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("toLoc").getAsInt() == 3001 && "N".equals(o.get("status").getAsString())) o.addProperty("status", "Y");
        }
        // Only checks still N are switched, and the screen must reach 43/43 with no further input.
        waitFor("计数刷新", () -> "43/43".equals(text(q, R.id.tv_fhsl)));
        SERVER.reset();
        click(q, R.id.cancel_btn);
        assertTrue(q.isFinishing());
        resume(a);
        // At 0/13 it is the zero-box refusal that must appear, not the unchecked one.
        confirmScreen(a, "3002", "0/13");
        waitToast("合计箱数为0不能发运!");
        // Neither refusal may write a shipment or change a check's status.
        assertEquals(0, SERVER.data().getAsJsonArray("shipments").size());
        assertEquals("N", record("checks", "sortLocNo", "FJ0004").get("status").getAsString());
    }
}
