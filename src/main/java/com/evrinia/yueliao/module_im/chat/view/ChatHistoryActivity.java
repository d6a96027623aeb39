/*
 * Shows a merged chat record: a message whose content is a JSON array of strings, each turned into
 * an inner ChatMessage and listed in a ListView. onCreate finds the record message, first from the
 * DataHolder handoff under "chat_message" and then by a database lookup on the "msg_id" extra, and
 * closes the screen if neither yields one. initView parses the inner messages and rewrites most
 * types into plain text (type 1) with placeholder strings. It then binds the list to
 * ChatHistoryAdapter and sends item clicks to the image gallery, the map, a nested record screen
 * or the invite details screen. The adapter and the click handlers share
 * mChatHistoryChatMessageList, and getImageItem fills recordPosition so that a clicked image opens
 * at its own index in the gallery.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonAdapter;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.holder.CommonViewHolder;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.SmileyParserUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.FrescoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.HttpTextView;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceAnimView;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.map.MapActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity;
import com.evrinia.yueliao.module_im.chat.chatHolder.ChatHolderFactory;
import com.evrinia.yueliao.module_im.chat.chatHolder.DataHolder;
import com.evrinia.yueliao.module_im.chat.chatHolder.ImageViewHolder;
import com.evrinia.yueliao.module_im.chat.chatHolder.VideoViewHolder;
import com.evrinia.yueliao.module_im.chat.groupchat.InviteVerifyUserDetailsMoreActivity;
import com.evrinia.yueliao.module_im.chat.overview.ChatOverviewActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChatHistoryActivity extends BaseActivity {
    private ListView mChatHistoryListView;
    private ChatHistoryAdapter mChatHistoryAdapter;

    /**
     * The record being shown. Its content holds the inner messages and its objectId becomes the
     * title; onCreate guarantees it is non-null before initActionBar and initView run.
     */
    private ChatMessage mChatMessage;
    /**
     * Inner messages after type rewriting. The adapter holds this same list instance, so click
     * handlers and getImageItem see exactly what is displayed, including flags set during binding.
     */
    private List<ChatMessage> mChatHistoryChatMessageList;

    /**
     * Fallback key, used for the database lookup only when the DataHolder handoff gives no
     * ChatMessage.
     */
    private String mMsgId;
    private String mLoginUserId;
    private String mFriendId;

    /**
     * Nesting depth of record screens, 1 for a top-level open. Each nested open passes jumpTimes +
     * 1, and type 85 items stay openable only while jumpTimes < 3, so at most three record screens
     * stack: 1 → 2 → 3, and at 3 nested records become plain text.
     */
    private int jumpTimes;

    /**
     * Keys are packet ids and values are indices into the list built by getImageItem. It is
     * rebuilt on every image click without clearing; because the message list does not change, the
     * same keys are simply rewritten with the same indices.
     */
    private HashMap<String, Integer> recordPosition = new HashMap<>();// 记录图片消息在大图列表中的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);

        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mFriendId = getIntent().getStringExtra("userId");
        mMsgId = getIntent().getStringExtra("msg_id");
        // A nested open stores the inner record here just before starting this activity. The
        // instanceof check ignores any other object left under the same key.
        Object o = DataHolder.getInstance().getData("chat_message");
        if (o != null && o instanceof ChatMessage) {
            mChatMessage = (ChatMessage) o;
        }
        // A missing extra means a top-level open, so the default is depth 1.
        jumpTimes = getIntent().getIntExtra("jumpTimes", 1);

        if (mChatMessage == null) {
            mChatMessage = ChatMessageDao.getInstance().getSingleMessage(mMsgId);
        }

        // Neither the handoff nor the database produced a message. Returning right after finish()
        // keeps initActionBar and initView from dereferencing a null mChatMessage.
        if (mChatMessage == null) {
            ToastUtil.showErrorData(this);
            finish();
            return;
        }

        initActionBar();
        initView();
    }

    private void initActionBar() {
        // The system action bar is hidden because the layout supplies its own title bar with a
        // back button.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener((v) -> {
            finish();
        });
        TextView tvSend = (TextView) findViewById(R.id.tv_title_center);
        if (mChatMessage != null) {
            // The record's objectId serves as the screen title; the nested-record preview in the
            // adapter uses the same field as its heading.
            tvSend.setText(mChatMessage.getObjectId());
        }
    }

    private void initView() {
        mChatHistoryChatMessageList = new ArrayList<>();
        List<String> result;
        String content = mChatMessage.getContent();
        // Malformed or non-array content is caught and treated as an empty record, so the screen
        // opens with an empty list instead of crashing.
        try {
            result = JSON.parseArray(content, String.class);
        } catch (Exception e) {
            result = new ArrayList<>();
        }
        for (int i = 0; i < result.size(); i++) {
            // Each array element is a string handed to the ChatMessage(String) constructor;
            // element order becomes display order.
            ChatMessage chatMessage = new ChatMessage(result.get(i));
            mChatHistoryChatMessageList.add(chatMessage);
        }

        // Types that this screen has no dedicated view for are turned into type 1 text carrying a
        // placeholder. For example, an inner type 9 message becomes type 1 with the
        // R.string.msg_file text and is then drawn by the adapter's text branch. Types not matched
        // here keep their type and content.
        for (int i = 0; i < mChatHistoryChatMessageList.size(); i++) {
            if (mChatHistoryChatMessageList.get(i).getType() == 8) {
                mChatHistoryChatMessageList.get(i).setType(1);
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.card));
            } else if (mChatHistoryChatMessageList.get(i).getType() >= 100 && mChatHistoryChatMessageList.get(i).getType() <= 122) {
                mChatHistoryChatMessageList.get(i).setType(1);
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.msg_video_voice));
            } else if (mChatHistoryChatMessageList.get(i).getType() == 9) {

                mChatHistoryChatMessageList.get(i).setType(1);
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.msg_file));
            } else if (mChatHistoryChatMessageList.get(i).getType() == 28) {

                mChatHistoryChatMessageList.get(i).setType(1);
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.msg_red_packet));
            } else if (mChatHistoryChatMessageList.get(i).getType() == 84) {
                mChatHistoryChatMessageList.get(i).setType(1);
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.msg_shake));
            } else if (mChatHistoryChatMessageList.get(i).getType() == 3) {
                mChatHistoryChatMessageList.get(i).setType(1);
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.msg_voice));
            } else if (mChatHistoryChatMessageList.get(i).getType() == 11001) {
                mChatHistoryChatMessageList.get(i).setType(1);
                // For 11001 only the type changes; the original content is kept and shown as text.
                mChatHistoryChatMessageList.get(i).setContent(mChatHistoryChatMessageList.get(i).getContent());
            } else if (mChatHistoryChatMessageList.get(i).getType() == 11012) {
                mChatHistoryChatMessageList.get(i).setType(1);
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.tips_voice_call));
            } else if (mChatHistoryChatMessageList.get(i).getType() == 85) {
                // Type 85 is itself a nested record. Below depth 3 it stays 85, so the adapter
                // draws a preview and a click opens it; at depth 3 it becomes text. Example:
                // jumpTimes 2 keeps it openable, jumpTimes 3 shows tips_can_not_show.
                if (jumpTimes < 3) {
                    mChatHistoryChatMessageList.get(i).setType(85);
                } else {
                    mChatHistoryChatMessageList.get(i).setType(1);
                    mChatHistoryChatMessageList.get(i).setContent(getString(R.string.tips_can_not_show));
                }
            } else if (mChatHistoryChatMessageList.get(i).getType() == 82 || mChatHistoryChatMessageList.get(i).getType() == 87
                    || mChatHistoryChatMessageList.get(i).getType() == 11000) {
                // The placeholder is the localized "JXLink" string wrapped in square brackets.
                mChatHistoryChatMessageList.get(i).setContent("[" + InternationalizationHelper.getString("JXLink") + "]");
                mChatHistoryChatMessageList.get(i).setType(1);
            } else if (mChatHistoryChatMessageList.get(i).getType() == 80 || mChatHistoryChatMessageList.get(i).getType() == 81) {
                // 图文混排，图文 消息按 一般文本消息显示
                mChatHistoryChatMessageList.get(i).setContent("[" + InternationalizationHelper.getString("JXGraphic") + InternationalizationHelper.getString("JXMainViewController_Message") + "]");
                mChatHistoryChatMessageList.get(i).setType(1);
            } else if (mChatHistoryChatMessageList.get(i).getType() == 13) {
                // Type 13 keeps its type and only its content is replaced; the adapter's type 13
                // branch renders it as text.
                mChatHistoryChatMessageList.get(i).setContent(getString(R.string.msg_dynamic));
            }
        }

        mChatHistoryListView = (ListView) findViewById(R.id.chat_history_lv);
        mChatHistoryAdapter = new ChatHistoryAdapter(this, mChatHistoryChatMessageList);
        // The adapter receives the same list object, not a copy, so it shares every later change
        // with the click handler.
        mChatHistoryListView.setAdapter(mChatHistoryAdapter);

        mChatHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessage message = mChatHistoryChatMessageList.get(position);
                if (message != null) {
                    // Clicks are dispatched on the rewritten type, so rewritten items (type 1) do
                    // nothing on click.
                    if (message.getType() == 2) {
                        // The gallery list and recordPosition are rebuilt on each click. If the
                        // clicked packet id is missing, for example a read-delete image or one
                        // whose path lacks a supported image extension, the gallery opens at index
                        // 0. Example: items [text, image A, image B] give gallery [A, B] and {A:0,
                        // B:1}, so clicking B opens index 1.
                        ArrayList<ChatOverviewActivity.ImageItem> posits = getImageItem(recordPosition);
                        int pos = recordPosition.get(message.getPacketId()) != null ? recordPosition.get(message.getPacketId()) : 0;
                        ChatOverviewActivity.startChatOverviewActivity(mContext, posits, pos);
                    } else if (message.getType() == 4) {
                        Intent intent = new Intent(mContext, MapActivity.class);
                        // For location messages, location_x and location_y carry latitude and
                        // longitude as numeric strings; elsewhere the same fields carry image or
                        // video width and height. A non-numeric value makes Double.valueOf throw
                        // here.
                        intent.putExtra("latitude", Double.valueOf(message.getLocation_x()));
                        intent.putExtra("longitude", Double.valueOf(message.getLocation_y()));
                        intent.putExtra("address", message.getObjectId());
                        mContext.startActivity(intent);
                    } else if (message.getType() == 85) {
                        // The nested record is handed over through DataHolder rather than the
                        // intent, and the new screen reads it before trying its database fallback.
                        // The click is ignored at depth 3, matching the text rewrite done in
                        // initView.
                        if (jumpTimes < 3) {
                            Intent intent = new Intent(mContext, ChatHistoryActivity.class);
                            intent.putExtra("userId", message.getToUserId());
                            intent.putExtra("msg_id", message.getPacketId());
                            DataHolder.getInstance().setData("chat_message", message);
                            intent.putExtra("jumpTimes", jumpTimes + 1);
                            mContext.startActivity(intent);
                        }
                    } else if (message.getType() == 936) {
                        // For invite messages the raw objectId string is passed on unchanged; the
                        // adapter parses the same field as JSON.
                        String objectId = message.getObjectId();
                        mContext.startActivity(new Intent(mContext, InviteVerifyUserDetailsMoreActivity.class)
                                .putExtra("objectId", objectId));
                    }
                }
            }
        });

    }

    /**
     * 获取ListView中所有图片位置信息
     *
     * @param recordPosition 用来盛装 Item中相应position，便于响应点击事件，展示大图
     * @return ImageItems 相关
     */
    private ArrayList<ChatOverviewActivity.ImageItem> getImageItem(HashMap<String, Integer> recordPosition) {
        // Messages are scanned in list order, so gallery indices follow display order among
        // qualifying images.
        ArrayList<ChatOverviewActivity.ImageItem> images = new ArrayList<>();
        for (int i = 0; i < mChatHistoryChatMessageList.size(); i++) {
            ChatMessage chatMessage = mChatHistoryChatMessageList.get(i);
            // A message qualifies if it is type 2, or type 9 that ChatHolderFactory classifies as
            // a file image when viewed as a received message.
            if (chatMessage.getType() == 2 || (chatMessage.getType() == 9
                    && ChatHolderFactory.getChatHolderType(true, chatMessage) == ChatHolderFactory.ChatHolderType.VIEW_FROM_FILE_IMAGE)) {
                // Read-delete images are left out of the gallery and get no recordPosition entry.
                if (!chatMessage.getIsReadDel()) {
                    ChatOverviewActivity.ImageItem item = new ChatOverviewActivity.ImageItem();
                    item.setFileSize(chatMessage.getFileSize());
                    MessageExtra msgExt = MessageExtraDao.getInstance().queryByPacketId(chatMessage.getPacketId());
                    String filePath = chatMessage.getFilePath();
                    String suffix = "";
                    try {
                        // 截取文件后缀
                        suffix = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    } catch (Exception e) {
                    }
                    // Only these five extensions, matched case-insensitively, enter the gallery.
                    // This means an image with no local path is skipped even when it has a URL.
                    if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("gif") || suffix.equalsIgnoreCase("bmp")) {
                        // Stored MessageExtra URLs are preferred; only without them is the message
                        // content used for all three URLs.
                        if (msgExt != null) {
                            item.setmUrl(msgExt.getmUrl());
                            item.setoUrl(msgExt.getoUrl());
                            item.settUrl(msgExt.gettUrl());
                        } else {
                            // 没有扩展信息时直接使用消息内容作为图片地址
                            item.setmUrl(chatMessage.getContent());
                            item.setoUrl(chatMessage.getContent());
                            item.settUrl(chatMessage.getContent());
                        }
                        try {
                            // Width and height are optional: a non-numeric value is caught,
                            // leaving the item's size unset while it is still added.
                            item.setWidth(Float.valueOf(chatMessage.getLocation_x()));
                            item.setHeight(Float.valueOf(chatMessage.getLocation_y()));
                        } catch (Exception e) {
                        }
                        item.setFileSize(chatMessage.getFileSize());
                        images.add(item);

                        // Right after add, images.size() - 1 is this item's own index in the
                        // gallery.
                        recordPosition.put(chatMessage.getPacketId(), images.size() - 1);
                    }
                }
            }
        }
        return images;
    }

    /**
     * 判断oUrl与当前Url的是否相同，相同既当前position
     *
     * @param images
     * @param oUrl   选中图片的相关oUlr 用于在ArrayList中确定当前Position
     */
    private int getPos(ArrayList<ChatOverviewActivity.ImageItem> images, String oUrl) {
        // Returns the index of the last image whose oUrl equals the given one. The loop keeps
        // overwriting pos, so with duplicates the later one wins; with no match or a null list the
        // result is 0.
        int pos = 0;
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getoUrl() != null && images.get(i).getoUrl().equals(oUrl)) {
                    pos = i;
                }
            }
        }
        return pos;
    }

    /**
     * Sizes and fills an image cell. The raw size comes from location_x and location_y as pixel
     * width and height, is scaled by ImageViewHolder.getImageScaleSize, and that scaled size is
     * used both for the request and for the view's layout params.
     */
    private void loadImage(SimpleDraweeView photo, ChatMessage message) {
        float imageWidth;
        float imageHeight;
        // If either dimension is missing, a 100dp square is assumed; a non-empty value that is not
        // a number makes parseFloat throw.
        if (TextUtils.isEmpty(message.getLocation_x()) || TextUtils.isEmpty(message.getLocation_y())) {
            imageWidth = ScreenUtil.dp2px(this, 100.0F);
            imageHeight = ScreenUtil.dp2px(this, 100.0F);
        } else {
            imageWidth = Float.parseFloat(message.getLocation_x());
            imageHeight = Float.parseFloat(message.getLocation_y());
        }
        float[] listSize = ImageViewHolder.getImageScaleSize(mContext, imageWidth, imageHeight);
        String filePath = message.getFilePath();
        // An existing local file is loaded directly; otherwise the thumbnail URL from MessageExtra
        // is used, and without an extra record the message content is treated as the image URL.
        if (AudioFileUtil.isExist(filePath)) {
            FrescoUtil.loadFile(photo, filePath);
        } else {
            MessageExtra messageExtra = MessageExtraDao.getInstance().queryByPacketId(message.getPacketId());
            if (messageExtra != null) {
                FrescoUtil.loadImage(photo, messageExtra.gettUrl(), (int) listSize[0], (int) listSize[1], new FrescoUtil.ProgressResponseBody.ProgressListener() {
                    // Progress updates are ignored, and the controller listeners only log
                    // failures.
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                    }
                }, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        LogUtil.i(" loadImage1 error " + " msg:" + throwable.getMessage());
                    }
                });
            } else {
                // 没有小缩略图，显示原图
                LogUtil.i("没有小的缩略图，显示原图;" + message.getContent());
                FrescoUtil.loadImage(photo, message.getContent(), (int) listSize[0], (int) listSize[1], new FrescoUtil.ProgressResponseBody.ProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                    }
                }, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        LogUtil.i(" loadImage2 error " + " msg:" + throwable.getMessage());
                    }
                });
            }
        }

        // The size is applied whichever load path ran. The cast requires the row layout to put
        // this view inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photo.getLayoutParams();
        params.width = (int) listSize[0];
        params.height = (int) listSize[1];
        photo.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        // Stopping the shared player before super.onPause keeps a voice clip started from this
        // list from playing on after the screen leaves the foreground.
        VoicePlayer.instance().stop();
        super.onPause();
    }

    /**
     * Binds one row per inner message; a row holds every possible content view, and each type
     * branch shows exactly one of them.
     */
    class ChatHistoryAdapter extends CommonAdapter<ChatMessage> {

        public ChatHistoryAdapter(Context context, List<ChatMessage> data) {

            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // CommonViewHolder reuses convertView when possible, so every view below may still
            // hold state from another message.
            CommonViewHolder holder = CommonViewHolder.get(mContext, convertView,
                    parent, R.layout.row_chat_history, position);

            ImageView avatar = (ImageView) holder.getView(R.id.avatar_iv);

            TextView name = (TextView) holder.getView(R.id.name_tv);

            TextView time = (TextView) holder.getView(R.id.time_tv);

            HttpTextView content = (HttpTextView) holder.getView(R.id.content_tv);
            // The sender id is given to the text view before any text is set on it.
            content.setToUserId((data.get(position)).getFromUserId());

            GifImageView contentGif = (GifImageView) holder.getView(R.id.content_gif);

            SimpleDraweeView contentIv = (SimpleDraweeView) holder.getView(R.id.content_iv);

            VoiceAnimView contentVa = (VoiceAnimView) holder.getView(R.id.content_va);

            ImageView jvcView = (ImageView) holder.getView(R.id.content_jvc);

            RelativeLayout contentRl = (RelativeLayout) holder.getView(R.id.content_rl);
            RelativeLayout layoutInviteHistory = (RelativeLayout) holder.getView(R.id.layout_invite_history);
            RoundedImageView imgRoomAvatar = (RoundedImageView) holder.getView(R.id.img_room_avatar);
            // A recycled row may still have a group-member request from its previous message
            // stored as a tag. Disposing it keeps a late result from painting the wrong group
            // avatar into this row.
            Object avatarRequest = imgRoomAvatar.getTag(R.id.img_room_avatar);
            if (avatarRequest instanceof Disposable) {
                ((Disposable) avatarRequest).dispose();
            }
            TextView contentRlTv = (TextView) holder.getView(R.id.content_rl_tv);
            LinearLayout llMoreChat = (LinearLayout) holder.getView(R.id.ll_more_chat);
            RelativeLayout rlVideo = (RelativeLayout) holder.getView(R.id.rl_video);

            // 合并消息
            TextView tvHistoryTitle = (TextView) holder.getView(R.id.tv_history_title);
            TextView chatHistoryTv1 = (TextView) holder.getView(R.id.chat_history_tv1);
            TextView chatHistoryTv2 = (TextView) holder.getView(R.id.chat_history_tv2);
            TextView chatHistoryTv3 = (TextView) holder.getView(R.id.chat_history_tv3);
            // 复用需要将其他的View隐藏，重新打开时这些View未被隐藏
            chatHistoryTv1.setVisibility(View.GONE);
            chatHistoryTv2.setVisibility(View.GONE);
            chatHistoryTv3.setVisibility(View.GONE);
            ChatMessage chatMessage = data.get(position);
            if (chatMessage != null) {
                // Avatar, time and name come from the sender and are set for every type, including
                // the fallback branch that hides all content.
                AvatarHelper.getInstance().displayPersonalAvatar(chatMessage.getFromUserId(), avatar, false);

                time.setText(TimeUtil.getFriendlyTimeDesc(ChatHistoryActivity.this, chatMessage.getTimeSend()));
                name.setText(chatMessage.getFromUserName());

                // Every branch sets the visibility of all eight content containers. A new branch
                // must do the same, or a recycled row keeps showing another type's view.
                if (chatMessage.getType() == 1) {
                    content.setVisibility(View.VISIBLE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);


                    // Text pipeline: special characters are replaced, "\n" becomes "\r\n", and the
                    // result goes through HtmlUtils.transform200SpanString before setUrlText.
                    content.setUrlText(HtmlUtils.transform200SpanString(StringUtil.replaceSpecialChar(chatMessage.getContent()).replaceAll("\n", "\r\n"), true));

                } else if (chatMessage.getType() == 85) {
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.VISIBLE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    // A nested record previews its title (objectId) and up to its first three
                    // inner messages. Unused preview lines stay hidden because of the reset above.
                    tvHistoryTitle.setText(chatMessage.getObjectId());
                    String chatString = chatMessage.getContent();
                    // Parse errors are swallowed, leaving only the title visible in the preview.
                    try {
                        List<String> chatList = JSON.parseArray(chatString, String.class);
                        // The loop is fixed at three slots and stops filling once chatList runs
                        // out. Example: two inner messages fill tv1 and tv2 and leave tv3 hidden.
                        for (int i = 0; i < 3; i++) {
                            ChatMessage message;
                            if (i < chatList.size()) {
                                message = new ChatMessage(chatList.get(i));
                                if (i == 0) {
                                    fillChatTv(chatHistoryTv1, message);
                                } else if (i == 1) {
                                    fillChatTv(chatHistoryTv2, message);
                                } else if (i == 2) {
                                    fillChatTv(chatHistoryTv3, message);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (chatMessage.getType() == 5) {
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.VISIBLE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    // textMapId returns -1 for text with no matching gif; the bitmap is cleared so
                    // a recycled row does not keep showing an old gif.
                    int id1 = SmileyParserUtil.Gifs.textMapId(chatMessage.getContent());
                    if (id1 != -1) {
                        contentGif.setImageResource(id1);
                    } else {
                        contentGif.setImageBitmap(null);
                    }
                } else if (chatMessage.getType() == 2) {
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.VISIBLE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    loadImage(contentIv, chatMessage);
                } else if (chatMessage.getType() == 3) {
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.VISIBLE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    // This sets the flag on the message object in the shared list itself, before
                    // VoiceAnimView reads the message in fillData.
                    chatMessage.setMySend(true);
                    contentVa.fillData(chatMessage);
                    // Playback goes through the shared VoicePlayer instance, which onPause stops.
                    contentVa.setOnClickListener(v -> {
                        VoicePlayer.instance().playVoice(contentVa);
                    });
                } else if (chatMessage.getType() == 6) {
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.VISIBLE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    ImageView thumbView = jvcView;
                    // The cell is sized and its thumbnail loaded first; the click listener is set
                    // on the same image view.
                    loadVideoThumbnail(rlVideo, thumbView, chatMessage);
                    thumbView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A local file that exists is previewed with no thumbnail URL.
                            // Otherwise the content is passed as the video source, together with
                            // the MessageExtra thumbnail URL, or an empty string if there is no
                            // extra record.
                            String filePath = chatMessage.getFilePath();
                            String imageUrl = "";
                            MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(chatMessage.getPacketId());
                            if (extra != null) {
                                imageUrl = extra.gettUrl();
                            }
                            if (filePath != null && new File(filePath).exists()) {
                                ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement((Activity) mContext, filePath, "", thumbView);
                            } else {
                                ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement((Activity) mContext, chatMessage.getContent(),
                                        imageUrl, thumbView);
                            }
                        }
                    });
                } else if (chatMessage.getType() == 4) {
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.VISIBLE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    // The location row shows the objectId text; the coordinates are only used when
                    // the item is clicked.
                    contentRlTv.setText(chatMessage.getObjectId());
                } else if (chatMessage.getType() == 94) {
                    content.setVisibility(View.VISIBLE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    // Type 94 is rendered through the same text pipeline as type 1.
                    content.setUrlText(HtmlUtils.transform200SpanString(StringUtil.replaceSpecialChar(chatMessage.getContent()).replaceAll("\n", "\r\n"), true));
                } else if (chatMessage.getType() == 936) {
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.VISIBLE);

                    // For invite messages, objectId must hold a JSON object with roomJid and
                    // roomId. Nothing here catches a parse failure.
                    JSONObject jsonObject = JSONObject.parseObject(chatMessage.getObjectId());
                    String roomJid = jsonObject.getString("roomJid");
                    String roomId = jsonObject.getString("roomId");
                    // If the group is not in the local database, its members are loaded first and
                    // the avatar is drawn on success; errors are ignored. The Disposable is stored
                    // on the view so the next bind of this row can cancel it.
                    if (BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomJid) == null) {
                        Disposable request = ChatManager.getInstance().loadMembers(roomId).subscribe(result -> {
                            AvatarHelper.getInstance().displayGroupAvatar(roomJid, imgRoomAvatar, false);
                        }, error -> {});
                        imgRoomAvatar.setTag(R.id.img_room_avatar, request);
                    } else {
                        // A group already stored locally is drawn at once, with no network
                        // request.
                        AvatarHelper.getInstance().displayGroupAvatar(roomJid, imgRoomAvatar, false);
                    }
                } else if (chatMessage.getType() == 13) {
                    content.setVisibility(View.VISIBLE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);

                    content.setUrlText(HtmlUtils.transform200SpanString(StringUtil.replaceSpecialChar(chatMessage.getContent()).replaceAll("\n", "\r\n"), true));
                } else {
                    // Unhandled types hide all content views, so the row shows only avatar, name
                    // and time.
                    content.setVisibility(View.GONE);
                    contentGif.setVisibility(View.GONE);
                    contentIv.setVisibility(View.GONE);
                    contentVa.setVisibility(View.GONE);
                    rlVideo.setVisibility(View.GONE);
                    contentRl.setVisibility(View.GONE);
                    llMoreChat.setVisibility(View.GONE);
                    layoutInviteHistory.setVisibility(View.GONE);
                }
            }

            return holder.getConvertView();
        }


        private void fillChatTv(TextView chatTv, ChatMessage chat) {
            // Preview lines use StringUtil.getMsgContent rather than the raw content, then the
            // same span pipeline as the main text branch, and make the line visible.
            CharSequence content = HtmlUtils.transform200SpanString(StringUtil.replaceSpecialChar(StringUtil.getMsgContent(chat)).replaceAll("\n", "\r\n"), true);
            chatTv.setVisibility(View.VISIBLE);
            chatTv.setText(content);
        }

        /**
         * 加载视频缩略图
         *
         * @param ivVideo
         * @param message
         */
        private void loadVideoThumbnail(RelativeLayout rlVideo, ImageView ivVideo, ChatMessage message) {
            // Same sizing rule as loadImage: location_x and location_y as width and height, with a
            // 100dp square when either is empty, scaled here by VideoViewHolder.getVideoScaleSize.
            float imageWidth;
            float imageHeight;
            // 可以在message中设置高宽来调整视频大小范围
            if (TextUtils.isEmpty(message.getLocation_x()) || TextUtils.isEmpty(message.getLocation_y())) {
                imageWidth = ScreenUtil.dp2px(ChatHistoryActivity.this, 100.0F);
                imageHeight = ScreenUtil.dp2px(ChatHistoryActivity.this, 100.0F);
            } else {
                imageWidth = Float.parseFloat(message.getLocation_x());
                imageHeight = Float.parseFloat(message.getLocation_y());
            }
            float[] listSize = VideoViewHolder.getVideoScaleSize(mContext, imageWidth, imageHeight);
            // The scaled size goes on the video container, not on the image. The cast requires
            // that container to sit inside a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlVideo.getLayoutParams();
            params.width = (int) listSize[0];
            params.height = (int) listSize[1];
            rlVideo.setLayoutParams(params);

            String videoPath = message.getFilePath();
            // Computed once and captured by the Glide listener, so the failure fallback chooses
            // between the local file and the content without checking again.
            boolean isExist = AudioFileUtil.isExist(videoPath);
            MessageExtra messageExtra = MessageExtraDao.getInstance().queryByPacketId(message.getPacketId());
            // With a MessageExtra record, Glide loads its thumbnail URL center-cropped, with all
            // disk caching and a gray placeholder.
            if (messageExtra != null) {
                LogUtil.i("messageExtra.gettUrl():" + messageExtra.gettUrl());
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.dontAnimate();
                options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                options.placeholder(R.drawable.default_gray);
                Glide.with(mContext).asDrawable().load(messageExtra.gettUrl()).apply(options).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the thumbnail is built from the local video if it exists,
                        // otherwise from the content. Returning false leaves Glide to finish its
                        // own failure handling on the target.
                        if (!isExist) {
                            AvatarHelper.getInstance().displayVideoThumb(message.getContent(), ivVideo);
                        } else {
                            AvatarHelper.getInstance().displayVideoThumb(videoPath, ivVideo);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // The drawable is set directly, and returning false still lets Glide
                        // deliver it to the target as well.
                        ivVideo.setImageDrawable(resource);
                        return false;
                    }
                }).into(ivVideo);
            } else {
                // Without a MessageExtra record the gray placeholder is shown first, then
                // displayVideoThumb works from the local path if it exists, otherwise from the
                // content.
                if (isExist) {
                    LogUtil.i("isExist:" + videoPath);
                    ivVideo.setImageResource(R.drawable.default_gray);
                    AvatarHelper.getInstance().displayVideoThumb(videoPath, ivVideo);
                } else {
                    LogUtil.i("不存在视频缩略图");
                    ivVideo.setImageResource(R.drawable.default_gray);
                    AvatarHelper.getInstance().displayVideoThumb(message.getContent(), ivVideo);
                }
            }
        }
    }
}
