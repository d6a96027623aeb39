package com.evrinia.yueliao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppConfig;
import com.evrinia.yueliao.module_base.base.config.ConfigUtil;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.Call;

/**
 * Shared test support: the local API server (once per test JVM), the program's config read from
 * it, a freshly signed-up user signed in through the program's login code, and prosody for the
 * tests that need chat. Needs the program's Application (YLApplication; under Robolectric
 * TestYLApplication) to have started the modules; call from the test's main thread.
 */
public final class TestApp {

    /** Where prosody runs for the tests. */
    public static final String PROSODY_DIR = "target/prosody";

    private static final AtomicInteger SEQ = new AtomicInteger();

    private TestApp() {
    }

    /** Starts the API server once, points the config setting at it and loads the config as the program does. */
    public static synchronized void start() {
        startServer();
        loadConfig();
    }

    /**
     * Starts the API server once and points the program's config setting at it, without loading the
     * config (the launcher screen does that). Bound services run for real, as on a phone.
     */
    public static synchronized void startServer() {
        try {
            if (!ApiServer.isRunning()) {
                ApiServer.start(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException("API server did not start", e);
        }
        System.setProperty(AppConfig.CONFIG_URL_PROPERTY, ApiServer.configUrl());
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Starts prosody once per JVM (and stops it when the JVM ends); call before {@link #signIn()}. */
    public static synchronized void startProsody() {
        if (System.getProperty("yueliao.test.prosody") == null) {
            try {
                ApiServer.startProsody(PROSODY_DIR);
            } catch (Exception e) {
                throw new IllegalStateException("prosody did not start", e);
            }
            System.setProperty("yueliao.test.prosody", PROSODY_DIR);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    ApiServer.stopProsody(PROSODY_DIR);
                } catch (Exception ignored) {
                }
            }));
        }
        start();
    }

    /** A request with an access token, sent straight to the server as a form; returns the answer's JSON. */
    public static String call(String path, String token, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("access_token=").append(URLEncoder.encode(token, "UTF-8"));
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The program's config: fetched from the config URL by ConfigUtil and saved by CoreManager. */
    private static void loadConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        new ConfigUtil(activity).loadConfig(AppConfig.readConfigUrl(activity), () -> done.set(true));
        await(done::get, "the config");
        activity.finish();
    }

    /**
     * Signs up a new user (new phone number, given nickname) and signs it in, with its own database;
     * returns CoreManager's self. The program updates that same User object at the next sign-in, so
     * a test that signs in several users keeps their ids (and phone numbers), not the objects.
     */
    public static User signIn() {
        return signIn("用户" + (SEQ.get() + 1));
    }

    public static User signIn(String nickName) {
        String phone = String.valueOf(13900000000L + (System.nanoTime() / 1000 % 1000000) * 100 + SEQ.incrementAndGet() % 100);
        return signIn(phone, nickName);
    }

