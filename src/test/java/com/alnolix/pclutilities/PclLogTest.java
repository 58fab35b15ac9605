/*
 * Checks PclLog's static switches and listeners. It covers lines formatted into a file in the
 * chosen folder, nothing written while logging is off, a new folder taking over, logcat mode with
 * its process, and a listener that throws on every event. The log executor writes off the caller's
 * thread, so tests poll the file or a counter for up to 10 s. Because PclLog's state is static,
 * setUp turns logcat mode off and tearDown turns logging off between tests.
 */
package com.alnolix.pclutilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PclLogTest {

    private static final String TAG = "PCLTEST";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PclLog.setLogcat(false);
    }

    @After
    public void tearDown() {
        PclLog.setLog(false);
    }

    private static String read(File file) throws IOException {
        // A missing file reads as empty, so polling can start before the file exists.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Waits until the log executor has written the marker line into the file.
     */
    private static String awaitLine(File file, String marker) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!read(file).contains(marker)) {
            assertTrue("no log line " + marker, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        return read(file);
    }

    @Test
    public void logLinesAreWrittenToTheFileOfTheLogFolder() throws Exception {
        PclLog.setLog(true);
        PclLog.setLogPath(context, folder.getRoot().getPath());

        PclLog.d(TAG, "terminal %s answered in %d ms", "Desk5000", 42);
        PclLog.w(TAG, new IOException("link lost"));

        // Waiting for the later warning line also gives the debug line time to land before both
        // lines are checked.
        String log = awaitLine(new File(folder.getRoot(), FilePclLogListener.FILE_NAME), "link lost");
        assertTrue(log, log.contains("DEBUG " + TAG + ": terminal Desk5000 answered in 42 ms"));
        // The exception is logged as its text, the class name followed by the message, after the
        // WARN level and the tag.
        assertTrue(log, log.contains("WARN " + TAG + ": java.io.IOException: link lost"));
    }

    @Test
    public void nothingIsLoggedWhileLoggingIsOff() throws Exception {
        PclLog.setLogPath(context, folder.getRoot().getPath());
        PclLog.setLog(false);
        PclLog.i(TAG, "hidden");
        PclLog.setLog(true);
        PclLog.i(TAG, "shown");

        // Waiting for the later "shown" line shows that the "hidden" line, logged while logging
        // was off, was dropped rather than still pending.
        String log = awaitLine(new File(folder.getRoot(), FilePclLogListener.FILE_NAME), "shown");
        assertFalse(log, log.contains("hidden"));
    }

    @Test
    public void aNewFolderMovesTheWriting() throws Exception {
        File first = folder.newFolder("first");
        File second = folder.newFolder("second");
        PclLog.setLog(true);
        PclLog.setLogPath(context, first.getPath());
        PclLog.i(TAG, "before");
        // The first file must already hold its line before the switch, so the later line's absence
        // there proves the writing moved.
        awaitLine(new File(first, FilePclLogListener.FILE_NAME), "before");

        PclLog.setLogPath(context, second.getPath());
        PclLog.i(TAG, "after");

        awaitLine(new File(second, FilePclLogListener.FILE_NAME), "after");
        assertFalse(read(new File(first, FilePclLogListener.FILE_NAME)).contains("after"));
    }

    @Test
    public void logcatModeDumpsUntilTheFileListenerIsBack() throws Exception {
        File log = new File(folder.getRoot(), FilePclLogListener.FILE_NAME);
        PclLog.setLog(true);
        PclLog.setLogPath(context, folder.getRoot().getPath());
        PclLog.setLogcat(true);
        PclLog.d(TAG, "dumped by logcat");

        // The dump is recognised by its "*:E" filter text, and the line logged through PclLog must
        // not appear in it.
        String dump = awaitLine(log, "*:E");
        assertTrue(dump, dump.contains("logcat stand-in") && dump.contains(" PCLSERVICE-C_2.22.00:V "));
        assertFalse(dump, dump.contains("dumped by logcat"));
        // The listener's private process field is read by reflection and polled until it is set.
        Field process = LogcatPclLogListener.class.getDeclaredField("mLogcatProcess");
        process.setAccessible(true);
        long deadline = System.currentTimeMillis() + 10000;
        Process logcat;
        while ((logcat = (Process) process.get(PclLog.getLogListener())) == null) {
            assertTrue("no logcat process", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }

        PclLog.setLogcat(false);
        // Turning logcat mode off must end that process within 10 s, before the file listener
        // takes the next line.
        assertTrue("logcat still runs", logcat.waitFor(10, TimeUnit.SECONDS));
        PclLog.i(TAG, "back to the file");
        assertTrue(awaitLine(log, "back to the file").contains("INFO " + TAG + ": back to the file"));
    }

    @Test
    public void aListenerThatThrowsOnEachEventDoesNotStopTheLogging() throws Exception {
        // Atomic, because the listener runs on the log executor while the test thread reads the
        // count.
        final AtomicInteger events = new AtomicInteger();
        PclLog.setLogListener(new PclLog.Listener() {
            @Override
            public void onLogEvent(PclLog.Log event) {
                events.incrementAndGet();
                throw new SecurityException("logcat cannot start");
            }
        });
        PclLog.setLog(true);

        // As many failing events as may be pending at once, in two bursts, then one more; each
        // burst starts once the tasks before it have ended.
        int logged = 0;
        for (int burst : new int[] {50, 50, 1}) {
            Thread.sleep(100);
            for (int i = 0; i < burst; i++) {
                // ++logged numbers the events from 1 and keeps the expected total, which is 101
                // after the three bursts.
                PclLog.i(TAG, "event %d", ++logged);
            }
            long deadline = System.currentTimeMillis() + 10000;
            while (events.get() < logged) {
                // If a thrown exception had stopped the logging, the count would stay below
                // logged, and this fails naming the last expected event.
                assertTrue("event " + logged + " dropped", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
        }
    }
}
