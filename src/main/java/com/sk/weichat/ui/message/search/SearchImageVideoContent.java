/*
 * Shows the image or video messages exchanged with one contact, grouped by date, newest first.
 * onCreate picks the kind from "search_type", queries the message store for the current user and
 * "search_objectId", sorts the result, buckets it by formatted send time and turns each bucket
 * into a ChatMessageEntity in entities. Only after that list is complete do initToolbar and
 * initRecyclerView run; the latter hands entities to MessageEntityAdapter and chooses between the
 * list and an empty-state text from its size.
 */
package com.sk.weichat.ui.message.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.adapter.MessageEntityAdapter;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.ChatMessageEntity;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询图片/视频详情
 */

public class SearchImageVideoContent extends BaseActivity {
    /**
     * Compared with the "search_type" extra; any value other than TYPE_IMAGE, e.g. 5, takes the
     * video branch and the video title.
     */
    public static int TYPE_IMAGE = 0;
    public static int TYPE_VIDEO = 1;
    private RecyclerView recyclerView;
    private MessageEntityAdapter adapter;
    private TextView emptyView;
    /**
     * Filled completely in onCreate and then given to the adapter as is.
     */
    private List<ChatMessageEntity> entities = new ArrayList<>();//根据日期分组获取图片/视频消息
    private int searchType;//查询的类型：图片，视频
    private String objectId;//对方userId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_image_video_content);
        // Falls back to TYPE_IMAGE when the extra is absent.
        searchType = getIntent().getIntExtra("search_type", TYPE_IMAGE);
        objectId = getIntent().getStringExtra("search_objectId");
        // The two branches differ only in the type code passed to queryMessagesByType; sorting,
        // grouping and entity building are the same.
        if (searchType == TYPE_IMAGE) {
            // 搜索与对方之间消息类型是图片的消息
            List<ChatMessage> mChatMessageList = ChatMessageDao.getInstance().queryMessagesByType(CurrentUser.getUser().getUserId(),
                    objectId, 2);
            // Newest first. Any nonzero gap, however small, orders the pair.
            Collections.sort(mChatMessageList, new Comparator<ChatMessage>() {
                public int compare(ChatMessage arg0, ChatMessage arg1) {
                    return Double.compare(arg1.getDoubleTimeSend(), arg0.getDoubleTimeSend());
                }
            });
            // LinkedHashMap keeps keys in insertion order, which the date order depends on.
            // Example: sorted messages from days B, B, A give keys [B, A], with B holding its two
            // messages newest first.
            Map<String, List<ChatMessage>> map = new LinkedHashMap<>();
            for (int i = 0; i < mChatMessageList.size(); i++) {
                // Messages whose getTimeSend formats to the same string share one group.
                String date = DateUtil.formatDate(mChatMessageList.get(i).getTimeSend());
                List<ChatMessage> mList = map.get(date);
                if (mList == null) {// 若还没有该键的数据
                    mList = new ArrayList<>();
                    mList.add(mChatMessageList.get(i));
                    map.put(date, mList);
                } else {
                    mList.add(mChatMessageList.get(i));
                }
            }
            // One entity per date. Groups are added in first-seen order, so dates also follow the
            // sort.
            Iterator<?> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String time = iter.next().toString();
                ChatMessageEntity mChatEntity = new ChatMessageEntity();
                mChatEntity.setDateEntity(time);
                mChatEntity.setmChatMessage(map.get(time));
                entities.add(mChatEntity);
            }
        } else {
            // Video branch: same steps as above with type code 6.
            List<ChatMessage> mChatMessageList = ChatMessageDao.getInstance().queryMessagesByType(CurrentUser.getUser().getUserId(),
                    objectId, 6);
            Collections.sort(mChatMessageList, new Comparator<ChatMessage>() {
                public int compare(ChatMessage arg0, ChatMessage arg1) {
                    return Double.compare(arg1.getDoubleTimeSend(), arg0.getDoubleTimeSend());
                }
            });
            Map<String, List<ChatMessage>> map = new LinkedHashMap<>();
            for (int i = 0; i < mChatMessageList.size(); i++) {
                String date = DateUtil.formatDate(mChatMessageList.get(i).getTimeSend());
                List<ChatMessage> mList = map.get(date);
                if (mList == null) {// 若还没有该键的数据
                    mList = new ArrayList<>();
                    mList.add(mChatMessageList.get(i));
                    map.put(date, mList);
                } else {
                    mList.add(mChatMessageList.get(i));
                }
            }
            Iterator<?> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String time = iter.next().toString();
                ChatMessageEntity mChatEntity = new ChatMessageEntity();
                mChatEntity.setDateEntity(time);
                mChatEntity.setmChatMessage(map.get(time));
                entities.add(mChatEntity);
            }
        }

        // Runs after entities is filled, because initRecyclerView decides visibility from its
        // size.
        initToolbar();
        initRecyclerView();
    }

    private void initToolbar() {
        // The action bar is hidden; the layout's own title bar supplies the back icon, which
        // finishes the activity.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_title_center);
        // The title follows the same image-or-else-video rule as the query.
        if (searchType == TYPE_IMAGE) {
            title.setText(getString(R.string.s_image));
        } else {
            title.setText(getString(R.string.s_video));
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.s_image_video_rcy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageEntityAdapter(this, entities);
        recyclerView.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.tv_record_empty);
        // Checked once here; this class does not change entities afterwards, so the choice holds
        // for the activity's life.
        if (entities.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The empty-state text also follows searchType.
            if (searchType == TYPE_IMAGE) {
                emptyView.setText("暂无图片");
            } else {
                emptyView.setText("暂无视频");
            }
        }
    }
}
