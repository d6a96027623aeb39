// Stands in for Umeng analytics' MobclickAgent. Nothing is recorded or sent anywhere: it only keeps,
// for this process, which account is signed in.
package com.umeng.analytics;

public class MobclickAgent {
    private static volatile String signedInId;

    public static void onProfileSignIn(String id) {
        signedInId = id;
    }

    public static void onProfileSignOff() {
        signedInId = null;
    }
}
