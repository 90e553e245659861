// Stand-in for the app's custom log4j logger (no registry serves one with setLogInterface/upload/DiskLogAdapter):
// lines go to logcat and, once configure() has given a folder, to a dated file there.
package org.apache.log4j;

import android.util.Log;

public class Logger {
    private static LogInterface logInterface;
    private static boolean debug;
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> c) {
        return new Logger(c.getSimpleName());
    }

    public static void configure(boolean debugToLogcat, String path, String header) {
        debug = debugToLogcat;
        DiskLogAdapter.open(path, header);
    }

    public static void setLogInterface(LogInterface i) {
        logInterface = i;
    }

    public static void upload(String sid) {
        if (logInterface != null) logInterface.upload(sid);
    }

    public void debug(Object msg) {
        log(Log.DEBUG, "D", msg);
    }

    public void info(Object msg) {
        log(Log.INFO, "I", msg);
    }

    public void error(Object msg) {
        log(Log.ERROR, "E", msg);
    }

    private void log(int priority, String level, Object msg) {
        String s = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (debug || priority > Log.DEBUG) Log.println(priority, tag, s);
        DiskLogAdapter.write(level, tag, s);
    }
}
