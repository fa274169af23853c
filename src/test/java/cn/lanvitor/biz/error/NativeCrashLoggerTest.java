package cn.lanvitor.biz.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A process that dies of a fatal signal after setErrorDir leaves a crash file the reporter picks up. */
public class NativeCrashLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs in a child process: sets the folder, then aborts itself. */
    public static void main(String[] args) throws Exception {
        NativeCrashLogger.setErrorDir(args[0]);
        String pid = new File("/proc/self").getCanonicalFile().getName();
        Runtime.getRuntime().exec(new String[]{"kill", "-ABRT", pid}).waitFor();
        Thread.sleep(10000);
    }

    @Test
    public void fatalSignalLeavesStacktraceFile() throws Exception {
        File dir = folder.newFolder("jnicrash");
        String java = System.getProperty("java.home") + "/bin/java";
        Process child = new ProcessBuilder(java, "-Xshare:off",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), NativeCrashLoggerTest.class.getName(), dir.getPath())
                .redirectErrorStream(true).start();
        child.getInputStream().close();
        child.waitFor(30, TimeUnit.SECONDS);
        assertNotEquals(0, child.exitValue());
        File[] files = dir.listFiles(new StacktraceFilenameFilter(null));
        assertEquals(1, files.length);
    }
}
