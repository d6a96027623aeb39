/*
 * Shares a feed entry to WeChat, either to a chat or to the moments feed, in text, webpage or
 * video form chosen from the entry's item type. share dispatches to one of three builders. The
 * webpage and video builders load an image through Glide and send the request only from the load
 * callback, so sending happens asynchronously once the thumbnail is ready.
 */
package com.evrinia.yueliao.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXShareUtil  {
    private Context mContext;
    /**
     * Created and registered with the app id in the constructor, before any share call can use it.
     */
    private IWXAPI api;

    public WXShareUtil(Context context){
        this.mContext = context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * scene 微信分享场景, 0为会话, 1为朋友圈
     */
    public void share(int scene, DynamicBean bean) {
        // Type 0 becomes a webpage card only when the first image has a non-empty thumbnail URL,
        // otherwise plain text; 101 is always a webpage, 103 a video, and any other type sends
        // nothing.
        switch (bean.getItemType()) {
            case 0:
                if (bean.getBody().getImages()!=null&&bean.getBody().getImages().size()>0&&!TextUtils.isEmpty(bean.getBody().getImages().get(0).getThumbnailUrl())){
                    shareWXWebpageObject(scene, bean);
                }else {
                    shareWXTextObject(scene, bean);
                }
                break;
            case 101:
                shareWXWebpageObject(scene, bean);
                break;
            case 103:
                shareWXVideoObject(scene, bean);
                break;

        }


    }

    public void shareWXTextObject(int scene, DynamicBean bean) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = bean.getBody().getText();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text fills both the text object and the description that WeChat shows as the
        // preview.
        msg.description = bean.getBody().getText();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;
        req.scene = scene;

        api.sendReq(req);
    }

    public void shareWXWebpageObject(int scene, DynamicBean bean) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The link is fixed; only the title, description and thumbnail vary with the entry.
        webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.parking.yobo";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "来自" + bean.getNickName() + "的动态";
        // The description is set only for scene 0, the chat case; other scenes get the title
        // alone.
        if (scene == 0) {
            msg.description = bean.getBody().getText();
        }

        Glide.with(mContext).asBitmap().load(bean.getBody().getImages().get(0).getOriginalUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The loaded image is scaled to exactly 200 by 200 pixels, without keeping its
                // aspect ratio, before being attached as the thumbnail.
                Bitmap thumb = Bitmap.createScaledBitmap(resource, 200, 200, true);
                msg.setThumbImage(thumb);


                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage";
                req.message = msg;
                req.scene = scene;
                // 调用api接口，发送数据到微信
                api.sendReq(req);

            }
        });
    }

    public void shareWXVideoObject(int scene, DynamicBean bean) {
        WXVideoObject video = new WXVideoObject();
        // Expects at least one video; the thumbnail below is taken from the first image, so the
        // body also needs at least one image.
        video.videoUrl = bean.getBody().getVideos().get(0).getOriginalUrl();
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = "来自" + bean.getNickName() + "的动态";
        msg.description = bean.getBody().getText();

        // The request is sent only from onResourceReady, so an image that fails to load means
        // nothing is shared.
        Glide.with(mContext).asBitmap().load(bean.getBody().getImages().get(0).getOriginalUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Bitmap thumb = Bitmap.createScaledBitmap(resource, 200, 200, true);
                msg.setThumbImage(thumb);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "video";
                req.message = msg;
                req.scene = scene;
                // 调用api接口，发送数据到微信
                api.sendReq(req);

            }
        });
    }




}
