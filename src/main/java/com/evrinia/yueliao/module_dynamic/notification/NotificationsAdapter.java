/*
 * Binds notification records about posts and comments to list rows. Each row shows the send time,
 * the avatar, a display name and a state line chosen by the message type, followed by a preview of
 * the post or comment the notification points at. convert sets the state line for types 301, 302,
 * 304, 305 and 306. It then passes the preview to setDynamic for the post-level types 301, 302 and
 * 304, or to setDynamicReply for the comment-level types 305 and 306. Both helpers read the stored
 * message again by its id to get the deleted and hidden flags before they parse the JSON in
 * objectId. The only state shared across rows is the default text colour taken from the first
 * bound state view.
 */
package com.evrinia.yueliao.module_dynamic.notification;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextView;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ForwardDynamicTextBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Every item uses the row_dynamic_text layout. Clicks on the registered child views reach the host
 * through the base adapter's item-child click listener, keyed by view id.
 */
public class NotificationsAdapter extends BaseQuickAdapter<DynamicMessage,BaseViewHolder> {

    /**
     * Holds the state view's own colours, captured before any row has been greyed. Rows that show
     * normal text set this colour back, because a reused view may still carry the grey of a
     * deleted-comment row.
     */
    private ColorStateList mStateTextColors;

    /**
     * A null list is accepted, since BaseQuickAdapter substitutes an empty list.
     */
    public NotificationsAdapter(@Nullable List<DynamicMessage> data) {
        super(R.layout.row_dynamic_text, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final DynamicMessage dynamicMessage) {
        // Registering these views lets the host tell a tap on the post, on the profile (avatar or
        // name) and on delete apart by view id.
        viewHolder.addOnClickListener(R.id.layout_main_dynamic);
        viewHolder.addOnClickListener(R.id.img_user_head);
        viewHolder.addOnClickListener(R.id.tv_user_name);
        viewHolder.addOnClickListener(R.id.item_delete_dynamic);
        // 头像昵称
        RoundedImageView mImgHead = viewHolder.getView(R.id.img_user_head);
        TextView mTvNick = viewHolder.getView(R.id.tv_user_name);
        //动作状态
        SpannableFoldTextView mTvState = viewHolder.getView(R.id.tv_content);
        // Captured only on the first bind, so later rows cannot overwrite it with a colour that
        // was changed for a deleted comment.
        if (mStateTextColors == null) {
            mStateTextColors = mTvState.getTextColors();
        }
        //被评论内容
        TextView mTvDynamicContent = viewHolder.getView(R.id.tv_dynamic_content);
        ImageView mImgPlay = viewHolder.getView(R.id.img_videosmall_play);
        RoundedImageView mImgDynamic = viewHolder.getView(R.id.img_dynamic);

        // 设置消息的发送时间
        viewHolder.setText(R.id.tv_time, TimeUtil.getFriendlyTimeDesc(mContext, dynamicMessage.getTimeSend()));
        // 设置头像
        AvatarHelper.getInstance().displayPersonalAvatar(dynamicMessage.getFromUserId(), mImgHead, false);

        // A friend record with a non-empty remark name wins. Without a friend record, or with an
        // empty remark, the sender name stored in the message is used. For example, a friend whose
        // remark is empty still shows fromUserName.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(dynamicMessage.getFromUserId());
        // 设置昵称
        if (friend != null) {
            // 有备注，优先备注
            mTvNick.setText(TextUtils.isEmpty(friend.getRemarkName()) ? dynamicMessage.getFromUserName() : friend.getRemarkName());
        } else {
            // 都没有再用原昵称
            mTvNick.setText(dynamicMessage.getFromUserName());
        }

        // Types 301 and 304 show a fixed phrase above a post preview. Type 302 shows the comment
        // text above a post preview. Type 305 shows a fixed phrase above a comment preview. Type
        // 306 shows the reply text above a comment preview. Any other type sets neither the state
        // line nor the preview on this bind.
        switch (dynamicMessage.getType()) {
            case 301:
                mTvState.setVisibility(View.VISIBLE);
                // Sets the captured default back, because this reused view may have been greyed by
                // an earlier deleted-comment row.
                mTvState.setTextColor(mStateTextColors);
                mTvState.setText("赞了你的动态");
                setDynamic(mTvDynamicContent,mImgPlay,mImgDynamic,dynamicMessage);
                break;
            case 304:
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setTextColor(mStateTextColors);
                mTvState.setText("@到你");
                setDynamic(mTvDynamicContent,mImgPlay,mImgDynamic,dynamicMessage);
                break;
            case 302:
                // A value of 1 means the comment was removed, so the grey placeholder replaces its
                // text. Visibility is not set in this branch.
                if (dynamicMessage.getIsDeleteComment() == 1){
                    mTvState.setText("该评论已被删除");
                    mTvState.setTextColor(mContext.getResources().getColor(R.color.color_BDC2C8));
                }else {
                    mTvState.setTextColor(mStateTextColors);
                    mTvState.setText(dynamicMessage.getContent());
                    mTvState.setExpand(false);
                    // Newlines are turned into "\r\n" before HtmlUtils builds the styled text.
                    // When the content is non-empty, this span replaces the plain text set two
                    // lines above.
                    CharSequence span = HtmlUtils.transform200SpanString(dynamicMessage.getContent().replaceAll("\n", "\r\n"), true);
                    // An empty comment hides the state line instead of leaving a blank gap above
                    // the preview.
                    if (TextUtils.isEmpty(dynamicMessage.getContent())) {
                        mTvState.setVisibility(View.GONE);
                    } else {
                        mTvState.setVisibility(View.VISIBLE);
                        mTvState.setText(span);
                    }
                }
                // The post preview is filled whether or not the comment was deleted.
                setDynamic(mTvDynamicContent,mImgPlay,mImgDynamic,dynamicMessage);
                break;
            case 305:
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setTextColor(mStateTextColors);
                mTvState.setText("赞了你的评论");
                setDynamicReply(mTvDynamicContent,dynamicMessage);
                break;
            case 306:
                // Handled the same way as 302, except that the preview below shows the comment
                // being replied to rather than the post.
                if (dynamicMessage.getIsDeleteComment() == 1){
                    mTvState.setText("该评论已被删除");
                    mTvState.setTextColor(mContext.getResources().getColor(R.color.color_BDC2C8));
                }else {
                    mTvState.setTextColor(mStateTextColors);
                    mTvState.setText(dynamicMessage.getContent());
                    mTvState.setExpand(false);
                    CharSequence span = HtmlUtils.transform200SpanString(dynamicMessage.getContent().replaceAll("\n", "\r\n"), true);
                    if (TextUtils.isEmpty(dynamicMessage.getContent())) {
                        mTvState.setVisibility(View.GONE);
                    } else {
                        mTvState.setVisibility(View.VISIBLE);
                        mTvState.setText(span);
                    }
                }
                setDynamicReply(mTvDynamicContent,dynamicMessage);
                break;
        }
    }

    /**
     * Fills the preview for a post. The flags come from the database copy of the message found by
     * messageId, not from the bound object. An isDynamicDelete of 1 or 2, or an isDynamicVisible
     * of 1, shows a notice instead of content. Otherwise the post is parsed and its text and
     * thumbnail are shown according to the body type.
     */
    private void setDynamic(TextView mTvDynamicContent, ImageView mImgPlay, RoundedImageView mImgDynamic,DynamicMessage dynamicMessage) {
        int isDynamicDelete = DynamicMessageDao.getInstance().getDynamicMessage(dynamicMessage.getMessageId()).getIsDynamicDelete();
        int isDynamicVisible = DynamicMessageDao.getInstance().getDynamicMessage(dynamicMessage.getMessageId()).getIsDynamicVisible();
        // The preview is reset before any branch runs. On a reused row, a previous thumbnail or
        // play icon would otherwise stay visible when this post has no media.
        mTvDynamicContent.setVisibility(View.VISIBLE);
        mImgPlay.setVisibility(View.GONE);
        mImgDynamic.setVisibility(View.GONE);
        //判断当前动态的删除状态
        if (isDynamicDelete == 1){//主人删除，这个动态
            mTvDynamicContent.setText("抱歉，该动态已被删除");
        }else if (isDynamicDelete == 2){//系统删除
            mTvDynamicContent.setText("该动态违规，已被系统管理员删除");
        }else if (isDynamicVisible == 1){//主人设置可见范围，你不在这个范围
            mTvDynamicContent.setText("抱歉，你不在主人设置的可见范围");
        }else {
            // objectId is a JSON object whose "msg" field holds the DynamicBean as a JSON string.
            // A null bean returns with only the text view shown.
            JSONObject objectObjectId = JSONObject.parseObject(dynamicMessage.getObjectId());
            String dynamic = objectObjectId.getString("msg");
            DynamicBean dynamicBean = JSONObject.parseObject(dynamic,DynamicBean.class);
            if (dynamicBean == null){
                return;
            }
            // The body type picks the preview. Type 1 is text only. Type 2 shows the first image.
            // Type 3 shows a fixed voice icon. Type 4 shows the first video with the play overlay.
            // Type 7 shows forwarded text. Any other type shows no image.
            int type = dynamicBean.getBody().getType();
            switch (type){
                case 1:
                    // Cases 1 to 4 handle text the same way. Empty body text hides the text view;
                    // otherwise the text is shown in the tip colour.
                    if (TextUtils.isEmpty(dynamicBean.getBody().getText())){
                        mTvDynamicContent.setVisibility(View.GONE);
                    }else {
                        mTvDynamicContent.setVisibility(View.VISIBLE);
                        mTvDynamicContent.setText(dynamicBean.getBody().getText());
                        mTvDynamicContent.setTextColor(mContext.getResources().getColor(R.color.text_color_tip));
                    }
                    break;
                case 7://文本转发
                    mTvDynamicContent.setVisibility(View.VISIBLE);
                    // Forwarded text uses color_8C8C8C instead of the tip colour used for original
                    // posts.
                    mTvDynamicContent.setTextColor(mContext.getResources().getColor(R.color.color_8C8C8C));
                    if (!TextUtils.isEmpty(dynamicBean.getBody().getText())){
                        // For a forward, the body text is itself a JSON array of
                        // ForwardDynamicTextBean entries.
                        List<ForwardDynamicTextBean> forwardList = JSONArray.parseArray(dynamicBean.getBody().getText(),ForwardDynamicTextBean.class);
                        String textMsg = "";
                        // While the text is still empty, the next entry's fromText is taken as it
                        // is, without a name. After that, each entry is appended as "@name:text".
                        // For example, entries ("hi", A) and ("ok", B) produce "hi@B:ok".
                        for (int i=0;i<forwardList.size();i++){
                            if (TextUtils.isEmpty(textMsg)){
                                textMsg = forwardList.get(i).getFromText();
                            }else {
                                textMsg = textMsg+"@"+forwardList.get(i).getFromUserName()+":"+forwardList.get(i).getFromText();
                            }
                        }
                        // When the whole chain reduces to the bare phrase "分享了", the forwarded
                        // post's body type completes it. Type 1 adds 内容, 2 adds 图片, 3 adds 语音 and
                        // 4 adds 视频. Other types leave the phrase as it is.
                        if (TextUtils.equals(textMsg,"分享了")){
                            switch (dynamicBean.getTransmitBody().getType()){
                                case 1:
                                    textMsg = textMsg+"内容";
                                    break;
                                case 2:
                                    textMsg = textMsg+"图片";
                                    break;
                                case 3:
                                    textMsg = textMsg+"语音";
                                    break;
                                case 4:
                                    textMsg = textMsg+"视频";
                                    break;
                                default:
                                    break;
                            }
                        }
                        mTvDynamicContent.setText(textMsg);
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(dynamicBean.getBody().getText())){
                        mTvDynamicContent.setVisibility(View.GONE);
                    }else {
                        mTvDynamicContent.setVisibility(View.VISIBLE);
                        mTvDynamicContent.setText(dynamicBean.getBody().getText());
                        mTvDynamicContent.setTextColor(mContext.getResources().getColor(R.color.text_color_tip));
                    }
                    mImgPlay.setVisibility(View.GONE);
                    mImgDynamic.setVisibility(View.VISIBLE);
                    // The thumbnail is the first image's original URL. The default_error drawable
                    // is shown if the load fails.
                    com.bumptech.glide.Glide.with(mContext)
                            .load(dynamicBean.getBody().getImages().get(0).getOriginalUrl())
                            .error(R.mipmap.default_error)
                            .into(mImgDynamic);
                    break;
                case 3:
                    if (TextUtils.isEmpty(dynamicBean.getBody().getText())){
                        mTvDynamicContent.setVisibility(View.GONE);
                    }else {
                        mTvDynamicContent.setVisibility(View.VISIBLE);
                        mTvDynamicContent.setText(dynamicBean.getBody().getText());
                        mTvDynamicContent.setTextColor(mContext.getResources().getColor(R.color.text_color_tip));
                    }
                    mImgPlay.setVisibility(View.GONE);
                    mImgDynamic.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(mContext).load(Integer.valueOf(R.mipmap.icon_share_voice)).into(mImgDynamic);
                    break;
                case 4:
                    if (TextUtils.isEmpty(dynamicBean.getBody().getText())){
                        mTvDynamicContent.setVisibility(View.GONE);
                    }else {
                        mTvDynamicContent.setVisibility(View.VISIBLE);
                        mTvDynamicContent.setText(dynamicBean.getBody().getText());
                        mTvDynamicContent.setTextColor(mContext.getResources().getColor(R.color.text_color_tip));
                    }
                    // The only difference from the image case is that the play overlay is shown.
                    // The first video's original URL is passed to Glide as the thumbnail source.
                    mImgPlay.setVisibility(View.VISIBLE);
                    mImgDynamic.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(mContext)
                            .load(dynamicBean.getBody().getVideos().get(0).getOriginalUrl())
                            .error(R.mipmap.default_error)
                            .into(mImgDynamic);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the preview for a comment-level notification. Here objectId is a JSON object carrying
     * replyBody and replyToUserName. An empty objectId returns before the flags are read, leaving
     * the view as it was. After the same delete and visibility checks as setDynamic, it builds
     * HTML with the names in bold.
     */
    private void setDynamicReply(TextView mTvDynamicContent ,DynamicMessage dynamicMessage) {
        String object = dynamicMessage.getObjectId();
        if (TextUtils.isEmpty(object)){
            return;
        }
        JSONObject objectObjectId = JSONObject.parseObject(object);
        String replyBody = objectObjectId.getString("replyBody");
        String replyToUserName = objectObjectId.getString("replyToUserName");

        int isDynamicDelete = DynamicMessageDao.getInstance().getDynamicMessage(dynamicMessage.getMessageId()).getIsDynamicDelete();
        int isDynamicVisible = DynamicMessageDao.getInstance().getDynamicMessage(dynamicMessage.getMessageId()).getIsDynamicVisible();
        //判断当前动态的删除状态
        if (isDynamicDelete == 1){//主人删除，这个动态
            mTvDynamicContent.setText("抱歉，该动态已被删除");
        }else if (isDynamicDelete == 2){//系统删除
            mTvDynamicContent.setText("该动态违规，已被系统管理员删除");
        }else if (isDynamicVisible == 1){//主人设置可见范围，你不在这个范围
            mTvDynamicContent.setText("抱歉，你不在主人设置的可见范围");
        }else {
            mTvDynamicContent.setVisibility(View.VISIBLE);
            mTvDynamicContent.setTextColor(mContext.getResources().getColor(R.color.text_color_tip));
            String mText = "<b>"+dynamicMessage.getToUserName()+"</b>";
            // The names are compared by nickname against the logged-in user, not by user id. For
            // example, toUserName A, replyToUserName B and own nickname C give "<b>A</b>" plus a
            // grey 回复了 plus "<b>B</b>：body". If B equals C, the middle part is dropped, giving
            // "<b>A</b>：body".
            if (!TextUtils.equals(CoreManager.getSelf(mContext).getNickName(), replyToUserName)){
                String replyText = "<b>"+replyToUserName+"</b>：";
                mTvDynamicContent.setText(Html.fromHtml(mText+"<font color='#BDC2C8'>回复了</font>"+replyText+replyBody));
            }else {
                mTvDynamicContent.setText(Html.fromHtml(mText+"："+replyBody));
            }
        }

    }
}
