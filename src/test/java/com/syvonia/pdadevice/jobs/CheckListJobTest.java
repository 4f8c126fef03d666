/*
 * Exercises the check detail list reached from the check-and-pack screen. openCheck() waits for
 * the shipper spinner to get a selection, enters receiver 3001 and opens the confirm screen.
 * openList() then opens the list and waits for the first page of ten rows. The tests read rows
 * through the list, count and checked helpers, filter by status through a popup, select rows by
 * clicking them and delete through a confirm dialog. They then check that the server's checks
 * collection lost exactly the chosen records. Rows that are already checked, voided or packed
 * cannot be selected, and that shapes every select-all expectation.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.FhzxActivity;
import com.syvonia.pdadevice.Activity.FhzxListActivity;
import com.syvonia.pdadevice.Activity.FhzxListDetailsActivity;
import com.syvonia.pdadevice.Activity.FhzxqrActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;


/** 复核明细 */
public class CheckListJobTest extends JobTestBase {

    private FhzxqrActivity openCheck() {
        Activity menu = login("admin", "123456");
        click(menu, R.id.menu_fhzx);
        FhzxActivity a = next(menu, FhzxActivity.class);
        // The shipper spinner loads asynchronously. Typing the receiver and confirming before it
        // has a selection would race that load.
        waitFor("发货方", () -> ((Spinner) a.findViewById(R.id.sp_js)).getSelectedItem() != null);
        type(a, R.id.et_shr, "3001");
        click(a, R.id.ok_btn);
        return next(a, FhzxqrActivity.class);
    }

    private FhzxListActivity openList() {
        FhzxqrActivity q = openCheck();
        click(q, R.id.smbqs_img1);
        FhzxListActivity l = next(q, FhzxListActivity.class);
        // Pages hold ten rows. Waiting for the count makes sure the adapter exists and the first
        // page is bound before any row is read.
        waitFor("第 1 页", () -> count(l) == 10);
        return l;
    }

    private static RecyclerView list(Activity l) {
        return l.findViewById(R.id.recycler_view);
    }

    private static int count(Activity l) {
        RecyclerView.Adapter<?> ad = list(l).getAdapter();
        // Returns -1 when there is no adapter yet, so a waitFor on a row count cannot pass before
        // the list is set up.
        return ad == null ? -1 : ad.getItemCount();
    }

    private static boolean checked(Activity l, int i) {
        return ((CheckBox) row(list(l), i).findViewById(R.id.cb_xz)).isChecked();
    }

    @Test
    public void listFilterSelectDeleteAndDetails() {
        FhzxListActivity l = openList();
        RecyclerView rv = list(l);
        assertEquals("ASN1003", rowText(rv, 0, R.id.tv1));
        assertEquals("FJ0001", rowText(rv, 0, R.id.tv2));
        assertEquals("已复核", rowText(rv, 0, R.id.tv3));
        assertEquals("BX1013001001", rowText(rv, 0, R.id.tv4));
        assertEquals("未复核", rowText(rv, 3, R.id.tv3));

        // Row 0 is already checked, so clicking it is refused and nothing gets selected. The
        // delete that follows is refused for that reason.
        row(rv, 0).performClick();
        waitToast("该单已作废或已装箱!无法选中!");
        click(l, R.id.del_btn);
        waitToast("请选中一条记录后再删除!");

        click(l, R.id.fhzx_zt);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_wfh).performClick();
        // Filtering on the unchecked status leaves 8 of receiver 3001's records.
        waitFor("未复核", () -> count(l) == 8);
        for (int i = 0; i < 8; i++) assertEquals("未复核", rowText(rv, i, R.id.tv3));
        assertEquals("FJ0004", rowText(rv, 0, R.id.tv2));

