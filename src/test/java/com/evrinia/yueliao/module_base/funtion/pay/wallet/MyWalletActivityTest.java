/*
 * Tests the wallet of a newly signed-in user whose real name is not verified; setUp waits until
 * the real-name label reads please_go_auth. The tests cover three cases. First, the Alipay label
 * and the bills page, whose URL carries the user's access token and is fetched over HTTP. Second,
 * a face check whose success toast still leaves the label unchanged. Third, the ID details screen,
 * reached after a real name is verified through PayManager and the wallet is reloaded.
 */
package com.evrinia.yueliao.module_base.funtion.pay.wallet;

import static com.evrinia.yueliao.module_base.funtion.Screens.answer;
import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.started;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IDInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** B3, B9: the wallet of a new user, its bills, the face check that the stand-in leaves unverified, the ID details. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    private MyWalletActivity wallet;

    @Before
    public void setUp() {
        TestApp.signIn("钱包用户");
        wallet = open(MyWalletActivity.class);
        await(() -> wallet.getString(R.string.please_go_auth).equals(text(wallet, R.id.tv_real_name_auth)),
                "the wallet info");
    }

    @Test
    public void walletShowsItsStateAndOpensTheBillsOfThisUser() throws Exception {
        assertEquals(wallet.getString(R.string.please_bind_alipay), text(wallet, R.id.tv_alipay_auth));

        click(wallet, R.id.tv_trade_record);
        Intent bills = started(WebViewActivity.class);
        String url = bills.getStringExtra("url");
        String token = CoreManager.getSelfStatus(RuntimeEnvironment.getApplication()).accessToken;
        // The URL is the configured trade-record address followed by this user's access token and
        // a time parameter. Only the prefix up to time= is fixed, so the time value itself is left
        // unchecked.
        assertTrue(url, url.startsWith(CoreManager.getConfig().TRADE_RECORDE + "?access_token=" + token + "&time="));
        // The page is fetched with OkHttp, and try-with-resources closes the response. A new
        // user's bills must show a zero balance and no entries.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = page.body().string();
            assertTrue(html, html.contains("余额：0.0 元") && html.contains("暂无账单"));
        }
    }

    @Test
    public void faceCheckThatIsNotCarriedOutLeavesTheWalletUnverified() {
        click(wallet, R.id.tv_identify);
        // The toast alone proves nothing: the label must still ask for authentication afterwards.
        awaitToast("成功");
        assertEquals(wallet.getString(R.string.please_go_auth), text(wallet, R.id.tv_real_name_auth));
    }

    @Test
    public void verifiedUserSeesTheIdDetailsInsteadOfTheFaceCheck() {
        assertEquals(1, answer(PayManager.getInstance().verifyRealNameAndIDCard("王五", "110101199203041234")).getResultCode());
        // Reloads the wallet info, so the label reflects the verification made through PayManager
        // just above.
        wallet.onLoadWalletInfo();
        await(() -> wallet.getString(R.string.authenticated).equals(text(wallet, R.id.tv_real_name_auth)), "the new state");

        click(wallet, R.id.tv_identify);
        IDInformationActivity details = follow(IDInformationActivity.class);
        assertEquals("王五", text(details, R.id.tv_id_name));
        // The 18-digit ID is masked to its first four and last four digits with ten asterisks
        // between: 1101, ten asterisks, 1234.
        assertEquals("1101**********1234", text(details, R.id.tv_id_code));
    }
}
