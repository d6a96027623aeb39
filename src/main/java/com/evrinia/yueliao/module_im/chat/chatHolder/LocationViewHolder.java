/*
 * Shows a location message as an address line and a map snapshot, and on a tap opens the map
 * screen at the stored coordinates. Latitude and longitude are kept as strings in the message and
 * are parsed only when the map is opened.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.map.MapActivity;

/**
 * 位置消息：location_x纬度，location_y经度，objectId地址，filePath截图
 */
class LocationViewHolder extends AChatHolderInterface {
    private TextView mTvAddress;
    private ImageView mIvSnapshot;

    public LocationViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_location : R.layout.chat_to_item_location;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mTvAddress = view.findViewById(R.id.tv_location_address);
        mIvSnapshot = view.findViewById(R.id.iv_location_snapshot);
    }

    @Override
    public void fillData(ChatMessage message) {
        mTvAddress.setText(message.getObjectId());
        // the snapshot file on this phone, else (a received location) the uploaded snapshot's URL
        String snapshot = AudioFileUtil.isExist(message.getFilePath()) ? message.getFilePath() : message.getContent();
        // The same gray drawable serves as both placeholder and error image, so a missing snapshot
        // looks the same as one still loading.
        GlideUtils.loadImage(mContext, mIvSnapshot, snapshot, R.drawable.default_gray, R.drawable.default_gray);
    }

    @Override
    protected void onRootClick(View view) {
        Intent intent = new Intent(mContext, MapActivity.class);
        try {
            // Both coordinates are parsed before anything else is added. A null or non-numeric
            // value throws, and the return then skips starting the map, so the tap does nothing.
            intent.putExtra("latitude", Double.valueOf(mdata.getLocation_x()));
            intent.putExtra("longitude", Double.valueOf(mdata.getLocation_y()));
        } catch (Exception e) {
            return;
        }
        intent.putExtra("address", mdata.getObjectId());
        mContext.startActivity(intent);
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
