package com.evrinia.yueliao.module_mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the module_mine tests share: a second user's requests, opening screens, reading them. */
public final class MineTestKit {

    private MineTestKit() {
    }

    /** ARouter keeps the Application of the first test in a static field; each test runs in a new one. */
    public static void routerOnThisApp() {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                    .getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A user the program is not signed in as: signs one in, keeps its id and token, for requests sent straight to the server. */
    public static final class Other {
        public final String userId;
        public final String token;
        public final String nickName;
        /** The phone number it signed up with, without the area code. */
        public final String phone;

        Other(String userId, String token, String nickName, String phone) {
            this.userId = userId;
            this.token = token;
            this.nickName = nickName;
            this.phone = phone;
        }

        public JsonObject call(String path, String... kv) throws Exception {
            return MineTestKit.call(path, token, kv);
        }
    }

    /** Signs up another user (the next signIn replaces it as the program's user). */
    public static Other other(String nickName) {
        com.evrinia.yueliao.module_base.base.db.bean.User user = TestApp.signIn(nickName);
        String phone = user.getTelephone();
        if (phone != null && phone.startsWith("86") && phone.length() > 11) {
            phone = phone.substring(2);
        }
        return new Other(user.getUserId(), CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken, nickName, phone);
    }

    public static String selfToken() {
        return CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken;
    }

    /** A request sent straight to the server with the given token; the JSON answer. */
    public static JsonObject call(String path, String token, String... kv) throws Exception {
        return new JsonParser().parse(TestApp.call(path, token, kv)).getAsJsonObject();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Taps the confirm button of the dialog shown last. */
    public static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog");
        }
        dialog.findViewById(com.evrinia.yueliao.module_base.R.id.confirm).performClick();
    }

    /** The next screen the activity started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Intent nextStartedInApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The visible texts of a view tree. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static void await(java.util.function.BooleanSupplier condition, String what) {
        TestApp.await(condition, what);
    }
}
