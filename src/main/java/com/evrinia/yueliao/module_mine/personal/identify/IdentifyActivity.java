/*
 * Builds a screen that sends a friend request to one target user, in a form chosen by the target's
 * add-friend status: status 2 is a free-text message with an optional recorded voice clip, status
 * 3 is an answer to one public question, and status 4 is answers to the target's own questions.
 * init binds the views and reads the target and group extras, then getOtherUserInfo loads the
 * profile, stores the status in type and builds the matching form. Text watchers and the voice
 * controls enable the send button only once the current form has content. If the target is on the
 * user's own blacklist, sending first removes that entry. A confirmed voice clip is uploaded by
 * UploadTask, and its URL is then sent with the request.
 */
package com.evrinia.yueliao.module_mine.personal.identify;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadService;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.util.tools.UiUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.MsgEditText;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.funtion.audio.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordManager;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordStateListener;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceAnimView;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_mine.ModuleUser;
import com.evrinia.yueliao.module_mine.R;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reached through the ARouter path "/user/IdentifyActivity"; the activity also receives runtime
 * permission results through PermissionUtil's callbacks, which it uses for the microphone.
 */
@Route(path = "/user/IdentifyActivity")
public class IdentifyActivity extends EditBaseActivity implements PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * Request code for the app details settings screen opened after a lasting microphone denial;
     * onActivityResult does not compare it and re-checks the permission on any RESULT_OK instead.
     */
    private static final int REQUEST_MICROPHONE_CODE = 1005;
    /**
     * Target user id. The ARouter injector fills it, and init reads it again from the intent; it
     * is then used to load the profile and in every add request.
     */
    @Autowired(name = "userid")
    public String userId;
    /**
     * fromAddType and fromAddTypeNew are passed unchanged to whichever add request is sent.
     */
    @Autowired(name = "fromAddType")
    public String fromAddType;
    @Autowired(name = "fromAddTypeNew")
    public String fromAddTypeNew;
    /**
     * groupJid and group_name come from the "groupJid" and "groupName" extras in init and are
     * forwarded with each add request; group_name becomes null when the extra is absent, because
     * getStringExtra overwrites the empty default.
     */
    private String groupJid;
    private String group_name = "";
    private LinearLayout layout_info;
    private LinearLayout layout_question1;
    private LinearLayout layout_qa_two;
    private LinearLayout layout_qa_three;
    private LinearLayout layout_voice;
    private RoundedImageView mIvHead;
    private TextView tvRight;
    private TextView tv_name;
    private CheckBox cb_sex;
    private TextView tv_question_one;
    private TextView tv_question_two;
    private TextView tv_question_three;
    private ImageView iv_delete_one;
    private ImageView iv_delete_two;
    private ImageView iv_delete_three;
    private ImageView iv_voice;
    private MsgEditText et_one;
    private MsgEditText et_two;
    private MsgEditText et_three;
    /**
     * Target user's profile, null until getOtherUserInfo succeeds; the send button does nothing
     * while it is null.
     */
    private User user;
    /**
     * The target's add-friend status copied from user: 2 selects the message form, 3 the public
     * question and 4 the target's own questions. It stays 0 until the profile loads, so the et_one
     * watcher changes nothing before then.
     */
    private int type;
    private InputMethodManager mInputManager;
    /**
     * 语音录制相关
     */
    private int mLastRecordTime;
    /**
     * Shared recorder from RecordManager.getInstance(); its callbacks arrive at
     * recordStateListener, which init registers.
     */
    private RecordManager mRecordManager;
    /**
     * Set when a recording starts and left true after it stops. From then on, mBtnVoice toggles
     * playback instead of recording again; only deleteVoice or a too-short or failed recording
     * clears it.
     */
    private boolean isRecording;
    /**
     * Set once a recording has been stopped, either by the user or by reaching the limit; together
     * with isRecording it makes the voice button toggle playback instead of stopping a recording.
     */
    private boolean isRecorded;
    /**
     * Set when the user confirms a clip with mBtnRecordSure. It keeps send enabled with empty text
     * in status 2 and makes addFriend upload the clip first.
     */
    private boolean hasRecord;
    /**
     * Whether the local preview player is playing; only ChangePlayVoice sets it to true.
     */
    private boolean isPlaying;
    /**
     * Path of the finished recording, taken from onRecordFinish only when that file exists;
     * deleteVoice deletes the file.
     */
    private String mVoiceFinalPath;
    /**
     * Last elapsed seconds reported by onRecordTimeChange; it becomes the playback ring maximum,
     * the countdown base and the uploaded length.
     */
    private int RecordTime;//录音时长
    private Button mBtnRecordDel;
    private Button mBtnRecordSure;
    private Button mBtnVoice;
    private ImageView mImgVoiceDel;
    private RelativeLayout mLayoutDynamicVoice;
    private ImageView mImgVoice;
    private RelativeLayout mRelatChatWarpView;
    private CircularProgressBar mCprogressVoice;
    private VoicePlayer mVoicePlayer;
    private VoiceAnimView mChatVoice;
    private TextView tv_voice, tv_voice_tip;
    /**
     * Used only to show the voice panel after a delay in showVoiceBtn.
     */
    private Handler mHandler = new Handler();
    /**
     * Record limit in seconds. Each finished recording lowers it to the seconds that were left,
     * and deleteVoice restores 60.
     */
    private int mMaxRecordTime = 60;
    /**
     * Original URL of the uploaded clip. UploadTask writes it in the background, and onPostExecute
     * reads it to send the request.
     */
    private String mRecordData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify);
        // The action bar must be set up before init, because the profile load started in init
        // fires the et_one watcher, which writes to tvRight.
        initActionBar();
        init();
    }

    /**
     * Hides the support action bar and uses the title views from the layout instead; the send
     * button starts grey and disabled until a form has content.
     */
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.add_friend));
        tvRight = findViewById(R.id.tv_title_right);
        tvRight.setText(getResources().getString(R.string.send));
        tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
        tvRight.setEnabled(false);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the profile has loaded, because the checks below read its
                // friend relation.
                if (user == null) {
                    return;
                }
                // When the target is on the user's own blacklist, the entry is removed first; the
                // request for the current type is sent only if that call reports success.
                if ((user.getFriends().getBlacklist() == 1)) {
                    removeBlacklist(user.getFriends(), new BlackListCallback() {
                        @Override
                        public void isSucessed(boolean isSucessed) {
                            if (isSucessed) {
                                if (type == 2) {
                                    addFriend();
                                } else if (type == 3) {
                                    addFriendByQuestion();
                                } else if (type == 4) {
                                    addFriendByMe();
                                }
                            }
                        }
                    });
                } else if ((user.getFriends().getIsBeenBlack() == 1)) {
                    ToastUtil.showToast(IdentifyActivity.this, "发送成功，等待对方同意");
                    finish();
                } else {
                    if (type == 2) {
                        addFriend();
                    } else if (type == 3) {
                        addFriendByQuestion();
                    } else if (type == 4) {
                        addFriendByMe();
                    }
                }
            }
        });
    }

    private void init() {
        // Input method service that closeKeyboard uses before the voice panel opens.
        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //设置视图
        layout_info = (LinearLayout) findViewById(R.id.layout_info);
        layout_question1 = (LinearLayout) findViewById(R.id.layout_question1);
        mIvHead = (RoundedImageView) findViewById(R.id.img_call_avatar);
        tv_name = (TextView) findViewById(R.id.tv_call_nickname);
        cb_sex = (CheckBox) findViewById(R.id.checkbox_call_sex);
        iv_delete_one = (ImageView) findViewById(R.id.iv_delete_one);
        iv_delete_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this icon again and
                // recomputes the send button.
                et_one.setText("");
            }
        });
        et_one = (MsgEditText) findViewById(R.id.edit_text_one);
        et_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field closes the voice panel.
                changeChatVoiceView(false);
            }
        });
        et_one.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
        et_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Recomputes the send button from this field's new text. In status 2, any text or a
            // confirmed clip enables it. In status 3, any text enables it. In status 4, it is
            // enabled only when every shown answer field has text; for example, with two
            // questions, typing here while et_two is empty keeps the button grey.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (type == 2) {
                    if (s.length() == 0) {
                        iv_delete_one.setVisibility(View.GONE);
                        // With no text, a confirmed voice clip alone is enough to allow sending.
                        if (hasRecord) {
                            tvRight.setTextColor(getResources().getColor(R.color.blue));
                            tvRight.setEnabled(true);
                        } else {
                            tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            tvRight.setEnabled(false);
                        }
                    } else {
                        iv_delete_one.setVisibility(View.VISIBLE);
                        tvRight.setTextColor(getResources().getColor(R.color.blue));
                        tvRight.setEnabled(true);
                    }
                } else if (type == 3) {
                    if (s.length() != 0) {
                        iv_delete_one.setVisibility(View.VISIBLE);
                        tvRight.setTextColor(getResources().getColor(R.color.blue));
                        tvRight.setEnabled(true);
                    } else {
                        iv_delete_one.setVisibility(View.GONE);
                        tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        tvRight.setEnabled(false);
                    }
                } else if (type == 4) {
                    // A question count other than 1, 2 or 3 leaves the button as it was.
                    if (user.getUserQuestionDTOListByMe().size() == 1) {
                        if (s.length() != 0) {
                            iv_delete_one.setVisibility(View.VISIBLE);
                            tvRight.setTextColor(getResources().getColor(R.color.blue));
                            tvRight.setEnabled(true);
                        } else {
                            iv_delete_one.setVisibility(View.GONE);
                            tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            tvRight.setEnabled(false);
                        }
                    } else if (user.getUserQuestionDTOListByMe().size() == 2) {
                        if (s.length() != 0) {
                            iv_delete_one.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(et_two.getText().toString())) {
                                tvRight.setTextColor(getResources().getColor(R.color.blue));
                                tvRight.setEnabled(true);
                            } else {
                                tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                                tvRight.setEnabled(false);
                            }
                        } else {
                            iv_delete_one.setVisibility(View.GONE);
                            tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            tvRight.setEnabled(false);
                        }
                    } else if (user.getUserQuestionDTOListByMe().size() == 3) {
                        if (s.length() != 0) {
                            iv_delete_one.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(et_two.getText().toString()) && !TextUtils.isEmpty(et_three.getText().toString())) {
                                tvRight.setTextColor(getResources().getColor(R.color.blue));
                                tvRight.setEnabled(true);
                            } else {
                                tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                                tvRight.setEnabled(false);
                            }
                        } else {
                            iv_delete_one.setVisibility(View.GONE);
                            tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            tvRight.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_question_one = (TextView) findViewById(R.id.tv_question_one);

        layout_voice = (LinearLayout) findViewById(R.id.layout_voice);
        // The voice area is shown by default for the message form; initTwo and initThree hide it
        // for the question forms.
        layout_voice.setVisibility(View.VISIBLE);

        mChatVoice = (VoiceAnimView) findViewById(R.id.chat_voice);
        mImgVoice = (ImageView) findViewById(R.id.iv_voice);
        mLayoutDynamicVoice = (RelativeLayout) findViewById(R.id.dynamic_voice_view);
        mRelatChatWarpView = (RelativeLayout) findViewById(R.id.chat_warp_view);
        mBtnVoice = (Button) findViewById(R.id.btn_Voice);
        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UiUtil.isNormalClick(v)) {
                    return;
                }
                // The flags give this button three roles. With no recording, a tap starts one.
                // While recording (isRecording set, isRecorded not set), a tap stops it and shows
                // delete and confirm. Once recorded, a tap toggles preview playback.
                if (isRecording) {
                    if (isRecorded) {
                        if (isPlaying) {
                            mVoicePlayer.stop();
                            ChangePlayVoice(false);
                        } else {
                            //避免同时播放多个音频
                            if (!TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
                                mChatVoice.stop();
                            }
                            // The ring maximum becomes the clip length in seconds, so the
                            // per-second progress from playVoice fills it by the end.
                            mCprogressVoice.setProgressMax(RecordTime);
                            playVoice();
                            ChangePlayVoice(true);
                        }
                    } else {
                        // isRecorded is set before stopping so that the next tap toggles playback;
                        // this block matches the automatic stop in onRecordTimeChange.
                        isRecorded = true;
                        mRecordManager.stop();
                        mCprogressVoice.setProgress(0);
                        mCprogressVoice.setVisibility(View.GONE);
                        mBtnRecordDel.setVisibility(View.VISIBLE);
                        mBtnRecordSure.setVisibility(View.VISIBLE);
                    }
                } else {
                    // isRecording is set only when the recorder reports onRecordStart, through
                    // changeRecorded(true).
                    mRecordManager.startRecord();
                }
            }
        });
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        tv_voice_tip = (TextView) findViewById(R.id.tv_voice_tip);
        mImgVoiceDel = (ImageView) findViewById(R.id.image_voice_del);
        mImgVoiceDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVoice();
            }
        });
        // 设置带进度条的删除按钮
        mCprogressVoice = (CircularProgressBar) findViewById(R.id.cprogress_voice);
        mBtnRecordDel = (Button) findViewById(R.id.btn_record_del);
        mBtnRecordDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVoice();
            }
        });
        mBtnRecordSure = (Button) findViewById(R.id.btn_record_sure);
        mBtnRecordSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the clip: it hides the prompt, closes the panel, stops the preview,
                // sets hasRecord and enables send whatever the text says, then shows the clip as a
                // chat bubble.
                tv_voice.setVisibility(View.GONE);
                tv_voice_tip.setText("");
                changeChatVoiceView(false);
                if (isPlaying) {
                    mVoicePlayer.stop();
                    ChangePlayVoice(false);
                }
                hasRecord = true;
                mRelatChatWarpView.setVisibility(View.VISIBLE);
                tvRight.setTextColor(getResources().getColor(R.color.blue));
                tvRight.setEnabled(true);
                //避免同时播放多个音频
                if (!TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
                    mChatVoice.stop();
                    //表明之前有语音再播放
                    com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().removeVoicePlay();
                }
                // This ChatMessage is built here only to give the bubble view its file path and
                // length; nothing here sends it.
                ChatMessage message = new ChatMessage();
                message.setMySend(true);
                message.setPacketId("100");
                message.setFilePath(mVoiceFinalPath);
                message.setTimeLen(RecordTime);
                mChatVoice.fillData(message);
                mChatVoice.setIvAnimBackground(R.drawable.voice_play_right);
                mChatVoice.setTvTimeTextColor(getResources().getColor(R.color.white));
                mChatVoice.setTvTimeTextStyle(true);
                // Bubble taps stop the local preview if it is playing, then play through the
                // shared VoicePlayer instance.
                mChatVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPlaying && isPlaying) {
                            mVoicePlayer.stop();
                        }
                        com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().playVoice(mChatVoice);
                    }
                });
            }
        });

        // Re-reads the extras the ARouter injector sets, overwriting them from the same intent,
        // and also reads the two group extras.
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("userid");
            fromAddType = getIntent().getStringExtra("fromAddType");
            fromAddTypeNew = getIntent().getStringExtra("fromAddTypeNew");
            group_name = getIntent().getStringExtra("groupName");
            groupJid = getIntent().getStringExtra("groupJid");
        }

        // iv_voice is looked up with the same id as mImgVoice, so both fields point at the
        // microphone icon.
        iv_voice = findViewById(R.id.iv_voice);
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles the voice panel. Opening it needs RECORD_AUDIO, requested with
                // code 1, which onPermissionsGranted maps back to showVoiceBtn.
                if (isVoiceShow()) {
                    changeChatVoiceView(false);
                } else {
                    if (PermissionUtil.checkSelfPermissions(IdentifyActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        showVoiceBtn();
                    } else {
                        PermissionUtil.requestPermissions(IdentifyActivity.this, 1, Manifest.permission.RECORD_AUDIO);
                    }
                }
            }
        });
        // The listener goes on the shared recorder instance and must be in place before any
        // recording starts.
        mRecordManager = RecordManager.getInstance();
        mRecordManager.setVoiceVolumeListener(recordStateListener);

        // The profile load starts last, after every view its callback touches has been bound.
        getOtherUserInfo();
    }

    /**
     * Reports whether removeBlacklist succeeded; the send button continues with the request only
     * on true.
     */
    public interface BlackListCallback {
        void isSucessed(boolean isSucess);
    }

    /**
     * Removes the blacklist entry for user on the server, then updates local state before calling
     * back with true. It sends and announces a new-friend message, sets the friend's stored status
     * to 0 and broadcasts UI refreshes. On error it calls back with false and shows a network
     * error.
     */
    @SuppressLint("CheckResult")
    private void removeBlacklist(AttentionUser user, BlackListCallback callback) {
        BaseHttpManager.getInstance(IdentifyActivity.this);
        BaseHttpManager.removeBlacklist(user.getUserId())
                .doOnSubscribe(disposable -> IdentifyActivity.this.showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    IdentifyActivity.this.dismissProgressDialog();
                    NewFriendMessage msg = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleUser.getContext()),
                            509, null,
                            user.getUserId(), user.getNickname());
                    EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(msg));
                    FriendDao.getInstance().updateFriendStatus(user.getUserId(), 0);
                    EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(CoreManager.requireSelf(ModuleUser.getContext()).getUserId(), msg, true));
                    AppBroadcast.broadcastUpdateUi(mContext);
                    AppBroadcast.broadcastUpdateUi(IdentifyActivity.this);
                    AppBroadcast.broadcastMsgUiUpdate(IdentifyActivity.this);
                    if (callback != null) {
                        callback.isSucessed(true);
                    }
                }, e -> {
                    if (callback != null) {
                        callback.isSucessed(false);
                    }
                    IdentifyActivity.this.dismissProgressDialog();
                    ToastUtil.showErrorNet(IdentifyActivity.this);
                });
    }

    private void initOne() {

    }

    /**
     * Sets up the public question form (status 3). It shows the first entry of
     * getUserQuestionDTOList, which must hold at least one entry, and hides the voice area.
     */
    private void initTwo() {
        layout_question1.setVisibility(View.VISIBLE);
        tv_question_one.setText(user.getUserQuestionDTOList().get(0).getQuestion());
        layout_voice.setVisibility(View.GONE);

        // Clearing the field runs the et_one watcher with type already 3, which greys out send
        // until an answer is typed.
        et_one.setText("");
        et_one.setHint("最多30个字");
    }

    /**
     * Sets up the own-questions form (status 4) from getUserQuestionDTOListByMe, which must hold
     * at least one entry. Fields for the second and third questions are bound only when the list
     * has two or three entries. Otherwise et_two and et_three stay null, and addFriendByMe uses
     * that to decide which answers to send.
     */
    private void initThree() {
        layout_question1.setVisibility(View.VISIBLE);
        tv_question_one.setText(user.getUserQuestionDTOListByMe().get(0).getQuestion());
        layout_voice.setVisibility(View.GONE);

        // Clearing the field fires the et_one watcher before et_two and et_three are bound; its
        // empty-text branch does not read them.
        et_one.setText("");
        et_one.setHint("最多30个字");

        if (user.getUserQuestionDTOListByMe().size() == 2) {
            layout_qa_two = findViewById(R.id.layout_qa_two);
            layout_qa_two.setVisibility(View.VISIBLE);
            tv_question_two = (TextView) findViewById(R.id.tv_question_two);
            tv_question_two.setText(user.getUserQuestionDTOListByMe().get(1).getQuestion());
            iv_delete_two = (ImageView) findViewById(R.id.iv_delete_two);
            // Delete icons start hidden and appear once their field has text.
            iv_delete_two.setVisibility(View.GONE);
            iv_delete_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_two.setText("");
                }
            });
            et_two = (MsgEditText) findViewById(R.id.edit_text_two);
            et_two.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
            et_two.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Empty text always disables send; non-empty text enables it only if et_one also
                // has text.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        iv_delete_two.setVisibility(View.GONE);
                        tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        tvRight.setEnabled(false);
                    } else {
                        iv_delete_two.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(et_one.getText().toString())) {
                            tvRight.setTextColor(getResources().getColor(R.color.blue));
                            tvRight.setEnabled(true);
                        } else {
                            tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            tvRight.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (user.getUserQuestionDTOListByMe().size() == 3) {
            // With three questions, each field's watcher requires the other two fields to have
            // text as well.
            layout_qa_two = findViewById(R.id.layout_qa_two);
            layout_qa_two.setVisibility(View.VISIBLE);
            tv_question_two = (TextView) findViewById(R.id.tv_question_two);
            tv_question_two.setText(user.getUserQuestionDTOListByMe().get(1).getQuestion());

            layout_qa_three = findViewById(R.id.layout_qa_three);
            layout_qa_three.setVisibility(View.VISIBLE);
            tv_question_three = (TextView) findViewById(R.id.tv_question_three);
            tv_question_three.setText(user.getUserQuestionDTOListByMe().get(2).getQuestion());

            iv_delete_two = (ImageView) findViewById(R.id.iv_delete_two);
            iv_delete_two.setVisibility(View.GONE);
            iv_delete_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_two.setText("");
                }
            });
            iv_delete_three = (ImageView) findViewById(R.id.iv_delete_three);
            iv_delete_three.setVisibility(View.GONE);
            iv_delete_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_three.setText("");
                }
            });
            et_two = (MsgEditText) findViewById(R.id.edit_text_two);
            et_two.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
            et_two.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        iv_delete_two.setVisibility(View.GONE);
                        tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        tvRight.setEnabled(false);
                    } else {
                        iv_delete_two.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(et_one.getText().toString()) && !TextUtils.isEmpty(et_three.getText().toString())) {
                            tvRight.setTextColor(getResources().getColor(R.color.blue));
                            tvRight.setEnabled(true);
                        } else {
                            tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            tvRight.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            et_three = (MsgEditText) findViewById(R.id.edit_text_three);
            et_three.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
            et_three.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        iv_delete_three.setVisibility(View.GONE);
                        tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        tvRight.setEnabled(false);
                    } else {
                        iv_delete_three.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(et_one.getText().toString()) && !TextUtils.isEmpty(et_two.getText().toString())) {
                            tvRight.setTextColor(getResources().getColor(R.color.blue));
                            tvRight.setEnabled(true);
                        } else {
                            tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            tvRight.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Sends the status 2 request. With a confirmed clip, UploadTask uploads it and then calls
     * addFriendByIdentify with its URL; without one, the request goes out with an empty URL.
     */
    private void addFriend() {
        if (hasRecord) {
            new UploadTask().execute();
        } else {
            addFriendByIdentify("");
        }
    }

    /**
     * 通过身份验证
     */
    private void addFriendByIdentify(String url) {
        // The message text is trimmed, while the question forms send their answers as typed.
        String content = StringUtils.getViewContentTrim(et_one);
        // The file size is 0 unless a clip is confirmed and its path is set, and the length is 0
        // without a clip. For example, hasRecord with a null path sends size 0 but RecordTime as
        // the length.
        UserHttpManager.getInstance()
                .addFriendByIdentify(userId, fromAddType, url, (!hasRecord || mVoiceFinalPath == null) ? 0 : new File(mVoiceFinalPath).length(),
                        content, hasRecord ? RecordTime : 0, user.getAddFriendStatus(), groupJid, group_name, fromAddTypeNew)
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(IdentifyActivity.this);
                })
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(IdentifyActivity.this, "发送成功，等待对方同意");
                        // On success, the cached own profile gets add-friend status 3 before the
                        // screen closes.
                        CoreManager.getSelf(IdentifyActivity.this).setAddFriendStatus(3);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(IdentifyActivity.this.mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(IdentifyActivity.this.mContext, "添加失败，请稍后重试");
                        }
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                    ToastUtil.showToast(IdentifyActivity.this, "添加失败，请稍后重试");
                    // On a network error, the form is kept as it is so the user can send again.
                });
    }

    /**
     * 回答问题,公共问题
     */
    private void addFriendByQuestion() {
        // Sends the shown question text with the answer as typed; on success it shows a different
        // text from the other two paths.
        UserHttpManager.getInstance()
                .addFriendByQuestion(userId, fromAddType, tv_question_one.getText().toString(),
                        et_one.getText().toString(), user.getAddFriendStatus(), groupJid, group_name, fromAddTypeNew)
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(IdentifyActivity.this);
                })
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(IdentifyActivity.this, "添加成功");
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(IdentifyActivity.this.mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(IdentifyActivity.this.mContext, "添加失败，请稍后重试");
                        }
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                    ToastUtil.showToast(IdentifyActivity.this, "添加失败，请稍后重试");
                });
    }

    /**
     * 回答问题,自己的问题
     */
    private void addFriendByMe() {
        // Unbound answer fields leave their question and answer as empty strings, so with two
        // questions question3 and answer3 are sent as "". The question at each index must exist
        // whenever its field is bound, which initThree ensures.
        String question1 = "";
        String answer1 = "";
        String question2 = "";
        String answer2 = "";
        String question3 = "";
        String answer3 = "";
        if (et_one != null) {
            question1 = user.getUserQuestionDTOListByMe().get(0).getQuestion();
            answer1 = et_one.getText().toString();
        }
        if (et_two != null) {
            question2 = user.getUserQuestionDTOListByMe().get(1).getQuestion();
            answer2 = et_two.getText().toString();
        }
        if (et_three != null) {
            question3 = user.getUserQuestionDTOListByMe().get(2).getQuestion();
            answer3 = et_three.getText().toString();
        }
        UserHttpManager.getInstance()
                .addFriendByMe(userId, fromAddType, question1, answer1,
                        question2, answer2, question3, answer3, user.getAddFriendStatus(), groupJid, group_name, fromAddTypeNew)
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(IdentifyActivity.this);
                })
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(IdentifyActivity.this, "发送成功，等待对方同意");
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(IdentifyActivity.this.mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(IdentifyActivity.this.mContext, "添加失败，请稍后重试");
                        }
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                    ToastUtil.showToast(IdentifyActivity.this, "添加失败，请稍后重试");
                });
    }

    /**
     * Called with true when recording starts and with false when it finishes or fails. Both cases
     * set isRecording, so the voice button leaves its start role. On false it shows the play icon
     * and lowers the limit to the seconds left; for example, stopping at 20 of 60 leaves
     * mMaxRecordTime at 40.
     */
    private void changeRecorded(boolean isPlay) {
        isRecording = true;
        if (isPlay) {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_stop);
            // 进度条置空
            mCprogressVoice.setProgress(0);
            mCprogressVoice.setVisibility(View.GONE);
        } else {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_play);
            mMaxRecordTime = mLastRecordTime;
        }
    }

    /**
     * The panel counts as shown whenever it is not GONE, so INVISIBLE also counts.
     */
    private boolean isVoiceShow() {
        if (mLayoutDynamicVoice != null && mLayoutDynamicVoice.getVisibility() != View.GONE) {
            return true;
        }
        return false;
    }

    /**
     * The condition reduces to isShow || isVoice, so showing always runs and hiding runs only
     * while the panel is shown. Showing saves the current icon in the view's tag and sets the
     * active icon; hiding restores the icon only if the tag holds a Drawable.
     */
    private void changeChatVoiceView(boolean isShow) {
        boolean isVoice = isVoiceShow();
        if (isShow || (!isShow && isVoice != isShow)) {
            if (isShow) {
                mLayoutDynamicVoice.setVisibility(View.VISIBLE);
                Drawable oldDrawable = mImgVoice.getDrawable();
                mImgVoice.setTag(oldDrawable);
                mImgVoice.setImageResource(R.drawable.icon_voice_active);
                Map<Integer, Integer> map = new HashMap<>();
                map.put(R.id.image_voice, R.drawable.icon_voice_active);
                mImgVoice.setTag(map);
            } else {
                mLayoutDynamicVoice.setVisibility(View.GONE);
                Object oldDrawable = mImgVoice.getTag();
                if (oldDrawable != null) {
                    if (oldDrawable instanceof Drawable) {
                        Drawable oldDrawables = (Drawable) oldDrawable;
                        mImgVoice.setImageDrawable(oldDrawables);
                    }
                }
            }
        }
    }

    /**
     * Receives the shared recorder's callbacks and drives the voice UI and flags. Only start,
     * finish, time, too-short and error change state; the others just log.
     */
    private RecordStateListener recordStateListener = new RecordStateListener() {

        @Override
        public void onRecordStarting() {
            LogUtil.e("录音====onRecordStarting");
        }

        @Override
        public void onRecordStart() {
            LogUtil.e("录音====onRecordStart");
            changeRecorded(true);
        }

        // A finish whose file is missing leaves mVoiceFinalPath unchanged.
        @Override
        public void onRecordFinish(String url) {
            LogUtil.e("录音====onRecordFinish");
            changeRecorded(false);
            File file = new File(url);
            if (file.exists()) {
                mVoiceFinalPath = url;
            }
        }

        @Override
        public void onRecordCancel() {
            LogUtil.e("录音====onRecordCancel");
        }

        @Override
        public void onRecordVolumeChange(int volume) {
            LogUtil.e("录音====onRecordVolumeChange");
        }

        @Override
        public void onRecordTimeChange(int time) {
            LogUtil.e("录音====onRecordTimeChange：" + time);
            // Example: with the 60 s limit, a tick of 45 leaves 15. At 60 the remainder is 0, and
            // recording stops as if the user had tapped stop, showing delete and confirm.
            mLastRecordTime = mMaxRecordTime - time;
            tv_voice_tip.setText(time + "″");
            tv_voice_tip.setTextColor(getResources().getColor(R.color.blue));
            RecordTime = time;
            if (mLastRecordTime <= 0) {
                isRecorded = true;
                mRecordManager.stop();
                mCprogressVoice.setProgress(0);
                mCprogressVoice.setVisibility(View.GONE);
                mBtnRecordDel.setVisibility(View.VISIBLE);
                mBtnRecordSure.setVisibility(View.VISIBLE);
            } else {
                mCprogressVoice.setVisibility(View.VISIBLE);
                mCprogressVoice.setProgress(time);
            }
        }

        // A too-short or failed recording clears isRecording after changeRecorded has set it, so
        // the next tap starts a fresh recording; changeRecorded still lowers the limit.
        @Override
        public void onRecordTooShoot() {
            LogUtil.e("录音====onRecordTooShoot");
            changeRecorded(false);
            isRecording = false;
            mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
            ToastUtil.showToast(IdentifyActivity.this, getString(R.string.tip_record_time_too_short));
        }

        @Override
        public void onRecordError() {
            LogUtil.e("录音====onRecordError");
            changeRecorded(false);
            isRecording = false;
            mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
            // The error text depends on whether CallChatUtil reports an open voice call.
            String tips = CallChatUtil.isVoiceOpen() ? getString(R.string.tips_voice_error) : getString(R.string.tip_voice_record_error);
            ToastUtil.showToast(IdentifyActivity.this, tips);
        }
    };

    /**
     * Plays mVoiceFinalPath with a new VoicePlayer each time, and the caller then sets isPlaying
     * through ChangePlayVoice(true). When playback finishes, the listener resets the ring and
     * shows the full length again.
     */
    private void playVoice() {
        isPlaying = false;
        mVoicePlayer = null;
        mVoicePlayer = new VoicePlayer(this);
        mVoicePlayer.play(mVoiceFinalPath);
        mVoicePlayer.setOnFinishPlayListener(new VoicePlayer.OnFinishPlayListener() {
            @Override
            public void onFinishPlay() {
                ChangePlayVoice(false);
                mCprogressVoice.setProgress(0);
                mCprogressVoice.setVisibility(View.GONE);
                tv_voice_tip.setText(RecordTime + "″");
            }

            @Override
            public void onSecondsChange(int seconds) {
                // The value is divided by 1000 into whole seconds, and during the first second the
                // ring gets 0.1 so it shows some progress. Example: RecordTime 12 and 3500 give 3,
                // so the countdown reads 9″.
                int mseconds = seconds / 1000;
                mCprogressVoice.setVisibility(View.VISIBLE);
                if (mseconds == 0) {
                    mCprogressVoice.setProgress(0.1F);
                } else {
                    mCprogressVoice.setProgress(mseconds);
                }
                tv_voice_tip.setText(RecordTime - mseconds + "″");
                tv_voice_tip.setTextColor(getResources().getColor(R.color.blue));
            }
        });
    }

    /**
     * Discards any recording and returns the voice UI to its start state. It hides the bubble,
     * stops playback, clears hasRecord and the three flags, cancels the recorder, deletes the
     * file, and restores the 60 s limit and ring. Send is greyed out only if et_one is also empty;
     * otherwise its state is left as it is.
     */
    private void deleteVoice() {
        hasRecord = false;
        if (mRelatChatWarpView.getVisibility() == View.VISIBLE) {
            mRelatChatWarpView.setVisibility(View.GONE);
            //是否有语音在播放
            if (!TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
                mChatVoice.stop();
            }
            if (TextUtils.isEmpty(et_one.getText().toString())) {
                tvRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                tvRight.setEnabled(false);
            }
        }
        if (isPlaying) {
            mVoicePlayer.stop();
            ChangePlayVoice(false);
        }
        isRecording = false;
        isRecorded = false;
        isPlaying = false;
        mRecordManager.cancel();
        if (!TextUtils.isEmpty(mVoiceFinalPath)) {
            File file = new File(mVoiceFinalPath);
            if (file.exists()) {
                // The path is emptied only when the file existed.
                file.delete();
                mVoiceFinalPath = "";
            }
        }
        mBtnRecordDel.setVisibility(View.GONE);
        mBtnRecordSure.setVisibility(View.GONE);
        mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
        tv_voice.setVisibility(View.VISIBLE);
        mCprogressVoice.setProgressMax(60);
        mCprogressVoice.setProgress(0);
        mCprogressVoice.setVisibility(View.GONE);
        mMaxRecordTime = 60;
        tv_voice_tip.setText("");
    }

    /**
     * Opens the voice panel unless CallChatUtil reports an open voice call, in which case only a
     * tip is shown. It hides the keyboard and shows the panel 200 ms later through mHandler.
     */
    public void showVoiceBtn() {
        if (CallChatUtil.isVoiceOpen()) {
            ToastUtil.showToast(mContext, R.string.tips_voice_error);
            return;
        }
        closeKeyboard();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeChatVoiceView(true);
            }
        }, 200);
    }

    /**
     * The only place that sets isPlaying to true; it pairs the flag with the stop or play icon on
     * the voice button.
     */
    private void ChangePlayVoice(boolean isPlay) {
        isPlaying = isPlay;
        if (isPlay) {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_stop);
        } else {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_play);
        }
    }

    /**
     * Uses et_one's window token, so et_one must already be bound.
     */
    private void closeKeyboard() {
        mInputManager.hideSoftInputFromWindow(et_one.getApplicationWindowToken(), 0);
    }

    /**
     * Loads the target's profile and builds the screen from it: the avatar, the local remark name
     * or else the nickname, the sex checkbox with the age as its text, and then the form for the
     * add-friend status. A failed check or null data leaves no form and send disabled; a network
     * error shows a toast.
     */
    @SuppressLint("CheckResult")
    public void getOtherUserInfo() {
        BaseHttpManager.getOtherUserInfo(userId)
                .subscribe(result -> {
                    if (com.evrinia.yueliao.module_base.base.okhttp.result.Result.checkSuccess(mContext, result)) {
                        user = result.getData();
                        if (user == null) {
                            return;
                        }
                        //设置视图
                        layout_info.setVisibility(View.VISIBLE);
                        AvatarHelper.getInstance().displayUrl(user.getHeadImgUrl(), mIvHead, R.drawable.img_user_defualt);
                        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userId);
                        if ((friend != null) && !TextUtils.isEmpty(friend.getRemarkName())) {
                            tv_name.setText(friend.getRemarkName());
                        } else {
                            String nickname = "";
                            if (!TextUtils.isEmpty(user.getNickName())) {
                                nickname = user.getNickName();
                            }
                            tv_name.setText(nickname);
                        }
                        if (user.getSex() == 0) {
                            cb_sex.setChecked(false);
                        } else {
                            cb_sex.setChecked(true);
                        }
                        // The birthday is in seconds; the 1000L factor makes the product a long,
                        // so large values do not overflow int.
                        Date birthDate = new Date(user.getBirthday() * 1000L);
                        cb_sex.setText("" + DateUtil.getAge(birthDate));

                        // type must be set before the prefill or initTwo/initThree, because their
                        // setText calls fire the et_one watcher, which branches on it.
                        type = user.getAddFriendStatus();
                        if (type == 2) {
                            if (!TextUtils.isEmpty(CoreManager.getSelf(IdentifyActivity.this).getNickName())) {
                                // Status 2 prefills an introduction with the user's own nickname
                                // and moves the cursor to the end; the watcher then enables send
                                // because the text is not empty.
                                et_one.setText("我是" + CoreManager.getSelf(IdentifyActivity.this).getNickName());
                                Editable etable = et_one.getText();
                                if (etable instanceof Spannable) {
                                    Selection.setSelection((Spannable) etable, etable.length());
                                }
                            }
                        } else if (type == 3) {
                            initTwo();
                        } else if (type == 4) {
                            initThree();
                        }
                    }
                }, e -> {
                    ToastUtil.showNetError(IdentifyActivity.this.mContext);
                });
    }

    /**
     * The voice panel opens only when every permission is granted and the request code is 1;
     * partial grants are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        if (!isAllGranted) {
            return;
        }
        if (requestCode == 1) {
            // 点击麦克风按钮(语音消息)
            showVoiceBtn();
        }
    }

    /**
     * When PermissionUtil reports that the user will not be asked again, a dialog offers the app
     * settings screen, opened for a result so onActivityResult can check again; otherwise only a
     * toast is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isFinal) {
        boolean isReject = PermissionUtil.deniedRequestPermissionsAgain(IdentifyActivity.this, perms.toArray(new String[perms.size()]));
        String message = getString(R.string.permission_microphone);
        if (isReject) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, message), new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm() {
                    if (requestCode == 1) {
                        PermissionUtil.startApplicationDetailsSettings(IdentifyActivity.this, REQUEST_MICROPHONE_CODE);
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(IdentifyActivity.this, getString(R.string.tip_permission_reboot_place_holder, message));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionUtil with this activity, which reports back through the
        // two callbacks above.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A recording still running when the screen pauses is discarded completely through
     * deleteVoice, and a running preview is stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != mRecordManager && mRecordManager.isRunning()) {
            deleteVoice();
        }
        if (null != mVoicePlayer && isPlaying) {
            mVoicePlayer.stop();
            ChangePlayVoice(false);
        }
    }

    /**
     * Cancels an active recording and stops both the preview and any bubble on the shared player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mRecordManager && isRecording) {
            mRecordManager.cancel();
        }
        if (null != mVoicePlayer && isPlaying) {
            mVoicePlayer.stop();
        }
        if (null != mChatVoice && !TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
            mChatVoice.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; with RESULT_OK, the voice panel opens if the
        // microphone has now been granted.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            showVoiceBtn();
        }
    }

    /**
     * Uploads the confirmed clip before the status 2 request. doInBackground returns a code: 1 for
     * an invalid token, 2 for no file, 3 for a failed upload and 4 for success. onPostExecute acts
     * on each code, and for 4 it sends the request with the clip URL while the progress dialog is
     * still shown.
     */
    private class UploadTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showDefaulteMessageProgressDialog(IdentifyActivity.this);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!LoginHelper.isTokenValidation()) {
                return 1;// token无效
            }
            int validTime;
            Map<String, String> param;
            List<String> files;
            String json;

            // validTime is sent as -1, along with the token and the user's own id, as form fields
            // of the upload.
            validTime = -1;
            param = new HashMap<>();
            param.put("access_token", CoreManager.getSelfStatus(IdentifyActivity.this.mContext).accessToken);
            param.put("userId", CoreManager.getSelf(IdentifyActivity.this.mContext).getUserId() + "");
            param.put("validTime", validTime + "");
            // Voice 语音文件
            if (TextUtils.isEmpty(mVoiceFinalPath)) {
                return 2;// 语音文件需要选择
            }
            files = new ArrayList<>();
            files.add(mVoiceFinalPath);

            UploadService UploadService = new UploadService();
            json = UploadService.uploadFile(CoreManager.getConfig().UPLOAD_URL, param, files);
            if (TextUtils.isEmpty(json)) {
                return 3;// 上传失败
            }
            UploadFileResult result = JSON.parseObject(json, UploadFileResult.class);
            if (com.evrinia.yueliao.module_base.base.volley.Result.defaultParser(IdentifyActivity.this, result, true)) {
                if (result.getSuccess() != result.getTotal()) {// 全部上传位成功,即有上传失败的
                    return 3;// 上传失败
                }
                if (result.getData() != null) {
                    UploadFileResult.Data data = result.getData();
                    if (data.getAudios() != null && data.getAudios().size() > 0) {
                        // 只保留第一条语音,把多余的移除了
                        while (data.getAudios().size() > 1) {
                            data.getAudios().remove(data.getAudios().size() - 1);
                        }
                        // The first audio entry gets the local file size and RecordTime as its
                        // length.
                        data.getAudios().get(0).setSize(new File(mVoiceFinalPath).length());
                        data.getAudios().get(0).setLength(RecordTime);
                        // 讲URL用于发消息
                        mRecordData = data.getAudios().get(0).getOriginalUrl();
                        return 4;// 上传语音成功
                    }
                }
                // A parsed result with no audio entries also counts as a failed upload.
                return 3;// 上传失败
            }
            return 3;// 上传失败
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Code 1 closes the dialog and opens the login-by-code screen, and this screen stays
            // open.
            if (result == 1) {// token无效
                DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                // 授权失败
                ARouter.getInstance().build("/login/LoginByCodeActivity").navigation();
            } else if (result == 2) {// 语音文件需要选择
                DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                ToastUtil.showToast(IdentifyActivity.this, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
            } else if (result == 3) {// 上传失败
                DialogUtil.dismissProgressDialog(IdentifyActivity.this.getSupportFragmentManager());
                ToastUtil.showToast(IdentifyActivity.this, com.evrinia.yueliao.module_base.R.string.upload_failed);
            } else {
                addFriendByIdentify(mRecordData);
            }

        }
    }
}
