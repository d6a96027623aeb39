/*
 * Shows a built-in animated sticker in a chat bubble: fillData maps the message text to a drawable
 * id through SmileyParserUtil.Gifs and sets it on the GifImageView, which also serves as the root
 * view.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.SmileyParserUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;

import pl.droidsonroids.gif.GifImageView;

class GifViewHolder extends AChatHolderInterface{
    GifImageView mGifView;

    public GifViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_gif : R.layout.chat_to_item_gif;
    }

    public void initView(View view) {
        mGifView = (GifImageView)view.findViewById(R.id.chat_gif_view);
        mRootView = mGifView;
    }

    public void fillData(final ChatMessage message) {
        // textMapId returns -1 when no sticker matches; the bitmap is then cleared so a recycled
        // row does not keep the previous sticker.
        int resId = SmileyParserUtil.Gifs.textMapId(message.getContent());
        if(resId != -1){
            // A 20 dp side margin, converted to pixels, is applied to the view's existing layout
            // params.
            int padding = DisplayUtil.dip2px(mContext, 20);
            RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams) mGifView.getLayoutParams();
            lm.setMargins(padding,0,padding,0);

            mGifView.setImageResource(resId);
        }else{
            mGifView.setImageBitmap(null);
        }
    }

    public boolean enableSendRead() {
        return true;
    }

    public boolean enableFire() {
        return true;
    }

    protected void onRootClick(final View view) {

    }
}
