/*
 * Lists one conversation's messages of a chosen category, newest first and grouped by month.
 * onCreate reads the category and conversation id from the intent and queries ChatMessageDao for
 * that category's message types. It then sorts the result, buckets it into ChatMessageBean groups,
 * and sets up the title bar and the list. The grouped beans go to SearchDesignationAdapter, while
 * the flat list only decides whether the empty message is shown.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatMessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchDesignationActivity extends BaseActivity {

    /**
     * Never assigned, so its value is 0. It is also the default when the intent has no
     * search_type.
     */
    public static int TYPE_FILE;
    public static int TYPE_LINK = 1;
    public static int TYPE_PAY = 2;

    private int mSearchType;
    private TextView tvEmpty;
    private RecyclerView mRecyclerView;
    private SearchDesignationAdapter mSearchDesignationAdapter;
    private List<ChatMessageBean> mChatMessageBean = new ArrayList<>();
    private List<ChatMessage> mChatMessage = new ArrayList<>();
    private String mSearchObject;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_designation_content);

        // A search_type matching none of the three constants loads nothing, leaves the title unset
        // and shows the empty view.
        this.mSearchType = this.getIntent().getIntExtra("search_type", TYPE_FILE);
        this.mSearchObject = this.getIntent().getStringExtra("search_objectId");
        // message types: 9 file, 82/87 link, 28/29 red packet / transfer
        if(mSearchType == TYPE_FILE){

            List<ChatMessage> chatMessages = ChatMessageDao.getInstance()
                    .queryChatMessageByType(mSearchObject, 9);
            mChatMessage.addAll(chatMessages);

        } else if(mSearchType == TYPE_LINK){

            // The two link types are appended one after the other, and the sort below interleaves
            // them by time.
            List<ChatMessage> chatMessages = ChatMessageDao.getInstance()
                    .queryChatMessageByType(mSearchObject, 82);
            List<ChatMessage> appLinks = ChatMessageDao.getInstance()
                    .queryChatMessageByType(mSearchObject, 87);
            mChatMessage.addAll(chatMessages);
            mChatMessage.addAll(appLinks);

        } else if(mSearchType == TYPE_PAY){

            // Red packets and transfers are merged the same way as the two link types.
            List<ChatMessage> chatMessages = ChatMessageDao.getInstance()
                    .queryChatMessageByType(mSearchObject, 28);

            List<ChatMessage> appLinks = ChatMessageDao.getInstance()
                    .queryChatMessageByType(mSearchObject, 29);

            mChatMessage.addAll(chatMessages);
            mChatMessage.addAll(appLinks);

        }

        // Sorts by send time in descending order, so a message sent at 200 comes before one sent
        // at 100. Long.compare avoids the overflow that subtracting two longs could cause.
        Comparator<ChatMessage> comparator = (o1, o2) -> Long.compare(o2.getTimeSend(), o1.getTimeSend());
        Collections.sort(mChatMessage, comparator);

        // LinkedHashMap keeps keys in first-seen order, so month groups come out newest first and
        // each group keeps the sorted order.
        Map<String,List<ChatMessage>> map = new LinkedHashMap<String, List<ChatMessage>>();
        String key = "";
        for (int i = 0; i < mChatMessage.size(); i++) {
            // Messages whose send times give the same string from DateUtil.getYearMonthString
            // share a group.
            key = DateUtil.getYearMonthString(mChatMessage.get(i).getTimeSend());
            List<ChatMessage> list = map.get(key);
            if(list==null){
                list = new ArrayList<>();
                list.add(mChatMessage.get(i));
                map.put(key, list);
            } else{
                list.add(mChatMessage.get(i));
            }
        }

        // Each group becomes one bean holding its month key and its messages.
        for(Object k:map.keySet()){
            String sKey = k.toString();
            ChatMessageBean chatMessageBean = new ChatMessageBean();
            chatMessageBean.setDateEntity(sKey);
            chatMessageBean.setmChatMessage(map.get(sKey));
            mChatMessageBean.add(chatMessageBean);
        }


        initActionBar();
        initView();

    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> SearchDesignationActivity.this.finish());

        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);

        tvEmpty = (TextView) findViewById(R.id.tv_file_record_empty);
        if(mSearchType == TYPE_FILE){
            tv_title_center.setText(getString(R.string.s_file));
            tvEmpty.setText("暂无文件");
        }else if(mSearchType == TYPE_LINK) {
            tv_title_center.setText(getString(R.string.s_link));
            tvEmpty.setText("暂无链接");
        } else if(mSearchType == TYPE_PAY) {
            tv_title_center.setText(getString(R.string.s_pay));
            tvEmpty.setText("暂无交易");
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.s_dest_content_rcy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mSearchDesignationAdapter = new SearchDesignationAdapter(this, mChatMessageBean, mSearchObject);

        mRecyclerView.setAdapter(mSearchDesignationAdapter);
        // The flat list is checked rather than the grouped beans; the two are empty together.
        if(mChatMessage.size() > 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }

    }
}
