package cn.lanvitor.biz.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A process that dies of SIGSEGV after setErrorDir leaves one crash file the reporter picks up; the
 * faults the VM handles itself before (null checks in compiled code) leave none.
 */
public class NativeCrashLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs in a child process: sets the folder, has the VM handle faults for a while, then sends itself SIGSEGV. */
    public static void main(String[] args) throws Exception {
        NativeCrashLogger.setErrorDir(args[0]);
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
            try {
                length(null);
            } catch (NullPointerException e) {
                // a fault the VM handles: an implicit null check, once compiled
            }
        }
        String pid = new File("/proc/self").getCanonicalFile().getName();
        Runtime.getRuntime().exec(new String[]{"kill", "-SEGV", pid}).waitFor();
        Thread.sleep(10000);
    }

    static int length(String s) {
        return s.length();
    }

    @Test
    public void segvLeavesOneStacktraceFile() throws Exception {
        File dir = folder.newFolder("jnicrash");
        String java = System.getProperty("java.home") + "/bin/java";
        Process child = new ProcessBuilder(java, "-Xshare:off", "-XX:-CreateCoredumpOnCrash",
                "-XX:ErrorFile=" + folder.getRoot() + "/hs_err_%p.log",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), NativeCrashLoggerTest.class.getName(), dir.getPath())
                .redirectErrorStream(true).start();
        child.getInputStream().close();
        child.waitFor(30, TimeUnit.SECONDS);
        assertNotEquals(0, child.exitValue());
        File[] files = dir.listFiles(new StacktraceFilenameFilter(null));
        assertEquals(1, files.length);
        // signal 11 sent by kill (si_code 0), not a fault the VM handled
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").startsWith("signal 11\ncode 0\n"));
    }
}
