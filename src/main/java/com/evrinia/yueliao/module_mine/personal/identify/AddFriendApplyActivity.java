/*
 * Shows an incoming friend request and lets the user accept or refuse it. The @Autowired fields
 * must already hold the Intent extras when onCreate runs init, which lays out the title, source
 * and room, up to three question and answer pairs and an optional voice clip, then fetches the
 * sender's avatar, name, sex and age through getOtherUserInfo. Accepting or refusing calls the
 * server, writes the new status to the local Friend and new-friend tables, greys out the buttons
 * through changeAddButtonStatus, sets RESULT_OK and closes. The clip is downloaded on first tap
 * through DownloadManager and played through VoiceManager, with currentVoiceView marking the view
 * being animated.
 */
package com.evrinia.yueliao.module_mine.personal.identify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceView;
import com.evrinia.yueliao.module_base.funtion.audio.voice.XSeekBar;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.contacts.ConfirmDialog;
import com.evrinia.yueliao.module_mine.R;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;

/**
 * @desc 好友验证页面
 */
@Route(path = "/user/AddFriendApplyActivity")
public class AddFriendApplyActivity extends BaseActivity {
    /**
     * Read from the "userId" extra; it identifies the requester for the profile lookup, the
     * one-to-one chat link and the accept and refuse requests.
     */
    @Autowired(name = "userId")
    public String userid;
    /**
     * init calls equals on this value, so the extra must be present; the text "群" gets a colon
     * appended so it reads as a prefix to the room name.
     */
    @Autowired(name = "source")
    public String source;
    @Autowired(name = "roomname")
    public String roomname;
    /**
     * Sent under the "userId" key when opening the group chat from the room name.
     */
    @Autowired(name = "roomid")
    public String roomid;
    @Autowired(name = "title")
    public String title;
    /**
     * Applied through changeAddButtonStatus at the end of init; only 1, 2 and 3 change the
     * buttons, any other value leaves them as laid out.
     */
    @Autowired(name = "isAdd")
    public int isAdd;
    /**
     * A value of 4 swaps the passing panel for the question and answer panel; the value is also
     * sent unchanged with the refuse request.
     */
    @Autowired(name = "addFriendStatus")
    public int addFriendStatus;
    /**
     * Sent as a decimal string with the accept request.
     */
    @Autowired(name = "fromAddTypeNew")
    public int fromAddTypeNew;
    /**
     * Remote voice clip; its last path segment becomes the local file name and the text after its
     * last dot picks the file type.
     */
    @Autowired(name = "oUrl")
    public String oUrl;
    /**
     * Clip length: the voice view's time label and seek bar maximum, and the input to the width
     * calculation in getVoice.
     */
    @Autowired(name = "length")
    public int length;
    /**
     * Zero hides the voice clip even when oUrl is set; otherwise the value is passed to the
     * download as the file size.
     */
    @Autowired(name = "size")
    public int size;
    /**
     * Each question is shown only together with its matching answer, and only when both are
     * non-empty and addFriendStatus is 4.
     */
    @Autowired(name = "question1")
    public String question1;
    @Autowired(name = "question2")
    public String question2;
    @Autowired(name = "question3")
    public String question3;
    @Autowired(name = "answer1")
    public String answer1;
    @Autowired(name = "answer2")
    public String answer2;
    @Autowired(name = "answer3")
    public String answer3;

