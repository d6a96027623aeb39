/*
 * Shows a user's profile page and lets the viewer follow that user. onCreate builds the views and
 * registers for friend-message results. onResume chooses self or other mode and asks
 * UserInfoPresenter to load the profile. bindUser, the view callback, then fills the name,
 * signature, last-login and location line, age, city and relationship controls. followUser calls
 * the server, updates local friend rows and may send a chat message; the packet id and
 * pendingAddType it keeps let onFriendMessageResult route the outcome to handleAddResult or
 * onHelloFailed. The listener registered in onCreate is removed in onDestroy.
 */
package com.sk.weichat.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.l;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.g;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.Area;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.FriendCache;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.mvp.contract.UserInfoContract;
import com.sk.weichat.mvp.presenter.UserInfoPresenter;
import com.sk.weichat.ui.base.BaseLoginActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.tool.SingleImagePreviewActivity2;
import com.sk.weichat.util.ClipboardUtil;
import com.sk.weichat.util.DateUtil;
import com.sk.weichat.util.LocationUtil;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.MessageListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 个人详情页
 */
public class PersonalCenterActivity extends BaseLoginActivity implements View.OnClickListener, UserInfoContract.UserInfoView, MessageListener {
    /**
     * Intent key read by initViews into fromAddType; when absent, followUser falls back to
     * ADD_TYPE_6.
     */
    public static final String FROM_ADD_TYPE_EXTRA = "KEY_FROM_ADD_TYPE";
    /**
     * Values that may be passed as the fromAddType request parameter; in this class only
     * ADD_TYPE_6 is referenced, as the default.
     */
    public static final String ADD_TYPE_1 = "1";
    public static final String ADD_TYPE_2 = "2";
    public static final String ADD_TYPE_3 = "3";
    public static final String ADD_TYPE_4 = "4";
    public static final String ADD_TYPE_5 = "5";
    public static final String ADD_TYPE_6 = "6";

    private UserInfoPresenter presenter;
    /**
     * Profile owner id taken from the "userId" intent extra; compared with myUserId to choose self
     * mode.
     */
    private String userId;
    private String fromAddType;
    private String myUserId;
    /**
     * Last profile handed to bindUser; followUser and handleAddResult read its friend data, so
     * they rely on bindUser having run first.
     */
    private User user;

    /**
     * Packet id of the most recent message built by sendFollowMessage; result callbacks act only
     * when their packet id matches it.
     */
    private String helloPacketId;
    /**
     * Set by followUser from the server's result type (1 for types 1 and 3, 2 for types 2 and 4)
     * and read later by handleAddResult to pick its branch.
     */
    private int pendingAddType;

    /**
     * Twice the latest offset reported to the refresh listener; drives the avatar scale.
     */
    private int scrollOffset = 0;
    /**
     * Starts at 0 and is subtracted from the avatar's vertical translation.
     */
    private int headerOffset = 0;

    private TextView accountTipView;// 账号前面的提示
    private TextView accountView;// 账号
    private TextView relationView;
    private TextView nameView;
    private LinearLayout nicknameLayout;
    private TextView nicknameView;
    private ImageView systemFlagView;
    private LinearLayout signatureLayout;
    private LinearLayout basicInfoLayout;
    private TextView signatureView;
    private TextView anonymityView;
    private TextView warnView;
    private TextView createTimeView;
    private LinearLayout cityLayout;
    private TextView cityView;
    private CheckBox sexCheckBox;
    private ImageView photoView;//大头像
    private RelativeLayout msgSendLayout;
    private RelativeLayout attentionLayout;
    /**
     * Set in onResume before the profile load is requested, so bindUser and onClick see the
     * current mode.
     */
    private boolean isSelf = true;

