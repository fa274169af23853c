/*
 * libcrashlog: cn.lanvitor.biz.error.NativeCrashLogger.setErrorDir(dir). On a fatal signal it writes
 * <time>.stacktrace into that folder, where CrashReporter's StacktraceFilenameFilter finds it on the
 * next start, then hands the signal to the handler that was there before (the VM's own) or lets it
 * take its course. A fault that handler handles and returns from, leaving this one in place, was no
 * crash: its file goes.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <fcntl.h>
#include <time.h>
#include <unistd.h>

static char error_dir[1024];
static const int signals[] = {SIGSEGV, SIGABRT, SIGBUS, SIGILL, SIGFPE};
#define NSIG_HANDLED (sizeof signals / sizeof signals[0])
static struct sigaction previous[NSIG_HANDLED];
static char crash_path[1200];

static int append(char *out, int at, int size, const char *s) {
    while (*s && at < size - 1) out[at++] = *s++;
    out[at] = 0;
    return at;
}

static int append_num(char *out, int at, int size, unsigned long v) {
    char digits[24];
    int n = 0;
    do { digits[n++] = (char) ('0' + v % 10); v /= 10; } while (v);
    while (n && at < size - 1) out[at++] = digits[--n];
    out[at] = 0;
    return at;
}

/* Only async-signal-safe calls from here on. */
static void write_crash_file(int sig, siginfo_t *info) {
    char text[256];
    struct timespec now;
    clock_gettime(CLOCK_REALTIME, &now);
    unsigned long ms = (unsigned long) now.tv_sec * 1000UL + (unsigned long) (now.tv_nsec / 1000000);
    int n = append(crash_path, 0, sizeof crash_path, error_dir);
    n = append(crash_path, n, sizeof crash_path, "/");
    n = append_num(crash_path, n, sizeof crash_path, ms);
    append(crash_path, n, sizeof crash_path, ".stacktrace");
    int fd = open(crash_path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (fd < 0) return;
    n = append(text, 0, sizeof text, "signal ");
    n = append_num(text, n, sizeof text, (unsigned long) sig);
    n = append(text, n, sizeof text, "\ncode ");
    n = append_num(text, n, sizeof text, (unsigned long) (info ? info->si_code : 0));
    n = append(text, n, sizeof text, "\naddress ");
    n = append_num(text, n, sizeof text, (unsigned long) (info ? info->si_addr : 0));
    n = append(text, n, sizeof text, "\npid ");
    n = append_num(text, n, sizeof text, (unsigned long) getpid());
    n = append(text, n, sizeof text, "\n");
    if (write(fd, text, n) < 0) { /* nothing more can be done in a dying process */ }
    close(fd);
}

static void on_signal(int sig, siginfo_t *info, void *context) {
    for (unsigned i = 0; i < NSIG_HANDLED; i++) {
        if (signals[i] != sig) continue;
        /* Written first (a previous handler may end the process without returning), and once: the
           abort that a previous handler ends a crash with writes no second file. */
        if (!crash_path[0]) write_crash_file(sig, info);
        struct sigaction *old = &previous[i], now;
        if ((old->sa_flags & SA_SIGINFO) && old->sa_sigaction != NULL) {
            old->sa_sigaction(sig, info, context);
        } else if (old->sa_handler != SIG_DFL && old->sa_handler != SIG_IGN) {
            old->sa_handler(sig);
        } else {
            sigaction(sig, old, NULL);
            raise(sig);
            return;
        }
        /* It returned and left this handler in place: it handled the fault, which was no crash. */
        if (sigaction(sig, NULL, &now) == 0 && now.sa_sigaction == on_signal) {
            unlink(crash_path);
            crash_path[0] = 0;
        }
        return;
    }
}

JNIEXPORT void JNICALL Java_cn_lanvitor_biz_error_NativeCrashLogger_setErrorDir(JNIEnv *env, jclass c, jstring dir) {
    if (dir == NULL) return;
    const char *d = (*env)->GetStringUTFChars(env, dir, 0);
    strncpy(error_dir, d, sizeof error_dir - 1);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    static int installed = 0;
    if (installed) return;
    installed = 1;
    for (unsigned i = 0; i < NSIG_HANDLED; i++) {
        struct sigaction sa;
        memset(&sa, 0, sizeof sa);
        sa.sa_sigaction = on_signal;
        sa.sa_flags = SA_SIGINFO | SA_ONSTACK;
        sigemptyset(&sa.sa_mask);
        sigaction(signals[i], &sa, &previous[i]);
    }
}