        // Clicking rows 0 and 2 but not row 1 shows that selection toggles per row. The delete
        // must then remove FJ0004 and FJ0006 and keep FJ0005.
        row(rv, 0).performClick();
        row(rv, 2).performClick();
        assertTrue(checked(l, 0));
        assertFalse(checked(l, 1));
        assertTrue(checked(l, 2));
        click(l, R.id.del_btn);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("删除成功");
        assertNull(record("checks", "sortLocNo", "FJ0004"));
        assertNull(record("checks", "sortLocNo", "FJ0006"));
        assertNotNull(record("checks", "sortLocNo", "FJ0005"));
        // The list reloads after the delete with 8 - 2 = 6 rows and no selection. So FJ0005 moves
        // to the top unchecked, and a second delete is refused.
        waitFor("重新加载", () -> count(l) == 6);
        assertEquals("FJ0005", rowText(rv, 0, R.id.tv2));
        assertFalse(checked(l, 0));
        click(l, R.id.del_btn);
        waitToast("请选中一条记录后再删除!");

        // A click on the label text, not on the row, opens the detail screen for that record
        // instead of toggling its selection.
        row(rv, 0).findViewById(R.id.tv2).performClick();
        FhzxListDetailsActivity d = next(l, FhzxListDetailsActivity.class);
        waitFor("明细", () -> "FJ0005".equals(text(d, R.id.tv_fjbq)));
        assertEquals("ASN1001", text(d, R.id.tv_asn));
        assertEquals("3001", text(d, R.id.tv_md));
        assertEquals("2", text(d, R.id.tv_sl));
        assertEquals("2024-05-05 08:00:00", text(d, R.id.tv_start));
        assertEquals("2024-05-05 10:30:00", text(d, R.id.tv_end));
    }

    @Test
    public void selectAllBeforeTheFirstPageHasLoadedSelectsNothing() {
        FhzxqrActivity q = openCheck();
        // Replacing the checks array with a string makes the first page request fail. The list
        // therefore has no rows when select-all is clicked.
        SERVER.data().addProperty("checks", "坏数据"); // 服务端出错：第一页没加载成
        click(q, R.id.smbqs_img1);
        FhzxListActivity l = next(q, FhzxListActivity.class);
        waitToast("请求失败!");
        l.findViewById(R.id.cb_qx).performClick();
        click(l, R.id.del_btn);
        waitToast("请选中一条记录后再删除!");
    }

    @Test
    public void selectAllTakesEverySelectableRowAndUncheckClearsThem() {
        FhzxListActivity l = openList();
        row(list(l), 9); // 布局整个列表，列表已到底
        loadMoreAfterAFailure(l, "checks");
        // The second page brings the total from 10 to 12 rows.
        waitFor("第 2 页", () -> count(l) == 12);
        CheckBox all = l.findViewById(R.id.cb_qx);
        all.performClick();
        idle();
        // Select-all must mark only rows 2 to 10, nine rows. It skips rows 0, 1 and 11, which are
        // FJ0001, FJ0002 and FJ0012, the records found still present after the delete below.
        for (int i = 0; i < 12; i++) assertEquals("行 " + i, i >= 2 && i <= 10, checked(l, i));
        // A second click clears every row, so the delete after it is refused.
        all.performClick();
        idle();
        for (int i = 0; i < 12; i++) assertFalse("行 " + i, checked(l, i));
        click(l, R.id.del_btn);
        waitToast("请选中一条记录后再删除!");

        // A third click selects the same nine rows again, and confirming the delete removes them
        // on the server.
        all.performClick();
        click(l, R.id.del_btn);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("删除成功");
        StringBuilder left = new StringBuilder();
        // Collects receiver 3001's remaining labels in server order. Only the three rows that
        // select-all skipped should be left.
        for (JsonElement e : SERVER.data().getAsJsonArray("checks")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("toLoc").getAsInt() == 3001) left.append(o.get("sortLocNo").getAsString()).append(' ');
        }
        assertEquals("FJ0001 FJ0002 FJ0012 ", left.toString());
    }
}
