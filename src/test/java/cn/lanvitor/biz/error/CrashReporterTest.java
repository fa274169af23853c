/*
 * Replaces the default uncaught-exception handler with one that records the throwable, builds a
 * CrashReporter, crashes a worker thread and checks that one stacktrace file holds the message and
 * the thread name. It then writes a native crash file and calls start() as a next launch would. It
 * polls the stored priority-2 stats until both files are gone and a jnibreakdown row exists, then
 * checks the breakdown rows and that both crash folders are empty. The finally block puts the
 * original handler back so later tests crash normally.
 */
package cn.lanvitor.biz.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.StatRepository;
import cn.lanvitor.model.pojo.BinaryMessage;

/**
 * An uncaught exception leaves a stacktrace file; the next start reports it (and native crash
 * files) as "breakdown" stats and deletes the files.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void uncaughtExceptionIsReportedOnNextStart() throws Exception {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        // The handler that was in place before hands the crash on (here: records it instead of
        // ending the test process).
        final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // Kept so the finally block can restore it; the recording handler is installed before the
        // reporter is built, so the handler the reporter passes crashes to is the recorder.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.set(e);
            }
        });
        try {
            CrashReporter reporter = new CrashReporter(app);
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom-42");
                }
            }, "crashing-worker");
            crashing.start();
            // The join is bounded, so a hung thread fails the instanceof check instead of blocking
            // the test.
            crashing.join(5000);
            assertTrue(handedOn.get() instanceof IllegalStateException);

            // The filter is given this reporter, and exactly one matching file is expected for one
            // crash.
            File[] files = AppUtils.getCrashDir(app).listFiles(new StacktraceFilenameFilter(reporter));
            assertEquals(1, files.length);
            String report = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(report, report.contains("boom-42"));
            assertTrue(report, report.contains("thread: crashing-worker"));

            // a native crash file left by libcrashlog
            File jni = new File(AppUtils.getJniCrashDir(app), "1700000000000.stacktrace");
            // The file's name and text reappear unchanged in the jni breakdown stat asserted
            // below.
            FileOutputStream out = new FileOutputStream(jni);
            out.write("signal 6 (SIGABRT)".getBytes(StandardCharsets.UTF_8));
            out.close();

            // next start
            reporter.start();
            // The stats are stored by the stat worker: wait for the last one, bounded.
            String stats = storedStats();
            // Polls at most 500 times, 10 ms apart (about 5 s), and stops once both files are
            // deleted and a jnibreakdown row is stored; on a timeout the assertions below print
            // the stats text.
            for (int i = 0; i < 500 && (files[0].exists() || jni.exists() || !stats.contains("jnibreakdown")); i++) {
                Thread.sleep(10);
                stats = storedStats();
            }
            // Stat rows are backtick-separated: kind, source (java or jni), file name, then
            // content.
            assertTrue(stats, stats.contains("breakdown`java`" + files[0].getName() + "`"));
            assertTrue(stats, stats.contains("boom-42"));
            assertTrue(stats, stats.contains("breakdown`jni`1700000000000.stacktrace`signal 6 (SIGABRT)"));
            // Besides one row per file, a jnibreakdown row with empty fields is also expected.
            assertTrue(stats, stats.contains("jnibreakdown```"));
            assertEquals(0, AppUtils.getCrashDir(app).listFiles().length);
            assertEquals(0, AppUtils.getJniCrashDir(app).listFiles().length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** Decrypted text of the stored important (priority 2) stat rows. */
    private static String storedStats() {
        StringBuilder sb = new StringBuilder();
        for (Object o : DaoFactory.getDao(StatRepository.class).queryStatsByPriority(2)) {
            byte[] sealed = ((BinaryMessage) o).payload;
            // Each payload is decrypted inside its own array; the returned pair is the offset and
            // length of the plain text, which is decoded as UTF-8 and added as one line per row.
            int[] range = AppUtils.decryptInPlace(sealed);
            sb.append(new String(sealed, range[0], range[1], StandardCharsets.UTF_8)).append('\n');
        }
        return sb.toString();
    }
}
