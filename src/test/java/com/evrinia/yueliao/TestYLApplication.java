package com.evrinia.yueliao;

import com.facebook.soloader.SoLoader;

/**
 * The program's Application as Robolectric hosts it (robolectric.properties: application=): the JVM
 * has no native libraries and Robolectric gives the app no native library folder, which Fresco's
 * SoLoader reads when YLApplication starts it; SoLoader is told so before the start-up runs.
 */
public class TestYLApplication extends YLApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