    /**
     * Signs in the user of a phone number with an SMS code; a number without an account is signed up
     * first, with the nickname. Either way the user gets its own database, as after a login in the
     * program.
     */
    public static User signIn(String phone, String nickName) {
        start();
        Context context = ModuleBase.getContext();
        AppConfig config = CoreManager.getConfig();

        // The SMS code (SEND_LOGIN_CODE), as this machine's server logs it.
        Map<String, String> params = new HashMap<>();
        params.put("areaCode", "86");
        params.put("telephone", phone);
        params.put("openId", "");
        params.put("type", "");
        check(request(HttpUtil.get().url(config.SEND_LOGIN_CODE).params(params), Void.class), "SEND_LOGIN_CODE");
        String code = ApiServer.smsCode(phone);

        // LOGIN_BY_CODE: an account logs in; a new number is verified and asked to register.
        params = new HashMap<>();
        params.put("areaCode", "86");
        params.put("type", "");
        params.put("openId", "");
        params.put("telephone", phone);
        params.put("verificationCode", code);
        params.put("serial", DeviceInfoUtil.getDeviceId(context));
        ObjectResult<LoginRegisterResult> login = request(HttpUtil.get().url(config.LOGIN_BY_CODE).params(params),
                LoginRegisterResult.class);
        LoginRegisterResult verified = check(login, "LOGIN_BY_CODE");
        if (verified.getIsRegister() == 1) {
            // As after a login in the program.
            SQLiteHelper.rebuildDatabase(context, verified.getUserId());
            if (!LoginHelper.setLoginUser(context, phone, verified.getPassword(), login)) {
                throw new AssertionError("LoginHelper.setLoginUser refused the login");
            }
            SPUtils.putBoolean(context, "login_conflict", false);
            ModuleBase.initPayPassword(verified.getUserId(), verified.getPayPassword());
            PrivacySettingUtil.setPrivacySettings(context, verified.getSettings());
            return CoreManager.getSelf(context);
        }

        // USER_REGISTER with the basic information, as the sign-up screen sends it.
        params = new HashMap<>();
        params.put("userType", "1");
        params.put("telephone", verified.getTelephone());
        params.put("password", "");
        params.put("areaCode", "86");
        params.put("nickname", nickName);
        params.put("sex", "1");
        params.put("birthday", "946684800");
        params.put("serial", DeviceInfoUtil.getDeviceId(context));
        params.put("clientType", "android");
        LoginRegisterResult result = check(request(HttpUtil.post().url(config.USER_REGISTER).params(params),
                LoginRegisterResult.class), "USER_REGISTER");

        // As after sign-up in the program: the user's own database, then the login.
        SQLiteHelper.rebuildDatabase(context, result.getUserId());
        if (!LoginHelper.setLoginUser(context, phone, result.getPassword(), result)) {
            throw new AssertionError("LoginHelper.setLoginUser refused the new user");
        }
        SPUtils.putBoolean(context, "login_conflict", false);
        ModuleBase.initPayPassword(result.getUserId(), 0);
        return CoreManager.getSelf(context);
    }

    /**
     * A later start of the app by the signed-in user, nothing in memory but what the sign-in saved:
     * the launcher restores the login, the user allows what it asks for, and the main screen it opens
     * is started (the caller ends it: pause, stop, destroy).
     */
    public static ActivityController<MainActivity> restart() {
        CoreManager.setStaticSelf(null);
        CoreManager.setStaticSelfStatus(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(splash);
        await(() -> shadow.getLastRequestedPermission() != null, "the permission request");
        allow(splash, shadow.getLastRequestedPermission());
        AtomicReference<Intent> main = new AtomicReference<>();
        await(() -> main.updateAndGet(next -> next != null ? next : nextScreen()) != null, "the screen after the launcher");
        if (!MainActivity.class.getName().equals(main.get().getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + main.get().getComponent());
        }
        return Robolectric.buildActivity(MainActivity.class, main.get()).setup();
    }

    /** The user allows what the activity asked for. */
    public static void allow(Activity activity, ShadowActivity.PermissionsRequest request) {
        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The next screen the program started, past the system's permission dialog; null if none. */
    public static Intent nextScreen() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = app.getNextStartedActivity()) != null && next.getComponent() == null) {
            // the permission dialog
        }
        return next;
    }

    /**
     * Runs the main looper until the condition holds (at most 60 s), its clock moving with the real
     * time, so that delayed work (handler.postDelayed, timers on the main thread) runs too.
     */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 60000;
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        looper.idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
            looper.idleFor(Duration.ofMillis(20));
        }
    }

    private static <T> ObjectResult<T> request(HttpUtil.RequestBuilder builder, Class<T> type) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("call from the test's main thread");
        }
        AtomicReference<ObjectResult<T>> answer = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        builder.build().execute(new BaseCallback<T>(type) {
            @Override
            public void onResponse(ObjectResult<T> result) {
                answer.set(result);
            }

            @Override
            public void onError(Call call, Exception e) {
                error.set(e);
            }
        });
        await(() -> answer.get() != null || error.get() != null, "the server's answer");
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return answer.get();
    }

    private static <T> T check(ObjectResult<T> result, String what) {
        if (result.getResultCode() != 1) {
            throw new AssertionError(what + " failed: " + result.getResultMsg());
        }
        return result.getData();
    }
}
