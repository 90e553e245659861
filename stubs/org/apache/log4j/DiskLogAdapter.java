// Stand-in for the app's custom log4j logger (no registry serves one): writes log lines to
// <path>/yyyy-MM-dd.log and deletes old ones.
package org.apache.log4j;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each line to a file named for the day in the folder set by open, writes the header at
 * the start of a new file, and clearLog deletes files older than the given number of days.
 */
public class DiskLogAdapter {
    private static String dir;
    private static String header;

    static synchronized void open(String path, String head) {
        dir = path;
        header = head;
    }

    static synchronized void write(String level, String tag, String msg) {
        if (dir == null) return;
        Date now = new Date();
        File f = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        boolean fresh = !f.exists();
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f, true)) {
            if (fresh && header != null) w.write(header + "\n");
            w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    public static void clearLog(String path, int days) {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) return;
        long limit = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        for (File f : files) {
            if (f.isFile() && f.lastModified() < limit) f.delete();
        }
    }
}
