/*
 * Checks that LogUtil filters calls by its trace mask: with INFO_AND_BELOW, the verbose and debug
 * calls produce nothing, while the info and error calls reach ShadowLog with the throwable written
 * after the message.
 */
package com.tencent.component.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.TraceLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @After
    public void restoreLevel() {
        // The trace level is set through a static call, so it is restored after each test to keep
        // later tests from running under this test's mask.
        LogUtil.setTraceLevel(TraceLevel.VERBOSE_AND_BELOW);
    }

    @Test
    public void dropsLevelsOutsideTheTraceMask() {
        // The component context gets the application before LogUtil is used.
        ComponentContext.init(RuntimeEnvironment.getApplication());
        LogUtil.setTraceLevel(TraceLevel.INFO_AND_BELOW);

        LogUtil.v("LogUtilTest", "verbose");
        LogUtil.d("LogUtilTest", "debug");
        LogUtil.info("LogUtilTest", "info");
        LogUtil.e("LogUtilTest", "error", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogUtilTest");
        // Only two of the four calls reach the log, in call order.
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("info", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        // An error with a throwable logs the message, a newline, and then a trace that includes
        // the exception's class and message.
        assertTrue(logs.get(1).msg.startsWith("error\n"));
        assertTrue(logs.get(1).msg.contains("IllegalStateException: boom"));
    }
}
