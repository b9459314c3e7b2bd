package com.cosmos.mdlog;

import android.util.Log;

/**
 * Replacement for Momo's MDLog: writes to the console through android.util.Log while the console
 * is open and the level allows it, and every line to the implementation set with setLogImp.
 */
public final class MDLog {

    /** Receives every line, whatever the console settings. */
    public interface LogImp {
        void write(int level, String tag, String msg);
    }

    private static volatile LogImp logImp;
    private static volatile boolean openStackInfo;
    private static volatile boolean consoleLogOpen = true;
    private static volatile int level = Log.VERBOSE;

    private MDLog() {
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    /** When on, each line starts with the file and line of the caller. */
    public static void setOpenStackInfo(boolean open) {
        openStackInfo = open;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    /** Console level: android.util.Log's VERBOSE(2)..ERROR(6); 7 lets nothing through. */
    public static void setLevel(int lvl) {
        level = lvl;
    }

    public static void d(String tag, String fmt, Object... args) {
        log(Log.DEBUG, tag, format(fmt, args));
    }

    public static void i(String tag, String fmt, Object... args) {
        log(Log.INFO, tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, format(fmt, args));
    }

    public static void printErrStackTrace(String tag, Throwable t) {
        log(Log.ERROR, tag, Log.getStackTraceString(t));
    }

    private static String format(String fmt, Object[] args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    // Called straight from the public methods, so the caller is the third frame.
    private static void log(int priority, String tag, String msg) {
        if (openStackInfo) {
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "] " + msg;
        }
        if (consoleLogOpen && priority >= level) {
            Log.println(priority, tag, msg);
        }
        LogImp imp = logImp;
        if (imp != null) {
            imp.write(priority, tag, msg);
        }
    }
}
