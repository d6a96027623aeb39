/*
 * Shows the chat records that match a search keyword inside one conversation. The Friend and the
 * keyword come from the launching Intent. The title uses the friend's remark name, or the nickname
 * when no remark is set. The matching records are queried through ChatMessageDao and listed in a
 * RecyclerView, with the keyword handed to the adapter. The callback registered on the adapter
 * opens the single or group chat screen for the chosen record.
 */
package com.sk.weichat.ui.message.search;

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
import com.sk.weichat.R;
import com.sk.weichat.adapter.ChatRecordAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreChatRecordActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView contentText;

    private Friend friend;
    private String content;

    private List<Friend> chatRecords = new ArrayList<>();
    private ChatRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_chat_record);
        getSupportActionBar().hide();

        // The Intent must carry a serialized Friend under "friend". It is dereferenced with no
        // null check both here and in initViews.
        friend = (Friend) getIntent().getSerializableExtra("friend");
        content = (String) getIntent().getStringExtra("content");

        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView mTitleTv = findViewById(R.id.tv_title_center);
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // nickname.
        if (TextUtils.isEmpty(friend.getRemarkName())) {
            mTitleTv.setText(friend.getNickName());
        } else {
            mTitleTv.setText(friend.getRemarkName());
        }

        initViews();
    }

    private void initViews() {
        contentText = findViewById(R.id.tv_content);
        // The count comes from friend.getContextNum(), not from the query below, so the header
        // shows whatever number the caller stored on the Friend. For example, 3 with keyword "hi"
        // reads 共有3条与“hi”有关的聊天记录.
        contentText.setText("共有" + friend.getContextNum() + "条与“" + content + "”有关的聊天记录");

        recyclerView = findViewById(R.id.recy_more_chat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The DAO result replaces the initial empty list. The callback below indexes this same
        // list by position.
        chatRecords = ChatMessageDao.getInstance().queryChatRecords(friend, content);

        adapter = new ChatRecordAdapter(chatRecords, false);
        adapter.setSearchKey(content);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Each row is itself a Friend. The target screen is chosen by the roomFlag of this
                // screen's friend, not of the row: 0 opens ChatActivity with the whole row object,
                // and anything else opens MucChatActivity with only the row's userId and nickname.
                Friend messages = chatRecords.get(position);
                Intent mIntent;
                if (friend.getRoomFlag() == 0) {
                    mIntent = new Intent(MoreChatRecordActivity.this, ChatActivity.class);
                    mIntent.putExtra("friend", messages);
                } else {
                    mIntent = new Intent(MoreChatRecordActivity.this, MucChatActivity.class);
                    mIntent.putExtra("userId", messages.getUserId());
                    mIntent.putExtra("nickName", messages.getNickName());
                }
                // Both targets get the search flag and the row's getChatRecordTimeOut value under
                // "jilu_id".
                mIntent.putExtra("isserch", true);
                mIntent.putExtra("jilu_id", messages.getChatRecordTimeOut());
                startActivity(mIntent);
            }
        });
    }
}