    private RoundedImageView mIvHead;
    private TextView tv_name;
    private CheckBox cb_sex;
    private TextView tv_title;
    private TextView tv_source;
    private TextView tv_room_name;
    private TextView tv_repeat;
    private RelativeLayout layout_refuse;
    private RelativeLayout layout_add;
    private User user;
    ListVideoUtil listVideoUtil;
    /**
     * The only voice view on the page, set up in getVoice.
     */
    private VoiceView voiceView;/* 显示的语音对象 */
    /**
     * Points at voiceView once playback has been started from it and is cleared only in onDestroy;
     * the click handler compares the two to decide between stopping and playing.
     */
    private VoiceView currentVoiceView;
    private LinearLayout layout_passing;
    private LinearLayout layout_answer;
    private LinearLayout layout_answer1;
    private LinearLayout layout_answer2;
    private LinearLayout layout_answer3;
    private TextView tv_question1;
    private TextView tv_question2;
    private TextView tv_question3;
    private TextView tv_answer1;
    private TextView tv_answer2;
    private TextView tv_answer3;
    private TextView tv_add_tip;
    /**
     * Read straight from the Intent as a long with default 0 rather than injected, and forwarded
     * with the accept request.
     */
    private Long sendTime;
    /**
     * Holds the last registered download observer so a new tap or onDestroy can unregister it; at
     * most one is registered at a time from this page.
     */
    private DownloadManager.DownLoadObserver downLoadObserver;
    /**
     * Voice view widths in dp, converted with ScreenUtil.dp2px in getVoice.
     */
    public static final int voice_min_width = 150;
    public static final int voice_max_width = 248;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_apply);
        initActionBar();
        init();
    }

    /**
     * 设置标题栏
     */
    private void initActionBar() {
        // The support action bar is hidden; the layout's own title bar, wired up below, takes its
        // place.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener((v) -> AddFriendApplyActivity.this.finish());
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(getResources().getString(R.string.add_friend_apply));
    }

    private void init() {
        mIvHead = (RoundedImageView) findViewById(R.id.img_call_avatar);
        tv_name = (TextView) findViewById(R.id.tv_call_nickname);
        cb_sex = (CheckBox) findViewById(R.id.checkbox_call_sex);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sendTime = getIntent().getLongExtra("sendTime",0);

        // A null or empty title leaves whatever text the layout defines.
        if (title != null && !TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (oUrl != null && !TextUtils.isEmpty(oUrl) && size != 0) {
            getVoice();
        }

        // Status 4 is the only case that looks up the question views, so the tv_question and
        // tv_answer fields stay null for every other status.
        if (addFriendStatus == 4) {
            layout_passing = (LinearLayout) findViewById(R.id.layout_passing);
            layout_answer = (LinearLayout) findViewById(R.id.layout_answer);
            layout_answer1 = (LinearLayout) findViewById(R.id.layout_answer1);
            layout_answer2 = (LinearLayout) findViewById(R.id.layout_answer2);
            layout_answer3 = (LinearLayout) findViewById(R.id.layout_answer3);
            tv_question1 = (TextView) findViewById(R.id.tv_question1);
            tv_question2 = (TextView) findViewById(R.id.tv_question2);
            tv_question3 = (TextView) findViewById(R.id.tv_question3);
            tv_answer1 = (TextView) findViewById(R.id.tv_answer1);
            tv_answer2 = (TextView) findViewById(R.id.tv_answer2);
            tv_answer3 = (TextView) findViewById(R.id.tv_answer3);

            layout_passing.setVisibility(View.GONE);
            layout_answer.setVisibility(View.VISIBLE);
            // A pair whose question or answer is empty keeps the row's layout visibility.
            if (!TextUtils.isEmpty(question1) && !TextUtils.isEmpty(answer1)) {
                layout_answer1.setVisibility(View.VISIBLE);
                tv_question1.setText("问题: " + question1);
                tv_answer1.setText("回答: " + answer1);
            }
            if (!TextUtils.isEmpty(question2) && !TextUtils.isEmpty(answer2)) {
                layout_answer2.setVisibility(View.VISIBLE);
                tv_question2.setText("问题: " + question2);
                tv_answer2.setText("回答: " + answer2);
            }
            if (!TextUtils.isEmpty(question3) && !TextUtils.isEmpty(answer3)) {
                layout_answer3.setVisibility(View.VISIBLE);
                tv_question3.setText("问题: " + question3);
                tv_answer3.setText("回答: " + answer3);

            }
        }
        tv_source = (TextView) findViewById(R.id.tv_source);
        if (source.equals("群")) {
            tv_source.setText(source + ": ");
        } else {
            tv_source.setText(source);
        }
        tv_room_name = (TextView) findViewById(R.id.tv_room_name);
        tv_room_name.setText(roomname);
        tv_repeat = (TextView) findViewById(R.id.tv_repeat);
        tv_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the one-to-one chat with the requester.
                ARouter.getInstance().build("/im/ChatActivity").withString("userId", userid).navigation();
            }
        });
        tv_room_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The room id travels under the "userId" key, with isGroupChat telling the chat
                // screen it is a group.
                ARouter.getInstance().build("/im/MucChatActivity").withString("userId", roomid).withBoolean("isGroupChat", true).navigation();
            }
        });
        layout_refuse = (RelativeLayout) findViewById(R.id.layout_center_refuse);
        layout_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing goes through a confirmation dialog; only the confirm button calls
                // denyFriend, cancel does nothing.
                new ConfirmDialog(mContext, new ConfirmDialog.onInviteClickInterface() {
                    @Override
                    public void onInviteClick() {
                        denyFriend(userid);
                    }
                }, new ConfirmDialog.onCancleClickInterface() {
                    @Override
                    public void onCancleClick() {
                    }
                }).show();
            }
        });
        layout_add = (RelativeLayout) findViewById(R.id.layout_center_msg_send);
        layout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept sends request type "6" together with the injected fromAddTypeNew.
                addFriend("6", String.valueOf(fromAddTypeNew), userid);
            }
        });
        tv_add_tip = (TextView) findViewById(R.id.tv_add_tip);

        // getOtherUserInfo returns before the profile arrives and fills the header later;
        // changeAddButtonStatus must run after layout_refuse, layout_add and tv_add_tip are found,
        // since it writes to all three.
        getOtherUserInfo();
        changeAddButtonStatus(isAdd);
    }

    /**
     * 获取语音消息
     */
    private void getVoice() {
        // listVideoUtil is created only here, so playVoice and onDestroy rely on getVoice having
        // run first.
        listVideoUtil = new ListVideoUtil(this);
        voiceView = (VoiceView) findViewById(R.id.view_voice);
        voiceView.setVisibility(View.VISIBLE);
        voiceView.setMaxProgress(length);
        voiceView.setTime(length + "''");
        // getVoice is called only from init, before any tap can set currentVoiceView, so the seek
        // bar starts hidden here.
        if (voiceView != currentVoiceView) {
            voiceView.setSeekBarVisibility(View.INVISIBLE);
        } else {
            if (VoiceManager.instance().getState() == 2) {
                if (length < 10) {
                    voiceView.setSeekBarVisibility(View.INVISIBLE);
                } else {
                    voiceView.setSeekBarVisibility(View.VISIBLE);
                }
            }
        }
        // Dragging the seek bar moves the playback position in the shared VoiceManager.
        voiceView.getSeekBar().addOnProgressChangeListener(new XSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                VoiceManager.instance().seek(progress);
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceView.getLayoutParams();
        // Clips under 10 get the minimum width; longer ones grow linearly over 60, for example
        // length 45 gives 150 + 98 * 0.75 = 223.5, truncated to 223 dp, and length 60 gives 248
        // dp.
        if (length < 10) {
            layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), voice_min_width);
        } else {
            int realLength = (int) (voice_min_width + (voice_max_width - voice_min_width) * (length * 1.0f / 60));
            layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), realLength);
        }
        voiceView.setLayoutParams(layoutParams);
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MucFileBean information = new MucFileBean();
                String url = oUrl;
                information.setUrl(url);
                // Everything after the last slash becomes the file name, and everything after the
                // last dot, lowercased, the extension; a URL with no dot gives an empty extension.
                String fileName = oUrl.substring(oUrl.lastIndexOf("/") + 1, oUrl.length());
                int index = oUrl.lastIndexOf(".");
                String ext = (index > -1) ? oUrl.substring(index + 1).toLowerCase() : "";
                int type = XfileUtil.getFileType(ext);
                information.setUrl(oUrl);
                information.setName(fileName);
                information.setSize(size);
                information.setType(type);
                // The bean carries this local path, the URL, size and type when DownloadManager is
                // asked for its state and when it downloads.
                String filePath = DownloadManager.instance().getFileDir() + File.separator + fileName;
                File file = new File(filePath);
                information.setFilePath(file.getAbsolutePath());
                int state = DownloadManager.instance().getDownloadState(information).state;
                // State 5 toggles playback, state 1 ignores the tap, and every other state starts
                // a download whose observer runs the same toggle once it reports 5.
                if (state == 5 || state == 1) {
                    if (state == 5) {
                        // Tapping the view that is already current stops it unless VoiceManager
                        // reports state 4; otherwise any other current view is stopped and this
                        // one becomes current and plays.
                        if (currentVoiceView != null && currentVoiceView == voiceView && VoiceManager.instance().getState() != 4) {
                            // 停止声音
                            if (currentVoiceView == voiceView) {
                                currentVoiceView.stopAnim();
                                currentVoiceView.updateProgress(0);
                                currentVoiceView.setSeekBarVisibility(View.GONE);
                                VoiceManager.instance().stop();
                            }
                        } else {
                            // 不是同一个对象
                            if (currentVoiceView != null) {
                                currentVoiceView.stopAnim();
                                currentVoiceView.updateProgress(0);
                                VoiceManager.instance().stop();
                            }
                            // currentVoiceView is set before playVoice so that its startAnim call
                            // animates this view.
                            currentVoiceView = voiceView;
                            playVoice(file.getAbsolutePath());
                        }
                    }
                } else {

                    // The observer removes itself after a state 5 update. If the download never
                    // reaches 5, it is removed on the next download or when the page is destroyed.
                    if (downLoadObserver != null) {
                        DownloadManager.instance().deleteObserver(downLoadObserver);
                    }
                    // The observer is registered before download is called, so it is in place for
                    // any update the download reports.
                    DownloadManager.instance().addObserver(downLoadObserver = new DownloadManager.DownLoadObserver() {
                        @Override
                        public void onDownLoadInfoChange(DownBean downBean) {
                            // Repeats the tap-path toggle once the download reports 5, except that
                            // stopping leaves the seek bar visibility alone.
                            if (downBean.state == 5) {
                                if (currentVoiceView != null && currentVoiceView == voiceView && VoiceManager.instance().getState() != 4) {
                                    // 停止声音
                                    if (currentVoiceView == voiceView) {
                                        currentVoiceView.stopAnim();
                                        currentVoiceView.updateProgress(0);
                                        VoiceManager.instance().stop();
                                    }
                                } else {
                                    // 不是同一个对象
                                    if (currentVoiceView != null) {
                                        currentVoiceView.stopAnim();
                                        currentVoiceView.updateProgress(0);
                                        VoiceManager.instance().stop();
                                    }
                                    currentVoiceView = voiceView;
                                    playVoice(file.getAbsolutePath());
                                }
                                DownloadManager.instance().deleteObserver(this);
                            }
                        }
                    });
                    DownloadManager.instance().download(information);
                }
            }
        });
    }

    private void playVoice(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Any VoiceManager state other than 2 starts playback of filePath and registers
        // voicePlayListener; in state 2 the call pauses the player and stops the current view's
        // animation instead.
        if (VoiceManager.instance().getState() != 2) {
            if (currentVoiceView != null) {
                currentVoiceView.startAnim();
            }
            listVideoUtil.onPause();
            VoiceManager.instance().play(filePath);
            VoiceManager.instance().addVoicePlayListener(voicePlayListener);
        } else if (VoiceManager.instance().getState() == 2) {
            VoiceManager.instance().pause();
            currentVoiceView.stopAnim();
        }
    }

    /**
     * Keeps currentVoiceView's animation and seek bar in step with VoiceManager callbacks; every
     * callback checks currentVoiceView for null first.
     */
    private VoiceManager.VoicePlayListener voicePlayListener = new VoiceManager.VoicePlayListener() {
        @Override
        public void onFinishPlay(String mPath) {
            // Finishing resets progress to 0; onStopPlay below leaves that to the code that stops
            // playback.
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
                currentVoiceView.updateProgress(0);
            }
        }

        @Override
        public void onStopPlay(String mPath) {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onErrorPlay() {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
            }
        }

        @Override
        public void onStartPlay() {
            if (currentVoiceView == null) {
                return;
            }
            // Same 10 threshold that getVoice applies to length, here compared with getDuration
            // against 10 * 1000.
            if (VoiceManager.instance().getDuration() < 10 * 1000) {
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
            } else {
                currentVoiceView.setSeekBarVisibility(View.VISIBLE);
            }
        }
    };

    @SuppressLint("CheckResult")
    public void getOtherUserInfo() {
        // Request failures show the generic network error toast; a response that fails
        // Result.checkSuccess or carries no user leaves the header as laid out.
        BaseHttpManager.getOtherUserInfo(userid).subscribe((result) -> {
            if (Result.checkSuccess(mContext, result)) {
                user = result.getData();
                if (user == null)
                    return;

                AvatarHelper.getInstance().displayUrl(user.getHeadImgUrl(), mIvHead, R.drawable.img_user_defualt);  //设置头像
                // A remark name saved in the local friend table wins over the requester's own
                // nickname.
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userid);
                String name = friend.getRemarkName();

                if (!TextUtils.isEmpty(name)) {
                    tv_name.setText(name);
                } else {
                    tv_name.setText(user.getNickName());
                }

                // Sex 0 leaves the checkbox unchecked and any other value checks it.
                if (user.getSex() == 0) {
                    cb_sex.setChecked(false);
                } else {
                    cb_sex.setChecked(true);
                }
                // Birthday is multiplied by 1000L to give milliseconds as a long, so a value such
                // as 800000000 becomes 800000000000 instead of overflowing int.
                cb_sex.setText("" + DateUtil.getAge(new Date(user.getBirthday() * 1000L)));  //设置年龄
            }
        }, e -> ToastUtil.showNetError(mContext));

    }

    /**
     * 添加好友
     *
     * @param type         请求添加好友的类型
     * @param fromAddTypeN 申请路径
     */
    @SuppressLint("CheckResult")
    public void addFriend(String type, String fromAddTypeN, String toUserId) {
        // 请求接口成功后,变更本地好友表状态,并且变更好友表中后需要变更新的朋友表
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId);
        // The Friend row is read before the request and reused by the success and expiry branches;
        // doOnSubscribe shows the progress dialog when the request starts, and both callbacks
        // dismiss it first.
        BaseHttpManager.addFriend(toUserId, type, "", "", fromAddTypeN, "", 1, 1, sendTime)
                .doOnSubscribe((disposable) -> {
                    showDefaultMessageProgressDialog();
                }).subscribe((result) -> {
            dismissProgressDialog();
            // Result.CODE_SUCCESS and code 104341 run the same steps: toast, post a new-friend
            // event, mark the Friend row and the new-friend entry 3, set the friend status to 2,
            // grey out the buttons as accepted, then return RESULT_OK and close.
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                ToastUtil.showToast(mContext, "添加好友成功");
                NewFriendMessage newFriendMessage = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()),
                        513, null, friend);
                EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(newFriendMessage));
                friend.setStatusFriend(3);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                //  变更新的朋友表
                NewFriendDao.getInstance().changeNewFriendState(toUserId, 3);
                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(toUserId, 2);
                changeAddButtonStatus(1);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (result.getResultCode() == 104342) {
                ToastUtil.showToast(mContext, "添加好友失败已过期");
                friend.setStatusFriend(10);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                NewFriendDao.getInstance().changeNewFriendState(toUserId, 10);
                changeAddButtonStatus(3);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (result.getResultCode() == 104341) {
                ToastUtil.showToast(mContext, "添加好友成功");
                NewFriendMessage newFriendMessage = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()),
                        513, null, friend);
                EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(newFriendMessage));
                friend.setStatusFriend(3);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                //  变更新的朋友表
                NewFriendDao.getInstance().changeNewFriendState(toUserId, 3);
                BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(toUserId, 2);
                changeAddButtonStatus(1);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Any other code keeps the page open and shows the server message, or a generic
                // server error when the message is empty.
                if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                }
            }
        }, (e) -> {
            // A failed request only dismisses the dialog and shows a toast; no local state
            // changes.
            dismissProgressDialog();
            Toast.makeText(mContext, "添加好友失败", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 拒绝好友
     */
    @SuppressLint("CheckResult")
    public void denyFriend(String toUserId) {
        //请求接口成功后,变更本地好友表状态,并且变更好友表中后需要变更新的朋友表
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId);
        // The refusal carries the injected addFriendStatus; as in addFriend, the progress dialog
        // shows when the request starts and each callback dismisses it.
        BaseHttpManager.denyFriend(toUserId, addFriendStatus)
                .doOnSubscribe((disposable) -> {
                    showDefaultMessageProgressDialog();
                }).subscribe((result) -> {
            dismissProgressDialog();
            // Only code 1 changes anything. Other codes dismiss the progress dialog, show the
            // server message and keep the page open.
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                ToastUtil.showToast(mContext, "拒绝好友成功");
                friend.setStatusFriend(32);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                //  变更新的朋友表
                NewFriendDao.getInstance().changeNewFriendState(toUserId, 32);
                changeAddButtonStatus(2);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                ToastUtil.showToast(mContext, result.getResultMsg());
            } else {
                ToastUtil.showToast(mContext, R.string.tip_server_error);
            }
        }, (e) -> {
            // A failed request leaves the local tables untouched.
            dismissProgressDialog();
            Toast.makeText(mContext, "拒绝好友失败", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 根据状态修改按钮
     */
    private void changeAddButtonStatus(int addStatus) {
        // Cases 1, 2 and 3 differ only in the tip text: each hides refuse, makes the accept area
        // transparent and unclickable, and greys the tip; any other value leaves the buttons as
        // laid out.
        switch (addStatus) {
            case 1: { // 已同意
                layout_refuse.setVisibility(View.GONE);
                layout_add.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layout_add.setClickable(false);
                tv_add_tip.setText("已同意该申请");
                tv_add_tip.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            }
            break;
            case 2: { //已拒绝
                layout_refuse.setVisibility(View.GONE);
                layout_add.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layout_add.setClickable(false);
                tv_add_tip.setText("已拒绝该申请");
                tv_add_tip.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            }
            break;
            case 3: { //过期
                layout_refuse.setVisibility(View.GONE);
                layout_add.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layout_add.setClickable(false);
                tv_add_tip.setText("该申请已过期");
                tv_add_tip.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback in VoiceManager state 2 is stopped when the page leaves the foreground, and the
        // current view is reset to no progress and a hidden seek bar.
        if (VoiceManager.instance().getState() == 2) {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
                currentVoiceView.updateProgress(0);
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
            }
            VoiceManager.instance().stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downLoadObserver != null) {
            DownloadManager.instance().deleteObserver(downLoadObserver);
        }
        // currentVoiceView is only set after getVoice has created listVideoUtil, so listVideoUtil
        // is non-null inside this check.
        if (currentVoiceView != null) {
            listVideoUtil.onDestory();
            currentVoiceView.stopAnim();
            currentVoiceView = null;
        }
    }
}
