/*
 * Drives the sort-start screen from the main menu through the task menu to the start form,
 * checking both the screen state and the server's printlocs record. open() logs in as admin, opens
 * the task menu, keeps it in bzrw and then opens the start form. A successful start must close the
 * form and that first task menu, open a new task menu, and mark the label finished with the
 * operator and two timestamps. A refused start must leave the record unchanged, launch nothing and
 * keep the form open.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.BzrwActivity;
import com.syvonia.pdadevice.Activity.BzstartActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;

/** 播种开始 */
public class BzStartJobTest extends JobTestBase {

    /**
     * The task menu opened by open(). The success test checks that it finished, while the task
     * menu launched after the start is a different activity that stays open.
     */
    private BzrwActivity bzrw;

    @Test
    public void startRunsLabelToEndWithOperatorAndReopensTaskMenu() {
        BzstartActivity a = open();
        // The operator field is filled in advance with the logged-in user, so a plain scan and
        // confirm is enough to start.
        assertEquals("admin", text(a, R.id.et_zyr));
        scan("BZ0001");
        assertEquals("BZ0001", text(a, R.id.et_fjbqh));
        confirm(a);
        BzrwActivity again = next(a, BzrwActivity.class);
        waitToast("结束成功");
        assertTrue(a.isFinishing());
        assertTrue(bzrw.isFinishing());
        assertFalse(again.isFinishing());
        JsonObject o = record("printlocs", "sortLocNo", "BZ0001");
        assertEquals("已结束", o.get("sortStatus").getAsString());
        assertEquals("admin", o.get("sortCreateid").getAsString());
        // startDate must have the fixed-width yyyy-MM-dd HH:mm:ss form. That fixed width is what
        // makes the string comparison on the next line order the times correctly.
        assertTrue(o.get("startDate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(o.get("endDate").getAsString().compareTo(o.get("startDate").getAsString()) >= 0);
    }

    @Test
    public void emptyFieldsAndLabelNotInitialAreRefused() {
        BzstartActivity a = open();
        confirm(a);
        waitToast("请填写分拣标签号!");
        type(a, R.id.et_fjbqh, "BZ0001");
        // The operator is cleared only after a label is typed, so the second required-field rule
        // is tested on its own.
        type(a, R.id.et_zyr, "");
        confirm(a);
        waitToast("请填写作业人!");
        assertEquals("初始", record("printlocs", "sortLocNo", "BZ0001").get("sortStatus").getAsString());
        // BZ0008 is seeded in the finished state. Its seeded creator and times must survive the
        // refused start untouched.
        type(a, R.id.et_fjbqh, "BZ0008");
        type(a, R.id.et_zyr, "1002");
        confirm(a);
        waitToast("该标签当前状态为已结束，不能开始");
        JsonObject o = record("printlocs", "sortLocNo", "BZ0008");
        assertEquals("1001", o.get("sortCreateid").getAsString());
        assertEquals("2024-05-05 08:00:00", o.get("startDate").getAsString());
        assertEquals("2024-05-05 10:30:00", o.get("endDate").getAsString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private BzstartActivity open() {
        MenuActivity menu = login("admin", "123456");
        click(menu, R.id.menu_bzrw);
        bzrw = next(menu, BzrwActivity.class);
        click(bzrw, R.id.cdview_statr);
        return next(bzrw, BzstartActivity.class);
    }
}
