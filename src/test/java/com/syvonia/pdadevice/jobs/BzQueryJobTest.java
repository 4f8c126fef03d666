/*
 * End-to-end checks of sort queries. Filters chosen on the query screen must arrive as Intent
 * extras on the list screen and narrow its rows. The list pages ten rows at a time with pull-up
 * and refreshes back to the first page with pull-down. A non-admin user sees only the rows of
 * their own warehouse.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvonia.pdadevice.Activity.BzrwActivity;
import com.syvonia.pdadevice.Activity.CxActivity;
import com.syvonia.pdadevice.Activity.CxListActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 播种查询 */
public class BzQueryJobTest extends JobTestBase {

    @Test
    public void filtersReachListAndOnlyMatchingRowsShow() {
        CxActivity cx = openQuery("admin", "123456");
        click(cx, R.id.rl_zt);
        // Item 2 of the status list is 已结束, as the next line asserts.
        dialogItem(2);
        assertEquals("已结束", text(cx, R.id.tv_zt));
        type(cx, R.id.et_zyr, "1002");
        // DatePickerDialog months are zero-based, so 4 gives May, shown as 2024-05-05 00:00:00.
        pickTime(cx, R.id.rl_kssj, 2024, 4, 5, 0, 0);
        assertEquals("2024-05-05 00:00:00", text(cx, R.id.tv_kssj));
        pickTime(cx, R.id.rl_jssj, 2024, 4, 5, 23, 59);
        assertEquals("2024-05-05 23:59:00", text(cx, R.id.tv_jssj));
        click(cx, R.id.ok_btn);
        CxListActivity list = next(cx, CxListActivity.class);
        assertEquals("已结束", list.getIntent().getStringExtra("zt"));
        assertEquals("1002", list.getIntent().getStringExtra("zyr"));
        assertEquals("2024-05-05 00:00:00", list.getIntent().getStringExtra("kssj"));
        assertEquals("2024-05-05 23:59:00", list.getIntent().getStringExtra("jssj"));
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitFor("查询结果", () -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Only FJ0009 meets all four filters; cells joins its six columns with |.
        assertEquals("FJ0009|已结束|1002|2024-05-05 13:00:00|2024-05-05 15:00:00|蓝色", cells(rv, 0));
    }

    @Test
    public void adminPagesUpAndRefreshesBackToFirstPage() {
        CxListActivity list = openList("admin", "123456");
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitFor("第一页", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        assertEquals("FJ0001|初始||||黑色", cells(rv, 0));
        scrollTo(rv, 9);
        // Confirms the list is scrolled to its end, so the upward drag is taken as load more.
        assertFalse(rv.canScrollVertically(1));
        loadMoreAfterAFailure(list, "printlocs");
        // The second page adds two rows, for 12 in all, with FJ0012 last.
        waitFor("第二页", () -> rv.getAdapter().getItemCount() == 12);
        assertEquals("FJ0012|作废||||米色", cells(rv, 11));
        scrollTo(rv, 0);
        pull(list, 100, 400);
        // Refresh replaces the list with the first page instead of appending to it, so the count
        // is back to 10.
        waitFor("刷新回第一页", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("FJ0010|已结束|2001|2024-05-04 09:00:00|2024-05-04 11:00:00|灰色", cells(rv, 9));
    }

    @Test
    public void nonAdminSeesOnlyOwnWarehouse() {
        CxListActivity list = openList("1001", "1001");
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitFor("查询结果", () -> rv.getAdapter() != null);
        // This user sees nine records; the loop checks that FJ0004, FJ0007 and FJ0010 are the ones
        // missing.
        assertEquals(9, rv.getAdapter().getItemCount());
        for (int i = 0; i < 9; i++) {
            String no = cells(rv, i).split("\\|")[0];
            assertFalse(no, no.matches("FJ00(04|07|10)"));
        }
    }

    private CxActivity openQuery(String user, String pw) {
        MenuActivity menu = login(user, pw);
        click(menu, R.id.menu_bzrw);
        BzrwActivity bzrw = next(menu, BzrwActivity.class);
        click(bzrw, R.id.cdview_cx);
        return next(bzrw, CxActivity.class);
    }

    /** 不设条件直接确定 */
    private CxListActivity openList(String user, String pw) {
        CxActivity cx = openQuery(user, pw);
        click(cx, R.id.ok_btn);
        return next(cx, CxListActivity.class);
    }

    private static void pickTime(Activity a, int row, int y, int m, int d, int h, int min) {
        click(a, row);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(y, m, d);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(h, min);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void scrollTo(RecyclerView rv, int pos) {
        // Re-measures and lays out at the current size so the holder at pos is attached and can be
        // found.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
    }

    private static String cells(RecyclerView rv, int pos) {
        scrollTo(rv, pos);
        View v = rv.findViewHolderForAdapterPosition(pos).itemView;
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6}) {
            if (sb.length() > 0) sb.append('|');
            // Empty cells still get a separator, so a row with a blank operator and blank times
            // reads like FJ0001|初始||||黑色.
            sb.append(((TextView) v.findViewById(id)).getText());
        }
        return sb.toString();
    }
}
