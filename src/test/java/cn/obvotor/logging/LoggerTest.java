/*
 * Tests Logger through its feedback request. Each test writes lines, asks for feedback, and reads
 * the files in the directory of the file handed back. Logger.init runs before every test, and the
 * level is set back to V afterwards so that a raised level does not leak into later tests.
 */
package cn.obvotor.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** What the logger's background thread hands back for one feedback request. */
    private static class Feedback implements LogListener {
        /**
         * Every callback counts down, so feedback() returns after any of the three outcomes. Only
         * file and noLogs tell the outcomes apart; an error leaves both unset.
         */
        final CountDownLatch done = new CountDownLatch(1);
        File file;
        boolean noLogs;

        @Override
        public void onFileReady(File file, String mimetype) {
            this.file = file;
            done.countDown();
        }

        @Override
        public void onNoLogs() {
            noLogs = true;
            done.countDown();
        }

        @Override
        public void onError(String message) {
            done.countDown();
        }
    }

    @Before
    public void setUp() {
        Logger.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Logger.setLevel(LogLevel.V);
    }

    private static Feedback feedback() throws Exception {
        Feedback feedback = new Feedback();
        Logger.feedback(feedback);
        // Ten seconds bound the wait, so a listener that is never called fails the assertion
        // instead of hanging the test.
        assertTrue(feedback.done.await(10, TimeUnit.SECONDS));
        return feedback;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void linesGoToTheAllFileAndReportLinesToTheUpdateFile() throws Exception {
        Logger.debug("Net", "debug line");
        Logger.info("Downloader", "info line");
        Logger.report("Net", "report line");
        // Only the update file is handed back; the all file is read from the same directory.
        File dir = feedback().file.getParentFile();
        String all = read(new File(dir, "Ngds_All.log"));
        // The pattern fixes the all-file layout: the level letter, two spaces, the tag padded to
        // seven characters, a dd-dd date, a time of twelve digits, colons and dots, and then the
        // message and a newline.
        assertTrue(all, all.matches("(?s).*d  Net      \\d\\d-\\d\\d  [0-9:.]{12}  debug line\n.*"));
        // A tag longer than seven characters is cut, so Downloader becomes Downloa.
        assertTrue(all, all.contains("i  Downloa  "));
        assertTrue(all, all.contains("info line"));
        // Report lines also go to the all file, with the letter u.
        assertTrue(all, all.contains("u  Net      "));
        String update = read(new File(dir, "Ngds_Update.log"));
        assertTrue(update, update.contains("report line"));
        // The update file takes report lines only.
        assertFalse(update, update.contains("debug line"));
    }

    @Test
    public void aHigherLevelKeepsLowerLinesOut() throws Exception {
        Logger.setLevel(LogLevel.I);
        Logger.debug("Net", "hidden line");
        Logger.info("Net", "shown line");
        Logger.report("Net", "reported line");
        File dir = feedback().file.getParentFile();
        String all = read(new File(dir, "Ngds_All.log"));
        assertFalse(all, all.contains("hidden line"));
        assertTrue(all, all.contains("shown line"));
    }

    @Test
    public void feedbackHandsOnTheReportedLines() throws Exception {
        Logger.report("Net", "first report");
        Logger.report("Net", "second report");
        Feedback feedback = feedback();
        assertNotNull(feedback.file);
        String text = read(feedback.file);
        assertTrue(text, text.indexOf("first report") < text.indexOf("second report"));
        // Lines in the feedback file have no level-letter prefix, unlike the all file.
        assertFalse(text, text.contains("u  "));
    }

    @Test
    public void feedbackWithoutReportsFindsNoLogs() throws Exception {
        Logger.debug("Net", "not a report");
        // Lines of lower levels never reach the feedback file, so with no reports the request ends
        // in onNoLogs.
        assertTrue(feedback().noLogs);
    }

    @Test
    public void clearFeedbackEmptiesTheReportedLines() throws Exception {
        Logger.report("Net", "old report");
        // clearFeedback drops the reports at once, so the next request finds none, while reports
        // written afterwards are kept.
        Logger.clearFeedback();
        assertTrue(feedback().noLogs);
        Logger.report("Net", "new report");
        String text = read(feedback().file);
        assertTrue(text, text.contains("new report"));
        assertFalse(text, text.contains("old report"));
    }
}
