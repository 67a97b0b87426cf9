/*
 * Checks Logger, a static logger that writes to logcat and, when enabled, also appends lines to a
 * file. Every message is prefixed with the caller's class, method and line, worked out from the
 * stack. Logcat output is read back through Robolectric's ShadowLog, and file output through a
 * temporary folder. Logging, file writing and the filename are static settings, so every test puts
 * them back afterwards.
 */
package com.cylerix.smartvpns.services;

import android.util.Log;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesLoggerTest {

    /**
     * Appears as "(vpn)" in the file-line pattern below.
     */
    private static final String TAG = "vpn";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /*
     * Not named LoggerTest: Logger skips every frame whose class name starts with its own, so it
     * would skip such a caller too.
     */
    @After
    public void restoreDefaults() {
        // Without this reset, a test that turns logging off or points the file at a temporary
        // folder would affect whichever test runs next.
        Logger.setLogging(true);
        Logger.setWriteToFile(false);
        Logger.setFilename("sdcard/logger.log");
    }

    private static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void logcatLinesCarryCallersPlaceAlsoFromAnonymousClass() {
        // Line of this statement; Logger is called on the next line, so the expected prefix uses
        // line + 1.
        int line = new Throwable().getStackTrace()[0].getLineNumber();
        Logger.d(TAG, "hello");
        assertEquals("[ServicesLoggerTest:logcatLinesCarryCallersPlaceAlsoFromAnonymousClass:" + (line + 1) + "]: hello", lastMessage());
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag(TAG).get(0).type);

        final int[] inner = new int[1];
        // The anonymous class's frames report the outer class name and the method run, not a name
        // with a $ suffix.
        new Runnable() {
            @Override
            public void run() {
                inner[0] = new Throwable().getStackTrace()[0].getLineNumber();
                Logger.w(TAG, "inner");
            }
        }.run();
        assertEquals("[ServicesLoggerTest:run:" + (inner[0] + 1) + "]: inner", lastMessage());
    }

    @Test
    public void fileGetsOneAppendedLineWithLevelTagAndMessage() throws Exception {
        File file = new File(folder.getRoot(), "app.log");
        Logger.setFilename(file.getPath());
        Logger.setWriteToFile(true);
        Logger.e(TAG, "first");
        Logger.i(TAG, "second");

        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // The line format is level number, tab, some text, tag in parentheses, tab, caller prefix,
        // then message; 6 is Log.ERROR and 4 is Log.INFO.
        assertTrue(lines.get(0), lines.get(0).matches("6\t.+ \\(vpn\\)\t\\[ServicesLoggerTest:\\w+:\\d+\\]: first"));
        assertTrue(lines.get(1), lines.get(1).matches("4\t.+ \\(vpn\\)\t\\[ServicesLoggerTest:\\w+:\\d+\\]: second"));

        // The directory does not exist, so the file cannot be created and logInFile returns 0.
        Logger.setFilename(new File(folder.getRoot(), "missing/app.log").getPath());
        assertEquals("a file that cannot be created is reported", 0, Logger.logInFile(Log.ERROR, TAG, "lost"));
    }

    @Test
    public void loggingOffLogsNothingAnywhere() {
        File file = new File(folder.getRoot(), "off.log");
        Logger.setFilename(file.getPath());
        Logger.setWriteToFile(true);
        Logger.setLogging(false);
        // With logging off, the call returns 0 and neither logcat nor the file gets anything, even
        // though file writing is on.
        assertEquals(0, Logger.e(TAG, "quiet"));
        assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());
        assertFalse(file.exists());
    }
}
