/*
 * Tests StoreGjCache, a static in-memory map from store to tag code and URL, also saved as a
 * snapshot under the storegj_data preference. forgetMemory fakes a process restart, so
 * restoreFromSp must rebuild memory from the snapshot. The tests cover which entries are kept, the
 * store|code|url line format and that restore reads only once.
 */
package com.syvonia.pdadevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.syvonia.pdadevice.bean.T_storegj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoreGjCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** 模拟进程重启：清空内存缓存与“已恢复”标记，保留已存的快照 */
    static void forgetMemory(Context context) throws Exception {
        // clear wipes the snapshot too, so it is read first and written back afterwards.
        String saved = SharedPreferencesUtil.getStringData(context, "storegj_data", "");
        StoreGjCache.clear(context);
        SharedPreferencesUtil.saveStringData(context, "storegj_data", saved);
        // restored is a private static flag. Resetting it to false lets the next restoreFromSp
        // read the preference again.
        Field restored = StoreGjCache.class.getDeclaredField("restored");
        restored.setAccessible(true);
        restored.setBoolean(null, false);
    }

    private static T_storegj storegj(String store, String code, String url) {
        return new Gson().fromJson("{\"store\":\"" + store + "\",\"code\":" + (code == null ? "null" : "\"" + code + "\"")
                + ",\"url\":\"" + url + "\"}", T_storegj.class);
    }

    @Before
    public void empty() throws Exception {
        forgetMemory(context);
        // The clear after forgetMemory also removes the snapshot that forgetMemory put back, so
        // each test starts with nothing stored.
        StoreGjCache.clear(context);
    }

    @Test
    public void snapshotSurvivesRestartInStoreCodeUrlFormat() throws Exception {
        // The entry with an empty store is dropped (size 2). 3002 with a null code is kept and
        // saved with an empty middle field.
        StoreGjCache.putAll(context, Arrays.asList(storegj("3001", "AD10001F66F3", "http://h/PDA"), storegj("3002", null, "http://k/PDA"), storegj("", "AD1000000001", "x")));
        assertEquals(2, StoreGjCache.size());
        String saved = SharedPreferencesUtil.getStringData(context, "storegj_data", "");
        assertTrue(saved.contains("3001|AD10001F66F3|http://h/PDA"));
        assertTrue(saved.contains("3002||http://k/PDA"));

        forgetMemory(context);
        // After the fake restart memory stays empty until restoreFromSp runs. An empty code field
        // is read back as null.
        assertFalse(StoreGjCache.contains("3001"));
        StoreGjCache.restoreFromSp(context);
        assertEquals("AD10001F66F3", StoreGjCache.getCode("3001"));
        assertEquals("http://h/PDA", StoreGjCache.getUrl("3001"));
        assertTrue(StoreGjCache.contains("3002"));
        assertNull(StoreGjCache.getCode("3002"));
    }

    @Test
    public void restoreReadsTheSnapshotOnlyOnce() {
        SharedPreferencesUtil.saveStringData(context, "storegj_data", "3001|AD10001F66F3|");
        StoreGjCache.restoreFromSp(context);
        // The second snapshot must be ignored because restore already ran. The empty URL field of
        // 3001 gives null.
        SharedPreferencesUtil.saveStringData(context, "storegj_data", "3009|AD10001F66F9|");
        StoreGjCache.restoreFromSp(context);
        assertTrue(StoreGjCache.contains("3001"));
        assertFalse(StoreGjCache.contains("3009"));
        assertNull(StoreGjCache.getUrl("3001"));
    }
}
