package com.briretix.student.lib.util;

public class Res {

    /**
     * The address of a file named under a storage location, e.g. ("http://h/files", "a.png") gives
     * "http://h/files/a.png"; null when either part is missing.
     */
    public static String getLocationUrl(String locationPath, String name) {
        if (locationPath == null || name == null) {
            return null;
        }
        return locationPath.endsWith("/") ? locationPath + name : locationPath + "/" + name;
    }
}
