/*
 * Builds the chat screen's bottom input bar: a text box, a send button, and three panels for voice
 * recording, emoji and extra tools. Each panel, and the multi-select action strip, is created from
 * a ViewStub the first time it is needed. Every button tap goes through one onClick. That method
 * opens and closes panels through the changeChat*View helpers and passes sends and menu picks to
 * the host's ChatBottomListener or MoreSelectMenuListener. Each helper saves the button's current
 * drawable in its tag before showing the active icon, and restores it when hiding. isBanned and
 * setReplay put the bar into a disabled state or a reply-to state that callers must undo
 * explicitly.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.InputManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.MsgEditText;
import com.evrinia.yueliao.module_base.base.view.listview.DefineListView;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.bean.PublicMenuBean;
import com.evrinia.yueliao.module_im.chat.emoji.ChatFaceView;
import com.evrinia.yueliao.module_im.chat.emoji.EmojiInputFilter;
import com.evrinia.yueliao.module_im.chat.util.ChatRecordHelper;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ChatBottomView extends LinearLayout implements View.OnClickListener {
    private static final int RIGHT_VIEW_RECORD = 0;
    private static final int RIGHT_VIEW_SNED = 1;
    List<PublicMenuBean> mMenuDatas;
    boolean inputState = true;
    private ImageView mMoreBtn;
    private ImageView mEmotionBtn;
    private ImageView mImgSend, mImgPhoto, mImgCamera;
    private MsgEditText mChatEdit;
    /**
     * Each stub is inflated at most once, guarded by a null check on the matching view field,
     * because a ViewStub can be inflated only a single time.
     */
    private ViewStub mChatFaceViewStub, mChatVoiceViewStub, mChatToolsViewStub, lLMoreSelectStub;
    /**
     * Set to half alpha while banned, and hidden while the multi-select strip is shown.
     */
    private RelativeLayout rlChatMenu;     //单聊表情发送相关布局
    private LinearLayout lLTextMenu;
    private LayoutInflater mInflater;
    //多选消息操作菜单
    private LinearLayout lLMoreSelect;
    private ImageView meunImg1, meunImg2, meunImg3;
    private TextView meunText1, meunText2, meunText3;
    private InputMethodManager mInputManager;//软键盘管理类
    private Context mContext;
    /**
     * Runs the delayed panel switches that follow a keyboard hide request; it is created in init,
     * after the click listeners are attached.
     */
    private Handler mHandler;
    private ChatBottomListener mBottomListener;
    private MoreSelectMenuListener mMoreSelectMenuListener;
    private ChatToolsView mChatToolsView;
    private ChatVoiceView mChatVoiceView;
    private ChatFaceView mChatFaceView;
    /**
     * Delay in milliseconds for the panel switches posted by the voice and more buttons; init sets
     * it to 0, so those posts run on the next handler pass rather than in the current click.
     */
    private int mDelayTime = 0;
    /**
     * Checked on each voice button tap; while false, the tap shows a toast and no panel or
     * permission request follows.
     */
    private boolean mCanSendVoice = true;
    private boolean isEquipment;      // 是否为多设备
    private boolean isGroup;
    private boolean isFriend = false;       // 是否为好友
    private boolean isSystem = false;
    private boolean isClickClipboard = false;  // 是否点击剪贴

    private LinearLayout mShotsLl;
    private RoundedImageView mShotsIv;
    private ImageView mVoiceImgBtn;

    /**
     * Called by the filter when input goes past its length cap, and shows the text-limit toast.
     */
    private EmojiInputFilter.OnLengthChangeListener onLengthChangeListener;
    private EmojiInputFilter emojiInputFilter;

    private View mLayoutReplay;
    private ImageView btnCancelReplay;
    private TextView mTvReplay;

    /**
     * True from setReplay until resetReplay; tapping the more button while it is true leaves reply
     * mode first.
     */
    private boolean replayMode;
    private View light1, light2;

    /**
     * All three constructors funnel into init, so the layout, listeners and handler exist whether
     * the view is built in code or from XML.
     */
    public ChatBottomView(Context context) {
        super(context);
        init(context);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The flag is kept for the tools panel's lazy init and also pushed to the panel if it already
     * exists, so the call order relative to inflation does not matter.
     */
    public void setEquipment(boolean isEquipment) {
        this.isEquipment = isEquipment;
        if (mChatToolsView != null) {
            mChatToolsView.setEquipment(isEquipment);
        }
    }

    /**
     * Same pattern as setEquipment: stored for the first inflation and forwarded to an existing
     * tools panel.
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        if (mChatToolsView != null) {
            mChatToolsView.setGroup(isGroup);
        }
    }

    public void setChatBottomListener(ChatBottomListener chatBottomListener) {
        mBottomListener = chatBottomListener;
    }

    public void setMoreSelectMenuListener(MoreSelectMenuListener listener) {
        mMoreSelectMenuListener = listener;
    }

    public LinearLayout getmShotsLl() {
        return mShotsLl;
    }

    public MsgEditText getmChatEdit() {
        return mChatEdit;
    }

    /**
     * Both branches pass the same string; when unblocking, isBanned ignores the id and restores
     * the default hint.
     */
    public void updateBlack(boolean isBlack) {
        if (isBlack) {
            isBanned(true, R.string.not_speak);
        } else {    // 取消拉黑用户时
            isBanned(false, R.string.not_speak);
        }
    }

    public void updateCanSendVoice(boolean canSendVoice) {
        mCanSendVoice = canSendVoice;
    }

    /**
     * Same ban switch as updateBlack, with the forbid message as the hint while restricted.
     */
    public void isOnlyAllowAttentionSendMsg(boolean onlyAllowAttentionSendMsg) {
        if (onlyAllowAttentionSendMsg) {
            isBanned(true, R.string.chat_forbid);
        } else {
            isBanned(false, R.string.chat_forbid);
        }
    }

    /**
     * Only stored; the tools panel reads it each time changeChatToolsView shows it, not at once.
     */
    public void isFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * Like isFriend, applied to the tools panel on its next show.
     */
    public void isSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    /**
     * The layout is inflated into this view before findMenuViews, because the lookups read its
     * children; listeners are attached only after the lookups fill the fields.
     */
    private void init(Context context) {
        mContext = context;
        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mDelayTime = 0;
        LayoutInflater.from(mContext).inflate(R.layout.chat_bottom, this);

        findMenuViews();
        setListeners();
        setEditListeners();

        mHandler = new WeakRefHandler(mContext);
    }

    private void setEditListeners() {
        // Returning false lets the edit text still handle the touch itself (cursor placement,
        // click) after it has taken focus.
        mChatEdit.setOnTouchListener((view, motionEvent) -> {
            mChatEdit.requestFocus();
            return false;
        });

        // Tapping the clipboard action closes the tools panel so it does not stay open beside the
        // paste menu.
        mChatEdit.setOnClickClipboard(new MsgEditText.onClickClipboard() {
            @Override
            public void onClick() {
                LogUtil.i("TextContextMenuItem点击剪贴板");
                isClickClipboard = true;
                changeChatToolsView(false);
            }
        });

        // Typing indicator: skipInitialValue drops the value emitted on subscribe, and
        // throttleFirst passes one change and drops the rest for 3 s. For example, edits at 0 s, 1
        // s, 2.5 s and 3.2 s notify at 0 s and 3.2 s. Emptiness is checked after throttling, so
        // clearing the box can use up a window without notifying.
        RxTextView.afterTextChangeEvents(mChatEdit).skipInitialValue().throttleFirst(3L, TimeUnit.SECONDS)// 间隔3秒
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent event) throws
                            Exception {
                        if (TextUtils.isEmpty(event.editable().toString
                                ())) {
                            return;
                        } else {
                            if (mBottomListener != null) {// 通知输入状态
                                mBottomListener.onBottomInputState();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {

                    }
                });

        mChatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int Start, int Count, int
                    After) {
            }

            @Override
            public void onTextChanged(CharSequence s, int Start, int Before, int
                    Count) {
                // Fires only when exactly one character was added at the end of the text and it is
                // '@'. For example, "hi" to "hi@" gives Start 2, Count 1, length 3. Typing '@' in
                // the middle or pasting several characters does not fire.
                if (Count == 1 && Start == s.length() - 1 && s.charAt(Start) ==
                        '@') {
                    // at逻辑
                    mBottomListener.onBottomSendAt();
                }
                // The send icon switches on trimmed text, so whitespace-only input shows the
                // normal icon, matching the trim in onClick that ignores such input.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mImgSend.setImageResource(R.drawable.icon_chat_send_normal);
                } else {
                    mImgSend.setTag(mImgSend.getDrawable());
                    mImgSend.setImageResource(R.drawable.icon_chat_send);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        onLengthChangeListener = new EmojiInputFilter.OnLengthChangeListener() {
            @Override
            public void onOverLimit() {
                ToastUtil.showToast(mContext, mContext.getString(R.string
                        .limit_of_send_text_msg));
            }
        };
        // Caps input at 1000 through the emoji-aware filter; going over calls
        // onLengthChangeListener.
        emojiInputFilter = new EmojiInputFilter(mContext, 1000,
                onLengthChangeListener);
        // setFilters replaces any filters declared in the layout, so this filter is the only one
        // on the box.
        mChatEdit.setFilters(new InputFilter[]{emojiInputFilter});
    }

    /**
     * All of these route into onClick; the multi-select buttons are registered later, when
     * showMoreSelectMenu inflates their strip.
     */
    private void setListeners() {
        mImgPhoto.setOnClickListener(this);
        mImgCamera.setOnClickListener(this);
        mVoiceImgBtn.setOnClickListener(this);
        btnCancelReplay.setOnClickListener(this);
        mChatEdit.setOnClickListener(this);
        mEmotionBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mImgSend.setOnClickListener(this);
    }

    private void findMenuViews() {//单聊输入框等相关布局

        mShotsLl = findViewById(R.id.b_shots_ll);
        mShotsIv = findViewById(R.id.b_shots_iv);
        mVoiceImgBtn = findViewById(R.id.voice_img_btn);

        mLayoutReplay = findViewById(R.id.layout_bottom_replay);
        mTvReplay = findViewById(R.id.tv_bottom_replay);
        btnCancelReplay = findViewById(R.id.btnCancelReplay);

        mChatEdit = findViewById(R.id.chat_edit);
        mImgPhoto = findViewById(R.id.img_bottom_photo);
        mImgCamera = findViewById(R.id.img_bottom_camera);

        mEmotionBtn = findViewById(R.id.emotion_btn);
        mMoreBtn = findViewById(R.id.more_btn);
        mImgSend = findViewById(R.id.img_msg_send);
        mChatVoiceViewStub = findViewById(R.id.chat_voice_view_stub);
        mChatFaceViewStub = findViewById(R.id.chat_face_view_stub);
        mChatToolsViewStub = findViewById(R.id.chat_tools_view_stub);
        rlChatMenu = findViewById(R.id.rl_chat_meun);
        lLMoreSelectStub = findViewById(R.id.more_select_ll_stub);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The text box can take focus only while the window has it, and becomes focusable again
        // when focus returns.
        mChatEdit.setFocusable(hasWindowFocus);
        mChatEdit.setFocusableInTouchMode(hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    // 更多功能面板是否显示
    private boolean isToolsShown() {
        // Any state other than GONE counts as shown, so INVISIBLE counts too; null means the panel
        // was never inflated.
        return mChatToolsView != null && mChatToolsView.getVisibility() != View.GONE;
    }


    /**
     * 改变更多状态 与 显示状态
     *
     * @param isShow
     */
    private void changeChatToolsView(boolean isShow) {
        // Returns early only when asked to hide a panel that is already hidden; a show request
        // always runs again, which refreshes the friend and system flags.
        boolean hadShow = isToolsShown();
        if (!isShow && hadShow == isShow) {
            // 如果要不显示切已经不显示了，那么就什么都不需要做
            return;
        }
        if (isShow) {
            if (mChatToolsView == null) {
                mChatToolsView = (ChatToolsView) mChatToolsViewStub.inflate();
                // Listener, equipment, group and the location-server switch are read once, at
                // first inflation; later equipment and group changes arrive through setEquipment
                // and setGroup.
                mChatToolsView.init(mBottomListener, isEquipment, isGroup, CoreManager.requireConfig(this.getContext()).disableLocationServer);
            }
            mChatToolsView.setIsFriend(isFriend);
            mChatToolsView.setIsSystem(isSystem);

            mChatToolsView.setVisibility(View.VISIBLE);
            // The current drawable is kept in the tag so the hide branch can put it back; without
            // a drawable tag it falls back to the default more icon.
            mMoreBtn.setTag(mMoreBtn.getDrawable());
            mMoreBtn.setImageResource(R.drawable.icon_more_active);

            // The bar's own tag maps the active button id to its active icon; each show replaces
            // the map, so it holds only the panel shown last.
            Map<Integer, Integer> map = new HashMap<>();
            map.put(R.id.more_btn, R.drawable.icon_more_active);
            setTag(map);
        } else {
            // The guard above lets a hide through only when the panel is shown, so mChatToolsView
            // is non-null here.
            mChatToolsView.setVisibility(View.GONE);
            Object tagIcon = mMoreBtn.getTag();
            if (tagIcon != null && tagIcon instanceof Drawable) {
                Drawable icon = (Drawable) tagIcon;
                mMoreBtn.setImageDrawable(icon);
            } else {
                mMoreBtn.setImageResource(R.drawable.icon_chat_more);
            }
        }

    }

    // 录音按钮显示 与 隐藏
    private boolean isVoiceShow() {
        return mChatVoiceView != null && mChatVoiceView.getVisibility() != View.GONE;
    }

    // 录音显示 与录音状态更改方法
    private void changeChatVoiceView(boolean isShow) {
        // Same guard as the tools panel: a hide request is skipped when the recorder is already
        // hidden.
        boolean isShown = isVoiceShow();
        if (!isShow && isShown == isShow) {
            // 如果要不显示切已经不显示了，那么就什么都不需要做
            return;
        }
        if (isShow) {
            if (mChatVoiceView == null) {
                mChatVoiceView = (ChatVoiceView) mChatVoiceViewStub.inflate();
                // Recording start stops any voice playback through the listener; a finished
                // recording is passed on as a file path and duration to be sent.
                mChatVoiceView.setChatRecordListener(new ChatVoiceView.OnChatRecordListener() {

                    @Override
                    public void onRecordStart() { // 开始录音时停止语音播放
                        mBottomListener.onBottomStopVoicePlay();
                    }

                    @Override
                    public void onRecordSuccess(String filePath, int recordTime) {
                        // 发送语音消息
                        mBottomListener.onBottomSendVoice(filePath, recordTime);
                    }
                });
            }
            mChatVoiceView.setVisibility(View.VISIBLE);
            Drawable icon = mVoiceImgBtn.getDrawable();
            mVoiceImgBtn.setTag(icon);
            mVoiceImgBtn.setImageResource(R.drawable.icon_voice_active);

            Map<Integer, Integer> map = new HashMap<>();
            map.put(R.id.voice_img_btn, R.drawable.icon_voice_active);
            setTag(map);

        } else {
            // Reached only when the recorder is shown, so mChatVoiceView is non-null.
            mChatVoiceView.setVisibility(View.GONE);
            Object tagIcon = mVoiceImgBtn.getTag();

            if (tagIcon != null && tagIcon instanceof Drawable) {
                Drawable icon = (Drawable) tagIcon;
                mVoiceImgBtn.setImageDrawable(icon);
            } else {
                mVoiceImgBtn.setImageResource(R.drawable.icon_voice);
            }
        }
    }

    // 表情状态与显示
    private boolean isFaceShown() {
        return mChatFaceView != null && mChatFaceView.getVisibility() != View.GONE;
    }

    // 切换表情控件显示状态
    private void changeChatFaceView(boolean isShow) {
        // Callers that show the emoji panel run inflateFaceView first, as the emoji button does.
        boolean isShown = isFaceShown();
        if (!isShow && isShown == isShow) {
            // 如果要不显示切已经不显示了，那么就什么都不需要做
            return;
        }
        if (isShow && mChatFaceView != null) {
            mChatFaceView.setVisibility(View.VISIBLE);
            Drawable icon = mEmotionBtn.getDrawable();
            mEmotionBtn.setTag(icon);
            mEmotionBtn.setImageResource(R.drawable.icon_emoji_active);

            Map<Integer, Integer> map = new HashMap<>();
            map.put(R.id.emotion_btn, R.drawable.icon_emoji_active);
            setTag(map);
        } else {
            mChatFaceView.setVisibility(View.GONE);
            Object tagIcon = mEmotionBtn.getTag();
            if (tagIcon != null && tagIcon instanceof Drawable) {
                Drawable icon = (Drawable) tagIcon;
                mEmotionBtn.setImageDrawable(icon);
            } else {
                mEmotionBtn.setImageResource(R.drawable.icon_emoji);
            }
        }
    }


    /**
     * 点击表情监听 1 ， 在文本输入框 插入表情的控制  2 ， 交给监听者发送内容
     */
    private void inflateFaceView() {
        // Inflated hidden, so that changeChatFaceView alone decides when it appears.
        if (mChatFaceView == null) {
            mChatFaceView = (ChatFaceView) mChatFaceViewStub.inflate();
            mChatFaceView.setVisibility(GONE);
            mChatFaceView.setEmotionClickListener(new ChatFaceView.EmotionClickListener() {

                @Override
                public void onNormalFaceClick(SpannableString str) {
                    // The cursor index is read before branching. "[del]" acts as a backspace; any
                    // other emoji goes in at the cursor if the box has focus, otherwise at the
                    // end. For example, "ab|c" with focus becomes "ab" + emoji + "c".
                    int index = mChatEdit.getSelectionStart();
                    if ("[del]".equals(str.toString())) {
                        InputManager.backSpaceChatEdit(mChatEdit);
                    } else {
                        if (mChatEdit.hasFocus()) {
                            mChatEdit.getText().insert(index, str);
                        } else {
                            mChatEdit.getText().insert(mChatEdit.getText().toString().length(), str);
                        }
                    }
                }

                @Override
                public void onGifFaceClick(String faceName) {
                    // GIF and saved emoji are not inserted into the text; they are handed to the
                    // listener to be sent as their own messages.
                    if (mBottomListener != null) {// 发送gif 表情
                        mBottomListener.onBottomSendGif(faceName);
                    }
                }

                @Override
                public void onCollecionClick(String baseString) {
                    if (mBottomListener != null) { //发送已收藏的表情
                        mBottomListener.onBottomSendCollection(baseString);
                    }
                }
            });
        }
    }

    // 按钮点击事件
    @Override
    public void onClick(View view) {
        // Sends the trimmed text, routing it as an @-message if it contains '@' anywhere. It then
        // clears the box, which in turn resets the send icon through onTextChanged. With no
        // listener set nothing happens, and the text stays.
        if (view.getId() == R.id.img_msg_send) {
            if (mBottomListener != null) {// 点击发送键发送消息
                String msg = mChatEdit.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                if (msg.contains("@")) { // 如果出现@逻辑
                    mBottomListener.onBottomSendAtMessage(msg);
                } else { // 不含@逻辑
                    mBottomListener.onBottomSendText(msg);
                }
                mChatEdit.setText("");
                mBottomListener.onBottomClearWaitSend();
            }
        } else {
            int id = view.getId();
            // Requires mContext to be an Activity for the permission calls. Without RECORD_AUDIO
            // it only requests the permission with code 1, and the panel does not open on that
            // tap.
            if (id == R.id.voice_img_btn) {//开启语音
                if (!mCanSendVoice) {
                    ToastUtil.showToast(mContext, ModuleIM.getContext().getString(R.string.message_attention_tip));
                    return;
                }
                if (isVoiceShow()) {
                    changeChatVoiceView(false);
                } else {
                    Activity activity = (Activity) mContext;
                    if (PermissionUtil.checkSelfPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
                        showVoiceBtn();
                    } else {
                        PermissionUtil.requestPermissions(activity, 1, Manifest.permission.RECORD_AUDIO);
                    }
                }
            } else if (id == R.id.img_bottom_photo) {//相册
                mBottomListener.onBottomClickPhoto();  // 打开相册
            } else if (id == R.id.img_bottom_camera) {//照相功能
                mBottomListener.onBottomClickCamera();
            } else if (id == R.id.btnCancelReplay) {//取消回复
                resetReplay();
                changeChatFaceView(false);
                changeChatToolsView(false);
                changeChatVoiceView(false);
            } else if (id == R.id.chat_edit) {//输入框
                changeChatFaceView(false);
                changeChatToolsView(false);
                changeChatVoiceView(false);
            } else if (id == R.id.emotion_btn) {//表情
                // The view is inflated before isFaceShown and changeChatFaceView(true) run, since
                // the show branch needs it to exist. The switch is posted 200 ms after the
                // keyboard hide request instead of running in the same pass.
                inflateFaceView();
                if (isFaceShown()) {
                    changeChatFaceView(false);
                } else {
                    closeKeyboard();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeChatFaceView(true);
                            changeChatToolsView(false);
                            changeChatVoiceView(false);
                        }
                    }, 200);
                }
            } else if (id == R.id.more_btn) {//加号
                // Here the keyboard is closed inside the posted runnable, after mDelayTime, unlike
                // the emoji path, which closes it before posting.
                if (replayMode) {
                    resetReplay();
                }
                if (isToolsShown()) {
                    changeChatToolsView(false);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeKeyboard();
                            changeChatFaceView(false);
                            changeChatToolsView(true);
                            changeChatVoiceView(false);
                        }
                    }, mDelayTime);
                }
            } else if (id == R.id.more_select_forward_iv) {//转发
                if (mMoreSelectMenuListener != null) {
                    mMoreSelectMenuListener.clickForwardMenu();
                }
            } else if (id == R.id.more_select_collection_iv) {//收藏
                if (mMoreSelectMenuListener != null) {
                    mMoreSelectMenuListener.clickCollectionMenu();
                }
            } else if (id == R.id.more_select_delete_iv) {//删除
                if (mMoreSelectMenuListener != null) {
                    mMoreSelectMenuListener.clickDeleteMenu();
                }
            } else if (id == R.id.more_select_load_iv) {//下载
                if (mMoreSelectMenuListener != null) {
                    mMoreSelectMenuListener.clickLoadMenu();
                }
            }
        }
    }


    // 录音开启事件控制
    public void showVoiceBtn() {
        // When CallChatUtil.isVoiceOpen() reports true, it shows an error toast and leaves the
        // panels unchanged. Otherwise it shows the recorder first and then hides the other two
        // panels, after mDelayTime.
        if (CallChatUtil.isVoiceOpen()) {
            ToastUtil.showToast(mContext, R.string.tips_voice_error);
            return;
        }
        closeKeyboard();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeChatVoiceView(true);
                changeChatFaceView(false);
                changeChatToolsView(false);
            }
        }, mDelayTime);
    }

    // 关闭输入法键盘
    public void closeKeyboard() {
        // Uses the application window token with flags 0, so the keyboard is asked to hide
        // whichever way it was opened.
        mInputManager.hideSoftInputFromWindow(mChatEdit.getApplicationWindowToken(), 0);
    }

    // 展开输入法键盘
    private void showKeyboard() {
        mChatEdit.requestFocus();
        // toggleSoftInput flips the current keyboard state instead of forcing it open, so it hides
        // a keyboard that is already up.
        mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Hides all three panels and the keyboard; showMoreSelectMenu calls it before swapping the
     * input row for the action strip.
     */
    public void reset() {
        changeChatFaceView(false);
        changeChatToolsView(false);
        changeChatVoiceView(false);
        closeKeyboard();
    }

    /**
     * 多选消息操作是否可用状态
     */

    public void showMoreSelectMenuState(boolean isEnable) {
        if (isEnable) {
            if (lLMoreSelect != null) {
                ((ImageView) lLMoreSelect.findViewById(R.id.more_select_forward_iv)).setImageResource(R.drawable.icon_selection_send);
                ((ImageView) lLMoreSelect.findViewById(R.id.more_select_collection_iv)).setImageResource(R.drawable.icon_selection_col);
                ((ImageView) lLMoreSelect.findViewById(R.id.more_select_load_iv)).setImageResource(R.drawable.icon_selection_download);
                ((ImageView) lLMoreSelect.findViewById(R.id.more_select_delete_iv)).setImageResource(R.drawable.icon_selection_del);
            }
        } else if (lLMoreSelect != null) {
            ((ImageView) lLMoreSelect.findViewById(R.id.more_select_forward_iv)).setImageResource(R.drawable.icon_selection_send_disable);
            ((ImageView) lLMoreSelect.findViewById(R.id.more_select_collection_iv)).setImageResource(R.drawable.icon_selection_col_disable);
            ((ImageView) lLMoreSelect.findViewById(R.id.more_select_load_iv)).setImageResource(R.drawable.icon_selection_download_disable);
            ((ImageView) lLMoreSelect.findViewById(R.id.more_select_delete_iv)).setImageResource(R.drawable.icon_selection_del_disable);
        }
    }

    /**
     * The first call inflates the strip even when asked to hide it, and attaches the four click
     * listeners once. The slide-in animation is reloaded each call and played on whichever row
     * becomes visible.
     */
    public void showMoreSelectMenu(boolean isShow) {

        if (lLMoreSelect == null) {
            lLMoreSelect = (LinearLayout) lLMoreSelectStub.inflate();
            ImageView temp;
            temp = lLMoreSelect.findViewById(R.id.more_select_forward_iv);
            temp.setOnClickListener(this);
            temp = lLMoreSelect.findViewById(R.id.more_select_collection_iv);
            temp.setOnClickListener(this);
            temp = lLMoreSelect.findViewById(R.id.more_select_load_iv);
            temp.setOnClickListener(this);
            temp = lLMoreSelect.findViewById(R.id.more_select_delete_iv);
            temp.setOnClickListener(this);
        }
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.translate_dialog_in);
        if (isShow) {
            reset();
            rlChatMenu.setVisibility(View.GONE);
            if (lLTextMenu != null) {
                lLTextMenu.setVisibility(View.GONE);
            }
            lLMoreSelect.startAnimation(anim);
            lLMoreSelect.setVisibility(View.VISIBLE);
        } else {
            rlChatMenu.startAnimation(anim);
            rlChatMenu.setVisibility(View.VISIBLE);
            if (lLTextMenu != null) {
                lLTextMenu.setVisibility(View.GONE);
            }
            lLMoreSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same ban switch, with the all-members ban message as the hint.
     */
    public void isAllBanned(boolean isBanned) {
        isBanned(isBanned, R.string.hint_all_ban);
    }


    /**
     * Banning clears the text, shows the given hint centered, and closes every panel. Unbanning
     * re-enables the controls and restores the default hint and vertical centering; the cleared
     * text is not restored.
     */
    public void isBanned(boolean isBanned, @StringRes int stringId) {
        if (isBanned) {

            rlChatMenu.setAlpha(0.5f);
            mVoiceImgBtn.setClickable(false);
            mChatEdit.setEnabled(false);
            mImgCamera.setEnabled(false);
            mImgPhoto.setEnabled(false);
            mEmotionBtn.setClickable(false);
            mMoreBtn.setClickable(false);
            mImgSend.setClickable(false);
            mChatEdit.setText("");
            mChatEdit.setHint(stringId);
            mChatEdit.setHintTextColor(mContext.getResources().getColor(R.color.text_color_sub));
            mChatEdit.setGravity(Gravity.CENTER);
            changeChatFaceView(false);
            changeChatToolsView(false);
            changeChatVoiceView(false);
        } else {

            rlChatMenu.setAlpha(1);
            mVoiceImgBtn.setClickable(true);
            mChatEdit.setEnabled(true);
            mEmotionBtn.setClickable(true);
            mImgCamera.setEnabled(true);
            mImgPhoto.setEnabled(true);
            mMoreBtn.setClickable(true);
            mImgSend.setClickable(true);
            mChatEdit.setHint(R.string.chat_search_hint);
            mChatEdit.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Same ban switch as the resource-id overload, but takes a ready hint string.
     */
    public void isBanned(boolean isBanned, String hint) {
        if (isBanned) {

            rlChatMenu.setAlpha(0.5f);
            mVoiceImgBtn.setClickable(false);
            mChatEdit.setEnabled(false);
            mImgCamera.setEnabled(false);
            mImgPhoto.setEnabled(false);
            mEmotionBtn.setClickable(false);
            mMoreBtn.setClickable(false);
            mImgSend.setClickable(false);
            mChatEdit.setText("");
            mChatEdit.setHint(hint);
            mChatEdit.setHintTextColor(mContext.getResources().getColor(R.color.text_color_sub));
            mChatEdit.setGravity(Gravity.CENTER);
            changeChatFaceView(false);
            changeChatToolsView(false);
            changeChatVoiceView(false);
        } else {

            rlChatMenu.setAlpha(1);
            mVoiceImgBtn.setClickable(true);
            mChatEdit.setEnabled(true);
            mEmotionBtn.setClickable(true);
            mImgCamera.setEnabled(true);
            mImgPhoto.setEnabled(true);
            mMoreBtn.setClickable(true);
            mImgSend.setClickable(true);
            mChatEdit.setHint(R.string.chat_search_hint);
            mChatEdit.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**清理语音*/
    public void recordCancel() {  //清理录音相关
        if (mChatVoiceView != null) {
            mChatVoiceView.cancel();
        }
        VoicePlayer.instance().stop();
        ChatRecordHelper.instance().reset();
    }


    /**菜单气泡功能*/
    private void showPpWindow(final List<PublicMenuBean.MenuListBean> menus, View parent) {
        mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.dialog_list_menu, null);
        DefineListView listView = (DefineListView) view.findViewById(R.id.dialog_menu_lv);
        listView.setAdapter(new MyMenuAdapter(menus));
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PublicMenuBean.MenuListBean bean = menus.get(i);
                String url = menus.get(i).getUrl();
                // An item with a menu id posts a request for apiUrl + menuId + access token on
                // EventBus and dismisses the popup. Otherwise it opens its url plus the token in a
                // WebView activity, and the popup stays open.
                if (!TextUtils.isEmpty(bean.getMenuId())) {
                    String app_url = CoreManager.requireConfig(ModuleIM.getContext()).apiUrl + bean.getMenuId() + "?access_token=" + CoreManager.requireSelfStatus(getContext()).accessToken;
                    EventBus.getDefault().post(new EventMessageObj.EventMessageRequest(app_url));
                    popupWindow.dismiss();
                } else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", url + "?access_token=" + CoreManager.requireSelfStatus(getContext()).accessToken);
                    getContext().startActivity(intent);
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A background drawable is set together with outside touch, so that taps outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Measuring with 0 for both specs means UNSPECIFIED, which gives the content's natural
        // size before the popup has been shown.
        popupWindow.getContentView().measure(0, 0);
        int viewHeight = popupWindow.getContentView().getMeasuredHeight();
        int viewWight = popupWindow.getContentView().getMeasuredWidth();
        int marginHeight = parent.getHeight();
        // x centers the popup over the anchor, for example (200 - 120) / 2 + 0.5 = 40.5, truncated
        // to 40. y moves it up from the anchor's bottom by popup height + anchor height + 35, so
        // with heights 300 and 100 the offset is -435 and the popup ends 35 px above the anchor.
        popupWindow.showAsDropDown(parent, (int) ((parent.getWidth() - viewWight) / 2d + 0.5d), -viewHeight - marginHeight - 35);
    }


    /**
     * Calls the listener without a null check, so a ChatBottomListener must be set before reply
     * mode is cancelled; its default onBottomCancelReplay does nothing.
     */
    public void resetReplay() {
        replayMode = false;
        mLayoutReplay.setVisibility(View.GONE);
        mBottomListener.onBottomCancelReplay();
    }

    /**
     * Text messages (type 1) and unlisted types show their own content; the other listed types
     * show a bracketed label. The line is the reply label, the sender name, ": " and that text,
     * with smiley codes turned into images.
     */
    public void setReplay(ChatMessage msg) {
        replayMode = true;
        String replayTxt;
        switch (msg.getType()) {
            case 1: // 文本
                replayTxt = msg.getContent();
                break;
            case 2:
                replayTxt = "[图片]";
                break;
            case 3:
                replayTxt = "[语音]";
                break;
            case 4:
                replayTxt = "[位置]";
                break;
            case 5:
                replayTxt = "[动画]";
                break;
            case 6:
                replayTxt = "[视频]";
                break;
            case 8:
                replayTxt = "[名片]";
                break;
            case 9:
                replayTxt = "[文件]";
                break;
            case 82:
            case 87:
            case 11000:
                replayTxt = "[链接]";
                break;
            case 85:
                replayTxt = "[聊天记录]";
                break;
            default:
                replayTxt = msg.getContent();
        }
        String content = getContext().getString(R.string.replay_label) + msg.getFromUserName() + ": " + replayTxt;
        mTvReplay.setText(HtmlUtils.addSmileysToMessage(content,false));
        mLayoutReplay.setVisibility(View.VISIBLE);
    }

    // 将改变事件转交给实现的类
    public interface ChatBottomListener {
        void onBottomSendAtMessage(String msg);

        void onBottomClickPhoto(); // 点击相册

        void onBottomClickCamera();// 点击拍照

        void onBottomSendText(String msg);

        void onBottomSendVoice(String filePath, int recordTime);

        void onBottomEditFocusChange(boolean hasFocus);

        void onBottomStopVoicePlay();

        void onBottomClickVoice();

        void onBottomClickRedpacket();

        void onBottomSendCollection(String msg);

        void onBottomSendGif(String gif);

        void onBottomClickFile();

        void onBottomClickLocation();

        void onBottomClickCard();

        void onBottomClickCollection();

        void onBottomSendAt();

        void onBottomInputState();          // 输入状态

        void onBottomClickShake();          //点击振动

        void onBottomClearWaitSend();


        public default void onBottomCancelReplay() {

        }
    }

    /**
     * Receives taps on the four multi-select strip buttons; each is called only while this
     * listener is set.
     */
    public interface MoreSelectMenuListener {
        void clickForwardMenu();

        void clickCollectionMenu();

        void clickDeleteMenu();

        void clickLoadMenu();
    }

    /**
     * Backs the popup menu list; getItem and getItemId both return the position, so the click
     * handler reads beans from the menus list directly.
     */
    class MyMenuAdapter extends BaseAdapter {
        List<PublicMenuBean.MenuListBean> menuBeans;

        public MyMenuAdapter(List<PublicMenuBean.MenuListBean> menuBeans) {
            this.menuBeans = menuBeans;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return menuBeans == null ? 0 : menuBeans.size();
        }


        //获取该条目位置
        @Override
        public Object getItem(int position) {
            return position;
        }

        //获取该条目id
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call, ignoring the recycled view, and relies on
            // mInflater from showPpWindow.
            View view1 = mInflater.inflate(R.layout.item_menu_text, null);
            TextView tv_item_number = view1.findViewById(R.id.tv_item_number);
            tv_item_number.setText(menuBeans.get(i).getName());
            return view1;
        }
    }

}
