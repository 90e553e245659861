package com.briretix.student.lib;

import android.app.Application;
import android.content.Context;

import org.apache.log4j.Logger;

/**
 * Sets up the logger: every line goes to a dated file under path (what the log uploads send), and
 * debug lines also to logcat when debug is set.
 */
public class LogProcess {
    public static void setDEBUG(boolean debug, String loginName, String version, String path, String oem,
                                Application application, Context context) {
        Logger.configure(debug, path, "user=" + loginName + " version=" + version + " oem=" + oem);
    }
}
