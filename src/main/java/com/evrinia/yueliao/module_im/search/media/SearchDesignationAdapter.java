/*
 * Shows chat messages grouped by month as a vertical list of rows, each with a date label and an
 * inner vertical list. The outer adapter reads one ChatMessageBean per row. Each bean's own
 * messages go to a DesignationContentAdapter, along with the search object id given at
 * construction. A row whose date string equals DateUtil.getTodayYearMonthTimes() is labelled "本月"
 * instead of its date.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatMessageBean;
import com.evrinia.yueliao.module_im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看指定
 */
public class SearchDesignationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<ChatMessageBean> mChatMessageBean;
    Context context;
    private DesignationContentAdapter mDesignationContentAdapter;
    private String mSearchObject;

    /**
     * Keeps the caller's list itself as the data source, and the object id that every inner
     * adapter receives.
     */
    public SearchDesignationAdapter(Context context, List<ChatMessageBean> chatMessages, String objectId) {
        if (mChatMessageBean == null) {
            mChatMessageBean = new ArrayList<>();
        }
        this.mChatMessageBean = chatMessages;
        this.context = context;
        this.mSearchObject = objectId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchDesignationContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_classify_image_video, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessageBean chatMessageBean = mChatMessageBean.get(position);
        String date;
        // Only an exact string match with today's year-month counts as this month; every other
        // bean shows its stored date text unchanged.
        if (DateUtil.getTodayYearMonthTimes().equals(chatMessageBean.getDateEntity())) {
            date = "本月";
        } else {
            date = chatMessageBean.getDateEntity();

        }
        SearchDesignationContentHolder contentHolder = (SearchDesignationContentHolder) holder;
        contentHolder.tv_date.setText(date);
        // A fresh inner adapter is built on each bind, so a recycled holder always shows the
        // messages of the row it is now bound to. The field only keeps the most recently built
        // one.
        mDesignationContentAdapter = new DesignationContentAdapter(context, chatMessageBean.getmChatMessage(), mSearchObject);
        contentHolder.recy_grid.setAdapter(mDesignationContentAdapter);
    }

    @Override
    public int getItemCount() {
        return mChatMessageBean.size();
    }

    class SearchDesignationContentHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;
        private RecyclerView recy_grid;

        public SearchDesignationContentHolder(@NonNull View view) {
            super(view);
            tv_date = view.findViewById(R.id.tv_date);
            recy_grid = view.findViewById(R.id.recy_grid);
            // The layout manager is set once per holder, so rebinding only swaps the adapter.
            recy_grid.setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
