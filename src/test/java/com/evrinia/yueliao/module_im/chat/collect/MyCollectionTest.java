/*
 * Signs in, creates a post of the user's own through a raw HTTP call, and collects it through
 * DynamicHttpManager.addCollection. It then opens MyCollectionActivity, removes the entry through
 * its delete button and confirm dialog, and checks the server's collection list. The HTTP
 * callbacks run asynchronously: each one writes into an AtomicReference, and GroupTestKit.await
 * polls that reference until the answer has come.
 */
package com.evrinia.yueliao.module_im.chat.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.JsonCallback;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

/** My collection (I35): a collected post is listed and can be removed. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @Test
    public void aCollectedPostIsListedAndRemoved() {
        TestApp.start();
        TestApp.signIn("甲");
        // A post of one's own (MSG_ADD_URL), then collected as the post's menu does it.
        Map<String, String> params = new HashMap<>();
        // The access token is read from the signed-in user's status, so this step must come after
        // signIn.
        params.put("access_token", CoreManager.getSelfStatus(com.evrinia.yueliao.module_base.ModuleBase.getContext()).accessToken);
        params.put("type", "1");
        params.put("text", "今天读完一本书");
        AtomicReference<String> post = new AtomicReference<>();
        // onError leaves the reference null, so a failed request ends in the wait below timing out
        // rather than in a parse of nothing.
        HttpUtil.post().url(CoreManager.getConfig().MSG_ADD_URL).params(params).build().execute(new JsonCallback() {
            @Override
            public void onResponse(String result) {
                post.set(result);
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
        GroupTestKit.await(() -> post.get() != null, "the post");
        // The server answers with the new post's id under data.messageId, and the collection
        // request refers to the post by that id.
        String messageId = JSON.parseObject(post.get()).getJSONObject("data").getString("messageId");
        // addCollection takes a JSON array as a string, which here holds a single item.
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("collectType", 1);
        item.put("type", 8);
        item.put("collectMsgId", messageId);
        items.add(item);
        // The collection call must report result code 1 before the screen is opened, otherwise the
        // list has nothing to show.
        assertEquals(1, GroupTestKit.first(DynamicHttpManager.getInstance().addCollection(items.toJSONString())).getResultCode());

        ActivityController<MyCollectionActivity> screen = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        GroupTestKit.await(() -> GroupTestKit.texts(screen.get()).contains("今天读完一本书"), "the collected post");
        GroupTestKit.inRow(screen.get(), "今天读完一本书", R.id.tv_delete).performClick();
        // Tapping delete only opens a dialog; the removal happens when the dialog's confirm button
        // is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        GroupTestKit.await(() -> !GroupTestKit.texts(screen.get()).contains("今天读完一本书"), "the post gone from the list");
        // Asking the server for page 1 of up to 10 items shows that the removal reached the server
        // and did not only drop the row from the screen.
        assertTrue(GroupTestKit.first(BaseHttpManager.getMyCollectionList(1, 10)).getData().isEmpty());
    }
}
