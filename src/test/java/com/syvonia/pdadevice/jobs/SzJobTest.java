/*
 * Tests the settings screen reached from the menu. For admin, its two entries open user
 * maintenance and LED settings. Logging out after the confirm dialog must clear userId and roleId,
 * finish both the menu and the settings screen, and start the login screen. A non-admin tapping
 * user maintenance gets a permission toast and no new screen.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.syvonia.pdadevice.Activity.LedSetActivity;
import com.syvonia.pdadevice.Activity.LoginActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.Activity.SzActivity;
import com.syvonia.pdadevice.Activity.YgxxwhActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;

import org.junit.Test;

/** 设置、退出登录 */
public class SzJobTest extends JobTestBase {

    @Test
    public void settingsOpenAndLogoutClearsUserAndReturnsToLogin() {
        MenuActivity menu = login("admin", "123456");
        click(menu, R.id.menu_sz);
        SzActivity sz = next(menu, SzActivity.class);
        assertEquals("设置界面", text(sz, R.id.tv_title));
        click(sz, R.id.menu_ygxxwh);
        // Each entry is checked right after its click because getNextStartedActivity removes the
        // intent it returns.
        assertEquals(YgxxwhActivity.class.getName(), shadowOf(sz).getNextStartedActivity().getComponent().getClassName());
        click(sz, R.id.menu_led);
        assertEquals(LedSetActivity.class.getName(), shadowOf(sz).getNextStartedActivity().getComponent().getClassName());

        click(sz, R.id.menu_unlogin);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SharedPreferencesUtil.getStringData(app(), "userId", ""));
        assertEquals("", SharedPreferencesUtil.getStringData(app(), "roleId", ""));
        // Both the menu below and the settings screen must be finishing, so no logged-in screen
        // stays behind the login screen.
        assertTrue(menu.isFinishing());
        assertTrue(sz.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(sz).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nonAdminCannotOpenUserMaintenance() {
        MenuActivity menu = login("1001", "1001");
        click(menu, R.id.menu_sz);
        SzActivity sz = next(menu, SzActivity.class);
        click(sz, R.id.menu_ygxxwh);
        waitToast("当前用户没有该功能项权限!");
        assertNull(shadowOf(sz).getNextStartedActivity());
    }
}
