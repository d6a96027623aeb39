/*
 * Shows one row per month of images or videos, each with a date label and a four-column grid. The
 * row label is "本月" when the bean's date equals DateUtil.getTodayYearMonthTimes(), otherwise the
 * stored date text. Each grid gets an ImageVideoAdapter built from the full month list plus this
 * row's own messages.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片或者视频列表
 */
public class SearchImageVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<ChatMessageBean> mChatMessageBean;
    Context context;
    private ImageVideoAdapter mImageVideoAdapter;

    /**
     * Uses the caller's list directly as backing data, so rows reflect that same list.
     */
    public SearchImageVideoAdapter(Context context, List<ChatMessageBean> chatMessages) {
        if (mChatMessageBean == null) {
            mChatMessageBean = new ArrayList<>();
        }
        this.mChatMessageBean = chatMessages;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchImageVideoContntContentHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_classify_image_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessageBean chatMessageBean = mChatMessageBean.get(position);
        String date;
        // Only an exact string match with today's year-month is relabelled; other months show
        // their date text as stored.
        if (DateUtil.getTodayYearMonthTimes().equals(chatMessageBean.getDateEntity())) {
            date = "本月";
        } else {
            date = chatMessageBean.getDateEntity();

        }
        SearchImageVideoContntContentHolder contentHolder = (SearchImageVideoContntContentHolder) holder;
        contentHolder.tv_date.setText(date);
        // Rebuilt on every bind so a recycled row shows its new month. It receives both the whole
        // month list and this row's messages, and the field holds only the last one built.
        mImageVideoAdapter = new ImageVideoAdapter(context, mChatMessageBean,chatMessageBean.getmChatMessage());
        contentHolder.recy_grid.setAdapter(mImageVideoAdapter);
    }

    @Override
    public int getItemCount() {
        return mChatMessageBean.size();
    }

    class SearchImageVideoContntContentHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;
        private RecyclerView recy_grid;

        public SearchImageVideoContntContentHolder(@NonNull View view) {
            super(view);
            tv_date = view.findViewById(R.id.tv_date);
            recy_grid = view.findViewById(R.id.recy_grid);
            // The grid and its SpaceItemDecoration(4) are set up in the holder constructor rather
            // than in onBindViewHolder, so rebinding a recycled row does not stack extra
            // decorations.
            recy_grid.setLayoutManager(new GridLayoutManager(context, 4));
            recy_grid.addItemDecoration(new SpaceItemDecoration(4));
        }
    }
}
