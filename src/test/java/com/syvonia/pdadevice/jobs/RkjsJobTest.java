/*
 * Exercises receiving. The menu card opens RkjsActivity, a scanned or typed ASN opens
 * Rkjs_listActivity, and its detail rows plus a trailing total row are edited and confirmed
 * against the mock server's asns records. open logs in (admin with 123456, any other user with its
 * own id as password) and walks to the list screen. edit sets one field inside a row and then
 * idles. detail reads one detail of an ASN back from the server data.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.Activity.RkjsActivity;
import com.syvonia.pdadevice.Activity.Rkjs_listActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;

/** 入库接收 */
public class RkjsJobTest extends JobTestBase {

    private Rkjs_listActivity open(String user, String asn) {
        MenuActivity menu = login(user, user.equals("admin") ? "123456" : user);
        click(menu, R.id.menu_rkjs);
        RkjsActivity rkjs = next(menu, RkjsActivity.class);
        scan(asn);
        assertEquals(asn, text(rkjs, R.id.asnMa));
        click(rkjs, R.id.ok_btn);
        return next(rkjs, Rkjs_listActivity.class);
    }

    private static void edit(RecyclerView list, int position, int id, String value) {
        ((EditText) row(list, position).findViewById(id)).setText(value);
        // The totals are asserted right after each edit, so any recalculation the edit triggers
        // must have run before edit returns.
        idle();
    }

    private static JsonObject detail(String asn, int index) {
        return record("asns", "asn", asn).getAsJsonArray("details").get(index).getAsJsonObject();
    }

    @Test
    public void receiveAsnWithEditedQuantitiesKeepsTotalAndSavesOnServer() {
        Rkjs_listActivity list = open("1001", "ASN1004");
        waitFor("ASN 头档", () -> "ASN1004".equals(text(list, R.id.tv_dh)));
        assertEquals("未配货", text(list, R.id.tv_phzt));
        assertEquals("2024-05-06", text(list, R.id.tv_zdrq));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // ASN1004 has 12 detail rows plus the total row, which is last (position 12) and labelled
        // 合计.
        assertEquals(13, rows.getAdapter().getItemCount());
        assertEquals("合计", rowText(rows, 12, R.id.tv1));

        edit(rows, 0, R.id.et_jssl, "1");
        edit(rows, 1, R.id.et_jssl, "2");
        edit(rows, 1, R.id.et_wtps, "2");
        // Worked total: rows 2 to 11 keep 0 received, and their differences are 3 through 12
        // (qtyDiff i+1, checked below). Those sum to 75, so rows 0 and 1 must contribute 0.
        // Received sums to 1+2=3 and wtps to 2.
        assertEquals("0", rowText(rows, 0, R.id.tv6));
        assertEquals("0", rowText(rows, 9, R.id.et_jssl));
        assertEquals("3", rowText(rows, 12, R.id.et_jssl));
        assertEquals("75", rowText(rows, 12, R.id.tv6));
        assertEquals("2", rowText(rows, 12, R.id.et_wtps));

        // The first confirm is refused because ed_dhy is still empty.
        confirm(list);
        waitToast("请填写点货员工号!");
        type(list, R.id.ed_dhy, "1001");
        confirm(list);
        // Success is judged by the server record turning processedFlag to Y. After that the list
        // screen must start the menu and finish.
        waitFor("入库完成", () -> "Y".equals(record("asns", "asn", "ASN1004").get("processedFlag").getAsString()));
        next(list, MenuActivity.class);
        assertTrue(list.isFinishing());
        assertEquals("1001", record("asns", "asn", "ASN1004").get("receiveBy").getAsString());
        assertEquals(1, detail("ASN1004", 0).get("qtyReceived").getAsInt());
        assertEquals(0, detail("ASN1004", 0).get("qtyDiff").getAsInt());
        assertEquals(2, detail("ASN1004", 1).get("qtyReceived").getAsInt());
        assertEquals(2, detail("ASN1004", 1).get("qtyTiepai").getAsInt());
        // Untouched rows are saved with 0 received and their whole expected quantity, i+1, as the
        // difference.
        for (int i = 2; i < 12; i++) {
            assertEquals(0, detail("ASN1004", i).get("qtyReceived").getAsInt());
            assertEquals(i + 1, detail("ASN1004", i).get("qtyDiff").getAsInt());
        }
    }

    @Test
    public void defaultQuantitiesFillEveryRowIncludingTheTotal() {
        Rkjs_listActivity list = open("1001", "ASN1002");
        waitFor("明细", () -> "ASN1002".equals(text(list, R.id.tv_dh)));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // mrsl_btn fills et_jssl on every row, the total included. Row 3 is the total here: 21 is
        // 5 + 9 plus row 1, and its difference tv6 is 0.
        click(list, R.id.mrsl_btn);
        assertEquals("5", rowText(rows, 0, R.id.et_jssl));
        assertEquals("9", rowText(rows, 2, R.id.et_jssl));
        assertEquals("21", rowText(rows, 3, R.id.et_jssl));
        assertEquals("0", rowText(rows, 3, R.id.tv6));
    }

    @Test
    public void emptyReceivedAndForeignAsnsAreRefused() {
        MenuActivity menu = login("1001", "1001");
        click(menu, R.id.menu_rkjs);
        RkjsActivity rkjs = next(menu, RkjsActivity.class);
        // Confirming with an empty ASN field must start nothing.
        click(rkjs, R.id.ok_btn);
        waitToast("请扫描或者输入ASN单号!");
        assertNull(shadowOf(rkjs).getNextStartedActivity());

        type(rkjs, R.id.asnMa, "ASN2001");
        click(rkjs, R.id.ok_btn);
        // A foreign ASN still opens the list screen, which then shows the other-warehouse toast
        // and finishes itself. resume(rkjs) runs before the next ASN is typed.
        Rkjs_listActivity foreign = next(rkjs, Rkjs_listActivity.class);
        waitToast("不属于当前仓库");
        assertTrue(foreign.isFinishing());
        resume(rkjs);
        type(rkjs, R.id.asnMa, "ASN1003");
        click(rkjs, R.id.ok_btn);
        Rkjs_listActivity received = next(rkjs, Rkjs_listActivity.class);
        waitFor("已入库提示", () -> "ASN1003".equals(text(received, R.id.tv_dh)));
        // For an already received ASN, confirming is refused and ed_dhy shows the stored receiver
        // 1001.
        click(received, R.id.ok_btn);
        waitToast("该ASN单已入库!无法修改!");
        assertEquals("1001", text(received, R.id.ed_dhy));
    }
}
