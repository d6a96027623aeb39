package com.evrinia.yueliao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** A6: push registration on the push stand-ins (none of them delivers a message by itself). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPushManagerTest {

    /** On a phone of no push vendor the MiPush channel is used; its id reaches the server for this user. */
    @Test
    public void pushIdOfThisPhoneIsRegisteredForTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String userId = TestApp.signIn().getUserId();

        ThirdPushManager.getInstance().initThirdPush();

        String regId = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).getString("reg_id", null);
        assertNotNull("the MiPush stand-in gave no id", regId);
        TestApp.await(() -> tokenOnServer(userId, "xiaomi") != null, "the id on the server");
        assertEquals(regId, tokenOnServer(userId, "xiaomi"));
        assertEquals(userId, CoreManager.getSelf(context).getUserId());
    }

    /** The push token the API server replacement recorded for a user and push service. */
    @SuppressWarnings("unchecked")
    private static String tokenOnServer(String userId, String service) {
        try {
            Field tokens = Class.forName("com.evrinia.yueliao.stubs.server.PushApi").getDeclaredField("TOKENS");
            tokens.setAccessible(true);
            Map<String, Map<String, Map<String, Object>>> all = (Map<String, Map<String, Map<String, Object>>>) tokens.get(null);
            Field lock = Class.forName("com.evrinia.yueliao.stubs.server.Db").getDeclaredField("LOCK");
            lock.setAccessible(true);
            synchronized (lock.get(null)) {
                Map<String, Map<String, Object>> mine = all.get(userId);
                Map<String, Object> token = mine == null ? null : mine.get(service);
                return token == null ? null : String.valueOf(token.get("token"));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
