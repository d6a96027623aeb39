/*
 * Full-screen pager over chat images: a caller passes a parcelled list of ImageItem and a start
 * index, and broadcasts close the screen on a single tap or open a bottom sheet on a long press.
 * The sheet's buttons act on the current page: read a QR code from it, edit it, save it to the
 * gallery, or forward it. Editing and forwarding are two-step round trips through another
 * activity, so a field is set in onClick and read in onActivityResult (mEditedPath,
 * mChatMessageForShare). Forwarding uploads a local file if needed, then records the message in
 * the session and message stores, posts an EventBus event and sends it through the single or group
 * chat helper.
 */
package com.evrinia.yueliao.module_im.chat.overview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.qrcode.utils.QRCodeParser;
import com.google.zxing.Result;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadEngine;
import com.evrinia.yueliao.module_base.base.util.HandleQRCodeScanUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.kareluo.imaging.IMGEditActivity;

public class ChatOverviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys written by both launchers and read back in onCreate.
     */
    private static final String ImageItemList = "ImageItemList";
    private static final String ImageItemList_Position = "ImageItemList_Position";
    private ViewPager mViewPager;
    private ChatOverviewAdapter mChatOverviewAdapter;
    private BottomSheetDialog bottomSheetDialog;
    View bottomSheetView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
     */
    private My_BroadcastReceivers my_broadcastReceiver = new My_BroadcastReceivers();
    private int mFirstShowPosition;
    /**
     * URL of the image the last sheet action worked on; after a successful edit it holds the local
     * edited file path instead.
     */
    private String mCurrentShowUrl;
    private static final int REQUEST_IMAGE_EDIT = 1;
    private static final int REQUEST_IMAGE_SHARE = 2890;
    /**
     * Output file handed to the editor; read again only when the REQUEST_IMAGE_EDIT result
     * arrives.
     */
    private String mEditedPath;
    private String messageId, mMsgFromUserId;
    /**
     * Backing list shared with the adapter; every sheet action indexes it by the pager's current
     * item.
     */
    List<ImageItem> imageItems = new ArrayList<ImageItem>();
    /**
     * Built when "send" is tapped and completed only after the recipient picker returns.
     */
    private ChatMessage mChatMessageForShare;

    /**
     * Launch without message context; the "messageId" and "toUserId" extras are then absent and
     * read back as null.
     */
    public static final void startChatOverviewActivity(Context context, ArrayList<ImageItem> imageItems, int firstShow) {
        Intent intent = new Intent(context, ChatOverviewActivity.class);
        intent.putExtra(ImageItemList, imageItems);
        intent.putExtra(ImageItemList_Position, firstShow);
        context.startActivity(intent);
    }

    /**
     * The sender id is stored under the "toUserId" key and read back into mMsgFromUserId.
     */
    public static final void startChatOverviewActivity(Context context, String messageId, String msgFromUserId, ArrayList<ImageItem> imageItems, int firstShow) {
        Intent intent = new Intent(context, ChatOverviewActivity.class);
        intent.putExtra(ImageItemList, imageItems);
        intent.putExtra(ImageItemList_Position, firstShow);
        intent.putExtra("messageId", messageId);
        intent.putExtra("toUserId", msgFromUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The viewer scales in over a static previous screen; finish plays the reverse pair.
        overridePendingTransition(R.anim.activity_scale_in, R.anim.anim_not_change);
        fullscreen(true);
        setContentView(R.layout.activity_chat_overview);
        ArrayList<ImageItem> data = getIntent() == null ? null : getIntent().getParcelableArrayListExtra(ImageItemList);
        mFirstShowPosition = getIntent() == null ? 0 : getIntent().getIntExtra(ImageItemList_Position, 0);
        messageId = getIntent().getStringExtra("messageId");
        mMsgFromUserId = getIntent().getStringExtra("toUserId");
        // With no list extra the pager is simply empty.
        if (data != null) {
            imageItems.addAll(data);
        }
        initView();
        register();
    }

    /**
     * Four actions are registered, but the receiver acts only on the two prefixed ones.
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("singledown");
        intentFilter.addAction("longpress");
        intentFilter.addAction("com.evrinia.yueliao.module_basesingledown");
        intentFilter.addAction("com.evrinia.yueliao.module_baselongpress");
        this.registerReceiver(my_broadcastReceiver, intentFilter);
    }

    private void initView() {
        // The sheet content is inflated once here; the dialog itself is built lazily on the first
        // long press.
        bottomSheetView = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_save_image, null);
        TextView tvIdentifyQRCode = (TextView) bottomSheetView.findViewById(R.id.tv_identification_qr_code);
        TextView tv_edit_image = (TextView) bottomSheetView.findViewById(R.id.tv_edit_image);
        TextView tv_save_image = (TextView) bottomSheetView.findViewById(R.id.tv_save_image);
        TextView tv_send = (TextView) bottomSheetView.findViewById(R.id.tv_send);
        tvIdentifyQRCode.setOnClickListener(this);
        tv_edit_image.setOnClickListener(this);
        tv_save_image.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.chat_overview_vp);
        mChatOverviewAdapter = new ChatOverviewAdapter(this, imageItems);
        mViewPager.setAdapter(mChatOverviewAdapter);
        mViewPager.setCurrentItem(mFirstShowPosition);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass and are not acted on here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_EDIT:
                    // Reopen the sheet for the edited image and show the edited file in place of
                    // the current page.
                    bottomSheetDialog.show();
                    mCurrentShowUrl = mEditedPath;
                    mChatOverviewAdapter.refreshItem(mCurrentShowUrl, mViewPager.getCurrentItem());
                    break;

                case REQUEST_IMAGE_SHARE:
                    // An empty recipient id from the picker means nothing is sent.
                    final String toUserID = data.getStringExtra("TO_USERID_KEY");

                    if (!TextUtils.isEmpty(toUserID)) {
                        boolean isGroup = false;
                        // A path not starting with "http" is a local file that must be uploaded
                        // first; otherwise the message is sent directly.
                        if (!mChatMessageForShare.getFilePath().startsWith("http")) {
                            String mLoginUserId = CoreManager.getUserID(mContext);
                            // A 32-character recipient id is treated as a group; any other length
                            // is a single chat.
                            if (toUserID.length() == 32) {// 群组
                                isGroup = true;
                            }
                            mChatMessageForShare.setToUserId(toUserID);
                            mChatMessageForShare.setSessionId(toUserID);
                            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserID);
                            // With no friend record the message state is left as built.
                            if (friend != null) { //有可能为空
                                if (friend.getReplyStatus() == 0) {
                                    mChatMessageForShare.setMessageState(3);
                                }
                            }
                            mChatMessageForShare.setGroup(isGroup);
                            // Upload is asynchronous and the send happens only in onSuccess;
                            // onFailure does nothing, so a failed upload is neither stored nor
                            // sent.
                            UploadEngine.uploadImFile(CoreManager.getSelfStatus(this).accessToken, mLoginUserId,
                                    toUserID, mChatMessageForShare, new UploadEngine.ImFileUploadResponse() {
                                        @Override
                                        public void onSuccess(String packetId, ChatMessage message) {
                                            onUploadSuccess(toUserID);
                                        }

                                        @Override
                                        public void onFailure(String packetId, ChatMessage message) {

                                        }
                                    });
                        } else {
                            mChatMessageForShare.setToUserId(toUserID);
                            mChatMessageForShare.setSessionId(toUserID);
                            // Same 32-character rule as the upload branch decides the group flag.
                            mChatMessageForShare.setGroup(toUserID.length() == 32);
                            onUploadSuccess(toUserID);
                        }

                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Order: write the converted content to the session summary, post the share event, persist the
     * message, then dispatch it through the group or single-chat helper by the 32-character rule.
     */
    private void onUploadSuccess(String toUserID) {
        String messageContent = ChatMessageDao.convertContent(mChatMessageForShare, mChatMessageForShare.getContent());
        BaseHttpManager.getDBDao(SessionDao.class).updateContent(mChatMessageForShare, messageContent);
        // 发送Event
        EventMessageObj.EventShareMessage eventShareMessage = new EventMessageObj.EventShareMessage();
        eventShareMessage.toUserID = toUserID;
        eventShareMessage.chatMessage = mChatMessageForShare;
        EventBus.getDefault().post(eventShareMessage);

        ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserID, mChatMessageForShare);
        if (toUserID.length() == 32) {// 群组
            XMultiChatHelper.getInstance().sendMultiChatMessage(mChatMessageForShare);
        } else {
            XChatHelper.getInstance().sendChatMessage(mChatMessageForShare);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fullscreen(false);
        if (my_broadcastReceiver != null) {
            unregisterReceiver(my_broadcastReceiver);
        }
    }

    /**
     * Only the first call builds the dialog, so repeated long presses reuse it and add no second
     * dismiss listener.
     */
    private void setupBottomSheetDialog(View contentView) {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(mContext, R.style.bottomDialogNoBg);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setContentView(contentView);
            // The behavior is taken from the content view's parent, the sheet container, which
            // exists only after setContentView.
            final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior
                    .from((View) contentView.getParent());
            //监听bottomSheetDialog的消失
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // 4: 折叠状态
                    bottomSheetBehavior.setState(4);
                }
            });
        }
    }

    /**
     * Toggles both the fullscreen and no-limits flags together: on in onCreate, off in onDestroy.
     */
    private void fullscreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onClick(View v) {
        // These views live only in the sheet, which exists once a long press has built it, so
        // dismissing it here is safe to assume.
        bottomSheetDialog.dismiss();
        ImageItem tempImageItem = imageItems.get(mViewPager.getCurrentItem());

        int id = v.getId();
        if (id == R.id.tv_identification_qr_code) {// 识别图中二维码
            mCurrentShowUrl = tempImageItem.getoUrl();

            // Glide's submit().get() blocks, so the fetch runs off the main thread; any failure
            // leaves the bitmap null for the parser.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bp = null;
                    try {
                        // The bitmap is requested at 360 by 480 pixels for decoding, not at full
                        // size.
                        bp = com.bumptech.glide.Glide.with(mContext).asBitmap().load(mCurrentShowUrl).submit(360, 480).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bp;
                }

                @Override
                protected void onPostExecute(Bitmap bp) {
                    // Runs on the main thread: non-empty decoded text is handed to the scan
                    // handler and the viewer closes; anything else shows the failure toast.
                    Result qrCodeResult = QRCodeParser.parseQRCode(bp);
                    if (qrCodeResult != null) {
                        String url = qrCodeResult.getText();
                        if (!TextUtils.isEmpty(url)) {
                            HandleQRCodeScanUtil.handleScanResult(mContext, url);
                            finish();
                            return;
                        }
                    }
                    Toast.makeText(ChatOverviewActivity.this, R.string.decode_failed, Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } else if (id == R.id.tv_edit_image) {// 编辑图片
            mCurrentShowUrl = tempImageItem.getoUrl();
            // downloadOnly yields the cached original as a file; the editor reads that file,
            // writes to mEditedPath and answers with REQUEST_IMAGE_EDIT.
            com.bumptech.glide.Glide.with(this).load(mCurrentShowUrl).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    // 编辑图片的地址
                    File file = AudioFileUtil.createImageFileForEdit();
                    mEditedPath = file.getAbsolutePath();
                    IMGEditActivity.a(ChatOverviewActivity.this, Uri.fromFile(resource),
                            mEditedPath, REQUEST_IMAGE_EDIT);
                }
            });
        } else if (id == R.id.tv_save_image) {// 保存
            mCurrentShowUrl = tempImageItem.getoUrl();
            tempImageItem = imageItems.get(mViewPager.getCurrentItem());
            // The current slot is redrawn from the original URL before the download to the gallery
            // starts.
            mChatOverviewAdapter.refreshItem(mCurrentShowUrl, mViewPager.getCurrentItem());
            AudioFileUtil.downImageToGallery(this, mCurrentShowUrl);
        } else if (id == R.id.tv_send) {
            // The message is built now from the current page; recipient choice, upload and send
            // continue in onActivityResult.
            mChatMessageForShare = getChatMessage(tempImageItem);
            InstantMessageActivity.startInstantMessageActivityForResult(this, REQUEST_IMAGE_SHARE);
        }
    }

    private ChatMessage getChatMessage(ImageItem tempData) {
        ChatMessage message = new ChatMessage();
        // A UUID string has 36 characters including four hyphens, so the packet id is 32 hex
        // characters.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // 图片消息
        message.setType(2);

        message.setFromUserId(CoreManager.getUserID(mContext));
        message.setFromUserName(CoreManager.getSelf(mContext).getNickName());
        message.setContent(tempData.getoUrl());
        message.setFilePath(tempData.getPath());
        // The long file size is narrowed to int for the message.
        message.setFileSize((int) tempData.getFileSize());
        message.setUpload(true);
        message.setFromId("youjob");

        // The source item's extra record is looked up by its packID and copied under the new
        // packet id; with none found the message carries no extra.
        MessageExtra messageExtra = MessageExtraDao.getInstance().queryByPacketId(tempData.getPackID());
        if (messageExtra != null) {
            messageExtra.set_id(0);// 置0，作为新记录插入
            messageExtra.set_packetId(message.getPacketId());
            MessageExtraDao.getInstance().insertMessageExtra(messageExtra);
            message.setExtra(messageExtra);
        }
        // Dimensions travel as text in the location fields, e.g. a width of 720f becomes "720.0".
        message.setLocation_x(String.valueOf(tempData.getWidth()));
        message.setLocation_y(String.valueOf(tempData.getHeight()));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        return message;
    }

    @Override
    public void finish() {
        // Every exit path (back, single tap, decoded QR code) goes through here, so the exit
        // animation always plays.
        super.finish();
        overridePendingTransition(R.anim.anim_not_change, R.anim.activity_scale_out);
    }

    /**
     * Single tap closes the viewer; long press builds the sheet if needed and shows it.
     */
    class My_BroadcastReceivers extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrinia.yueliao.module_basesingledown")) {
                finish();

            } else if (intent.getAction().equals("com.evrinia.yueliao.module_baselongpress")) {
                ChatOverviewActivity.this.setupBottomSheetDialog(bottomSheetView);
                bottomSheetDialog.show();
            }
        }

    }

    /**
     * Parcelable description of one image, passed as a list through the launch intent.
     */
    public static class ImageItem implements Parcelable {
        private String packID = "";
        /**
         * Fields default to empty strings, so getters return non-null values unless set to null.
         */
        private String oUrl = "";//大图地址
        private String tUrl = "";//微缩图地址
        private String mUrl = "";//中图地址
        private float width, height;
        private String emojiId = "";
        private long fileSize;
        private String path = "";

        public String getPackID() {
            return packID;
        }

        public void setPackID(String packID) {
            this.packID = packID;
        }

        public String getEmojiId() {
            return emojiId;
        }

        public void setEmojiId(String emojiId) {
            this.emojiId = emojiId;
        }


        public ImageItem() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; the two must change
         * together.
         */
        protected ImageItem(Parcel in) {
            packID = in.readString();
            emojiId = in.readString();
            path = in.readString();
            oUrl = in.readString();
            tUrl = in.readString();
            mUrl = in.readString();
            width = in.readFloat();
            height = in.readFloat();
            fileSize = in.readLong();
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }


        public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
            @Override
            public ImageItem createFromParcel(Parcel in) {
                return new ImageItem(in);
            }

            @Override
            public ImageItem[] newArray(int size) {
                return new ImageItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order: packID, emojiId, path, the three URLs, then width, height and fileSize; the
         * parcel constructor mirrors it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(packID);
            dest.writeString(emojiId);
            dest.writeString(path);
            dest.writeString(oUrl);
            dest.writeString(tUrl);
            dest.writeString(mUrl);
            dest.writeFloat(width);
            dest.writeFloat(height);
            dest.writeLong(fileSize);
        }

        public String getoUrl() {
            return oUrl;
        }

        public void setoUrl(String oUrl) {
            this.oUrl = oUrl;
        }

        public String gettUrl() {
            return tUrl;
        }

        public void settUrl(String tUrl) {
            this.tUrl = tUrl;
        }

        public String getmUrl() {
            return mUrl;
        }

        public void setmUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }


        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
