package com.evrinia.yueliao.module_im.chat.groupchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

/** Handling a join application as the owner (I37): the notice arrives over chat, the owner agrees. */
@RunWith(RobolectricTestRunner.class)
public class GroupApplicationTest {

    @Test
    public void anApplicationReachesTheOwnerWhoLetsTheApplicantIn() {
        TestApp.startProsody();
        String c = TestApp.signIn("丙").getUserId();
        String cToken = GroupTestKit.token();
        String a = TestApp.signIn("甲").getUserId();
        // A group that asks for verification (addRoomStatus 2).
        MucRoomBean room = GroupTestKit.first(BaseHttpManager.createGroupChat("棋友会", "", 0, 0, 1, 1, 1)).getData();
        GroupTestKit.syncRooms();
        ActivityController<Activity> host = GroupTestKit.connect();
        try {
            // 丙, on its own phone, applies to join.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", cToken);
            params.put("roomId", room.getId());
            params.put("reason", "我也下棋");
            params.put("answer", "我也下棋");
            params.put("addRoomStatus", "2");
            AtomicReference<ObjectResult<String>> sent = new AtomicReference<>();
            HttpUtil.post().url(CoreManager.getConfig().ROOM_APPLY_JOIN).params(params).build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            sent.set(result);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                        }
                    });
            GroupTestKit.await(() -> sent.get() != null, "the application");
            assertEquals(1, sent.get().getResultCode());

            GroupTestKit.await(() -> !GroupMessageDao.getInstance().getAllGroupMsg(a).isEmpty(), "the notice in the owner's database");
            ActivityController<GroupMessageActivity> notices = Robolectric.buildActivity(GroupMessageActivity.class).setup();
            GroupTestKit.await(() -> notices.get().findViewById(R.id.layout_group_message_item) != null, "the notice row");
            notices.get().findViewById(R.id.layout_group_message_item).performClick();
            ActivityController<JoinGroupApplyActivity> apply = GroupTestKit.started(JoinGroupApplyActivity.class);
            GroupTestKit.await(() -> GroupTestKit.texts(apply.get()).contains("我也下棋"), "the application's details");
            apply.get().findViewById(R.id.tv_sure).performClick();
            GroupTestKit.await(() -> {
                for (MucRoomMembereBean m : GroupTestKit.first(BaseHttpManager.loadRoomMembers(room.getId())).getData().getMembers()) {
                    if (m.getUserId().equals(c)) {
                        return true;
                    }
                }
                return false;
            }, "丙 in the group");
        } finally {
            GroupTestKit.disconnect(host);
        }
    }
}
