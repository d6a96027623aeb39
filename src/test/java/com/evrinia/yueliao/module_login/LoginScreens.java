package com.evrinia.yueliao.module_login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the login tests do as a user would: open the screen an intent names, type into fields,
 * and follow the screens the program opens.
 */
public final class LoginScreens {

    private static final List<Intent> started = new ArrayList<>();
    private static final List<Activity> opened = new ArrayList<>();

    private LoginScreens() {
    }

    /** Opens (creates, starts, resumes) the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            opened.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits until the program starts the given activity and returns the intent it used. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        TestApp.await(() -> {
            collect();
            for (Intent intent : started) {
                if (found[0] == null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        }, type.getSimpleName() + " to be started");
        started.remove(found[0]);
        return found[0];
    }

    /** Whether the program has started the given activity (without waiting). */
    public static boolean wasStarted(Class<? extends Activity> type) {
        collect();
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the program opens a link (ACTION_VIEW) and returns its intent. */
    public static Intent awaitView() {
        Intent[] found = new Intent[1];
        TestApp.await(() -> {
            collect();
            for (Intent intent : started) {
                if (found[0] == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        }, "a link to be opened");
        started.remove(found[0]);
        return found[0];
    }

    /**
     * Forgets the activities started and opened before (call at the start of each test). ARouter
     * keeps the Application of the first test in a static field; each test runs in a new one, so
     * the router is pointed at this test's.
     */
    public static void clearStarted() {
        collect();
        started.clear();
        opened.clear();
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the opened screens and the application (router navigations) have started. */
    private static void collect() {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        for (Activity activity : opened) {
            while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                started.add(intent);
            }
        }
    }

    /** Waits until the program shows the toast with the text. */
    public static void awaitToast(String text) {
        TestApp.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), "the toast \"" + text + "\"");
    }

    /** Types the text one character at a time, as a keyboard does. */
    public static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** The user's phone number without its area code 86. */
    public static String phoneOf(User user) {
        String tel = user.getTelephone();
        return tel.length() == 13 && tel.startsWith("86") ? tel.substring(2) : tel;
    }

    /** A phone number no account has yet. */
    public static String newPhone() {
        return String.valueOf(15000000000L + System.nanoTime() / 1000 % 1000000000L);
    }
}
