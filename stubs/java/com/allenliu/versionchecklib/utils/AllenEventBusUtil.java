// Stands in for CheckVersionLib's AllenEventBusUtil: sends an event to the library's own screens.
// Type 101 closes the update dialog screen (the program sends it before installing an APK that it
// already has).
package com.allenliu.versionchecklib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AllenEventBusUtil {

    public static final int CLOSE_UI = 101;

    /** Receives events; the library's screens register while they are open. */
    public interface Receiver {
        void onEvent(int eventType);
    }

    private static final List<Receiver> RECEIVERS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AllenEventBusUtil() {
    }

    public static synchronized void register(Receiver receiver) {
        RECEIVERS.add(receiver);
    }

    public static synchronized void unregister(Receiver receiver) {
        RECEIVERS.remove(receiver);
    }

    public static void sendEventBus(final int eventType) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<Receiver> copy;
                synchronized (AllenEventBusUtil.class) {
                    copy = new ArrayList<>(RECEIVERS);
                }
                for (Receiver r : copy) {
                    r.onEvent(eventType);
                }
            }
        });
    }
}
