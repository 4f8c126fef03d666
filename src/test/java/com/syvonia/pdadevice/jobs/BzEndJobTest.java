/*
 * End-to-end checks of the sort-end screen, reached from the menu through the sort-task screen.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.BzendActivity;
import com.syvonia.pdadevice.Activity.BzrwActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;

/** 播种结束 */
public class BzEndJobTest extends JobTestBase {

    private BzrwActivity bzrw;

    /**
     * Scanning a started label shows its operator. Confirming reopens the task screen and finishes
     * both earlier screens. On the server the label is marked ended, its operator and start date
     * are kept, and endDate is stamped in yyyy-MM-dd HH:mm:ss form.
     */
    @Test
    public void scanShowsOperatorAndConfirmEndsLabel() {
        BzendActivity a = open();
        scan("BZ0005");
        waitFor("作业人", () -> "1001".equals(text(a, R.id.tv_zyr)));
        confirm(a);
        BzrwActivity again = next(a, BzrwActivity.class);
        waitToast("结束成功");
        assertTrue(a.isFinishing());
        assertTrue(bzrw.isFinishing());
        assertFalse(again.isFinishing());
        JsonObject o = record("printlocs", "sortLocNo", "BZ0005");
        assertEquals("已结束", o.get("sortStatus").getAsString());
        assertEquals("1001", o.get("sortCreateid").getAsString());
        assertEquals("2024-05-06 08:00:00", o.get("startDate").getAsString());
        assertTrue(o.get("endDate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /**
     * An empty label number is rejected. Scanning an unstarted label after a started one clears
     * the operator shown, and ending it is refused, with no server change and no new screen.
     */
    @Test
    public void unstartedLabelClearsOperatorAndCannotBeEnded() {
        BzendActivity a = open();
        confirm(a);
        waitToast("请填写分拣标签号!");
        scan("BZ0006");
        waitFor("作业人", () -> "1002".equals(text(a, R.id.tv_zyr)));
        scan("BZ0001");
        waitToast("该标签尚未开始");
        assertEquals("", text(a, R.id.tv_zyr));
        confirm(a);
        waitToast("该标签当前状态为初始，不能结束");
        JsonObject o = record("printlocs", "sortLocNo", "BZ0001");
        assertEquals("初始", o.get("sortStatus").getAsString());
        assertEquals("", o.get("endDate").getAsString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private BzendActivity open() {
        MenuActivity menu = login("admin", "123456");
        click(menu, R.id.menu_bzrw);
        // Kept in a field so the first test can assert that this screen finishes after the label
        // is ended.
        bzrw = next(menu, BzrwActivity.class);
        click(bzrw, R.id.cdview_end);
        return next(bzrw, BzendActivity.class);
    }
}
