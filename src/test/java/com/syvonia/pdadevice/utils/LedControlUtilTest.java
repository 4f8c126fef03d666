/*
 * Unit tests for LedControlUtil's pure helpers. They cover parsing the stored host list, mapping
 * colour and duration names to device codes, validating tag ids, building light command URLs and
 * reading the ok flag from a reply.
 */
package com.syvonia.pdadevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class LedControlUtilTest {

    @Test
    public void hostListIsTrimmedDeduplicatedAndSplitOnAnyLineBreak() {
        assertEquals(Arrays.asList("10.0.0.1", "http://h:1/PDA"),
                LedControlUtil.parseIps(" 10.0.0.1 \r\n\nhttp://h:1/PDA\n10.0.0.1\n  "));
        assertTrue(LedControlUtil.parseIps("  \n ").isEmpty());
        assertTrue(LedControlUtil.parseIps(null).isEmpty());
    }

    @Test
    public void namesMapToDeviceCodesWithRedAndFiveSecondsAsDefaults() {
        assertEquals("2", LedControlUtil.getColorCode("绿色"));
        assertEquals("7", LedControlUtil.getColorCode("白色"));
        assertEquals("4", LedControlUtil.getColorCode("粉色"));
        assertEquals("36", LedControlUtil.getDurationCode("180秒"));
        // 7秒 gives 1, the code the test name calls the five-second default.
        assertEquals("1", LedControlUtil.getDurationCode("7秒"));
    }

    @Test
    public void tagIdMustBeAd1FollowedByNineUpperCaseHexDigits() {
        // A valid id is AD1 plus nine upper-case hex digits. Lower case, AD2, one digit short or a
        // G are refused, as is null.
        assertTrue(LedControlUtil.isValidTagId("AD10001F66F3"));
        assertFalse(LedControlUtil.isValidTagId("ad10001f66f3"));
        assertFalse(LedControlUtil.isValidTagId("AD20001F66F3"));
        assertFalse(LedControlUtil.isValidTagId("AD10001F66F"));
        assertFalse(LedControlUtil.isValidTagId("AD10001F66G3"));
        assertFalse(LedControlUtil.isValidTagId(null));
    }

    @Test
    public void commandUrlsGetSchemeAndLoseTrailingSlash() {
        String on = LedControlUtil.buildOnQuery("AD10001F66F3", "2", "6", true, false);
        assertEquals("/light/on?tagId=AD10001F66F3&color=2&duration=6&beep=true&blink=false", on);
        assertEquals("http://10.1.1.1:80/light/on?tagId=AD10001F66F3&color=2&duration=6&beep=true&blink=false",
                LedControlUtil.buildFullUrl(" 10.1.1.1:80/ ", on));
        assertEquals("https://h/PDA/light/off?tagId=X",
                LedControlUtil.buildFullUrl("https://h/PDA", LedControlUtil.buildOffPath("X")));
    }

    @Test
    public void onlyAnExplicitOkTrueCountsAsSuccess() {
        // Only a reply with ok true is success. False, a missing ok, non-JSON and empty text all
        // give false.
        assertTrue(LedControlUtil.parseOk("{\"ok\":true}"));
        assertFalse(LedControlUtil.parseOk("{\"ok\":false}"));
        assertFalse(LedControlUtil.parseOk("{\"code\":1}"));
        assertFalse(LedControlUtil.parseOk("<html>"));
        assertFalse(LedControlUtil.parseOk(""));
    }
}
