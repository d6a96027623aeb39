/*
 * Shows one user's profile page and the actions the viewer can take toward that user, choosing own
 * profile or someone else's by comparing the target id with the signed-in id. onCreate sets up the
 * title bar, binds views, loads the avatar and registers for new-friend send-state callbacks.
 * Every onResume calls refresh, which asks PersonalCenterPresenter for the right user info and
 * adjusts the title icon and system-account layout. onUpdateUI stores the User in mUser and fills
 * names, status line, age, account, join time, region and relationship buttons. Click handlers
 * read mUser and mIsMyInfo, so most actions wait until onUpdateUI has run, and the presenter reads
 * state back through the contract getters and setters.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.AreasDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.PersonalCenterContract;
import com.evrinia.yueliao.module_base.base.mvp.presenter.PersonalCenterPresenter;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.activity.SingleImagePreviewActivity;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.user.NewFriendListener;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_mine.personal.identify.IdentifyActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.Date;

/**
 * Registered with ARouter under this path so other modules can open it by route; initView still
 * reads the extras straight from the intent.
 */
@Route(path = "/user/PersonalCenterActivity")
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener, PersonalCenterContract.BaseView, NewFriendListener {

    /**
     * Id of the profile being shown; it must be present, because initView and refresh call equals
     * on it and throw if it is null.
     */
    @Autowired(name = "userId")
    public String mUserId;

    /**
     * Add-source values only passed on to addFriend or IdentifyActivity; null when the launcher
     * leaves them out.
     */
    @Autowired(name = "KEY_FROM_ADD_TYPE")
    public String mFromAddType;
    @Autowired(name = "KEY_FROM_ADD_NEW_TYPE")
    public String fromAddTypeNew;

    /**
     * Id of the signed-in user, read once in initView; refresh compares it with mUserId to choose
     * own or other profile mode.
     */
    private String mLoginUserId;
    private ImageView mImgPhoto;
    private TextView mTvName;
    private TextView mTvAnonymity, tvAccountTip;
    private TextView mTvWarn;
    private TextView mTvCity;
    private TextView mTvSignature;
    private TextView mTvAccount;
    private TextView mTvCreeteTime;
    private CheckBox mCheckSex;
    private TextView mTvRelation;
    private RelativeLayout mLayoutSendMsg;
    private RelativeLayout mLayoutAttention;
    private RelativeLayout mLayoutAddFriend;
    /**
     * Parallax state: mOffset holds twice the latest header offset and mScrollY is subtracted from
     * the photo's vertical translation.
     */
    private int mOffset = 0;
    private int mScrollY = 0;
    private LinearLayout ll_center_city;
    private LinearLayout ll_nickname;
    private LinearLayout ll_signature;
    private LinearLayout ll_basic_info;
    private TextView tv_nickname;
    private ImageView img_system_flag;

    private PersonalCenterPresenter mPresenter;
    /**
     * True while the shown profile is the viewer's own; reset on every refresh, it decides the
     * relation label and what the title-right tap opens.
     */
    private boolean mIsMyInfo = true;
    /**
     * Last user given to onUpdateUI; null until then, which is why the photo, more-options and
     * add-friend taps check it.
     */
    private User mUser;

    /**
     * Written and read only through the contract methods setFriendState/getFriendState and
     * setAddhaoyouid/getAddhaoyouid; nothing else in this class changes them.
     */
    private int mFriendState;
    private String mAddhaoyouid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been added; it enables window content transitions.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // initActionBar runs before initView, and the new-friend listener registered next is
        // removed again in onDestroy.
        initActionBar();
        initView();
        IMListenerManager.getInstance().addNewFriendListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Own profile: requests the signed-in user's info, shows the edit icon and hides the bottom
     * action bar. Other profile: requests info for mUserId, and the id "10000" gets the
     * system-account layout with no title menu, no signature or basic-info sections and a fixed
     * city text.
     */
    private void refresh() {
        if (mLoginUserId.equals(mUserId)) {
            mIsMyInfo = true;
            mPresenter.getUserInfo();

            ((ImageView) findViewById(R.id.iv_title_right)).setImageResource(R.mipmap.icon_person_edit);

            findViewById(R.id.layout_center_bottom).setVisibility(View.GONE);
        } else {
            mIsMyInfo = false;
            mPresenter.getOtherUserInfo(mUserId);
            if (mUserId.equals("10000")) {
                //系统通知
                findViewById(R.id.iv_title_right).setVisibility(View.GONE);
                img_system_flag.setVisibility(View.VISIBLE);
                ll_signature.setVisibility(View.GONE);
                ll_basic_info.setVisibility(View.GONE);
                mTvCity.setText("广西壮族自治区-南宁市");
            } else {
                // Ordinary other users get the signature and basic-info sections back and a
                // more-options icon in the title.
                img_system_flag.setVisibility(View.GONE);
                ll_signature.setVisibility(View.VISIBLE);
                ll_basic_info.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_title_right)).setImageResource(R.drawable.icon_more_white);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data reloads on every return to this screen, such as after the edit screen opened from
        // here is closed.
        refresh();
    }


    private void initActionBar() {
        // Makes the status-bar strip transparent over the header photo and hides the centre title;
        // both title icons are handled in onClick.
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        findViewById(R.id.tv_title_center).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.mipmap.icon_back_white);

        findViewById(R.id.iv_title_left).setOnClickListener(this);

        // 设置右边点击事件
        findViewById(R.id.iv_title_right).setOnClickListener(this);
    }

    /**
     * Re-reads the three extras directly from the intent, overwriting any injected values; a
     * missing extra gives null.
     */
    private void initView() {
        if (null != getIntent()) {
            mUserId = getIntent().getStringExtra("userId");
            mFromAddType = getIntent().getStringExtra("KEY_FROM_ADD_TYPE");
            fromAddTypeNew = getIntent().getStringExtra("KEY_FROM_ADD_NEW_TYPE");
        }
        // The presenter exists before any click can reach it; mLoginUserId comes from requireSelf,
        // so this screen expects a signed-in user.
        mPresenter = new PersonalCenterPresenter(this);
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        tvAccountTip = (TextView) findViewById(R.id.tv_account_tip);
        tvAccountTip.setText(getString(R.string.app_name) + "号");
        mImgPhoto = (ImageView) findViewById(R.id.img_center_photo);
        mTvName = (TextView) findViewById(R.id.tv_center_name);

        ll_nickname = findViewById(R.id.ll_nickname);
        tv_nickname = findViewById(R.id.tv_nickname);

        //系统
        img_system_flag = findViewById(R.id.img_system_flag);
        ll_signature = findViewById(R.id.ll_signature);
        ll_basic_info = findViewById(R.id.ll_basic_info);

        mTvSignature = (TextView) findViewById(R.id.tv_center_signature);
        mTvAnonymity = (TextView) findViewById(R.id.tv_center_anonymity);
        mTvWarn = (TextView) findViewById(R.id.tv_center_warn);
        mTvAccount = (TextView) findViewById(R.id.tv_center_account);
        mTvCreeteTime = (TextView) findViewById(R.id.tv_center_create_time);

        ll_center_city = findViewById(R.id.ll_center_city);
        mTvCity = (TextView) findViewById(R.id.tv_center_city);
        mTvRelation = (TextView) findViewById(R.id.tv_center_relation);
        mCheckSex = (CheckBox) findViewById(R.id.checkbox_center_sex);

        mLayoutSendMsg = (RelativeLayout) findViewById(R.id.layout_center_msg_send);
        mLayoutAttention = (RelativeLayout) findViewById(R.id.layout_center_attention);
        mLayoutAddFriend = (RelativeLayout) findViewById(R.id.layout_center_add_friend);
        findViewById(R.id.img_center_copy).setOnClickListener(this);
        findViewById(R.id.layout_center_msg_send).setOnClickListener(this);
        mLayoutAttention.setOnClickListener(this);
        mLayoutAddFriend.setOnClickListener(this);
        findViewById(R.id.layout_center_photo_top).setOnClickListener(this);

        // The header parallax is wired only after the views are bound.
        setHeaderMoving();

        // The system id "10000" shows a bundled icon; any other id loads its avatar URL with the
        // default picture as placeholder and error image.
        if (mUserId.equals("10000")) {
            Glide.with(mContext).load(R.mipmap.icon)
                    .into(mImgPhoto);
        } else {
            GlideUtils.loadImage(mContext, mImgPhoto, AvatarHelper.getInstance().getUserAvatarUrl(mUserId, false),
                    R.drawable.img_user_defualt, R.drawable.img_user_defualt);
        }

    }

    /**
     * Scales and shifts the header photo while the refresh layout's header is pulled. The photo is
     * measured with unspecified specs to get its wanted size before layout, and its measured width
     * is the base size. Example: base 360 and offset 90 give mOffset 180, scale (180 + 360) / 360
     * = 1.5 on both axes and translation 45 minus mScrollY; at offset 0 the scale returns to 1.
     */
    private void setHeaderMoving() {
        final View parallax = findViewById(R.id.layout_center_photo);
        parallax.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float height = parallax.getMeasuredWidth();

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {

            // Refresh and load-more callbacks are left empty; only header movement is used.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onHeaderMoving(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

                // 下拉时头图跟随位移并放大
                mOffset = offset * 2;
                parallax.setTranslationY(offset / 2f - mScrollY);
                parallax.setScaleX((mOffset + height) / height);
                parallax.setScaleY((mOffset + height) / height);
            }

        });
    }

    /**
     * Status 1 marks the friend-request message delivered through the presenter, status 2 marks it
     * failed by packet id, and any other status is ignored.
     */
    @Override
    public void onNewFriendSendStateChange(String toUserId, NewFriendMessage chatMessage, int status) {
        if (status == 1) {
            // 送达的回执
            // 服务器正常收到消息，发送给接收者成功 给UI界面发送个消息 ，做已送达的标识
            mPresenter.msgSendSuccess(chatMessage, chatMessage.getPacketId());
        } else if (status == 2) {
            mPresenter.msgSendFailed(chatMessage.getPacketId());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view id; ids not listed do nothing.
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.layout_center_photo_top) {
            // Once a user whose status is not 1 is loaded, the local preview opens; otherwise,
            // including before any user has loaded, the avatar URL comes from the cache DAO,
            // falling back to AvatarHelper's URL when that is empty.
            if (mUser != null && mUser.getStatus() != 1) {
                SingleImagePreviewActivity.localSingleImagePreviewActivity2(this, true);
            } else {
                String annotarUrl = UserHeadImageDao.getInstance().getUserAvatar(mUserId, false);
                if (!TextUtils.isEmpty(annotarUrl)) {
                    // The variant that receives mImgPhoto is used only on Lollipop and later;
                    // older devices get the plain start call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SingleImagePreviewActivity.shareSingleImagePreviewActivity2(this, mImgPhoto, annotarUrl);
                    } else {
                        SingleImagePreviewActivity.startSingleImagePreviewActivity2(this, annotarUrl);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SingleImagePreviewActivity.shareSingleImagePreviewActivity2(this, mImgPhoto, AvatarHelper.getAvatarUrl(mUserId, false));
                    } else {
                        SingleImagePreviewActivity.startSingleImagePreviewActivity2(mContext, AvatarHelper.getAvatarUrl(mUserId, false));
                    }
                }
            }
        } else if (id == R.id.tv_center_warn || id == R.id.iv_title_right) {
            // Own profile opens the edit screen; someone else's needs a loaded user and then opens
            // the more-options screen with the id and, when a friend record exists, its
            // statusFriend.
            if (mIsMyInfo) {
                startActivity(new Intent(PersonalCenterActivity.this, PersonalCenterEditActivity.class));
            } else {
                if (mUser == null) {
                    return;
                }
                Intent intent = new Intent(this, PersonalCenterMoreActivity.class);
                intent.putExtra("userId", mUserId);
                if (mUser.getFriends() != null) {
                    intent.putExtra("statusFriend", mUser.getFriends().getStatusFriend());
                }
                startActivity(intent);

            }
        } else if (id == R.id.layout_center_msg_send) {
            // 跳转聊天界面
            final Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
            // Chat opens only when the locally stored friend list has this id; the two broadcasts
            // go out first so message views update and the unread count resets before navigating.
            if (friend != null) {
                AppBroadcast.broadcastMsgUiUpdate(this);
                AppBroadcast.broadcastMsgNumReset(this);
                ARouter.getInstance().build("/im/ChatActivity").withString("userId", friend.getUserId()).navigation();
            }

        } else if (id == R.id.layout_center_attention) {
            mPresenter.doAddAttention();
        } else if (id == R.id.img_center_copy) {
            // Copies the account text exactly as currently displayed.
            SystemUtil.copyText(getApplicationContext(), mTvAccount.getText().toString());
            ToastUtil.showToast(this, "复制成功");
        } else if (id == R.id.layout_center_add_friend) {
            // Adding needs a loaded target user plus the signed-in user's counts.
            if (mUser == null) {
                return;
            }
            final User self = CoreManager.getSelf(this);
            // Each limit blocks once the count has reached the value.
            if (self.getFansCount() >= 2000) {
                ToastUtil.showToast(this, "你添加的好友已达上限，请移除再添加");
                return;
            }
            // The fans limit is checked before the friends limit, so at most one toast shows; with
            // fans at 1999 and friends at 50 the first check passes and the second stops with its
            // toast.
            if (self.getFriendsCount() >= 50) {
                ToastUtil.showToast(this, "当天添加好友已达上限");
                return;
            } else
            if (mUser.getAddFriendStatus() == 1) {
                // The viewer's own blacklist flag is checked before isBeenBlack. If the viewer
                // blacklisted this user, the entry is removed first and addFriend runs only when
                // the callback reports success; if this user blacklisted the viewer, only a toast
                // shows and the screen closes with no request sent; otherwise a finish-activity
                // broadcast goes out and addFriend runs at once with two empty strings.
                if (mUser.getFriends() != null && mUser.getFriends().getBlacklist() == 1) {
                    /**
                     * 移除黑名单
                     */
                    mPresenter.removeBlacklist(BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId),
                            new PersonalCenterPresenter.BlackListCallback() {
                                @Override
                                public void isSucessed(boolean isSucessed) {
                                    if (isSucessed) {
                                        mPresenter.addFriend(mFromAddType, fromAddTypeNew, "", "");
                                    }
                                }
                            });
                } else if (mUser.getFriends() != null && mUser.getFriends().getIsBeenBlack() == 1) {
                    ToastUtil.showToast(this, "发送成功，等待对方同意");
                    finish();
                } else {
                    AppBroadcast.broadcastFinishActivity(this);
                    mPresenter.addFriend(mFromAddType, fromAddTypeNew, "", "");
                }
            }
            /**
             * 添加对方为好友需要验证
             */
            else {

                // The extra keys here are "userid", "fromAddType" and "fromAddTypeNew", which
                // differ from the keys this screen reads.
                Intent intent = new Intent(this, IdentifyActivity.class);
                intent.putExtra("userid", mUserId);
                intent.putExtra("fromAddType", mFromAddType);
                intent.putExtra("fromAddTypeNew", fromAddTypeNew);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs in order: names, signature, avatar, status line, sex and age, account and join time,
     * region, then relationship buttons, with the account-status check last so it can override the
     * warning text and avatar.
     */
    @Override
    public void onUpdateUI(User user) {
        mUser = user;
        // A non-empty remark name takes the main name slot and the real nickname moves to the
        // second row; otherwise the nickname is the main name and that row hides.
        if (user.getFriends() != null && !TextUtils.isEmpty(user.getFriends().getRemarkName())) {
            mTvName.setText(user.getFriends().getRemarkName());
            ll_nickname.setVisibility(View.VISIBLE);
            tv_nickname.setText(user.getNickName());
        } else {
            mTvName.setText(user.getNickName());
            ll_nickname.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getDescription())) {
            mTvSignature.setText(user.getDescription());
        } else {
            mTvSignature.setText(getString(R.string.signature_describe_empty));
        }
        // The avatar is reloaded only for status 1; for another user's profile any other status
        // gets the warning image at the end of this method.
        if (mUser.getStatus() == 1) {
            AvatarHelper.getInstance().displayUrlAvatar(mContext, mUser.getUserId(), mImgPhoto, false);
        }
        // Distance from the device location to the user's stored location; an empty result means
        // no distance is shown.
        String distance = DisplayUtil.getDistanceInfo(ModuleBase.getBdLocationHelper().getLatitude(),
                ModuleBase.getBdLocationHelper().getLongitude(), mUser.getLoc());

        // 匿名
        mTvAnonymity.setVisibility(View.VISIBLE);
        // With settings present: time and location both allowed gives "distance · time", or only
        // the time when distance is empty; only time gives the time; only location gives the
        // distance, or hides the line when it is empty; neither gives the fixed invisible-mode
        // text. Example: distance "D" and time text "T" with both flags 1 give "D · T".
        if (mUser.getSettings() == null) {
            mTvAnonymity.setVisibility(View.INVISIBLE);
        } else {
            // Seconds become milliseconds; the long literal keeps the multiplication in long
            // arithmetic.
            long time = mUser.getShowLastLoginTime() * 1000L;

            if (mUser.getSettings().getShowLastLoginTime() == 1
                    && mUser.getSettings().getAllowQueryLoc() == 1) {
                if (TextUtils.isEmpty(distance)) {
                    mTvAnonymity.setText(TimeUtil.getFriendlyTimeDesc(this, time));
                } else {
                    mTvAnonymity.setText(distance + " · " + TimeUtil.getFriendlyTimeDesc(this, time));
                }
            } else if (mUser.getSettings().getShowLastLoginTime() == 1) {
                mTvAnonymity.setText(TimeUtil.getFriendlyTimeDesc(this, time));
            } else if (mUser.getSettings().getAllowQueryLoc() == 1) {
                if (TextUtils.isEmpty(distance)) {
                    mTvAnonymity.setVisibility(View.INVISIBLE);
                } else {
                    mTvAnonymity.setText(distance);
                }
            } else {
                mTvAnonymity.setText("隐身");
            }
        }
        // Sex 0 leaves the box unchecked and any other value checks it; the box text then shows
        // the age computed from the birthday in seconds.
        if (mUser.getSex() == 0) {
            mCheckSex.setChecked(false);
        } else {
            mCheckSex.setChecked(true);
        }
        mCheckSex.setText("" + DateUtil.getAge(new Date(mUser.getBirthday() * 1000L)));
        mTvAccount.setText(mUser.getAccount());
        // Creation time is stored in seconds and converted to milliseconds before formatting.
        long time = mUser.getCreateTime() * 1000L;
        mTvCreeteTime.setText(TimeUtil.sk_time_s_long_2_str(time));

        // The system id keeps its fixed text; an empty province-city string hides the row; names
        // starting with one of the five first listed prefixes show only the city-area part; the
        // next three prefixes get a fixed region label before the city-area part; all others show
        // province-city and city-area joined by "-".
        if (mUserId.equals("10000")) {
            mTvCity.setText("广西壮族自治区-南宁市");
        } else if (TextUtils.isEmpty(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()))) {
            ll_center_city.setVisibility(View.GONE);
        } else {
            ll_center_city.setVisibility(View.VISIBLE);
            String provinceCityString = Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId());
            if (provinceCityString.startsWith("北京")
                    || provinceCityString.startsWith("上海")
                    || provinceCityString.startsWith("天津")
                    || provinceCityString.startsWith("重庆")
                    || provinceCityString.startsWith("海外")) {
                mTvCity.setText(Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
            } else if (provinceCityString.startsWith("香港")) {
                mTvCity.setText(("中国香港" + "-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId())));
            } else if (provinceCityString.startsWith("澳门")) {
                mTvCity.setText(("中国澳门" + "-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId())));
            } else if (provinceCityString.startsWith("台湾")) {
                mTvCity.setText(("中国台湾" + "-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId())));
            } else {
                // When province, city and area ids are all equal, the single area name from
                // AreasDao is shown if found, else the same joined form as below; for example ids
                // 5, 5 and 5 with a stored area named N show just N.
                if (mUser.getProvinceId() == mUser.getAreaId() && mUser.getProvinceId() == mUser.getCityId()) {
                    Area hluarea = AreasDao.getInstance().getArea(mUser.getProvinceId());
                    if (hluarea != null) {
                        mTvCity.setText(hluarea.getName());
                    } else {
                        mTvCity.setText(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()) + "-"
                                + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
                    }
                } else {
                    mTvCity.setText(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()) + "-"
                            + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
                }
            }
        }

        // 根据好友关系设置关系文字、提示和底部按钮
        mTvWarn.setClickable(false);
        // Own profile only sets the relation label, because refresh already hid the bottom bar.
        if (mIsMyInfo) {
            mTvRelation.setText("自己");
        } else {
            // Checked in order: no friend record, viewer blacklisted this user, this user
            // blacklisted the viewer, relation status 0, then other statuses; the first match
            // wins, so a record with both blacklist flags set takes the blacklist branch.
            if (mUser.getFriends() == null) {
                mLayoutAddFriend.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setVisibility(View.GONE);
                mTvRelation.setText("陌生人");

                mTvWarn.setVisibility(View.GONE);

                mLayoutAttention.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                mLayoutSendMsg.setClickable(true);
            } else if (mUser.getFriends().getBlacklist() == 1) {
                //是否加入黑名单
                mTvRelation.setText("陌生人");

                // Only this branch makes the warning text clickable again, because its spans need
                // taps; the send button is drawn disabled and not clickable.
                mTvWarn.setVisibility(View.VISIBLE);
                mTvWarn.setClickable(true);
                mLayoutAddFriend.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setVisibility(View.GONE);
                //移除黑名单按钮
                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append("你已把对方加入黑名单，移出黑名单或关注可正常聊天");
                //移出黑名单span
                ClickableSpan BlacklistSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Passes no callback, so unlike the add-friend path nothing follows a
                        // successful removal here.
                        mPresenter.removeBlacklist(BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId), null);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link text in the theme colour with no underline; the follow
                        // span below does the same.
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.color_FCC23C));    // 设置文本颜色
                        // 去掉下划线
                        ds.setUnderlineText(false);
                    }

                };
                //关注span
                ClickableSpan attentionSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mPresenter.doAddAttention();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.color_FCC23C));    // 设置文本颜色
                        // 去掉下划线
                        ds.setUnderlineText(false);
                    }

                };
                //设置文本可点击
                mTvWarn.setMovementMethod(LinkMovementMethod.getInstance());
                // The offsets index the Chinese text: 11 to 16 is "移出黑名单" and 17 to 19 is "关注".
                // They must change if the text changes.
                spannableString.setSpan(BlacklistSpan, 11, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(attentionSpan, 17, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //给TextView设置内容
                mTvWarn.setText(spannableString);

                mLayoutAttention.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send_unable);
                mLayoutSendMsg.setClickable(false);
            } else if (mUser.getFriends().getIsBeenBlack() == 1) {
                /**
                 * 被对方拉入黑名单
                 */

                //对方不是好友
                mTvRelation.setText("陌生人");
                mLayoutAddFriend.setVisibility(View.VISIBLE);
                //未成为好友不显示发送信息方式
                mLayoutSendMsg.setVisibility(View.GONE);
                // Relation status 1 hides the follow button; any other status shows it.
                if (mUser.getFriends().getStatus() == 1) {
                    mLayoutAttention.setVisibility(View.GONE);
                } else {
                    mLayoutAttention.setVisibility(View.VISIBLE);
                }
                mTvWarn.setVisibility(View.GONE);
                mTvWarn.setText(R.string.beblack_warn);
                mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send_unable);
                mLayoutSendMsg.setClickable(false);
            } else if (mUser.getFriends().getStatus() == 0) {
                // Under status 0, statusFriend 1 gives one-way friend, 2 or 3 gives friend with
                // send shown and add hidden, and any other value gives stranger.
                if (mUser.getFriends().getStatusFriend() == 1) {
                    //我是单向好友
                    mTvRelation.setText("单向好友");

                    mTvWarn.setVisibility(View.GONE);
                    //显示关注
                    mLayoutAttention.setVisibility(View.VISIBLE);
                    //添加好友按钮显示
                    mLayoutAddFriend.setVisibility(View.VISIBLE);
                    //未成为好友不显示发送信息方式
                    mLayoutSendMsg.setVisibility(View.GONE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                } else if (mUser.getFriends().getStatusFriend() == 3 || mUser.getFriends().getStatusFriend() == 2) {
                    //好友
                    mTvRelation.setText("好友");
                    mTvWarn.setVisibility(View.GONE);
                    //显示关注
                    mLayoutAttention.setVisibility(View.VISIBLE);
                    //添加好友按钮不显示
                    mLayoutAddFriend.setVisibility(View.GONE);
                    //显示发送消息
                    mLayoutSendMsg.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                } else {
                    mTvRelation.setText("陌生人");

                    mTvWarn.setVisibility(View.GONE);
                    //显示关注
                    mLayoutAttention.setVisibility(View.VISIBLE);
                    //添加好友按钮显示
                    mLayoutAddFriend.setVisibility(View.VISIBLE);
                    //未成为好友不显示发送信息方式
                    mLayoutSendMsg.setVisibility(View.GONE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                }
            } else {
                // Same statusFriend split for other statuses, but these first two branches leave
                // the follow button's visibility as an earlier update set it.
                if (mUser.getFriends().getStatusFriend() == 1) {
                    //对方为单向好友
                    mTvRelation.setText("单向好友");

                    mTvWarn.setVisibility(View.GONE);
                    //添加好友按钮显示
                    mLayoutAddFriend.setVisibility(View.VISIBLE);
                    //未成为好友不显示发送信息方式
                    mLayoutSendMsg.setVisibility(View.GONE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                } else if (mUser.getFriends().getStatusFriend() == 3 || mUser.getFriends().getStatusFriend() == 2) {
                    //我和对方是好友
                    mTvRelation.setText("好友");
                    mTvWarn.setVisibility(View.GONE);
                    mLayoutAddFriend.setVisibility(View.GONE);
                    mLayoutSendMsg.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                } else {
                    // For statusFriend outside 1 to 3, status 1 or 2 gives the following label
                    // with the follow button hidden and status 5 gives the fan label with it
                    // shown; any other status changes no views.
                    if (mUser.getFriends().getStatus() == 1 ||
                            mUser.getFriends().getStatus() == 2) {
                        //我加对方为单向关注好友
                        mLayoutAddFriend.setVisibility(View.VISIBLE);
                        mLayoutSendMsg.setVisibility(View.GONE);
                        mTvRelation.setText("关注");
                        mTvWarn.setVisibility(View.GONE);
                        mLayoutAttention.setVisibility(View.GONE);
                        mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                        mLayoutSendMsg.setClickable(true);
                    } else if (mUser.getFriends().getStatus() == 5) {
                        //对方为单向关注好友
                        mLayoutAddFriend.setVisibility(View.VISIBLE);
                        mLayoutSendMsg.setVisibility(View.GONE);
                        mTvRelation.setText("粉丝");
                        mTvWarn.setVisibility(View.GONE);
                        mLayoutAttention.setVisibility(View.VISIBLE);
                        mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                        mLayoutSendMsg.setClickable(true);
                    }
                }
            }
            // Runs after every other-user branch: a user status other than 1 forces the warning
            // text visible with the account-error message and swaps the avatar for a warning
            // image.
            if (mUser.getStatus() != 1) {
                mTvWarn.setVisibility(View.VISIBLE);
                mTvWarn.setText(R.string.account_error);
                Glide.with(this).load(R.drawable.img_warmphone).into(mImgPhoto);
            }
        }
    }

    /**
     * Contract accessors that expose the target id and the loaded user; getUser_2 returns null
     * before onUpdateUI has run.
     */
    @Override
    public String getUserId_2() {
        return mUserId;
    }

    @Override
    public User getUser_2() {
        return mUser;
    }

    @Override
    public int getFriendState() {
        return mFriendState;
    }

    @Override
    public void setFriendState(int friendState) {
        this.mFriendState = friendState;
    }

    @Override
    public String getAddhaoyouid() {
        return mAddhaoyouid;
    }

    @Override
    public void setAddhaoyouid(String addhaoyouid) {
        this.mAddhaoyouid = addhaoyouid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the manager stops calling back into this
        // finished screen.
        IMListenerManager.getInstance().removeNewFriendListener(this);
    }

    @Override
    public boolean onNewFriend(NewFriendMessage message) {
        return false;
    }
}
