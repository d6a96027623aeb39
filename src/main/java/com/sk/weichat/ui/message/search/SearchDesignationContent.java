/*
 * Shows one chat's messages of a chosen kind (files, links or payments), grouped under date
 * headings, newest first. The kind comes from the "search_type" extra, which defaults to
 * TYPE_FILE, and the chat comes from "search_objectId". onCreate queries the DAO for one message
 * type code per kind, or two for links and payments. It merges the results, sorts them by time,
 * groups them by formatted send time, and wraps each group in a ChatMessageEntity for
 * MessageSearchAdapter. initTitle must run before initRecyclerView, because the latter uses the
 * emptyText view that initTitle looks up.
 */
package com.sk.weichat.ui.message.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.adapter.MessageSearchAdapter;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.ChatMessageEntity;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchDesignationContent extends BaseActivity {
    private RecyclerView contentList;
    private MessageSearchAdapter contentAdapter;
    private TextView emptyText;
    /**
     * One entry per date group, in display order. The adapter reads this list.
     */
    private List<ChatMessageEntity> messageEntities;
    /**
     * Flat merged query results. They are sorted in place before grouping.
     */
    private List<ChatMessage> messages;

    /**
     * Values callers put under "search_type". A value outside 0 to 2 matches no branch, so the
     * list stays empty and no title or empty text is set.
     */
    public static int TYPE_FILE = 0;
    public static int TYPE_LINK = 1;
    public static int TYPE_PAY = 2;
    private int searchType;
    private String objectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageEntities = new ArrayList<>();
        messages = new ArrayList<>();
        setContentView(R.layout.activity_search_designation_content);
        searchType = getIntent().getIntExtra("search_type", TYPE_FILE);
        objectId = getIntent().getStringExtra("search_objectId");

        if (searchType == TYPE_FILE) {
            //文件
            List<ChatMessage> list = ChatMessageDao.getInstance().getMessagesByType(CurrentUser.d().getUserId(),
                    objectId, 9);
            messages.addAll(list);
        } else if (searchType == TYPE_LINK) {
            //链接
            List<ChatMessage> list = ChatMessageDao.getInstance().getMessagesByType(CurrentUser.d().getUserId(),
                    objectId, 82);
            List<ChatMessage> list2 = ChatMessageDao.getInstance().getMessagesByType(CurrentUser.d().getUserId(),
                    objectId, 87);
            messages.addAll(list);
            // The two query results are simply concatenated. Their final order comes from the sort
            // below.
            messages.addAll(list2);
        } else if (searchType == TYPE_PAY) {
            //交易
            List<ChatMessage> list = ChatMessageDao.getInstance().getMessagesByType(CurrentUser.d().getUserId(),
                    objectId, 28);
            List<ChatMessage> list2 = ChatMessageDao.getInstance().getMessagesByType(CurrentUser.d().getUserId(),
                    objectId, 29);
            messages.addAll(list);
            messages.addAll(list2);
        }

        Comparator<ChatMessage> comparator = (o1, o2) -> compareByTime(o1, o2);
        // Sorting before grouping makes both the groups and the messages inside each group run
        // newest first. For example, sorted keys A, B, A give group A with the first and third
        // messages, followed by group B.
        Collections.sort(messages, comparator);//排序
        // LinkedHashMap keeps keys in first-insertion order, which here is newest-first.
        Map<String, List<ChatMessage>> map = new LinkedHashMap<>();
        for (int i = 0; i < messages.size(); i++) {
            // Messages whose getTimeSend formats to the same string share a group.
            String key = DateUtil.formatDate(messages.get(i).getTimeSend());
            List<ChatMessage> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                list.add(messages.get(i));
                map.put(key, list);
            } else {
                list.add(messages.get(i));
            }
        }
        // Iterates keys in insertion order, so the entities come out newest group first.
        for (Object aSet : map.keySet()) {
            String key = aSet.toString();
            ChatMessageEntity dataItem = new ChatMessageEntity();
            dataItem.setDateEntity(key);
            dataItem.setmChatMessage(map.get(key));
            messageEntities.add(dataItem);
        }
        initTitle();
        initRecyclerView();
    }

    /**
     * Newer messages come first. For o1 at 100.0 and o2 at 200.5, the result is positive,
     * so o2 sorts ahead. Any nonzero gap, however small, orders the pair.
     */
    private static int compareByTime(ChatMessage o1, ChatMessage o2) {
        return Double.compare(o2.getDoubleTimeSend(), o1.getDoubleTimeSend());
    }

    private void initTitle() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(view -> {
            onBackClick(view);
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        emptyText = (TextView) findViewById(R.id.tv_file_record_empty);
        if (searchType == TYPE_FILE) {
            title.setText(getString(R.string.s_file));
            emptyText.setText("暂无文件");
        } else if (searchType == TYPE_LINK) {
            title.setText(getString(R.string.s_link));
            emptyText.setText("暂无链接");
        } else if (searchType == TYPE_PAY) {
            title.setText(getString(R.string.s_pay));
            emptyText.setText("暂无交易");
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initRecyclerView() {
        contentList = (RecyclerView) findViewById(R.id.s_dest_content_rcy);
        contentList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives the fully built groups and the chat id, and nothing changes the
        // groups afterward.
        contentAdapter = new MessageSearchAdapter(this, messageEntities, objectId);
        contentList.setAdapter(contentAdapter);
        // messages is empty exactly when messageEntities is empty, so either count decides which
        // view is shown.
        if (messages.size() > 0) {
            contentList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            contentList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

}
