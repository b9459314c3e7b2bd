package com.cosmos.mdlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for the xlog file appender: appends the lines to files named
 * prefix + yyyyMMdd[_n] + ".log" in the folder given to open, starting the next file once the
 * current one passes the maximum size.
 */
public final class XLogImpl implements MDLog.LogImp {

    private static File dir;
    private static String prefix;
    private static int minLevel;
    private static long maxFileSize; // 0: no limit
    private static String day;
    private static int index;

    /** An empty path opens no file; isLoadLib and cacheDir have no use here. */
    public static synchronized void open(boolean isLoadLib, int level, String cacheDir, String path, String namePrefix) {
        minLevel = level;
        prefix = namePrefix;
        day = null;
        dir = path == null || path.isEmpty() ? null : new File(path);
        if (dir != null) {
            dir.mkdirs();
        }
    }

    public static synchronized void appenderSetMaxFileSize(long size) {
        maxFileSize = size;
    }

    @Override
    public void write(int level, String tag, String msg) {
        synchronized (XLogImpl.class) {
            if (dir == null || level < minLevel) {
                return;
            }
            Date now = new Date();
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + "??VDIWEA".charAt(level) + "/" + tag + ": " + msg + "\n";
            try (Writer w = new FileWriter(currentFile(now), StandardCharsets.UTF_8, true)) {
                w.write(line);
            } catch (IOException ignored) {
                // a log line that can't be written is dropped
            }
        }
    }

    private static File currentFile(Date now) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        if (!today.equals(day)) {
            day = today;
            index = 0;
        }
        File f = new File(dir, prefix + day + (index == 0 ? "" : "_" + index) + ".log");
        while (maxFileSize > 0 && f.length() > maxFileSize) {
            index++;
            f = new File(dir, prefix + day + "_" + index + ".log");
        }
        return f;
    }
}
