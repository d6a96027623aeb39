package com.evrinia.yueliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.base.config.AppConfig;
import com.evrinia.yueliao.module_base.base.config.ConfigBean;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.sp.SharedPreferenceUtil;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The launcher screen: server config, version, permissions, no ad, then the saved login or a tourist. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A1 and a first start: config and version from the server, permissions allowed, a tourist on the main screen. */
    @Test
    public void firstStartLoadsConfigAndVersionAsksPermissionsAndOpensMainAsTourist() {
        TestApp.startServer();
        CoreManager.setStaticSelf(null);
        CoreManager.setStaticSelfStatus(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        TestApp.await(() -> shadow.getLastRequestedPermission() != null, "the permission request");

        ConfigBean config = CoreManager.readConfigBean();
        assertNotNull(config);
        assertEquals(ApiServer.baseUrl(), config.getApiUrl());
        assertEquals(ApiServer.baseUrl() + "user/login/auto", CoreManager.getConfig().USER_LOGIN_AUTO);
        assertNotNull(SharedPreferenceUtil.getVersionInfo(splash));

        allow(splash, shadow.getLastRequestedPermission());

        Intent main = TestApp.nextScreen();
        assertNotNull("nothing opened after the permissions", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The tourist sign-up answers after the main screen has opened.
        TestApp.await(() -> CoreManager.getSelf(splash) != null && !CoreManager.getSelf(splash).getUserId().isEmpty(),
                "the tourist account");
        User tourist = CoreManager.getSelf(splash);
        assertEquals(4, tourist.getUserType());
        assertEquals(LoginHelper.STATUS_USER_VALIDATION, CoreManager.getSelfStatus(splash).getUserStatus());
    }

    /** A2: a later start restores the saved login, and the main screen has the server confirm it. */
    @Test
    public void laterStartRestoresTheSavedLoginAndMainChecksItWithTheServer() {
        String userId = TestApp.signIn("老用户").getUserId();
        // A new start of the app: nothing in memory, only what the sign-in saved.
        CoreManager.setStaticSelf(null);
        CoreManager.setStaticSelfStatus(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestApp.await(() -> app.peekNextStartedActivity() != null, "the next screen");
        Intent main = TestApp.nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(userId, CoreManager.getSelf(splash).getUserId());
        assertEquals(LoginHelper.STATUS_USER_FULL, CoreManager.getSelfStatus(splash).getUserStatus());
        assertFalse(CoreManager.getSelfStatus(splash).isUserStatusChecked());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        try {
            TestApp.await(() -> CoreManager.getSelfStatus(splash).isUserStatusChecked(), "the login check");
            assertEquals(LoginHelper.STATUS_USER_VALIDATION, CoreManager.getSelfStatus(splash).getUserStatus());
            assertEquals(userId, CoreManager.getSelf(splash).getUserId());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A1, a disabled version: when the config cannot be fetched the saved one is used. A disabled
     * version below the installed one (4.1.2) lets the app start; one above it disables the installed
     * version, so the user is told, and closing the tip opens the download page and ends the app.
     */
    @Test
    public void disabledVersionIsToldAndSentToTheDownloadPage() {
        TestApp.start();
        ConfigBean saved = CoreManager.readConfigBean();
        saved.setAndroidDisable("1.0.0");
        saved.setAndroidAppUrl(ApiServer.baseUrl() + "download");
        CoreManager.saveConfigBean(saved);
        System.setProperty(AppConfig.CONFIG_URL_PROPERTY, ApiServer.baseUrl() + "no-config-here");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions());
            SplashActivity started = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestApp.await(started::isFinishing, "the start");
            assertEquals(MainActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

            saved.setAndroidDisable("9.9.9");
            CoreManager.saveConfigBean(saved);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof TipDialog, "the tip");
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip.isShowing());
            assertEquals(splash.getString(R.string.tip_version_disabled),
                    ((TextView) tip.findViewById(com.evrinia.yueliao.module_base.R.id.tip_tv)).getText().toString());
            assertFalse("the start went on", splash.isFinishing());

            tip.findViewById(com.evrinia.yueliao.module_base.R.id.confirm_btn).performClick();
            ShadowLooper.shadowMainLooper().idle();
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no page was opened", download);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(ApiServer.baseUrl() + "download", download.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            System.setProperty(AppConfig.CONFIG_URL_PROPERTY, ApiServer.configUrl());
        }
    }

    /** The next screen the program opened (the system's permission dialog is not one of its screens). */
    private static String[] permissions() {
        return new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /** The user allows what the screen asked for. */
    private static void allow(SplashActivity splash, ShadowActivity.PermissionsRequest request) {
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(permissions())));
        TestApp.allow(splash, request);
        TestApp.await(splash::isFinishing, "the screen after the permissions");
    }
}
