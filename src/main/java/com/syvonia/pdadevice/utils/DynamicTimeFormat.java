/*
 * Formats the current moment as text. A new SimpleDateFormat is built on each call because its
 * instances must not be shared across threads.
 */
package com.syvonia.pdadevice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class DynamicTimeFormat {

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurDateTimePda() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
