/*
 * Builds a month-grouped view of one chat object's images or videos. The intent's "search_type"
 * picks the branch, and "search_objectId" names the chat object. onCreate asks ChatMessageDao for
 * messages of type 2 for images or type 6 for videos, and sorts them by send time, newest first.
 * It then buckets them by year-month string and wraps each bucket in a ChatMessageBean. The video
 * branch also attaches each message's MessageExtra. Only after mChatMessageBean is filled do
 * initActionBar and initView run, because the adapter and the empty-state check read the list
 * once.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatMessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看图片或者视频
 */
public class SearchImageVideoActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private SearchImageVideoAdapter mSearchImageVideoAdapter;
    private int mSearchType;
    private String mSearchObject;
    /**
     * Any "search_type" value other than TYPE_IMAGE takes the video branch in onCreate and
     * initActionBar.
     */
    public static int TYPE_VIDEO = 1;
    public static int TYPE_IMAGE = 0;
    private TextView tvEmpty;
    /**
     * Filled once in onCreate with one bean per month, then handed to SearchImageVideoAdapter as
     * its backing list.
     */
    private List<ChatMessageBean> mChatMessageBean = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_image_video_content);
        // A missing extra falls back to TYPE_IMAGE.
        mSearchType = getIntent().getIntExtra("search_type", TYPE_IMAGE);
        mSearchObject = getIntent().getStringExtra("search_objectId");
        if (mSearchType == TYPE_IMAGE) {
            List<ChatMessage> messages = ChatMessageDao.getInstance().queryChatMessageByType(mSearchObject, 2);

            //排序
            Collections.sort(messages, (o1, o2) -> Long.compare(o2.getTimeSend(), o1.getTimeSend()));
            // The messages are already sorted descending, and a LinkedHashMap keeps insertion
            // order. For example, messages sent on 5 March, 1 March and 20 February give two keys:
            // the March key comes first and holds the 5 March and 1 March messages in that order.
            Map<String, List<ChatMessage>> entityList = new LinkedHashMap<String, List<ChatMessage>>();
            for (int i = 0; i < messages.size(); i++) {
                String month = DateUtil.getYearMonthString(messages.get(i).getTimeSend());
                List<ChatMessage> list = entityList.get(month);
                // The first message of a month creates its bucket; later ones of the same month
                // append to it.
                if (list == null) {
                    list = new ArrayList<ChatMessage>();
                    list.add(messages.get(i));
                    entityList.put(month, list);
                } else {
                    list.add(messages.get(i));
                }
            }

            // Builds one row bean per month, in the order the months were first met, so newest
            // first.
            for (Object key : entityList.keySet()) {
                String keyText = key.toString();
                ChatMessageBean chatMessageBean = new ChatMessageBean();
                chatMessageBean.setDateEntity(keyText);
                chatMessageBean.setmChatMessage(entityList.get(key));
                mChatMessageBean.add(chatMessageBean);
            }
        } else {
            List<ChatMessage> messages = ChatMessageDao.getInstance().queryChatMessageByType(mSearchObject, 6);

            //排序
            Collections.sort(messages, (o1, o2) -> Long.compare(o2.getTimeSend(), o1.getTimeSend()));
            Map<String, List<ChatMessage>> entityList = new LinkedHashMap<String, List<ChatMessage>>();
            for (int i = 0; i < messages.size(); i++) {
                String month = DateUtil.getYearMonthString(messages.get(i).getTimeSend());
                List<ChatMessage> list = entityList.get(month);
                if (list == null) {
                    list = new ArrayList<ChatMessage>();
                    list.add(messages.get(i));
                    entityList.put(month, list);
                } else {
                    list.add(messages.get(i));
                }
                // The extra is looked up by packet id for every video message, one query per
                // message, so each message carries it before any row binds.
                MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(messages.get(i).getPacketId());
                messages.get(i).setExtra(extra);
            }

            for (Object key : entityList.keySet()) {
                String keyText = key.toString();
                ChatMessageBean chatMessageBean = new ChatMessageBean();
                chatMessageBean.setDateEntity(keyText);
                chatMessageBean.setmChatMessage(entityList.get(key));
                mChatMessageBean.add(chatMessageBean);
            }
        }
        // Both calls run after the grouping above, because initView reads mChatMessageBean to
        // decide between the list and the empty text.
        initActionBar();
        initView();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        // The layout's own title bar takes over from the hidden action bar: its left icon closes
        // the screen.
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());

        TextView tv_title = findViewById(R.id.tv_title_center);
        if (mSearchType == TYPE_IMAGE) {
            tv_title.setText(getString(R.string.s_image));
        } else {
            tv_title.setText(getString(R.string.s_video));
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.s_image_video_rcy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchImageVideoAdapter = new SearchImageVideoAdapter(SearchImageVideoActivity.this, mChatMessageBean);
        mRecyclerView.setAdapter(mSearchImageVideoAdapter);
        tvEmpty = findViewById(R.id.tv_record_empty);
        // With no messages of the requested type, the list is hidden and a type-specific empty
        // message is shown instead.
        if (mChatMessageBean.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            if (mSearchType == TYPE_IMAGE) {
                tvEmpty.setText("暂无图片");
            } else {
                tvEmpty.setText("暂无视频");
            }
        }
    }
}
