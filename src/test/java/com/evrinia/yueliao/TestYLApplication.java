package com.evrinia.yueliao;

import com.alipay.sdk.app.PayTask;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.funtion.audio.player.NoticeVoicePlayer;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_base.base.ActivityStack;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.facebook.soloader.SoLoader;

import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's Application as Robolectric hosts it (robolectric.properties: application=).
 * The JVM has no native libraries and Robolectric gives the app no native library folder, which
 * Fresco's SoLoader reads when YLApplication starts it: SoLoader is told so before the start-up.
 * Robolectric makes a new Application with a fresh data folder for every test but keeps the class
 * loader, where a phone starts a new process: the program's holders of the previous Application, its
 * preferences and its signed-in user start empty again, as they would in a new process. After each
 * test, the requests it left open finish and their answers reach its screens while its user is still
 * signed in, so that they do not land in the next test.
 */
public class TestYLApplication extends YLApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        clear(ActivityStack.class, "instance");
        clear(UserSP.class, "instance");
        clear(SPUtils.class, "sp");
        clear(PrivacySettingUtil.class, "settings");
        clear(CoreManager.class, "sConfig");
        clear(CoreManager.class, "sSelf");
        clear(CoreManager.class, "sSelfStatus");
        clear(MyNotificationUtils.class, "mNotificationManager");
        clear(MyNotificationUtils.class, "mBuilder");
        CallChatUtil.voiceOpenState = CallChatUtil.VOICE_STATE_CLOSE;
        CallChatUtil.floatVideoOpen = false;
        clear(RtcEngine.class, "instance");
        clear(NoticeVoicePlayer.class, "instance");
        PayTask.answerNextPaymentForTest(null);
        renew("com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager", true);
        renew("com.evrinia.yueliao.module_im.xmpp2.manager.XmppServiceManager", false);
        super.onCreate();
        // the chat helpers register their listeners on the chat connection when they are made
        for (String helper : new String[] {"XChatHelper", "XMultiChatHelper"}) {
            String type = "com.evrinia.yueliao.module_im.xmpp2.utils." + helper;
            renew(type, false);
            try {
                Field f = Class.forName(type).getDeclaredField("mContext");
                f.setAccessible(true);
                f.set(null, ModuleBase.getContext());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type, e);
            }
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        settle();
    }

    /**
     * Lets the requests in flight finish and their answers reach the main thread: no request open for
     * 300 ms (a request's answer may start the next one), at most 10 s.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (HttpUtil.getOkHttpClient().dispatcher().runningCallsCount() > 0) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
        }
    }

    /** A chat singleton as a new process has it; the previous test's chat connection is closed. */
    private static void renew(String type, boolean release) {
        try {
            Class<?> outer = Class.forName(type);
            Field f = Class.forName(type + "$SingleHolder").getDeclaredField("instance");
            f.setAccessible(true);
            if (release) {
                try {
                    outer.getMethod("release").invoke(f.get(null));
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // the previous test's connection may be gone already
                }
            }
            java.lang.reflect.Constructor<?> c = outer.getDeclaredConstructor();
            c.setAccessible(true);
            f.set(null, c.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type, e);
        }
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + "." + field, e);
        }
    }
}
