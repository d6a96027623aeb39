/*
 * Shows the user's saved collection items in a CollectionFragment and lets them delete or forward
 * a selection of them. The title-bar edit button switches the fragment into selection mode and
 * slides up a bottom sheet holding the delete and share buttons. The fragment reports load and
 * selection changes back through its two listener interfaces. Sharing is a two-step flow: the
 * share button turns each checked item into a ChatMessage, stored in the shared chatMessages list,
 * and opens a recipient picker. The picker's result is handled in onActivityResult, which
 * addresses, saves and sends those same messages.
 */
package com.evrinia.yueliao.module_im.chat.collect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ForwardDynamicTextBean;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_base.funtion.share.NearChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@Route(path = "/im/MyCollectionActivity")
public class MyCollectionActivity extends BaseActivity implements CollectionFragment.LoadListener, CollectionFragment.OnItemSelectListener {
    /**
     * Request code for the recipient picker; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQUST_SHARE_CODE = 6782;

    TextView tvEdit;
    /**
     * Mirrors whether the fragment is in selection mode; the title label, the sheet state and the
     * slide callback all keep it in step.
     */
    private boolean isEdit = false;
    private Button btnDelete;
    BottomSheetBehavior bottomSheetBehavior;
    FrameLayout content;
    private Button btnShare;