    /**
     * Puts only the "userId" extra, so pages opened this way have no fromAddType and a later
     * follow sends "6".
     */
    public static final void start(Context ctx, String userId) {
        Intent intent = new Intent(ctx, PersonalCenterActivity.class);
        intent.putExtra("userId", userId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run here before onResume, because onResume uses presenter, myUserId and
        // userId, which it sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        initTitleBar();
        initViews();
        // Registered for the whole activity lifetime and removed in onDestroy.
        XmppManager.getInstance().addNewFriendListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the edit or more pages reloads the profile and
        // rebinds the views.
        if (myUserId.equals(userId)) {// 自己
            isSelf = true;
            // Own profile: the right title icon becomes an edit icon and the bottom action bar is
            // hidden.
            presenter.loadSelfInfo();// 更新自己的个人资料
            ((ImageView) findViewById(R.id.iv_title_right)).setImageResource(R.mipmap.icon_person_edit);
            findViewById(R.id.layout_center_bottom).setVisibility(View.GONE);

        } else {// 好友或者陌生人
            isSelf = false;
            presenter.loadUserInfo(userId);

            // For the special id 10000 the right icon, signature and basic-info blocks are hidden,
            // the flag image is shown, and the city text is fixed.
            if (userId.equals("10000")) {
                findViewById(R.id.iv_title_right).setVisibility(View.GONE);
                systemFlagView.setVisibility(View.VISIBLE);
                signatureLayout.setVisibility(View.GONE);
                basicInfoLayout.setVisibility(View.GONE);
                cityView.setText("广西壮族自治区-南宁市");
            } else {
                // Every view the 10000 branch changes is restored here, because visibility set on
                // an earlier resume would otherwise stay.
                systemFlagView.setVisibility(View.GONE);
                signatureLayout.setVisibility(View.VISIBLE);
                basicInfoLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_title_right)).setImageResource(R.drawable.icon_more_white);
            }
        }
    }

    @Override
    public void onFriendMessageResult(String packetId, NewFriendMessage message, int what) {
        // 1 为发送成功，2 为发送失败
        if (what == 1) {
            // what 1 passes the message's own packet id to handleAddResult and what 2 passes it to
            // onHelloFailed; other values are ignored.
            handleAddResult(message, message.getPacketId());
        } else if (what == 2) {
            onHelloFailed(message.getPacketId());
        }
    }

    private void initTitleBar() {
        // The action bar is hidden and the layout's own title bar is used; the status-bar strip
        // gets a fully transparent colour so the header shows through.
        getSupportActionBar().hide();
        // 修改沉浸式状态栏
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        findViewById(R.id.tv_title_center).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.mipmap.icon_back_white);
        // Both title icons route to onClick; the right one opens the edit or the more page
        // depending on isSelf.
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.iv_title_right).setOnClickListener(this);
    }

    private void initViews() {
        presenter = new UserInfoPresenter(coreManager, this);
        // Reads the extras before myUserId is set; the follow flow later uses both ids.
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("userId");
            fromAddType = getIntent().getStringExtra(FROM_ADD_TYPE_EXTRA);
        }
        myUserId = coreManager.getSelf().getUserId();
        accountTipView = (TextView) findViewById(R.id.tv_account_tip);
        // The account label is the app name followed by "号"; the copy button reuses this text.
        accountTipView.setText(getString(R.string.app_name) + "号");
        photoView = (ImageView) findViewById(R.id.img_center_photo);
        nameView = (TextView) findViewById(R.id.tv_center_name);

        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);

        systemFlagView = (ImageView) findViewById(R.id.img_system_flag);
        signatureLayout = (LinearLayout) findViewById(R.id.ll_signature);
        basicInfoLayout = (LinearLayout) findViewById(R.id.ll_basic_info);
        signatureView = (TextView) findViewById(R.id.tv_center_signature);
        anonymityView = (TextView) findViewById(R.id.tv_center_anonymity);
        warnView = (TextView) findViewById(R.id.tv_center_warn);

        accountView = (TextView) findViewById(R.id.tv_center_account);
        createTimeView = (TextView) findViewById(R.id.tv_center_create_time);
        cityLayout = (LinearLayout) findViewById(R.id.ll_center_city);
        cityView = (TextView) findViewById(R.id.tv_center_city);
        relationView = (TextView) findViewById(R.id.tv_center_relation);
        sexCheckBox = (CheckBox) findViewById(R.id.checkbox_center_sex);
        msgSendLayout = (RelativeLayout) findViewById(R.id.layout_center_msg_send);
        attentionLayout = (RelativeLayout) findViewById(R.id.layout_center_attention);

        findViewById(R.id.img_center_copy).setOnClickListener(this);
        findViewById(R.id.layout_center_msg_send).setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        findViewById(R.id.layout_center_photo_top).setOnClickListener(this);
        // Called last, once the views exist.
        initHeaderAnimation();
    }

    private void initHeaderAnimation() {
        final View realView = findViewById(R.id.layout_center_photo);

        // Measuring with UNSPECIFIED specs gives the header its natural width before any layout
        // pass, which would otherwise leave getMeasuredWidth at 0.
        realView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final float photoWidth = realView.getMeasuredWidth();

        final j refreshLayout = (j) findViewById(R.id.refreshLayout);
        refreshLayout.a(new g() {
            @Override
            public void a(@NonNull j refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull j refreshLayout) {

            }

            @Override
            public void a(com.scwang.smartrefresh.layout.a.g refreshFooter, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
                // 下拉时放大头像
                scrollOffset = offset * 2;
                realView.setTranslationY(offset / 2.0F - headerOffset);
                realView.setScaleX((scrollOffset + photoWidth) / photoWidth);
                realView.setScaleY((scrollOffset + photoWidth) / photoWidth);
            }
        });
    }

    // 发送好友邀请之后的回调
    public void handleAddResult(NewFriendMessage message, String packetId) {
        // Only a packet sent by sendFollowMessage in this activity can match; results for
        // unrelated packets, or any result before a follow, are ignored.
        if (helloPacketId != null && helloPacketId.equals(packetId)) {
            // Branch 1 shows a "say hi ok" toast, writes a waiting-for-approval line as the last
            // message of conversation 10001, and sets this user's new-friend state to 10.
            if (pendingAddType == 1) {
                Toast.makeText(getApplicationContext(), LocalizedStrings.getString("JXAlert_SayHiOK"), Toast.LENGTH_SHORT).show();
                ChatMessage msg = new ChatMessage();
                msg.setContent(LocalizedStrings.getString("JXFriendObject_WaitPass"));
                msg.setTimeSend(TimeUtil.currentTimeSeconds());

                FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", msg);

                MessageDao.getInstance().updateNewFriendState(user.getUserId(), 10);
                XmppManager.getInstance().notifyNewFriend(myUserId, message, true);
            } else if (pendingAddType == 2) {
                Toast.makeText(getApplicationContext(), LocalizedStrings.getString("JX_AddSuccess"), Toast.LENGTH_SHORT).show();
                MessageDao.getInstance().saveNewFriendMessage(message, 2);
                FriendCache.remove(myUserId, user.getUserId());
                ChatMessage msg = new ChatMessage();
                msg.setContent(LocalizedStrings.getString("JXNearVC_AddFriends") + ":" + user.getNickName());
                msg.setTimeSend(TimeUtil.currentTimeSeconds());

                FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", msg);

                MessageDao.getInstance().updateNewFriendState(user.getUserId(), 22);
                FriendDao.getInstance().updateFriendContent(myUserId, user.getUserId(), LocalizedStrings.getString("JXMessageObject_BeFriendAndChat"), 1, TimeUtil.currentTimeSeconds());

                XmppManager.getInstance().notifyNewFriend(myUserId, message, true);
                BroadcastSender.sendFriendUpdate(mContext);
            }
        }
    }

    /**
     * The progress dialog is dismissed for any failed packet, but the failure toast appears only
     * when the packet is the follow message this activity sent.
     */
    public void onHelloFailed(String packetId) {
        ProgressDialogUtil.dismiss();
        if (packetId.equals(helloPacketId)) {
            Toast.makeText(this, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;

            case R.id.iv_title_right:
            // The warning text shares this case, so when it is clicked it opens the same page as
            // the right title icon.
            case R.id.tv_center_warn: {// 个人设置
                if (isSelf) {
                    Intent intent = new Intent(this, PersonalCenterEditActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PersonalCenterMoreActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
                break;
            }

            case R.id.layout_center_msg_send: {
                // The local Friend row for this user is passed to ChatActivity under the "friend"
                // extra.
                Friend friend = FriendDao.getInstance().getFriend(myUserId, userId);
                // 进聊天界面之前发广播
                BroadcastHelper.refreshFriends(this);
                BroadcastHelper.refreshMessages(this);
                Intent chatIntent = new Intent(mContext, ChatActivity.class);
                chatIntent.putExtra("friend", friend);
                startActivity(chatIntent);
                break;
            }

            case R.id.img_center_copy: {
                // Copies the label and the account joined by a colon and two spaces, for example
                // "AppName号:  123456".
                ClipboardUtil.copy(getApplicationContext(), accountTipView.getText().toString() + ":  " + accountView.getText().toString());
                ToastUtil.showToast(this, "复制成功");
                break;
            }
            case R.id.layout_center_photo_top: {
                // 大头像
                if (Build.VERSION.SDK_INT >= 21) {
                    SingleImagePreviewActivity2.start(this, photoView, AvatarLoader.getAvatarUrl(userId, false));
                } else {
                    SingleImagePreviewActivity2.start(mContext, AvatarLoader.getAvatarUrl(userId, false));
                }
                break;
            }
            case R.id.layout_center_attention: {
                followUser();
                break;
            }
        }
    }

    /**
     * Requests the follow and then brings the local friend tables up to date. It reads this.user,
     * so it depends on bindUser having already run.
     */
    private void followUser() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", userId);
        // A missing or empty source type defaults to "6" and is stored in the field, so later
        // calls reuse it.
        if (TextUtils.isEmpty(fromAddType)) {
            fromAddType = String.valueOf(ADD_TYPE_6);
        }
        params.put("fromAddType", fromAddType);
        // The dialog shown here is dismissed in onResponse and onError, whatever the result.
        ProgressDialogUtil.show(this);
        HttpUtils.get().url(coreManager.getConfig().attentionAddUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<AddAttentionResult>(AddAttentionResult.class) {

                    @Override
                    public void onResponse(ObjectResult<AddAttentionResult> result) {
                        ProgressDialogUtil.dismiss();
                        // Success needs result code 1 and a non-null payload; otherwise the
                        // server's message is shown as a toast and the local data is not changed.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            Friend friend = FriendDao.getInstance().getFriend(myUserId, userId);
                            if (result.getData().getType() == 1
                                    || result.getData().getType() == 3) {
                                pendingAddType = 1;
                                // A follow message is sent only when a local friend row exists,
                                // its replyStatus is not 2, the user has not set isBeenBlack, and
                                // the server reports isFollowed 0.
                                if (friend != null
                                        && friend.getReplyStatus() != 2
                                        && (user.getFriends() == null || user.getFriends().getIsBeenBlack() != 1)//拉黑
                                        && result.getData().getIsFollowed() == 0) {//是否已经关注
                                    sendFollowMessage(friend, coreManager.getSelf().getNickName() + "关注了你");
                                }
                                // Reloads the profile so bindUser redraws the relationship. The
                                // local row gets friend status 1, and black status 1 when
                                // isBeenBlack is 1 on the last bound profile, otherwise 0.
                                presenter.loadUserInfo(userId);
                                if (user.getFriends() != null && user.getFriends().getIsBeenBlack() == 1) {
                                    FriendDao.getInstance().updateBlackStatus(myUserId, userId, 1);
                                    FriendDao.getInstance().updateFriendStatus(myUserId, userId, 1);// 更新被加好友状态
                                } else {
                                    FriendDao.getInstance().updateBlackStatus(myUserId, userId, 0);// 正常状态
                                    FriendDao.getInstance().updateFriendStatus(myUserId, userId, 1);// 更新被加好友状态
                                }

                            } else if (result.getData().getType() == 2
                                    || result.getData().getType() == 4) {
                                // Types 2 and 4 set the local friend status to 2, the same value
                                // the relationship display treats as a friend.
                                pendingAddType = 2;
                                if (friend != null
                                        && friend.getReplyStatus() != 2
                                        && (user.getFriends() == null || (user.getFriends().getIsBeenBlack() != 1))//拉黑
                                        && result.getData().getIsFollowed() == 0) {//是否已经关注
                                    sendFollowMessage(friend, coreManager.getSelf().getNickName() + "关注了你，你们已经是好友，可以互发语音");
                                }

                                presenter.loadUserInfo(userId);
                                FriendDao.getInstance().updateFriendStatus(myUserId, userId, 2);// 变为好友状态
                            }
                            // This toast appears for any successful result code, including types
                            // other than 1 to 4, which change no local data.
                            ToastUtil.showToast(mContext, "关注对方成功");
                        } else {
                            Toast.makeText(PersonalCenterActivity.this, "" + result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        // Network failures show two toasts: the hello-failed text and the generic
                        // network error.
                        Toast.makeText(mContext, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Builds a message to the friend, records its id in helloPacketId, saves it to the local chat
     * table, sends it through coreManager, and posts it on EventBus.
     */
    private void sendFollowMessage(Friend friend, String content) {
        ChatMessage message = new ChatMessage();
        message.setFromUserId(coreManager.getSelf().getUserId());
        message.setFromUserName(coreManager.getSelf().getNickName());
        message.setToUserId(friend.getUserId());
        message.setContent(content);
        message.setType(1);
        message.setMsgType(11);
        message.setMySend(true);
        message.setMessageState(1);
        // A random UUID with its dashes removed gives a 32-character hex packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.currentTimeSeconds());

        // Stored before sending, so a result callback that arrives for this packet can already be
        // matched.
        helloPacketId = message.getPacketId();
        // Saved under the friend's owner id and user id before sending, so the message is in local
        // history when the send result comes back.
        ChatMessageDao.getInstance().saveChatMessage(friend.getOwnerId(), friend.getUserId(), message);
        coreManager.sendChatMessage(friend.getUserId(), message);

        EventBus.getDefault().post(message);
    }

    @Override
    public void bindUser(User user) {
        // May run many times per page, after each resume and after each follow, so every branch
        // below sets visibility explicitly instead of relying on earlier state.
        this.user = user;
        if (userId.equals("10000")) {
            l.c(mContext).a(R.mipmap.icon_system_bg).d(R.drawable.avatar_normal).a(photoView);
        } else {
            AvatarLoader.getInstance().displayAvatar("", userId, photoView, false);
        }

        // A non-empty remark name becomes the main title, and the real nickname moves to the
        // secondary row; without a remark that row is hidden.
        if (user.getFriends() == null || TextUtils.isEmpty(user.getFriends().getRemarkName())) {
            nameView.setText(user.getNickName());
            nicknameLayout.setVisibility(View.GONE);
        } else {
            nameView.setText(user.getFriends().getRemarkName());
            nicknameLayout.setVisibility(View.VISIBLE);
            nicknameView.setText(user.getNickName());
        }

        if (!TextUtils.isEmpty(user.getDescription())) {
            signatureView.setText(user.getDescription());
        } else {
            signatureView.setText(getString(R.string.signature_describe_empty));
        }
        // Distance text from the device's current coordinates to the user's loc; an empty result
        // means no location is shown.
        String locStr = LocationUtil.getDistance(MyApplication.getInstance().getLocationHelper().getLatitude(),
                MyApplication.getInstance().getLocationHelper().getLongitude(),
                this.user.getLoc());
        // Reset to visible first, because an earlier bind may have left it invisible.
        anonymityView.setVisibility(View.VISIBLE);
        // No settings hides the line. Both flags at 1 give "location · last login", or the login
        // time alone when the distance is empty. Only one flag shows just that part. Neither flag
        // shows "隐身".
        if (this.user.getSettings() == null) {
            anonymityView.setVisibility(View.INVISIBLE);
        } else if (this.user.getSettings().getShowLastLoginTime() == 1 &&
                this.user.getSettings().getAllowQueryLoc() == 1) {
            if (TextUtils.isEmpty(locStr)) {
                anonymityView.setText(TimeUtil.formatLastLoginTime(PersonalCenterActivity.this, user.getShowLastLoginTime()));
            } else {
                // 既显示时间也显示位置
                anonymityView.setText(locStr + " · " + TimeUtil.formatLastLoginTime(PersonalCenterActivity.this, user.getShowLastLoginTime()));
            }
        } else if (this.user.getSettings().getShowLastLoginTime() == 1) {
            anonymityView.setText(TimeUtil.formatLastLoginTime(PersonalCenterActivity.this, user.getShowLastLoginTime()));
        } else if (this.user.getSettings().getAllowQueryLoc() == 1) {
            if (TextUtils.isEmpty(locStr)) {
                anonymityView.setVisibility(View.INVISIBLE);
            } else {
                anonymityView.setText(locStr);
            }
        } else {
            anonymityView.setText("隐身");
        }

        if (user.getSex() == 0) {
            sexCheckBox.setChecked(false);
        } else {
            sexCheckBox.setChecked(true);
        }
        // Birthday is in seconds and is scaled to milliseconds; for example 0 becomes 1970-01-01
        // before the age is computed.
        sexCheckBox.setText("" + DateUtil.getAge(new Date(user.getBirthday() * 1000L)));
        accountView.setText(user.getAccount());
        createTimeView.setText(TimeUtil.formatDate(user.getCreateTime()));

        if (userId.equals("10000")) {// 系统消息的地区定为广西壮族自治区-南宁市
            cityView.setText("广西壮族自治区-南宁市");
        } else {
            // An empty province-city string hides the whole city row.
            if (TextUtils.isEmpty(Area.getProvinceCityString(user.getProvinceId(), user.getAreaId()))) {
                cityLayout.setVisibility(View.GONE);
            } else {
                cityLayout.setVisibility(View.VISIBLE);
                String cityString = Area.getProvinceCityString(this.user.getProvinceId(),
                        this.user.getAreaId());
                // Exact matches for these five names show only the city-area part; Hong Kong,
                // Macao and Taiwan get a fixed prefix; all others show "province-city-area".
                if (cityString.equals("北京") || cityString.equals("上海") || cityString.equals("天津")
                        || cityString.equals("重庆") || cityString.equals("海外")) {// 直辖市和国外，只显示城区
                    cityView.setText(Area.getCityAreaString(this.user.getCityId(), this.user.getAreaId()));
                } else if (cityString.contains("香港")) {
                    cityView.setText("中国香港-" + Area.getCityAreaString(this.user.getCityId(), this.user.getAreaId()));
                } else if (cityString.contains("澳门")) {
                    cityView.setText("中国澳门-" + Area.getCityAreaString(this.user.getCityId(), this.user.getAreaId()));
                } else if (cityString.contains("台湾")) {
                    cityView.setText("中国台湾-" + Area.getCityAreaString(this.user.getCityId(), this.user.getAreaId()));
                } else {
                    cityView.setText(Area.getProvinceCityString(this.user.getProvinceId(),
                            this.user.getAreaId()) + "-" + Area.getCityAreaString(this.user.getCityId(), this.user.getAreaId()));

                }
            }
        }

        // Cleared on every bind; only the blacklist branch turns it back on.
        warnView.setClickable(false);
        if (isSelf) {
            relationView.setText("自己");
        } else {
            // Order matters: no friend data, then blacklist, then isBeenBlack, then status. A
            // status other than 0, 1, 2, 4 or 5 matches no branch and leaves the views as they
            // were.
            if (user.getFriends() == null) {
                relationView.setText("陌生人");
                warnView.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.VISIBLE);
                msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                msgSendLayout.setClickable(true);

            } else if (user.getFriends().getBlacklist() == 1) {//黑名单状态
                relationView.setText("拉黑");
                warnView.setVisibility(View.VISIBLE);
                warnView.setClickable(true);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("你已把对方加入黑名单，移出黑名单或关注可正常聊天");
                ClickableSpan moreClickableSoan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(PersonalCenterActivity.this, PersonalCenterMoreActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.color_FCC23C));
                        ds.setUnderlineText(false);
                    }
                };
                ClickableSpan attentionClickableSoan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        followUser();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.color_FCC23C));
                        ds.setUnderlineText(false);
                    }
                };

                // LinkMovementMethod is needed for the ClickableSpans to receive taps.
                warnView.setMovementMethod(LinkMovementMethod.getInstance());
                // The offsets index the text above: 11 to 16 covers "移出黑名单", which opens the more
                // page, and 17 to 19 covers "关注", which runs followUser. Changing the wording
                // means updating these ranges.
                ssb.setSpan(moreClickableSoan, 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(attentionClickableSoan, 17, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                warnView.setText(ssb);

                attentionLayout.setVisibility(View.VISIBLE);
                // While blacklisted, the send-message button gets the disabled background and
                // stops accepting clicks; only the follow button stays.
                msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send_unable);
                msgSendLayout.setClickable(false);

            } else if (user.getFriends().getIsBeenBlack() == 1) {//被拉黑状态
                relationView.setText("被拉黑");

                // Status 1 hides the follow button here, as it does in the unblocked "关注" branch.
                if (user.getFriends().getStatus() == 1) {
                    attentionLayout.setVisibility(View.GONE);
                } else {
                    attentionLayout.setVisibility(View.VISIBLE);
                }

                warnView.setVisibility(View.VISIBLE);
                warnView.setText(R.string.beblack_warn);
                msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send_unable);
                msgSendLayout.setClickable(false);
            } else if (user.getFriends().getStatus() == 0) {
                relationView.setText("陌生人");
                warnView.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.VISIBLE);
                msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                msgSendLayout.setClickable(true);

            } else if (user.getFriends().getStatus() == 2 || user.getFriends().getStatus() == 4) {
                relationView.setText("好友");
                warnView.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.GONE);
                msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                msgSendLayout.setClickable(true);

            } else if (user.getFriends().getStatus() == 1) {
                relationView.setText("关注");
                warnView.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.GONE);
                msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                msgSendLayout.setClickable(true);
            } else if (user.getFriends().getStatus() == 5) {
                relationView.setText("粉丝");
                warnView.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.VISIBLE);
                msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                msgSendLayout.setClickable(true);
            }

            // 账号状态异常
            if (user.getStatus() != 1) {
                warnView.setVisibility(View.VISIBLE);
                warnView.setText(R.string.account_error);
                l.a(this).a(R.drawable.img_warmphone).a(photoView);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        XmppManager.getInstance().removeNewFriendListener(this);
    }

    @Override
    public boolean onNewFriendMessage(NewFriendMessage message) {
        // Returns false without acting on the message.
        return false;
    }
}
