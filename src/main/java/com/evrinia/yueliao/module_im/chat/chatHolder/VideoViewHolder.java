/*
 * Shows a video message as a thumbnail sized from its stored pixel dimensions, and on a tap opens
 * the preview screen with a shared-element transition. The sizing follows the same rule as
 * ImageViewHolder with larger bounds, but here the root container is resized rather than the image
 * view. fillData and onRootClick both look up the thumbnail address in the message's extra record
 * by packet id. The video itself is read from the local file when it exists, otherwise from the
 * content address.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity;

import java.io.File;

/**
 * 视频消息：显示缩略图，点击播放。location_x、location_y是视频的宽高（像素）
 */
public class VideoViewHolder extends AChatHolderInterface {
    private static final float MAX_SIZE_DP = 160;
    private static final float MIN_SIZE_DP = 80;

    private ImageView mIvThumb;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 按视频宽高算出显示大小，保持比例：长边不超过160dp，短边不小于80dp
     *
     * @return {宽, 高}，单位像素
     */
    public static float[] getVideoScaleSize(Context context, float width, float height) {
        float max = ScreenUtil.dp2px(context, MAX_SIZE_DP);
        float min = ScreenUtil.dp2px(context, MIN_SIZE_DP);
        // Non-positive dimensions give a max by max square.
        if (width <= 0 || height <= 0) {
            return new float[]{max, max};
        }
        // The longer side is scaled to exactly max, so 1920x1080 gives max by max*0.5625. Each
        // side below min is then raised to min on its own, which can change the ratio.
        float scale = max / Math.max(width, height);
        float w = width * scale;
        float h = height * scale;
        if (w < min) {
            w = min;
        }
        if (h < min) {
            h = min;
        }
        return new float[]{w, h};
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_video : R.layout.chat_to_item_video;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mIvThumb = view.findViewById(R.id.chat_video_thumb);
    }

    @Override
    public void fillData(ChatMessage message) {
        float width;
        float height;
        // Null or bad dimensions are caught and turned into 0, which yields the square default.
        try {
            width = Float.parseFloat(message.getLocation_x());
            height = Float.parseFloat(message.getLocation_y());
        } catch (Exception e) {
            width = 0;
            height = 0;
        }
        float[] size = getVideoScaleSize(mContext, width, height);
        // Here the root container gets the computed size, not mIvThumb.
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        params.width = (int) size[0];
        params.height = (int) size[1];
        mRootView.setLayoutParams(params);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_gray)
                .error(R.drawable.default_gray)
                .centerCrop();
        String thumbUrl = getThumbUrl(message);
        // 有缩略图地址用缩略图，否则取本地视频的画面
        if (!TextUtils.isEmpty(thumbUrl)) {
            Glide.with(mContext).load(thumbUrl).apply(options).into(mIvThumb);
        } else if (AudioFileUtil.isExist(message.getFilePath())) {
            Glide.with(mContext).load(new File(message.getFilePath())).apply(options).into(mIvThumb);
        } else {
            // With neither a thumbnail address nor a local file, the placeholder drawable is set
            // directly and no Glide load is started.
            mIvThumb.setImageResource(R.drawable.default_gray);
        }
    }

    private static String getThumbUrl(ChatMessage message) {
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(message.getPacketId());
        // extra.gettUrl() is returned as it is, so callers guard against null; in fillData,
        // TextUtils.isEmpty covers it.
        return extra != null ? extra.gettUrl() : "";
    }

    @Override
    protected void onRootClick(View view) {
        String thumbUrl = getThumbUrl(mdata);
        // mContext is cast to Activity, so the holder must be bound with an Activity context or
        // this throws ClassCastException. The thumbnail view is handed over as the shared element.
        if (AudioFileUtil.isExist(mdata.getFilePath())) {
            ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement((Activity) mContext, mdata.getFilePath(),
                    mdata.getIsReadDel(), thumbUrl == null ? "" : thumbUrl, mIvThumb);
        } else {
            ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement((Activity) mContext, mdata.getContent(),
                    mdata.getIsReadDel(), thumbUrl == null ? "" : thumbUrl, mIvThumb);
        }
    }

    @Override
    public boolean enableSendRead() {
        return true;
    }

    @Override
    public boolean enableFire() {
        return true;
    }
}
