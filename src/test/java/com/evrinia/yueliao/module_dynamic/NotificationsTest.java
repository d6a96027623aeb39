package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_dynamic.notification.NotificationsActivity;
import com.evrinia.yueliao.module_im.chat.offline.OfflineMessageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Like and comment notices on an own post (D21), as they reach a user who was away. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void likesAndCommentsOnAnOwnPostShowInTheNotices() {
        DynamicTestKit.Other author = DynamicTestKit.other("被通知者");
        String post = author.post("等人点赞");
        DynamicTestKit.Other fan = DynamicTestKit.other("点赞的人");
        fan.call("msg/praise/add", "messageId", post);
        fan.call("msg/comment/add", "messageId", post, "body", "写得好");
        TestApp.signIn(author.phone, author.nickName);

        // The main screen's pull of what arrived while away, handled as the main screen does.
        AtomicReference<List<ChatMessage>> pulled = new AtomicReference<>();
        BaseHttpManager.loadOfflineMessage(DynamicTestKit.selfToken(), "", 500).subscribe(pulled::set, e -> {
            throw new AssertionError(e);
        });
        TestApp.await(() -> pulled.get() != null, "the notices");
        new OfflineMessageHelper().disposePrivateMessages(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), pulled.get());

        NotificationsActivity page = DynamicTestKit.open(NotificationsActivity.class, new Intent());
        TestApp.await(() -> DynamicTestKit.texts(page.getWindow().getDecorView()).contains("写得好"), "the comment notice");
        List<String> shown = DynamicTestKit.texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.stream().filter("点赞的人"::equals).count() == 2);
    }
}
