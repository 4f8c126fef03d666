/*
 * Two static helpers: a connectivity check that reports 1 or 0, and an input filter that strips
 * spaces and line breaks from text entered into an EditText.
 */
package com.syvonia.pdadevice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 网络与输入框工具
 */
public class NetWorkUtil {

    /**
     * 是否有可用网络
     *
     * @return 0-无网络 1-有网络
     */
    public static int hasNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both give 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }

    /**
     * 禁止edittext输入空格以及换行
     */
    public static void setEditTextInhibitInputSpaChat(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted span is inspected. Returning null keeps it unchanged;
                // otherwise, pasting "A B\n" inserts "AB". Tabs and other whitespace pass through.
                String s = source.subSequence(start, end).toString();
                if (s.contains(" ") || s.contains("\n")) {
                    return s.replace(" ", "").replace("\n", "");
                }
                return null;
            }
        };
        // setFilters replaces any filters already on the view, such as a length limit.
        editText.setFilters(new InputFilter[]{filter});
    }
}
