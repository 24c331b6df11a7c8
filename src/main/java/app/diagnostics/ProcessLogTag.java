package app.diagnostics;

/**
 * Builds a log tag with the process's UID and PID when the class is loaded; the result is not kept.
 */
public final class ProcessLogTag {

    static {
        // Runs once, when the class is first initialized in the process.
        final String prefix = "UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ";
        if ("SplitInstallInfoProvider".length() != 0) {
            prefix.concat("SplitInstallInfoProvider");
        } else {
            new String(prefix);
        }
    }
}
