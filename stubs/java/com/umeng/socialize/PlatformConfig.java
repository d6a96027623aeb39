// Stands in for Umeng share's PlatformConfig: the app id and key of each sign-in platform.
package com.umeng.socialize;

public class PlatformConfig {
    private static String qqAppId;
    private static String qqAppKey;

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
    }
}
