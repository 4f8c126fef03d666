/*
 * Checks the main menu reached through login. Its header shows the role name and the user's
 * display name. Each of seven cards starts its own activity, and a second back press finishes the
 * menu. Cards and expected activities are paired by index in two parallel arrays, so both must
 * change together.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.syvonia.pdadevice.Activity.BzrwActivity;
import com.syvonia.pdadevice.Activity.FhzxActivity;
import com.syvonia.pdadevice.Activity.FyActivity;
import com.syvonia.pdadevice.Activity.GjBindActivity;
import com.syvonia.pdadevice.Activity.LightActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.Activity.RkjsActivity;
import com.syvonia.pdadevice.Activity.SzActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;

/** 功能菜单 */
public class MenuJobTest extends JobTestBase {

    @Test
    public void showsUserAndEachCardOpensItsScreen() {
        MenuActivity menu = login("admin", "123456");
        assertEquals("功能菜单", text(menu, R.id.tv_title));
        assertEquals("上海仓", text(menu, R.id.tx2));
        assertEquals("管理员", text(menu, R.id.tx3));
        int[] cards = {R.id.menu_rkjs, R.id.menu_bzrw, R.id.menu_fhzx, R.id.menu_ckfy, R.id.menu_sz, R.id.menu_gj, R.id.menu_gjbd};
        Class<?>[] screens = {RkjsActivity.class, BzrwActivity.class, FhzxActivity.class, FyActivity.class,
                SzActivity.class, LightActivity.class, GjBindActivity.class};
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // only what that click started.
        for (int i = 0; i < cards.length; i++) {
            click(menu, cards[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The menu_bqdy card must start nothing.
        click(menu, R.id.menu_bqdy);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MenuActivity menu = login("1001", "1001");
        assertEquals("张伟", text(menu, R.id.tx3));
        // The same ACTION_DOWN event is sent twice. The first must be consumed (true) and only
        // show the "press again" toast. The second must finish the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        waitToast("再按一次");
        assertFalse(menu.isFinishing());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(menu.isFinishing());
    }
}
