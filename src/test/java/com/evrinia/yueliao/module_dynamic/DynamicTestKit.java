package com.evrinia.yueliao.module_dynamic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What the module_dynamic tests share: another user's requests, hosting screens, reading their lists. */
final class DynamicTestKit {

    private DynamicTestKit() {
    }

    /** A user the program is not signed in as (the next signIn replaces it), for requests sent straight to the server. */
    static final class Other {
        final String userId;
        final String token;
        final String nickName;
        /** The phone number it signed up with, without the area code, to sign in as it again. */
        final String phone;

        Other(String userId, String token, String nickName, String phone) {
            this.userId = userId;
            this.token = token;
            this.nickName = nickName;
            this.phone = phone != null && phone.startsWith("86") && phone.length() > 11 ? phone.substring(2) : phone;
        }

        JsonObject call(String path, String... kv) {
            return DynamicTestKit.call(path, token, kv);
        }

        /** Publishes a text post with the given extra parameters; its messageId. */
        String post(String text, String... kv) {
            String[] all = new String[kv.length + 4];
            all[0] = "type";
            all[1] = "1";
            all[2] = "text";
            all[3] = text;
            System.arraycopy(kv, 0, all, 4, kv.length);
            JsonObject answer = call("msg/add/url", all);
            if (answer.get("resultCode").getAsInt() != 1) {
                throw new AssertionError("post refused: " + answer);
            }
            return answer.getAsJsonObject("data").get("messageId").getAsString();
        }
    }

    static Other other(String nickName) {
        User user = TestApp.signIn(nickName);
        return new Other(user.getUserId(), selfToken(), nickName, user.getTelephone());
    }

    /** The signed-in user as an Other, for requests sent straight to the server in its name. */
    static Other self() {
        User user = CoreManager.getSelf(ModuleBase.getContext());
        return new Other(user.getUserId(), selfToken(), user.getNickName(), user.getTelephone());
    }

    static String selfToken() {
        return CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken;
    }

    /** A request sent straight to the server with the given token; the JSON answer. */
    static JsonObject call(String path, String token, String... kv) {
        try {
            return new JsonParser().parse(TestApp.call(path, token, kv)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server's view of a post for the token's user (MSG_GET). */
    static JsonObject postOf(String token, String messageId) {
        return call("msg/get", token, "messageId", messageId);
    }

    /** Hosts a fragment in a plain activity, as a tab of the main screen is hosted. */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The ids of the posts the list under root shows (the first RecyclerView with posts). */
    static List<String> shownPosts(View root, int recyclerId) {
        RecyclerView list = root.findViewById(recyclerId);
        List<String> ids = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (o instanceof DynamicBean && ((DynamicBean) o).getMessageId() != null) {
                ids.add(((DynamicBean) o).getMessageId());
            }
        }
        return ids;
    }

    static void awaitShown(View root, int recyclerId, String messageId, String what) {
        TestApp.await(() -> shownPosts(root, recyclerId).contains(messageId), what);
    }

    /** A tap as a person makes it: after the program's fast-click window, then the main looper runs. */
    static void tap(View view) {
        // The click guards keep the last click time in static fields, which outlive a test while the
        // clock starts again with the next one: as in a fresh process, no click has been made yet.
        try {
            java.lang.reflect.Field last = com.evrinia.yueliao.module_base.base.util.tools.AppUtil.class
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.evrinia.yueliao.module_base.utils.CommonUtils.oTime = 0;
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        if (!view.performClick()) {
            throw new AssertionError("the view took no click: " + view);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The view under root with that id (and, when text is given, a TextView showing that text). */
    static View find(View root, int id, String text) {
        if (root.getId() == id && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), id, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The texts of the TextViews under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    /** The post as the feeds hand it to its page: the server's DynamicBean for the signed-in user. */
    static DynamicBean bean(String messageId) {
        JsonObject data = postOf(selfToken(), messageId).getAsJsonObject("data");
        return new Gson().fromJson(data.toString(), DynamicBean.class);
    }

    /** ARouter keeps the Application of the first test in a static field; each test runs in a new one. */
    static void routerOnThisApp() {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                    .getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
