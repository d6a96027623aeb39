/*
 * Loads one chat's image or video messages, chosen by the "search_type" intent extra for the chat
 * in "search_objectId", and lists them grouped by day, newest first. onCreate fills
 * groupedMessages completely before initRecyclerView reads it. The list size then decides whether
 * the list or the empty-state text is shown. Video messages also get their stored extra data
 * attached while they are grouped.
 */
package com.sk.weichat.ui.message.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.adapter.DateGroupedMessageAdapter;
import com.sk.weichat.bean.MessageExtra;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.ChatMessageEntity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DateFormatUtils;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.MessageExtraDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchImageVideoContentActivity extends BaseActivity {

    /**
     * Compared against the "search_type" extra; any value other than searchTypeImage takes the
     * video branch, and a missing extra means images.
     */
    public static int searchTypeImage = 0;
    public static int searchTypeVideo = 1;

    private int searchType;
    /**
     * One entry per day, each with its date label and that day's messages, passed by reference to
     * the adapter.
     */
    private List<ChatMessageEntity> groupedMessages = new ArrayList<>();

    private RecyclerView recyclerView;
    private DateGroupedMessageAdapter adapter;
    private TextView emptyView;
    private String objectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_image_video_content);
        searchType = getIntent().getIntExtra("search_type", searchTypeImage);
        objectId = getIntent().getStringExtra("search_objectId");

        if (searchType == searchTypeImage) {
            // message type 2: images
            List<ChatMessage> mChatMessages = ChatMessageDao.getInstance().queryChatMessageByType(objectId, 2);
            // Sorts descending by send time: with o2 at 2000 and o1 at 1000 the result is 1000,
            // positive, so o1 goes after o2.
            Collections.sort(mChatMessages, (o1, o2) -> (int) (o2.getTimeSend() - o1.getTimeSend()));

            // LinkedHashMap keeps keys in first-seen order, so over the newest-first list the days
            // also come out newest first. For example, messages from a newer day B and an older
            // day A give keys B then A.
            Map<String, List<ChatMessage>> groupedMessagesByDateChatMessages = new LinkedHashMap<>();
            for (int i = 0; i < mChatMessages.size(); i++) {
                // Messages whose send times format to the same date string share a bucket and keep
                // their newest-first order inside it.
                String date = DateFormatUtils.formatDate(mChatMessages.get(i).getTimeSend());
                List<ChatMessage> messagesList = groupedMessagesByDateChatMessages.get(date);
                if (messagesList == null) {
                    messagesList = new ArrayList<>();
                    messagesList.add(mChatMessages.get(i));
                    groupedMessagesByDateChatMessages.put(date, messagesList);
                } else {
                    messagesList.add(mChatMessages.get(i));
                }
            }
            // Builds one ChatMessageEntity per day key, in the map's insertion order.
            for (Object date : groupedMessagesByDateChatMessages.keySet()) {
                ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                String dateStr = date.toString();
                chatMessageEntity.setDateEntity(dateStr);
                chatMessageEntity.setmChatMessage(groupedMessagesByDateChatMessages.get(dateStr));
                groupedMessages.add(chatMessageEntity);
            }
        } else {
            // message type 6: videos
            List<ChatMessage> mChatMessages = ChatMessageDao.getInstance().queryChatMessageByType(objectId, 6);
            // Same newest-first sort as the image branch, done before grouping so day order and
            // in-day order both follow it.
            Collections.sort(mChatMessages, (o1, o2) -> (int) (o2.getTimeSend() - o1.getTimeSend()));
            //逐条处理.设置冗余信息.将消息按天划分
            Map<String, List<ChatMessage>> groupedMessagesByDateChatMessages = new LinkedHashMap<>();
            for (int i = 0; i < mChatMessages.size(); i++) {
                String date = DateFormatUtils.formatDate(mChatMessages.get(i).getTimeSend());
                List<ChatMessage> messagesList = groupedMessagesByDateChatMessages.get(date);
                if (messagesList == null) {
                    messagesList = new ArrayList<>();
                    messagesList.add(mChatMessages.get(i));
                    groupedMessagesByDateChatMessages.put(date, messagesList);
                } else {
                    messagesList.add(mChatMessages.get(i));
                }
                //设置额外信息,仅视频内容可以
                MessageExtra messageExtra = MessageExtraDao.getInstance().queryByPacketId(mChatMessages.get(i).getPacketId());
                // The bucket holds this same message object, so attaching the extra after adding
                // it still reaches the grouped list.
                mChatMessages.get(i).setExtra(messageExtra);
            }
            //逐天处理,每一个天放一组消息
            for (Object date : groupedMessagesByDateChatMessages.keySet()) {
                ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                String dateStr = date.toString();
                chatMessageEntity.setDateEntity(dateStr);
                chatMessageEntity.setmChatMessage(groupedMessagesByDateChatMessages.get(dateStr));
                groupedMessages.add(chatMessageEntity);
            }

        }
        // Must run after grouping, because initRecyclerView picks the visible view from the size
        // of groupedMessages.
        initTitleBar();
        initRecyclerView();

    }

    private void initTitleBar() {
        // The action bar is hidden; the layout's own back icon and centered title act as the title
        // bar.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        TextView tvTitle = findViewById(R.id.tv_title_center);
        // The title follows the same image/video choice that selected the query.
        if (searchType == searchTypeImage) {
            tvTitle.setText(getString(R.string.s_image));
        } else {
            tvTitle.setText(getString(R.string.s_video));
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.s_image_video_rcy);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the already-filled list; the activity does not reload it later.
        adapter = new DateGroupedMessageAdapter(SearchImageVideoContentActivity.this, groupedMessages);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.tv_record_empty);
        // Visibility is decided once here: zero matching messages shows only the empty text, with
        // wording for images or videos.
        if (groupedMessages.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (searchType == searchTypeImage) {
                emptyView.setText("暂无图片");
            } else {
                emptyView.setText("暂无视频");
            }
        }
    }
}
