/*
 * Drives the login screen end to end. A good login must store userId, roleId, isAdmin and roleName
 * in shared preferences and then fill StoreGjCache from the server. An empty field, a wrong
 * password or a user who has left must keep the screen open with a toast and save nothing.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvonia.pdadevice.Activity.LoginActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.syvonia.pdadevice.utils.StoreGjCache;

import org.junit.Test;

/** 登录 */
public class LoginJobTest extends JobTestBase {

    @Test
    public void loginSavesUserFillsLightCacheAndOpensMenu() {
        login("admin", "123456");
        assertEquals("admin", SharedPreferencesUtil.getStringData(app(), "userId", ""));
        assertEquals("101", SharedPreferencesUtil.getStringData(app(), "roleId", ""));
        assertEquals("Y", SharedPreferencesUtil.getStringData(app(), "isAdmin", ""));
        assertEquals("上海仓", SharedPreferencesUtil.getStringData(app(), "roleName", ""));
        // The cache is polled rather than checked at once. Only after store 3001 has its code are
        // its URL (the mock server's base URL) and the presence of store 3002 asserted.
        waitFor("光拣缓存", () -> "AD10001F66F3".equals(StoreGjCache.getCode("3001")));
        assertEquals(SERVER.getBaseUrl(), StoreGjCache.getUrl("3001"));
        assertTrue(StoreGjCache.contains("3002"));
    }

    @Test
    public void emptyFieldsWrongPasswordAndLeftUserStayOnLogin() {
        LoginActivity a = start(LoginActivity.class, null);
        scan("1001");
        // A scan lands in the account field, so the password is the first field reported missing.
        assertEquals("1001", text(a, R.id.login_zhanghu));
        click(a, R.id.ok_btn);
        waitToast("请填写密码");
        type(a, R.id.login_mima, "bad");
        click(a, R.id.ok_btn);
        waitToast("密码错误");
        // The password field still holds 1003 when the account is cleared later, so that last
        // refusal comes from the account check alone.
        type(a, R.id.login_zhanghu, "1003");
        type(a, R.id.login_mima, "1003");
        click(a, R.id.ok_btn);
        waitToast("离职");
        type(a, R.id.login_zhanghu, "");
        click(a, R.id.ok_btn);
        waitToast("请填写账号");
        // After all four refusals no screen may have been started and userId must still be empty.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", SharedPreferencesUtil.getStringData(app(), "userId", ""));
    }
}
