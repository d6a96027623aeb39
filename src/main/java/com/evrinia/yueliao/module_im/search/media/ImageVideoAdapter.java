/*
 * Shows thumbnails of image and video messages and opens them on click. Type 2 messages are
 * images; every other type is treated as a video, with a duration label and a thumbnail taken from
 * the message extra. Clicking an image builds image items from the whole list, adding
 * MessageExtraDao data, and opens the overview at the clicked image's index among images only.
 * Clicking a video opens the video preview with a shared-element transition from the thumbnail.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatMessageBean;
import com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity;
import com.evrinia.yueliao.module_im.chat.overview.ChatOverviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Mixed image and video messages in display order. Never null after the constructor.
     */
    private List<ChatMessage> mChatMessageSource;
    private List<ChatMessageBean> chatMessageEntities;

    /**
     * A null message list becomes an empty one. Positions in this list are converted to positions
     * among the image messages before being handed to the overview screen.
     */
    public ImageVideoAdapter(Context context, List<ChatMessageBean> chatMessageEntities, List<ChatMessage> chatMessageSource) {
        this.mChatMessageSource = chatMessageSource;
        this.chatMessageEntities = chatMessageEntities;
        if (this.mChatMessageSource == null) {
            this.mChatMessageSource = new ArrayList<>();
        }
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageVideoHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ChatMessage chatMessage = mChatMessageSource.get(position);
        // A message counts as local only when its filePath is non-empty and that file exists.
        // Images and videos then use the file instead of the content.
        boolean isLoaclFile = !TextUtils.isEmpty(chatMessage.getFilePath()) &&  AudioFileUtil.isExist(chatMessage.getFilePath());
        // type 2: image, otherwise video
        if(chatMessage.getType() == 2){
            ((ImageVideoHolder) holder).video_total_time.setVisibility(View.GONE);
            // Images hide the duration label, which a recycled video row may have shown.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.image_download_fail_icon);
            requestOptions.dontAnimate();
            requestOptions.centerCrop();
            if(isLoaclFile){
                // The cast to Object makes both the File and the String go through Glide's
                // load(Object) overload.
                Glide.with(context).load((Object) new File(chatMessage.getFilePath())).apply(requestOptions).into(((ImageVideoHolder) holder).mIv);
            }else {
                Glide.with(context).load((Object) chatMessage.getContent()).apply(requestOptions).into(((ImageVideoHolder) holder).mIv);
            }
        }else{
            ((ImageVideoHolder) holder).video_total_time.setVisibility(View.VISIBLE);
            // Without an extra, the thumbnail URL stays empty, and GlideUtils receives
            // default_gray for both drawable arguments.
            String thumbUrl = "";
            if(chatMessage.getExtra() != null) {
                thumbUrl = chatMessage.getExtra().gettUrl();
            }
            LogUtil.i("缩略图地址;"+thumbUrl);
            GlideUtils.loadImage(context, ((ImageVideoHolder) holder).mIv, thumbUrl, R.drawable.default_gray, R.drawable.default_gray);
            ((ImageVideoHolder) holder).video_total_time.setText(DateUtil.stringForTime(chatMessage.getTimeLen()));
        }

        ((ImageVideoHolder)holder).mContentRl.setOnClickListener(view -> {

            // The image overview receives only the image messages, in list order, so position is
            // converted to an index among them.
            if(chatMessage.getType() == 2){

                final List<String> urls = new ArrayList<>();
                for (int i = 0; i< mChatMessageSource.size() ; i++){
                    mChatMessageSource.get(i).getPacketId().equals(chatMessage.getPacketId());
                    urls.add(mChatMessageSource.get(i).getContent());
                }

                // Counts the images before position. For example, types [video, image, video,
                // image] with position 3 give 1. That matches the second entry of
                // getImageItemList, because that list keeps only type 2 messages in the same
                // order.
                int imagePosition = 0;
                for (int i = 0; i < position; i++){
                    if(mChatMessageSource.get(i).getType() == 2) imagePosition++;
                }
                ArrayList<ChatOverviewActivity.ImageItem> imageItems = getImageItemList();
                ChatOverviewActivity.startChatOverviewActivity(context, imageItems, imagePosition);
            }else {// 视频
                // The thumbnail URL is read again here because the value computed at bind time is
                // not kept.
                String thumbUrl = "";
                if(chatMessage.getExtra() != null) {
                    thumbUrl = chatMessage.getExtra().gettUrl();
                }
                // context must be an Activity, or this cast throws. The video is opened from the
                // local file path when it exists, otherwise from the content.
                ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement((Activity)context,
                        isLoaclFile ? chatMessage.getFilePath() : chatMessage.getContent(),
                        chatMessage.getIsReadDel(), thumbUrl, ((ImageVideoHolder)holder).mIv);

            }


        });

    }

    /**
     * 封装消息据
     */
    private ArrayList<ChatOverviewActivity.ImageItem> getImageItemList()
    {
        // This runs one extra-table query per image message on every click.
        ArrayList<ChatOverviewActivity.ImageItem> imageItems = new ArrayList<>();
        // Builds one item per type 2 message in list order, so its indices line up with the count
        // computed in the click handler.
        for(ChatMessage chatMessage : mChatMessageSource){
            if(chatMessage.getType() != 2) continue;
            ChatOverviewActivity.ImageItem item = new ChatOverviewActivity.ImageItem();

            MessageExtra extra =  MessageExtraDao.getInstance().queryByPacketId(chatMessage.getPacketId()) ;
            // Without a stored extra, all three URLs fall back to the message content.
            if(extra == null){
                item.settUrl(chatMessage.getContent());
                item.setmUrl(chatMessage.getContent());
                item.setoUrl(chatMessage.getContent());
            }else {
                item.settUrl(extra.gettUrl());
                item.setmUrl(extra.getmUrl());
                item.setoUrl(extra.getoUrl());
            }

            // Width and height are parsed as floats from location_x and location_y. If a parse
            // fails, the exception is swallowed: height can stay unset while width is already set,
            // or both keep whatever ImageItem holds by default.
            try {
                item.setWidth(Float.valueOf(chatMessage.getLocation_x()));
                item.setHeight(Float.valueOf(chatMessage.getLocation_y()));
            } catch (Exception e) {
            }
            item.setFileSize(chatMessage.getFileSize());
            imageItems.add(item);
        }

        return imageItems;
    }

    @Override
    public int getItemCount() {
        return mChatMessageSource.size();
    }

    /**
     * Holds the clickable container, the thumbnail and the duration label that only video rows
     * show.
     */
    class ImageVideoHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mContentRl;
        private ImageView mIv;
        private TextView video_total_time;

        public ImageVideoHolder(@NonNull View itemView) {
            super(itemView);

            mContentRl = (RelativeLayout) itemView.findViewById(R.id.content_rl);
            mIv = (ImageView) itemView.findViewById(R.id.iv);
            video_total_time =  (TextView) itemView.findViewById(R.id.video_total_time);
        }
    }
}
