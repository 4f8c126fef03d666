/*
 * Checks how GsonUtil.jsonToBean reads a date field, with startDate of T_pdaCmxAsnPrintLoc as the
 * target. It covers text in several layouts, numeric timestamps in seconds or milliseconds, and
 * empty or unreadable values. fmt prints in the default time zone, so a text date must come back
 * with the same fields.
 */
package com.syvonia.pdadevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvonia.pdadevice.bean.T_pdaCmxAsnPrintLoc;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GsonUtilTest {

    private static Date start(String json) {
        return GsonUtil.jsonToBean("{\"startDate\":" + json + "}", T_pdaCmxAsnPrintLoc.class).getStartDate();
    }

    private static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
    }

    @Test
    public void textDatesInEachServerFormat() {
        assertEquals("2026-03-04 05:06:07", fmt(start("\"2026-03-04 05:06:07\"")));
        assertEquals("2026-03-04 05:06:07", fmt(start("\"2026-03-04T05:06:07\"")));
        assertEquals("2026-03-04 05:06:07", fmt(start("\"2026/03/04 05:06:07\"")));
        // A date without a time is read as midnight.
        assertEquals("2026-03-04 00:00:00", fmt(start("\"2026-03-04\"")));
    }

    @Test
    public void timestampsInSecondsAreScaledToMilliseconds() {
        // Bare and quoted 1700000000 are both multiplied by 1000, while 1700000000123 is kept as
        // it is.
        assertEquals(1700000000000L, start("1700000000").getTime());
        assertEquals(1700000000123L, start("1700000000123").getTime());
        assertEquals(1700000000000L, start("\"1700000000\"").getTime());
    }

    @Test
    public void emptyNullOrUnreadableDatesBecomeNull() {
        // Empty text, JSON null and text that is not a date all give null rather than an
        // exception.
        assertNull(start("\"\""));
        assertNull(start("null"));
        assertNull(start("\"昨天\""));
    }
}
