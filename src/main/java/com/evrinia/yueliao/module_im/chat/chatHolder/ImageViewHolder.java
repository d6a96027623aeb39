/*
 * Lays out an image message at a size derived from its stored pixel dimensions and loads it with
 * Glide. It prefers a local file, then a thumbnail address, then the content address.
 * getImageScaleSize is public and static, so the same sizing rule can be used without a bound
 * holder. On a tap it looks up the message's extra record for the medium, original and thumbnail
 * addresses and opens the overview screen with this one image.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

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
import com.evrinia.yueliao.module_im.chat.overview.ChatOverviewActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片消息，也显示是图片的文件消息。location_x、location_y是图片的宽高（像素）
 */
public class ImageViewHolder extends AChatHolderInterface {
    /**
     * 聊天中图片显示的最大边长和最小边长（dp）
     */
    private static final float MAX_SIZE_DP = 150;
    private static final float MIN_SIZE_DP = 60;

    private ImageView mImageView;

    public ImageViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 按图片宽高算出显示大小，保持比例：长边不超过150dp，短边不小于60dp
     *
     * @return {宽, 高}，单位像素
     */
    public static float[] getImageScaleSize(Context context, float width, float height) {
        float max = ScreenUtil.dp2px(context, MAX_SIZE_DP);
        float min = ScreenUtil.dp2px(context, MIN_SIZE_DP);
        // Missing or non-positive dimensions give a max by max square.
        if (width <= 0 || height <= 0) {
            return new float[]{max, max};
        }
        // Scales so the longer side becomes exactly max, and small images are enlarged too: 50x50
        // becomes max by max. For 300x100 the width becomes max and the height becomes max/3.
        float scale = max / Math.max(width, height);
        float w = width * scale;
        float h = height * scale;
        // Each side is raised to min on its own, so a very long image loses its ratio. In the
        // 300x100 case, if max/3 is below min, the height becomes min while the width stays max.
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
        return isMe ? R.layout.chat_from_item_image : R.layout.chat_to_item_image;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mImageView = view.findViewById(R.id.chat_image);
    }

    @Override
    public void fillData(ChatMessage message) {
        float width;
        float height;
        // Null or non-numeric dimensions make parseFloat throw. The catch turns that into 0, which
        // getImageScaleSize answers with the square default.
        try {
            width = Float.parseFloat(message.getLocation_x());
            height = Float.parseFloat(message.getLocation_y());
        } catch (Exception e) {
            width = 0;
            height = 0;
        }
        float[] size = getImageScaleSize(mContext, width, height);
        // The view's existing layout params are edited in place, so the box is sized before Glide
        // loads and centerCrop fills it.
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.width = (int) size[0];
        params.height = (int) size[1];
        mImageView.setLayoutParams(params);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_gray)
                .error(R.drawable.image_download_fail_icon)
                .centerCrop();
        // 本地文件优先，其次缩略图，最后是原图地址
        if (AudioFileUtil.isExist(message.getFilePath())) {
            Glide.with(mContext).load(new File(message.getFilePath())).apply(options).into(mImageView);
        } else {
            Glide.with(mContext).load(getThumbUrl(message)).apply(options).into(mImageView);
        }
    }

    private static String getThumbUrl(ChatMessage message) {
        // The thumbnail address lives in a separate MessageExtra row keyed by packet id. Without a
        // row, or with an empty tUrl, the content address is used instead.
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(message.getPacketId());
        if (extra != null && !TextUtils.isEmpty(extra.gettUrl())) {
            return extra.gettUrl();
        }
        return message.getContent();
    }

    @Override
    protected void onRootClick(View view) {
        ChatOverviewActivity.ImageItem item = new ChatOverviewActivity.ImageItem();
        // Without an extra row, all three addresses fall back to the content.
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(mdata.getPacketId());
        if (extra != null) {
            item.setmUrl(extra.getmUrl());
            item.setoUrl(extra.getoUrl());
            item.settUrl(extra.gettUrl());
        } else {
            item.setmUrl(mdata.getContent());
            item.setoUrl(mdata.getContent());
            item.settUrl(mdata.getContent());
        }
        // A local path is passed only while the file still exists.
        if (AudioFileUtil.isExist(mdata.getFilePath())) {
            item.setPath(mdata.getFilePath());
        }
        // Parse failures are ignored here, so the item keeps whatever width and height it starts
        // with.
        try {
            item.setWidth(Float.parseFloat(mdata.getLocation_x()));
            item.setHeight(Float.parseFloat(mdata.getLocation_y()));
        } catch (Exception e) {
        }
        item.setFileSize(mdata.getFileSize());
        ArrayList<ChatOverviewActivity.ImageItem> items = new ArrayList<>();
        items.add(item);
        // Opens the overview with a one-item list at index 0, along with the packet id and the
        // sender.
        ChatOverviewActivity.startChatOverviewActivity(mContext, mdata.getPacketId(), mdata.getFromUserId(), items, 0);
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
