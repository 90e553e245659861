/*
 * Carries a newer app version offered by the server as a Serializable value, so it can travel as
 * an Intent extra. All four fields are final and set once by the constructor.
 */
package com.briretix.student.lib.util;

import java.io.Serializable;

/**
 * A newer app version offered by the server (UpdateActivity shows it).
 */
public class Version implements Serializable {
    private final String appName;
    private final String updateContent;
    private final String apkUrl;
    private final String minVersion;

    public Version(String appName, String updateContent, String apkUrl, String minVersion) {
        this.appName = appName;
        this.updateContent = updateContent;
        this.apkUrl = apkUrl;
        this.minVersion = minVersion;
    }

    public String getAppName() { return appName; }

    public String getUpdateContent() { return updateContent; }

    public String getApkUrl() { return apkUrl; }
}
