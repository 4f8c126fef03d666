/*
 * Tests employee maintenance, reached by admin through the menu and settings. XzActivity adds a
 * user, YgxxListActivity lists users page by page, and XgActivity edits the selected one.
 * openMaintenance walks login, menu and settings to YgxxwhActivity. openList opens the list and
 * waits for the first page. Results are checked in the server's users data, and both forms need
 * the role spinner loaded from the server.
 */
package com.syvonia.pdadevice.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.Activity.SzActivity;
import com.syvonia.pdadevice.Activity.XgActivity;
import com.syvonia.pdadevice.Activity.XzActivity;
import com.syvonia.pdadevice.Activity.YgxxListActivity;
import com.syvonia.pdadevice.Activity.YgxxwhActivity;
import com.syvonia.pdadevice.JobTestBase;
import com.syvonia.pdadevice.R;

import org.junit.Test;

/** 员工信息维护 */
public class YgxxJobTest extends JobTestBase {

    private YgxxwhActivity openMaintenance() {
        MenuActivity menu = login("admin", "123456");
        click(menu, R.id.menu_sz);
        SzActivity sz = next(menu, SzActivity.class);
        click(sz, R.id.menu_ygxxwh);
        return next(sz, YgxxwhActivity.class);
    }

    private YgxxListActivity openList(YgxxwhActivity ygxxwh) {
        click(ygxxwh, R.id.cdview_xg);
        YgxxListActivity list = next(ygxxwh, YgxxListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The first page has 10 rows. The server holds 12 users, so two more come with the next
        // page.
        waitFor("用户列表", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        return list;
    }

    @Test
    public void addUserWithRoleAndRefuseDuplicatesOrEmptyFields() {
        YgxxwhActivity ygxxwh = openMaintenance();
        click(ygxxwh, R.id.cdview_xz);
        XzActivity xz = next(ygxxwh, XzActivity.class);
        Spinner roles = xz.findViewById(R.id.sp_js);
        // Two roles are offered. Selecting index 1 must later save roleId 102 and roleName 北京仓.
        waitFor("角色", () -> roles.getAdapter() != null && roles.getAdapter().getCount() == 2);
        roles.setSelection(1);
        type(xz, R.id.et_xm, "新员工");
        confirm(xz);
        // A name alone is refused for the missing id.
        waitToast("请填写工号!");
        type(xz, R.id.et_gh, "1001");
        confirm(xz);
        // 1001 already exists. Any toast other than the previous one counts as the duplicate
        // refusal, and no screen may open.
        waitFor("工号重复", () -> toast() != null && !toast().equals("请填写工号!"));
        assertNull(shadowOf(xz).getNextStartedActivity());

        type(xz, R.id.et_gh, "1010");
        // A new id saves and returns to YgxxwhActivity.
        confirm(xz);
        next(xz, YgxxwhActivity.class);
        JsonObject added = record("users", "userId", "1010");
        assertEquals("新员工", added.get("userCnName").getAsString());
        assertEquals("102", added.get("roleId").getAsString());
        assertEquals("北京仓", added.get("roleName").getAsString());
    }

    @Test
    public void addAndEditAreRefusedWhenTheRoleListFailedToLoad() {
        YgxxwhActivity ygxxwh = openMaintenance();
        YgxxListActivity list = openList(ygxxwh);
        // Row 1 is selected first so the edit button opens XgActivity. Replacing the roles array
        // with a string then makes the role load fail.
        row(list.findViewById(R.id.recycler_view), 1).performClick();
        SERVER.data().addProperty("roles", "坏数据"); // 服务端出错：角色加载失败
        click(list, R.id.xg_btn);
        XgActivity xg = next(list, XgActivity.class);
        waitToast("角色加载失败");
        // Without roles both forms refuse to save and ask for a role.
        confirm(xg);
        waitToast("请选择角色!");

        click(ygxxwh, R.id.cdview_xz);
        XzActivity xz = next(ygxxwh, XzActivity.class);
        waitToast("角色加载失败");
        confirm(xz);
        waitToast("请选择角色!");
        // The refused forms changed nothing: the name of 1001 stays as it was and there are still
        // 12 users.
        assertEquals("张伟", record("users", "userId", "1001").get("userCnName").getAsString());
        assertEquals(12, SERVER.data().getAsJsonArray("users").size());
    }

    @Test
    public void listSelectAndEditUser() {
        YgxxListActivity list = openList(openMaintenance());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        row(rows, 9); // 布局整个列表，列表已到底
        loadMoreAfterAFailure(list, "users");
        waitFor("第 2 页", () -> rows.getAdapter().getItemCount() == 12);
        // Edit with no row selected is refused.
        click(list, R.id.xg_btn);
        waitToast("请选中一条进行修改!");
        assertEquals("1001", rowText(rows, 1, R.id.tv1));
        row(rows, 1).performClick();
        click(list, R.id.xg_btn);
        XgActivity xg = next(list, XgActivity.class);
        assertEquals("1001", text(xg, R.id.tv_gh));
        assertEquals("张伟", text(xg, R.id.et_xm));
        assertEquals("在职", text(xg, R.id.tv_zt));
        Spinner roles = xg.findViewById(R.id.sp_js);
        // The role spinner must preselect the user's current role once it has loaded.
        waitFor("角色", () -> roles.getAdapter() != null && roles.getSelectedItem().toString().equals("上海仓"));

        type(xg, R.id.et_xm, "张伟伟");
        type(xg, R.id.et_mm, "abc");
        click(xg, R.id.rl_zt);
        // Item 1 of the status dialog is 离职. Saving it stores isFlag N together with the new name
        // and the password abc.
        dialogItem(1);
        assertEquals("离职", text(xg, R.id.tv_zt));
        confirm(xg);
        next(xg, YgxxListActivity.class);
        JsonObject user = record("users", "userId", "1001");
        assertEquals("张伟伟", user.get("userCnName").getAsString());
        assertEquals("abc", user.get("passwd").getAsString());
        assertEquals("N", user.get("isFlag").getAsString());
    }
}
