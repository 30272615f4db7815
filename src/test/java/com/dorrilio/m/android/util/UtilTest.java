/*
 * Robolectric tests for the util helpers: ProductValue keeps a string or int per key, and LogUtil
 * writes under one tag that the test reads back from ShadowLog.
 */
package com.dorrilio.m.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void productValueKeepsStringsAndIntsPerKey() {
        Context context = RuntimeEnvironment.getApplication();
        // Keys never written read as an empty string and 0, not null.
        assertEquals("", ProductValue.getStringValue(context, ProductValue.USER_ID));
        assertEquals(0, ProductValue.getIntValue(context, ProductValue.CONNECT_COUNT));
        ProductValue.setStringValue(context, ProductValue.USER_ID, "kim");
        ProductValue.setStringValue(context, ProductValue.USER_PWD, "secret");
        // The string keys and the int key are written side by side and must not overwrite each
        // other.
        ProductValue.setIntValue(context, ProductValue.CONNECT_COUNT, 3);
        assertEquals("kim", ProductValue.getStringValue(context, ProductValue.USER_ID));
        assertEquals("secret", ProductValue.getStringValue(context, ProductValue.USER_PWD));
        assertEquals(3, ProductValue.getIntValue(context, ProductValue.CONNECT_COUNT));
    }

    @Test
    public void logUtilLogsUnderAppTag() {
        Exception ex = new Exception("boom");
        LogUtil.d("d");
        LogUtil.i("i");
        LogUtil.e("e");
        LogUtil.d(ex, "d");
        LogUtil.i(ex, "i");
        LogUtil.e(ex, "e");
        LogUtil.b("banner");
        StringBuilder lines = new StringBuilder(); // priority (3 debug, 4 info, 6 error), then message
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dorrilio")) {
            lines.append(item.type).append(item.msg).append('|');
        }
        // The separator line LogUtil.b prints above and below its message, at debug priority.
        String rule = "3==============================================|";
        // Overloads taking an exception append its message in square brackets after the text, at
        // the same priority as their plain forms.
        assertEquals("3d|4i|6e|3d [boom]|4i [boom]|6e [boom]|" + rule + "3banner|" + rule, lines.toString());
    }
}
