/*
 * Lists every locally stored message in one session that matches a keyword, with both the session
 * id and the keyword passed in by the caller as intent extras. onCreate reads "userId", "content"
 * and "isGroupChat" and titles the screen with the group's room name or the friend's remark name,
 * falling back to the nickname. initView then shows the match count and loads the matching
 * messages into the adapter. A row tap opens the single or group chat screen at that message,
 * chosen from the stored session type, or from the message's own group flag when no session row
 * exists.
 */
package com.evrinia.yueliao.module_im.search.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看更多聊天记录
 */

public class SearchMoreChatRecordActivity extends BaseActivity {

    private RecyclerView mRecyMoreChat;
    private TextView mTvContent;
    private SearchChatRecodeAdapter mChatRecordAdapter;
    /**
     * Replaced in initView by the DAO's result. The click handler reads this field, so it indexes
     * the same list the adapter was given.
     */
    private List<ChatMessage> mChatRecordList = new ArrayList<>(); // 聊天记录结果集

    private String mSessionId;// 本地会话ID
    private String content; // 搜索内容
    private boolean isGroupChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_chat_record);
        mSessionId = getIntent().getStringExtra("userId");
        content = getIntent().getStringExtra("content");
        // A missing "isGroupChat" extra defaults to false and takes the friend title path.
        isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);

        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        // A group title is set only when the room name is non-empty. Otherwise, as with an unknown
        // friend, the layout's default title stays.
        if (isGroupChat) {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mSessionId);
            if (group != null && !TextUtils.isEmpty(group.getRoomName())) {
                tv_title_center.setText(group.getRoomName());
            }
        } else {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mSessionId);
            if (friend != null) {
                // The remark name wins when set. With an empty remark name the nickname is shown.
                if (TextUtils.isEmpty(friend.getRemarkName())) {
                    tv_title_center.setText(friend.getNickName());
                } else {
                    tv_title_center.setText(friend.getRemarkName());
                }
            }
        }
        initView();
    }

    private void initView() {
        mTvContent = (TextView) findViewById(R.id.tv_content);
        // Uses the same session, keyword and flag as the list query below, so the header count
        // describes the listed rows.
        int content_num =
                BaseHttpManager.getDBDao(ChatMessageDao.class)
                        .getContentNum(mSessionId, content, false);
        // For example, a keyword "hi" with 4 matches reads 共有4条与“hi”有关的聊天记录.
        mTvContent.setText("共有" + content_num + "条与“" + content + "”有关的聊天记录");

        mRecyMoreChat = (RecyclerView) findViewById(R.id.recy_more_chat);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置为滚动方向为垂直
        mRecyMoreChat.setLayoutManager(linearLayoutManager);
        mChatRecordList =
                BaseHttpManager.getDBDao(ChatMessageDao.class)
                        .queryChatMessageByContent(mSessionId, content, false);

        mChatRecordAdapter = new SearchChatRecodeAdapter(mChatRecordList, false);
        // The adapter gets the keyword alongside the list it renders.
        mChatRecordAdapter.setKeyword(content);
        mChatRecordAdapter.setHasStableIds(true);
        mRecyMoreChat.setAdapter(mChatRecordAdapter);
        ((SimpleItemAnimator) mRecyMoreChat.getItemAnimator()).setSupportsChangeAnimations(false);
        mChatRecordAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ChatMessage chatMessage = mChatRecordList.get(position);

                Session session =
                        BaseHttpManager.getDBDao(SessionDao.class)
                                .getSession(chatMessage.getSessionId());
                if (session != null) {
                    // Here only type 0 counts as single chat, and any other session type opens the
                    // group screen.
                    if (session.getSessionType() == 0) {
                        startActivity(true, chatMessage);
                    } else {
                        startActivity(false, chatMessage);
                    }
                } else {  // session为空时按消息类型判断
                    // Without a session row, the message's own group flag decides the target.
                    if (!chatMessage.isGroup()) { // 单聊
                        startActivity(true, chatMessage);
                    } else {  // 群聊
                        startActivity(false, chatMessage);
                    }
                }
            }
        });

    }

    /**
     * An overload of startActivity. isSingle picks ChatActivity over MucChatActivity, and both get
     * the session id, the send time as "jilu_id", the packetId and "isserch" set to true, so the
     * chat opens positioned at this message.
     */
    private void startActivity(boolean isSingle, ChatMessage chatMessage) {
        Intent intent;
        if (isSingle) {
            intent = new Intent(SearchMoreChatRecordActivity.this, ChatActivity.class);
        } else {
            intent = new Intent(SearchMoreChatRecordActivity.this, MucChatActivity.class);
        }
        intent.putExtra("userId", chatMessage.getSessionId());
        intent.putExtra("jilu_id", chatMessage.getTimeSend());
        intent.putExtra("packetId", chatMessage.getPacketId());
        intent.putExtra("isserch", true);
        startActivity(intent);
    }


}
