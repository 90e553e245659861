/*
 * Holds process-wide settings in static fields, with nothing persisted. Any caller can overwrite
 * them at any time; the tests do this to point the API at a local server. The values therefore
 * last only as long as the process.
 */
package com.briretix.util;

/**
 * Process-wide settings chosen at start (AppLike.setOem / initServer).
 */
public class BriretixProp {
    /**
     * Every string starts empty rather than null, so the getters return null only if a caller sets
     * null; launchClass starts null.
     */
    private static String oem = "";
    private static String oem_server = "";
    private static String singlePagePath = "";
    private static String server_env = "";
    private static String app_ver = "";
    private static Class<?> launchClass;

    public static String getOem() { return oem; }
    public static void setOem(String oem) { BriretixProp.oem = oem; }

    public static String getOem_server() { return oem_server; }
    public static void setOem_server(String oem_server) { BriretixProp.oem_server = oem_server; }

    /** The server that the API calls go to. */
    public static String getRealoem_server() { return oem_server; }

    public static String getSinglePagePath() { return singlePagePath; }
    public static void setSinglePagePath(String singlePagePath) { BriretixProp.singlePagePath = singlePagePath; }

    public static void setServer_env(String server_env) { BriretixProp.server_env = server_env; }

    public static void setLaunchClass(Class<?> launchClass) { BriretixProp.launchClass = launchClass; }

    public static String getApp_ver() { return app_ver; }
    public static void setApp_ver(String app_ver) { BriretixProp.app_ver = app_ver; }
}
