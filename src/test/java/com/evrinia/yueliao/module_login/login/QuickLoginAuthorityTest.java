/*
 * Follows the link-based login another app requests. An intent to QuickLoginAuthority carries the
 * requesting app's key, secret and return url. With a user signed in, the entry forwards to
 * AuthorShareLoginActivity, where confirming sends an ACTION_VIEW back to the url with a code and
 * cancelling drops the request. With no user signed in, the entry sends the user to the code login
 * and raises AppConstant.IS_SHARE_Q_COME. The data download after the login then starts the entry
 * again, and this time it forwards to the authorization screen.
 */
package com.evrinia.yueliao.module_login.login;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.awaitView;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.wasStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_login.R;
import com.evrinia.yueliao.module_login.data.DataDownloadActivity;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L13: another app asks, through a link, to log in with this app's account. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginAuthorityTest {

    @Before
    public void setUp() {
        TestApp.start();
        clearStarted();
    }

    @After
    public void tearDown() {
        // The pending request and the flag are static and outlive the activities, so both are
        // reset after each test to keep one case's request from reaching the next.
        QuickLoginAuthority.clearRequest();
        AppConstant.IS_SHARE_Q_COME = false;
    }

    /**
     * Builds the incoming request with the extras the entry reads; the url's scheme and path are
     * what the returned link is checked against.
     */
    private static Intent link() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickLoginAuthority.class);
        intent.putExtra("apiKey", "demoApp");
        intent.putExtra("appSecret", "s3cret");
        intent.putExtra("url", "demoapp://login/back");
        return intent;
    }

    @Test
    public void signedInUserAuthorizesAndTheAppGetsACode() {
        TestApp.signIn("授权的用户");
        QuickLoginAuthority entry = open(link());
        // The entry screen only hands the request on and closes itself at once.
        assertTrue(entry.isFinishing());

        AuthorShareLoginActivity author = open(awaitStarted(AuthorShareLoginActivity.class));
        assertEquals("demoApp 申请使用你的账号登录", ((TextView) author.findViewById(R.id.tv_author_tip)).getText().toString());
        assertEquals("授权的用户", ((TextView) author.findViewById(R.id.tv_nick_name)).getText().toString());
        author.findViewById(R.id.btn_author_confirm).performClick();

        // awaitView returns the first ACTION_VIEW intent started; its data keeps the scheme and
        // path of the url extra and carries a non-empty code query parameter.
        Uri back = awaitView().getData();
        assertEquals("demoapp", back.getScheme());
        assertEquals("/back", back.getPath());
        assertFalse(back.getQueryParameter("code").isEmpty());
        assertTrue(author.isFinishing());
        // The request is used up: opening the entry again without a link does nothing.
        open(QuickLoginAuthority.class);
        assertFalse(wasStarted(AuthorShareLoginActivity.class));
    }

    @Test
    public void cancelledRequestIsForgotten() {
        TestApp.signIn("拒绝授权的用户");
        open(link());
        AuthorShareLoginActivity author = open(awaitStarted(AuthorShareLoginActivity.class));
        author.findViewById(R.id.tv_author_cancel).performClick();
        assertTrue(author.isFinishing());

        // After a cancel, the entry opened without a link closes straight away and starts nothing.
        QuickLoginAuthority again = open(QuickLoginAuthority.class);
        assertTrue(again.isFinishing());
        assertFalse(wasStarted(AuthorShareLoginActivity.class));
    }

    @Test
    public void touristLogsInFirstAndTheRequestReturnsAfterTheDownload() {
        // No user is signed in here, so the entry goes to the code login instead of asking for
        // authorization, and it raises the flag that marks a waiting request.
        open(link());
        awaitStarted(LoginByCodeActivity.class);
        assertFalse(wasStarted(AuthorShareLoginActivity.class));
        assertTrue(AppConstant.IS_SHARE_Q_COME);

        // Logged in; the data download that follows a login brings the request back.
        TestApp.signIn("先登录的游客");
        DataDownloadActivity download = open(DataDownloadActivity.class);
        TestApp.await(download::isFinishing, "the download to finish");
        // The download's completion starts the entry again; this time it forwards to authorization
        // and lowers the flag.
        open(awaitStarted(QuickLoginAuthority.class));
        awaitStarted(AuthorShareLoginActivity.class);
        assertFalse(AppConstant.IS_SHARE_Q_COME);
    }
}
