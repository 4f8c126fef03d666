/*
 * Base class for end-to-end UI tests under Robolectric. One in-process PdaServer is started for
 * the whole JVM, and its address is published as the pda.baseUrl system property before any screen
 * runs. Each test begins with reset server data, starts screens through start and next so their
 * controllers are tracked, and drives them with helpers that click, type, scan, pull and answer
 * dialogs, draining the main looper so network callbacks run. After each test, closeScreens waits
 * for both HTTP clients to go quiet and then tears down every tracked screen.
 */
package com.syvonia.pdadevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonia.pdadevice.Activity.LoginActivity;
import com.syvonia.pdadevice.Activity.MenuActivity;
import com.syvonia.pdadevice.utils.LedControlUtil;
import com.syvonia.pdaserver.PdaServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * 测试基类：进程内启动仓库服务替代品并以 pda.baseUrl 指向它，驱动真实界面
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Port 0 lets the server take any free port; getBaseUrl then reports the port actually used.
     */
    protected static final PdaServer SERVER = PdaServer.start(0);

    static {
        // Runs when the class loads, before any test method, so the property is already set when
        // the first screen starts.
        System.setProperty("pda.baseUrl", SERVER.getBaseUrl());
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Holds screens paused by next; resume checks this list so that only a screen paused by next
     * is resumed.
     */
    private final List<Activity> paused = new ArrayList<>();

    @Before
    public void resetServer() {
        // Each test starts from the server's initial data, which undoes records changed by the
        // previous test and any collection it broke.
        SERVER.reset();
    }

    @After
    public void closeScreens() {
        // 等进行中的请求（含回调里接着发出的请求）都结束，免得落到下一个测试重置后的服务数据上
        waitFor("请求结束", () -> running(OkHttpUtils.class, "CLIENT") + running(LedControlUtil.class, "LED_CLIENT") == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        // pause is tried separately from stop and destroy, so a screen that is already paused or
        // finishing, where pause may throw, still gets stopped and destroyed.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause();
            } catch (RuntimeException ignored) {
            }
            try {
                c.stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Drains the messages posted during teardown.
        idle();
    }

    private static int running(Class<?> owner, String field) {
        // Reads the private static client by reflection. Running plus queued calls gives the
        // number of outstanding requests, and 0 means quiet.
        OkHttpClient client = ReflectionHelpers.getStaticField(owner, field);
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 反复处理主线程消息，直到条件成立（网络回调在主线程执行） */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after a fixed limit of 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check because callbacks arrive as main-looper messages; the 20 ms
            // sleep gives background HTTP threads time to post them.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("等待超时: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start and resume; the controller is kept so closeScreens can tear it
        // down.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** 等待 from 打开下一个界面，暂停 from 并启动它 */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // Peeks first so that waiting does not consume the intent; getNextStartedActivity then
        // takes it.
        waitFor("打开 " + cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if from opened a different screen than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        for (ActivityController<?> c : controllers) {
            // The paused list stops a second call to next from the same screen from pausing it
            // twice.
            if (c.get() == from && !paused.contains(from)) {
                c.pause();
                paused.add(from);
            }
        }
        return start(cls, intent);
    }

    /** 回到之前暂停的界面 */
    protected void resume(Activity a) {
        for (ActivityController<?> c : controllers) {
            // paused.remove returns false for screens that were never paused, so those are left as
            // they are.
            if (c.get() == a && paused.remove(a)) c.resume();
        }
        idle();
    }

    /** 经登录界面登录，返回打开的功能菜单 */
    protected MenuActivity login(String user, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_zhanghu, user);
        type(login, R.id.login_mima, password);
        click(login, R.id.ok_btn);
        return next(login, MenuActivity.class);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** 在刷新布局上从 fromY 拖到 toY：向下拉刷新，向上拉加载更多 */
    protected static void pull(Activity a, float fromY, float toY) {
        View srl = a.findViewById(R.id.srl_bloodpressure);
        long t = android.os.SystemClock.uptimeMillis();
        // Sends down, move and up at x=100, 50 ms apart. pull(a, 400, 100) drags up 300 px to load
        // more; pull(a, 100, 400) drags down to refresh.
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    /** 服务端集合 broken 出错时上拉失败，恢复后再上拉：应仍取到下一页 */
    protected static void loadMoreAfterAFailure(Activity a, String broken) {
        // addProperty replaces the named collection in the server data with a string, so requests
        // on it fail until reset restores the data.
        SERVER.data().addProperty(broken, "坏数据");
        pull(a, 400, 100);
        waitToast("请求失败!");
        SERVER.reset();
        // The second pull checks that the failed load did not advance the paging; callers then
        // wait for the next page.
        pull(a, 400, 100);
    }

    /** 扫码：发送扫描服务的广播 */
    protected static void scan(String value) {
        // Imitates the scan service: a broadcast with this action and the scanned code in the
        // value extra, sent app-wide.
        Intent intent = new Intent("android.intent.action.SCANRESULT");
        intent.putExtra("value", value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /** 点最近弹出对话框的按钮（DialogInterface.BUTTON_POSITIVE 等） */
    protected static void dialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("没有对话框", d);
        // A screen may use either the support AlertDialog or the framework one; both expose
        // getButton.
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    /** 点确定并在确认框里选确定 */
    protected static void confirm(Activity a) {
        click(a, R.id.ok_btn);
        dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** 点最近弹出列表对话框的第 which 项 */
    protected static void dialogItem(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView list = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        // Passes no view and uses the index as both position and id.
        list.performItemClick(null, which, which);
        idle();
    }

    /** 列表第 position 行（先按大尺寸测量布局，使所有行都在） */
    protected static View row(android.support.v7.widget.RecyclerView list, int position) {
        idle();
        // Measuring at 1080 by 8000 px lays out enough rows that findViewHolderForAdapterPosition,
        // which only returns attached holders, finds the requested one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String rowText(android.support.v7.widget.RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // Toasts with a custom view hold their text in android.R.id.message; otherwise the text
        // recorded by the shadow is used.
        if (t.getView() != null) {
            TextView tv = t.getView().findViewById(android.R.id.message);
            if (tv != null) return tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String part) {
        // Matches by substring, so a partial message is enough.
        waitFor("提示 " + part, () -> toast() != null && toast().contains(part));
    }

    /** 服务端某集合中字段等于给定值的第一条记录 */
    protected static JsonObject record(String collection, String field, String value) {
        JsonArray arr = SERVER.data().getAsJsonArray(collection);
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            // Skips records that lack the field or hold JSON null and compares values as strings;
            // returns the first match, or null if none matches.
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }
}