    /**
     * Messages built by the share click and consumed by onActivityResult; it is cleared at the
     * start of each share click, so only the latest selection is sent.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();

    CollectionFragment myCollectionFragment;
    private Gson gson=new Gson();

    /**
     * The listeners are attached before the fragment transaction commits, so load and selection
     * callbacks from the fragment land here. The bottom sheet is built before initView assigns
     * content; this works because onSlide reads content only when the sheet moves, after onCreate
     * has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initActionBar();
        setupBottomSheet();
        initView();
        myCollectionFragment = new CollectionFragment();
        myCollectionFragment.setListener(this);
        myCollectionFragment.setOnItemSelectListener(this);
        Bundle bundle = new Bundle();
        // Tells the fragment that its items may be deleted from this screen.
        bundle.putBoolean("isItemDeleteAble", true);
        myCollectionFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fl_content, myCollectionFragment).commit();

    }

    private void initView() {
        content = findViewById(R.id.fl_content);
        btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteMsgDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                    }

                    @Override
                    public void confirmClick() {
                        // Unchecked items also get isEdit cleared, so every row leaves edit mode,
                        // not only the deleted ones.
                        List<CollectionEveryBean> datas = myCollectionFragment.getData();
                        for (int i = 0; i < datas.size(); i++) {
                            CollectionEveryBean bean = datas.get(i);
                            bean.isEdit = false;
                            if (bean.isChecked) {
                                myCollectionFragment.deleteCollection(bean);
                            }
                        }
                        // State 5 is BottomSheetBehavior.STATE_HIDDEN; hiding the sheet fires
                        // onSlide with -1, which also resets the edit label and selection mode.
                        bottomSheetBehavior.setState(5);
                        myCollectionFragment.notifiDataSetChange();
                    }
                });
            }
        });
        btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Becomes true once at least one checked item could be turned into a message; it
                // decides between opening the picker and showing a tip.
                boolean isExit = false;

                String tipDelete = "";
                String tipInvisable = "";

                List<CollectionEveryBean> datas = myCollectionFragment.getData();
                chatMessages.clear();
                for (int i = 0; i < datas.size(); i++) {
                    CollectionEveryBean bean = datas.get(i);
                    if (bean.isChecked) {
                        //表示动态
                        if (bean.getDynamic()!=null && (bean.getDynamic().getState()==3 || bean.getDynamic().getState()==4 || !bean.getDynamic().isExamine())){
                            if (!bean.getDynamic().isExamine()){
                                 tipInvisable = getResources().getString(R.string.tips_for_share_dynamic_invisible);
                            }else{
                                 tipDelete = getResources().getString(R.string.tips_for_share_dynamic_has_bean_delete);
                            }
                            continue;
                        }
                        isExit = true;
                        ChatMessage chatMessage = getChatMessage(bean);
                        chatMessages.add(chatMessage);
                        //保存在本地
                        ChatMessageDao.getInstance().update(chatMessage);
                    }
                }
                if (isExit) {
                    InstantMessageActivity.startInstantMessageActivityForResult(MyCollectionActivity.this, REQUST_SHARE_CODE);
                } else {
                    // When every checked item was skipped, the deleted-dynamic tip wins over the
                    // invisible one if both were set.
                    if (!android.text.TextUtils.isEmpty(tipDelete))
                        ToastUtil.showToast(mContext, tipDelete);
                    else
                        ToastUtil.showToast(mContext, tipInvisable);
                }
            }
        });
    }

    /**
     * Builds an outgoing message from one collection item, filling sender details from the current
     * user and stamping the current time. It also inserts a MessageExtra row for the thumbnail,
     * medium and original URLs, keyed by the same packet ID so the two records stay linked.
     */
    private ChatMessage getChatMessage(CollectionEveryBean chatMessage) {
        ChatMessage message = new ChatMessage();
        // A random UUID with its dashes removed, giving a 32-character hex ID.
        String packetId = UUID.randomUUID().toString().replaceAll("-", "");
        message.setPacketId(packetId);
        message.setType(chatMessage.getXmppType());
        message.setFromUserId(CoreManager.getUserID(mContext));
        message.setFromUserName(CoreManager.getSelf(mContext).getNickName());
        message.setContent(chatMessage.getCollectContent());
        message.setTimeLen(chatMessage.getFileLength());
        message.setFileSize((int) chatMessage.getFileSize());
        message.setUpload(true);
        message.setFromId("youjob");
        // For these three types the content is replaced by the item's URL; 6 and 9 match the video
        // and file types named in onActivityResult.
        if (chatMessage.getXmppType() == 6
                || chatMessage.getXmppType() == 3
                || chatMessage.getXmppType() == 9) {
            message.setContent(chatMessage.getUrl());
        }
        //动态类型
        if (message.getType() == 13){
            try {
                message.setObjectId(gson.toJson(chatMessage.getDynamic()));
                // Body type 7 holds a JSON array of forwarded texts. The first entry adds just its
                // text and each later one adds "@name text"; for example entries ("hi"),
                // ("u1","nice") give "[动态]hi@u1 nice".
                if (chatMessage.getDynamic().getBody().getType()==7){
                    String shareText = "";
                    if (!TextUtils.isEmpty(chatMessage.getDynamic().getBody().getText())){
                        List<ForwardDynamicTextBean> texts = JSONArray.parseArray(chatMessage.getDynamic().getBody().getText(), ForwardDynamicTextBean.class);
                        for (int i=0;i<texts.size();i++){
                            shareText = shareText + (i == 0? texts.get(0).getFromText() : "@"+texts.get(i).getFromUserName()+" "+texts.get(i).getFromText());
                        }
                    }
                    message.setContent("[动态]"+shareText);
                }else{
                    // With no text the preview names the media kind instead, for example body type
                    // 2 gives "[动态]分享图片".
                    if (TextUtils.isEmpty(chatMessage.getDynamic().getBody().getText())) {
                        message.setContent("[动态]" + "分享" + getShareTypeText(chatMessage.getDynamic().getBody().getType()));
                    } else {
                        message.setContent("[动态]" + chatMessage.getDynamic().getBody().getText());
                    }
                    LogUtil.i("setContent:" + message.getContent());
                }
            }catch (Exception e){
                LogUtil.i("e:"+e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(chatMessage.getFileName())) {
            message.setFilePath(chatMessage.getFileName());
        }

        MessageExtra extra1 = new MessageExtra();
        extra1.settUrl(chatMessage.gettUrl());
        extra1.setmUrl(chatMessage.getmUrl());
        extra1.setoUrl(chatMessage.getoUrl());
        extra1.set_packetId(packetId);
        MessageExtraDao.getInstance().insertMessageExtra(extra1);
        message.setExtra(extra1);

        message.setLocation_x(String.valueOf(chatMessage.getLocation_x()));
        message.setLocation_y(String.valueOf(chatMessage.getLocation_y()));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        return message;
    }

    /**
     * Maps body types 1 to 4 to a short media word; any other type gives an empty string, so the
     * preview is just "[动态]分享".
     */
    private String getShareTypeText(int type) {
        String text = "";
        switch (type) {
            case 1:
                text += "内容";
                break;
            case 2:
                text += "图片";
                break;
            case 3:
                text += "语音";
                break;
            case 4:
                text += "视频";
                break;
        }
        return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick from the recipient picker started by the share button gets past
        // this check.
        if (requestCode == REQUST_SHARE_CODE && resultCode == Activity.RESULT_OK) {
            final String toUserID = data.getStringExtra("TO_USERID_KEY");
            final Friend friend = FriendDao.getInstance().getFriend(toUserID);
            if (!android.text.TextUtils.isEmpty(toUserID)) {
                // A 32-character ID is treated as a group, and the same length test decides
                // isGroup below. The callback's boolean is not consulted, so the messages are
                // processed whenever it fires.
                NearChatHelper.checkSendMessageAble(ModuleBase.getContext(), toUserID.length() == 32 ? 1 : 0, toUserID, new NearChatHelper.OnSendAbleListenr() {
                    @Override
                    public void onSendAble(boolean checkSendMessageAble) {
                        // Each message is addressed, saved, and announced on the EventBus;
                        // afterwards the messages still in the list go out in one batch.
                        bottomSheetBehavior.setState(5);
                        boolean isGroup = toUserID.length() == 32 ? true : false;
                        Iterator<ChatMessage> it = chatMessages.iterator();
                        while (it.hasNext()) {
                            ChatMessage chatMessage = it.next();
                            chatMessage.setToUserId(toUserID);
                            boolean isUnReplayType = false;
                            if (friend != null) {
                                chatMessage.setIsReadDel(friend.getIsReadDestroy());
                                // With a friend whose reply status is 0, the message state is set
                                // to 3. When that friend's status is also not 2 and the message is
                                // a dynamic, image, video or file, a notice is stored in place of
                                // it.
                                if (friend.getReplyStatus() == 0) {
                                    // 单方面关系
                                    chatMessage.setMessageState(3);
                                    // 单方面关系,类型判断,需要对方回复
                                    if (friend.getStatus() != 2 && friend.getReplyStatus() == 0
                                            && (chatMessage.getType() == 13
                                            || chatMessage.getType() == 2
                                            || chatMessage.getType() == 6
                                            || chatMessage.getType() == 9)) {
                                        chatMessage.setMessageState(3);// 单方面关系,类型判断,需要对方回复
                                        String text = "";
                                        switch (chatMessage.getType()) {
                                            case 13:
                                                text = "动态发送失败，对方回复后才能使用动态功能";
                                                break;
                                            case 2:
                                                text = "图片发送失败，对方回复后才能使用图片功能";
                                                break;
                                            case 6:
                                                text = "视频发送失败，对方回复后才能使用视频功能";
                                                break;
                                            case 9:
                                                text = "文件发送失败，对方回复后才能使用文件功能";
                                            default:
                                                break;
                                        }
                                        // Stores the failure text as a notice row in the message
                                        // table and shows it as the session's latest content.
                                        BaseHttpManager.getDBDao(ChatMessageDao.class).addUnReplayInMsgTable(CoreManager.getUserID(mContext), toUserID, text);
                                        BaseHttpManager.getDBDao(SessionDao.class).updateContent(chatMessage, text);
                                        isUnReplayType = true;
                                    }
                                }
                            }

                            chatMessage.setSessionId(toUserID);
                            chatMessage.setGroup(isGroup);

                            // Saved before a possible removal, so even a blocked message keeps its
                            // recipient and session fields in the local table.
                            ChatMessageDao.getInstance().update(chatMessage);
                            if (isUnReplayType) {
                                // Removing through the iterator keeps the loop valid and drops the
                                // message from the batch sent below, while the event is still
                                // posted for it.
                                it.remove();
                            } else {
                                // The session preview is set from the converted content only for
                                // messages that will actually be sent.
                                String content = ChatMessageDao.convertContent(chatMessage, chatMessage.getContent());
                                BaseHttpManager.getDBDao(SessionDao.class).updateContent(chatMessage, content);
                            }
                            EventMessageObj.EventShareMessage eventMessage = new EventMessageObj.EventShareMessage();
                            eventMessage.toUserID = toUserID;
                            eventMessage.chatMessage = chatMessage;
                            EventBus.getDefault().post(eventMessage);
                        }
                        if (isGroup) {
                            XMultiChatHelper.getInstance().sendMultiChatMessageList(chatMessages);
                        } else {
                            XChatHelper.getInstance().sendChatMessageList(chatMessages);
                        }
                        // Clears the fragment's selection, and the call with rootPosition 0
                        // disables both sheet buttons.
                        myCollectionFragment.resetItem();
                        onItemSelect(false, 0);
                    }
                });

            }

        }
    }

    private void showDeleteMsgDialog(SelectionFrameDialog.OnSelectionFrameClickListener onSelectionFrameClickListener) {
        SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(mContext);
        selectionFrameDialog.setSomething(null, mContext.getString(R.string.delete_prompt),
                onSelectionFrameClickListener);
        selectionFrameDialog.show();
    }

    /**
     * Hides the platform action bar and wires the custom title bar. The edit button starts
     * disabled until onLoadFinish finds items.
     */
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopVoiceOrVideo();
            }
        });
        tvEdit = ((TextView) findViewById(R.id.tv_title_right));
        tvEdit.setEnabled(false);
        tvEdit.setTextColor(getResources().getColor(R.color.deep_purple));
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list the click is ignored, so edit mode never opens on an empty
                // list.
                if (myCollectionFragment.getData().size() == 0)
                    return;
                isEdit = !isEdit;
                myCollectionFragment.setSelectAble(isEdit);
                if (isEdit) {
                    tvEdit.setText("取消");
                    // State 3 is BottomSheetBehavior.STATE_EXPANDED, revealing the delete and
                    // share buttons.
                    bottomSheetBehavior.setState(3);
                } else {
                    tvEdit.setText("编辑");
                    bottomSheetBehavior.setState(5);
                }
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_title_center);
        textView.setText(InternationalizationHelper.getString("JX_MyCollection"));
    }

    /**
     * Stops any voice playback and releases video players before closing, so media does not keep
     * playing after the screen is gone.
     */
    private void stopVoiceOrVideo() {
        VoicePlayer.instance().stop();
        JCVideoPlayer.releaseAllVideos();
        finish();
    }

    @Override
    public void onBackPressed() {
        stopVoiceOrVideo();
        super.onBackPressed();
    }

    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.layout_bottom));
        bottomSheetBehavior.setState(5);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }

            // Grows the list's bottom margin with the sheet so the buttons do not cover it: the
            // margin is 49dp × (1 + offset). With 49dp = 147px, an offset of 0.5 gives (int)(147 +
            // 73.5) = 220px, and an offset of -1 gives 0.
            @Override
            public void onSlide(@NonNull View view, float v) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) content.getLayoutParams();
                float defaultMargin = ScreenUtil.dp2px(mContext, 49);
                params.bottomMargin = (int) (defaultMargin + defaultMargin * v);
                content.setLayoutParams(params);
                // A NaN offset would produce a meaningless margin, so the margin falls back to the
                // plain 49dp.
                if (Float.isNaN(v)) {
                    params.bottomMargin = ScreenUtil.dp2px(mContext, 49);
                    content.setLayoutParams(params);
                } else if (v == -1.0f) {
                    isEdit = false;
                    tvEdit.setText("编辑");
                    myCollectionFragment.setSelectAble(isEdit);
                }
            }
        });
    }

    /**
     * Runs after the fragment loads. The edit button is labelled and enabled only when there are
     * items, and the sheet is hidden so a reload always starts outside edit mode.
     */
    @Override
    public void onLoadFinish() {
        if (myCollectionFragment.getData().size() > 0) {
            tvEdit.setText("编辑");
            tvEdit.setEnabled(true);
        } else {
            tvEdit.setText("");
            tvEdit.setEnabled(false);
        }
        myCollectionFragment.dismissProgressDialog();
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(5);
        }
    }

    @Override
    public void onLoading() {

    }

    /**
     * Any selection enables both buttons. A deselection disables them only when rootPosition is 0
     * or less; otherwise they stay as they are.
     */
    @Override
    public void onItemSelect(boolean isSelect, int rootPosition) {
        if (isSelect) {
            btnShare.setEnabled(true);
            btnDelete.setEnabled(true);
        } else {
            if (rootPosition <= 0) {
                btnShare.setEnabled(false);
                btnDelete.setEnabled(false);
            }
        }
    }
}
