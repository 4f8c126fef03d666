/*
 * Covers voiding a sort label from the task menu. open() logs in as admin and reaches the void
 * form, keeping the task menu in bzrw. A successful void sets the printlocs status to voided,
 * closes both screens and opens a new task menu. A non-admin user is stopped at the task menu with
 * a permission toast and gets no screen. An empty label or an already-voided label is refused
 * without changing the record or leaving the form.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.syvonia.pdadevice.Activity.BzrwActivity;
import com.syvonia.pdadevice.Activity.BzzfActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;

/** 播种作废 */
public class BzVoidJobTest extends JobTestBase {

    /**
     * Set by open() so the success test can check that the original task menu finished once the
     * new one appeared.
     */
    private BzrwActivity bzrw;

    @Test
    public void adminVoidsLabelAndTaskMenuReopens() {
        BzzfActivity a = open();
        scan("BZ0003");
        assertEquals("BZ0003", text(a, R.id.et_fjbqh));
        confirm(a);
        BzrwActivity again = next(a, BzrwActivity.class);
        waitToast("作废成功");
        assertTrue(a.isFinishing());
        assertTrue(bzrw.isFinishing());
        assertFalse(again.isFinishing());
        assertEquals("作废", record("printlocs", "sortLocNo", "BZ0003").get("sortStatus").getAsString());
    }

    @Test
    public void nonAdminGetsNoVoidScreen() {
        // Non-admin test users log in with their user number as the password, unlike admin.
        MenuActivity menu = login("1001", "1001");
        click(menu, R.id.menu_bzrw);
        BzrwActivity b = next(menu, BzrwActivity.class);
        click(b, R.id.cdview_zf);
        waitToast("当前用户没有该功能项权限!");
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void emptyAndAlreadyVoidedLabelAreRefused() {
        BzzfActivity a = open();
        confirm(a);
        waitToast("请填写分拣标签号!");
        // BZ0011 is seeded as voided, so the server refuses a second void and the status stays the
        // same.
        scan("BZ0011");
        confirm(a);
        waitToast("该标签已作废");
        assertEquals("作废", record("printlocs", "sortLocNo", "BZ0011").get("sortStatus").getAsString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private BzzfActivity open() {
        MenuActivity menu = login("admin", "123456");
        click(menu, R.id.menu_bzrw);
        bzrw = next(menu, BzrwActivity.class);
        click(bzrw, R.id.cdview_zf);
        return next(bzrw, BzzfActivity.class);
    }
}
