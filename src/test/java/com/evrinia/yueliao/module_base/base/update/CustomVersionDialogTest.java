/*
 * Checks that an installed build older than the server's release makes both the login screen and
 * the about screen show the custom update dialog, and that confirming it closes the dialog and
 * hands on the download. The @Before method lowers the installed version code before each test, so
 * the server's release counts as newer. On the login path the dialog appears by itself, and
 * confirming it fires a view intent at the server's package URL. On the about path the test drives
 * the version-check library by hand: it builds the service the update button starts, then builds
 * the activity that service starts, then confirms the dialog and waits for the download mission to
 * end.
 */
package com.evrinia.yueliao.module_base.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.ui.UIActivity;
import com.allenliu.versionchecklib.v2.ui.VersionService;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_login.LoginScreens;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.evrinia.yueliao.module_mine.setting.AboutActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update dialog (A1, M24): with an older build installed than the server's release (4.1.2,
 * build 38), the login screen and the about screen offer the update.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomVersionDialogTest {

    private Application app;

    @Before
    public void olderBuildInstalled() {
        app = RuntimeEnvironment.getApplication();
        // Sets the version code the package manager reports for this app to 37, one below the
        // server's build 38, so the check sees a newer release; the shadow's package info is
        // changed in place, so nothing has to be reinstalled.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 37;
    }

    private static Dialog shownDialog() {
        // Polls until the latest dialog Robolectric tracks is a CustomVersionDialog and is
        // showing; if another dialog is shown later, the wait goes on.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof CustomVersionDialog
                && ShadowDialog.getLatestDialog().isShowing(), "the update dialog");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginScreenOffersTheUpdateAndOpensTheDownload() {
        TestApp.start();
        LoginScreens.clearStarted();
        LoginScreens.open(LoginByCodeActivity.class);
        Dialog dialog = shownDialog();
        assertEquals("V4.1.2", ((TextView) dialog.findViewById(R.id.tv_version_code)).getText().toString());
        // The cancel button is visible here, so the user may turn the update down.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());

        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        // Confirming closes the dialog, and the intent LoginScreens.awaitView returns must carry
        // the package path under the stub server's base URL.
        assertFalse(dialog.isShowing());
        Intent download = LoginScreens.awaitView();
        assertEquals(ApiServer.baseUrl() + "download/app.apk", download.getDataString());
    }

    @Test
    public void aboutScreenAsksThenDownloadsTheUpdate() {
        TestApp.signIn("要更新的人");
        // Storage read and write are granted before the about screen opens, so the flow below runs
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity about = MineTestKit.open(AboutActivity.class);
        Button update = about.findViewById(R.id.btn_update);
        // The button is awaited because it turns visible only after the server's answer; its label
        // carries the release name 4.1.2.
        TestApp.await(() -> update.getVisibility() == View.VISIBLE, "the update button");
        assertEquals("更新版本(4.1.2)", update.getText().toString());

        update.performClick();
        // Robolectric runs no started service or activity by itself, so the test takes the service
        // intent the click recorded and runs one start command on a VersionService built from it.
        Intent mission = shadowOf(about).getNextStartedService();
        Robolectric.buildService(VersionService.class, mission).create().startCommand(0, 1);
        // The service asked for UIActivity; building it from that intent is what shows the dialog
        // awaited next.
        Intent ask = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(UIActivity.class, ask).setup();
        Dialog dialog = shownDialog();
        assertEquals("V4.1.2", ((TextView) dialog.findViewById(R.id.tv_version_code)).getText().toString());
        assertEquals("当前为最新版本", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());

        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        assertFalse(dialog.isShowing());
        // Confirming starts UIActivity again, this time with the downloading extra set to true.
        Intent downloading = shadowOf(app).getNextStartedActivity();
        assertEquals(UIActivity.class.getName(), downloading.getComponent().getClassName());
        assertTrue(downloading.getBooleanExtra("downloading", false));
        // The server has no package to give, so the mission ends there.
        TestApp.await(() -> VersionService.builder == null, "the download to end");
    }
}
