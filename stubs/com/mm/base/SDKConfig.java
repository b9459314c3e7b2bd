package com.mm.base;

/** Replacement for the Momo SDK's global config: keeps the app id and the SDK version that requests send. */
public final class SDKConfig {

    private static volatile String appid;
    private static volatile String versionName;
    private static volatile int versionCode;

    private SDKConfig() {
    }

    public static void setAppid(String id) {
        appid = id;
    }

    public static void setVersion(String name, int code) {
        versionName = name;
        versionCode = code;
    }

    public static String getAppid() {
        return appid;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}
