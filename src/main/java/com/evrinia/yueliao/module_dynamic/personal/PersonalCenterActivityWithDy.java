/*
 * Shows a user's profile page: a collapsing header, two swipeable tabs (an info fragment and a
 * dynamics fragment), and, for another user, the add-friend, follow and send-message buttons.
 * onCreate wires the views, the pager and the tab indicator. Every onResume calls refresh, which
 * asks PersonalCenterPresenter for either the own user's or the other user's info. The presenter
 * answers through onUpdateUI, which stores mUser and chooses the visible buttons from the user's
 * friend-relation fields. Clicks read mUser, mIsMyInfo and the intent's group and add-type values
 * to open other screens or call presenter actions. The app-bar offset listener fades the toolbar
 * as the header collapses.
 */
package com.evrinia.yueliao.module_dynamic.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.PersonalCenterContract;
import com.evrinia.yueliao.module_base.base.mvp.presenter.PersonalCenterPresenter;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.activity.SingleImagePreviewActivity;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.user.NewFriendListener;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
import com.evrinia.yueliao.module_dynamic.R;

import java.util.ArrayList;
import java.util.Date;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 个人中心
 */
@Route(path = "/dynamic/PersonalCenterActivityWithDy")
public class PersonalCenterActivityWithDy extends BaseActivity
        implements View.OnClickListener, PersonalCenterContract.BaseView,NewFriendListener{
    /**
     * Request code used when starting the publish screen from the add-dynamic button;
     * onActivityResult only reads a DynamicBean back when this code comes back with RESULT_OK.
     */
    public static final int DYNAMIC_PUBLISH_INTENT = 1;

    /**
     * Profile owner's id; compared with mLoginUserId throughout to tell the own profile from
     * someone else's, and passed to both tab fragments when they are built.
     */
    @Autowired(name = "userId")
    public String mUserId;

    /**
     * Null until the presenter first calls onUpdateUI; onClick checks it before opening the "more"
     * screen and before deciding how to preview the photo.
     */
    private User mUser;
    private ImageView mImgPhoto;
    private ImageView mImgTitleLeft;
    private TextView mTvTitleCenter;
    private ImageView mImgTitleRight;
    private ImageView mImgAddDynamic;
    private TextView mTvCenterName;
    private CheckBox mCheckSex;
    private TextView mTvWarn;
    private RelativeLayout mLayoutSendMsg;
    private RelativeLayout mLayoutAttention;
    private ImageView mImgSystemFlag;

    private LinearLayout mLayoutSignature;
    private TextView mTvSignature;
    private TextView mTvAnonymity;


    private RelativeLayout mLayoutAddFriend;

    private RelativeLayout mLayoutCenterBottom;
    private PersonalCenterPresenter mPresenter;
    /**
     * The logged-in user's id, read once in initView; equality with mUserId drives mIsMyInfo, the
     * title-bar icons and the bottom bar's visibility.
     */
    private String mLoginUserId;
    /**
     * Only stored and returned through the contract's getFriendState/setFriendState, for the
     * presenter's use.
     */
    private int mFriendState;
    private String mAddhaoyouid;
    /**
     * Recomputed on every refresh; onClick uses it to choose the edit screen or the "more" screen,
     * and onUpdateUI skips all relation-button logic when it is true.
     */
    private boolean mIsMyInfo = true;
    /**
     * Overwritten in initView with the "groupName"/"groupJid" extras, which may be null, and
     * forwarded unchanged to addFriend and to the identify screen.
     */
    private String group_name = "";
    private String group_jid = "";

    private Toolbar mToolbar;


    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private String[] mTitles;
    private ArrayList<Fragment> mFragmentList;
    private TabFragmentPagerAdapter mExamplePagerAdapter;


    /**
     * Page 0 of the pager; receives each loaded User from onUpdateUI.
     */
    private PersonalInfoFragment mPersonalInfoFragment;
    /**
     * Page 1 of the pager; receives newly published dynamics, the app bar's visible bottom from
     * the offset listener, and reenter data.
     */
    private PersonalDynamicFragment mPersonalDynamicFragment;

    private AppBarLayout mAppBarLayout;

    @Autowired(name = "KEY_FROM_ADD_TYPE")
    public String mFromAddType;

    @Autowired(name = "KEY_FROM_ADD_NEW_TYPE")
    public String fromAddTypeNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView's findViewById calls. initView must run before
        // initMagicIndicator, because the indicator reads mTitles and binds to mViewPager, both
        // created in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_dy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView();
        initMagicIndicator();
        // Registers for new-friend send-state callbacks; removed again in onDestroy.
        IMListenerManager.getInstance().addNewFriendListener(this);

    }

    private void initView() {
        if (getIntent() != null) {
            // Re-reads the same "userId" extra that the ARouter injector also fills, so a plain
            // Intent start without ARouter injection still sets mUserId.
            mUserId = getIntent().getStringExtra("userId");

        }
        group_name = getIntent().getStringExtra("groupName");
        group_jid = getIntent().getStringExtra("groupJid");
        // The presenter takes this activity as its view; it must exist before onResume's refresh
        // calls it.
        mPresenter = new PersonalCenterPresenter(this);
        // 获取自己的userId
        mLoginUserId = CoreManager.requireSelf(ModuleDynamic.getContext()).getUserId();
        mTvCenterName = (TextView) findViewById(R.id.tv_center_name);
        mImgPhoto = (ImageView) findViewById(R.id.img_center_photo);
        mImgTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mImgTitleRight = (ImageView) findViewById(R.id.iv_title_right);

        mCheckSex = (CheckBox) findViewById(R.id.checkbox_center_sex);
        mTvWarn = (TextView) findViewById(R.id.tv_center_warn);
        mLayoutSendMsg = (RelativeLayout) findViewById(R.id.layout_center_msg_send);
        mLayoutAttention = (RelativeLayout) findViewById(R.id.layout_center_attention);

        mImgTitleLeft.setOnClickListener(this);
        mImgTitleRight.setOnClickListener(this);
        mLayoutSendMsg.setOnClickListener(this);
        mLayoutAttention.setOnClickListener(this);

        mLayoutAddFriend = (RelativeLayout) findViewById(R.id.layout_center_add_friend);
        mLayoutAddFriend.setOnClickListener(this);

        RelativeLayout mLayoutPhotoList = (RelativeLayout) findViewById(R.id.layout_center_photo);
        mLayoutPhotoList.setOnClickListener(this);


        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // The listener is a field initialized at construction, so it is already non-null when
        // onCreate registers it here.
        mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);


        // titleBar(mToolbar, false) lets ImmersionBar handle the toolbar under a transparent
        // status bar; the offset listener later reconfigures the bar alpha and font color as the
        // header scrolls.
        ImmersionBar.with(this)
                .titleBar(mToolbar,false)
                .transparentBar()
                .navigationBarEnable(false)
                .fullScreen(false)
                .init();

        ImmersionBar.with(this)
                .init();



        mImgSystemFlag = (ImageView) findViewById(R.id.img_system_flag);
        mLayoutSignature = (LinearLayout) findViewById(R.id.ll_signature);
        mTvSignature = (TextView) findViewById(R.id.tv_center_signature);
        mTvAnonymity = (TextView) findViewById(R.id.tv_center_anonymity);

        mLayoutCenterBottom = (RelativeLayout) findViewById(R.id.layout_center_bottom);

        mImgAddDynamic = (ImageView) findViewById(R.id.iv_add_dynamic);
        mImgAddDynamic.setOnClickListener(this);


        // The tab titles drive the indicator's getCount, so their order must match the fragment
        // order added below.
        mTitles = getResources().getStringArray(R.array.personal_tab);
        mViewPager = (ViewPager) findViewById(R.id.viewpage_personal_center);
        mFragmentList = new ArrayList<>();
        // Both fragments are built for the same mUserId; the list order fixes page 0 as info and
        // page 1 as dynamics, which onPageSelected and refresh depend on.
        mPersonalInfoFragment = PersonalInfoFragment.getInstance(mUserId);
        mPersonalDynamicFragment = PersonalDynamicFragment.getInstance(mUserId);
        mFragmentList.add(mPersonalInfoFragment);
        mFragmentList.add(mPersonalDynamicFragment);

        mExamplePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        // With two pages the limit is 2, so neither fragment is destroyed when the user swipes
        // between tabs.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        mViewPager.setAdapter(mExamplePagerAdapter);
    }

    private void initMagicIndicator() {
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the indicator's width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 tabs if the titles were never loaded, rather than failing.
                return mTitles == null ? 0 : mTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                // index is final so the click listener below can switch the pager to this tab.
                simplePagerTitleView.setText(mTitles[index]);
                simplePagerTitleView.setTextSize(20);
                // Normal and selected colors are the same, so the selected tab is not shown by a
                // color change.
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(PersonalCenterActivityWithDy.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(PersonalCenterActivityWithDy.this, R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator line is 8 dp high; MODE_EXACTLY keeps its width fixed rather than
                // following the title width.
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                // 固定宽度的指示线
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator's position and selection in step with pager scrolls and page
        // changes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the info tab the bottom action bar appears only for another user's profile.
                // On the dynamics tab both branches hide the add-dynamic button, so it stays
                // hidden on either tab, and the bottom bar is hidden too.
                if (position == 0) {
                    if (!mLoginUserId.equals(mUserId)){
                        mLayoutCenterBottom.setVisibility(View.VISIBLE);
                    }else{
                        mLayoutCenterBottom.setVisibility(View.GONE);
                    }
                    mImgAddDynamic.setVisibility(View.GONE);
                } else {
                    if (!mLoginUserId.equals(mUserId)){
                        mImgAddDynamic.setVisibility(View.GONE);
                    }else{
                        mImgAddDynamic.setVisibility(View.GONE);
                    }
                    mLayoutCenterBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so data changed in screens opened from here, such as the edit
        // screen, is reloaded when the user comes back.
        refresh();
    }

    private void refresh() {
        // For the own profile, the right icon becomes an edit button and the bottom bar is hidden.
        // For another user, the presenter loads that user's info, and the bottom bar stays hidden
        // while the dynamics tab (index 1) is current, matching onPageSelected.
        if (mLoginUserId.equals(mUserId)) {
            mIsMyInfo = true;
            mPresenter.getUserInfo();
            mImgTitleRight.setImageResource(R.mipmap.icon_person_edit);
            mLayoutCenterBottom.setVisibility(View.GONE);
        } else {
            mIsMyInfo = false;
            mPresenter.getOtherUserInfo(mUserId);
            if (mViewPager != null && mViewPager.getCurrentItem() == 1){
                mLayoutCenterBottom.setVisibility(View.GONE);
            }else {
                mLayoutCenterBottom.setVisibility(View.VISIBLE);
            }
            // For user id "10000" or a tourist login, the more button and signature row are hidden
            // and the system flag is shown instead.
            if (mUserId.equals("10000") || UserInfoUtil.isTourist()) {
                mImgTitleRight.setVisibility(View.GONE);
                mImgSystemFlag.setVisibility(View.VISIBLE);
                mLayoutSignature.setVisibility(View.GONE);
            } else {
                mImgSystemFlag.setVisibility(View.GONE);
                mLayoutSignature.setVisibility(View.VISIBLE);
                mImgTitleRight.setVisibility(View.VISIBLE);
                mImgTitleRight.setImageResource(R.drawable.icon_more_white);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.iv_title_right || id == R.id.tv_center_warn) {
            if (mIsMyInfo) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/PersonalCenterEditActivity")
                        .navigation();
            } else {
                if (mUser == null) {
                    return;
                }
                com.alibaba.android.arouter.facade.Postcard postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/PersonalCenterMoreActivity")
                        .withString("userId", mUserId);
                if (mUser.getFriends() != null) {
                    postcard.withInt("statusFriend", mUser.getFriends().getStatusFriend());
                }
                postcard.navigation();
            }
        } else if (id == R.id.layout_center_photo) {
            // A loaded user whose status is not 1 gets the local preview. Otherwise, including
            // before mUser loads, the cached large avatar URL is used, falling back to
            // AvatarHelper's URL. From Lollipop on, the preview starts as a shared-element
            // transition from mImgPhoto; older versions use a plain start.
            if (mUser != null && mUser.getStatus() != 1) {
                SingleImagePreviewActivity.localSingleImagePreviewActivity2(this, true);
            } else {
                String userBigUrl = UserHeadImageDao.getInstance().getUserAvatar(mUserId, false);
                if (!TextUtils.isEmpty(userBigUrl)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SingleImagePreviewActivity.shareSingleImagePreviewActivity2(this, mImgPhoto, userBigUrl);
                    } else {
                        SingleImagePreviewActivity.startSingleImagePreviewActivity2(this, userBigUrl);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SingleImagePreviewActivity.shareSingleImagePreviewActivity2(this, mImgPhoto, AvatarHelper.getAvatarUrl(mUserId, false));
                } else {
                    SingleImagePreviewActivity.startSingleImagePreviewActivity2(mContext, AvatarHelper.getAvatarUrl(mUserId, false));
                }
            }
        } else if (id == R.id.layout_center_attention) {
            // Proceeds only when isTouristJumpLogin returns false; the same gate guards adding a
            // friend below.
            if (!UserInfoUtil.isTouristJumpLogin(this)) {
                mPresenter.doAddAttention();
            }
        } else if (id == R.id.layout_center_msg_send) {
            // Chat opens only if the user exists in the local FriendDao; otherwise the tap does
            // nothing. The two broadcasts go out before navigation.
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
            if (friend != null){
                AppBroadcast.broadcastMsgUiUpdate(this);
                AppBroadcast.broadcastMsgNumReset(this);
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/im/ChatActivity")
                        .withString("userId", String.valueOf(friend.getUserId()))
                        .navigation();
            }
        } else if (id == R.id.layout_center_add_friend) {
            if (!UserInfoUtil.isTouristJumpLogin(this)) {
                // Both limits are read from the self user. Each one blocks once the count has
                // reached the limit.
                User self = CoreManager.getSelf(this);
                // 已经添加好友的达到上限2000，不可以主动添加好友
                if (self.getFansCount() >= 2000) {
                    ToastUtil.showToast(this, "你添加的好友已达上限，请移除再添加");
                    return;
                }
                // 每天主动加好友的人达到上限50，不可以主动添加好友
                if (self.getFriendsCount() >= 50) {
                    ToastUtil.showToast(this, "当天添加好友已达上限");
                    return;
                }
                // statusFriend 1 sends the friend request at once. Otherwise, with addFriendStatus
                // 1, a user we blacklisted is first removed from the blacklist and the request is
                // sent only in the success callback. If we were blacklisted, only a "sent, waiting
                // for approval" toast appears and no request is made. Any other addFriendStatus
                // routes to the identify screen with the add-type and group values.
                if (mUser.getFriends() != null && mUser.getFriends().getStatusFriend() == 1) {
                    AppBroadcast.broadcastFinishActivity(this);
                    mPresenter.addFriend(mFromAddType, fromAddTypeNew, group_name, group_jid);
                    return;
                }


                if (mUser.getAddFriendStatus() == 1) {
                    if (mUser.getFriends() != null && mUser.getFriends().getBlacklist() == 1) {
                        mPresenter.removeBlacklist(BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId),
                                new PersonalCenterPresenter.BlackListCallback() {
                                    @Override
                                    public void isSucessed(boolean blackSate) {
                                        if (blackSate) {
                                            mPresenter.addFriend(mFromAddType, fromAddTypeNew, group_name, group_jid);
                                        }
                                    }
                                });
                    } else if (mUser.getFriends() != null && mUser.getFriends().getIsBeenBlack() == 1) {
                        // 如果被拉黑
                        ToastUtil.showToast(this, "发送成功，等待对方同意");
                    } else {
                        AppBroadcast.broadcastFinishActivity(this);
                        mPresenter.addFriend(mFromAddType, fromAddTypeNew, group_name, group_jid);
                        return;
                    }
                }else {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/IdentifyActivity")
                            .withString("userid", mUserId)
                            .withString("fromAddType", mFromAddType)
                            .withString("groupName", group_name)
                            .withString("groupJid", group_jid)
                            .withString("fromAddTypeNew", fromAddTypeNew)
                            .navigation();
                }


            }
        } else if (id == R.id.iv_add_dynamic) {
            // Starts this same activity class with extra "flag"=4 for a result; the returned
            // DynamicBean is handled in onActivityResult.
            startActivityForResult(new Intent(mContext, PersonalCenterActivityWithDy.class).putExtra("flag",4),DYNAMIC_PUBLISH_INTENT);
        }


    }


    @Override
    public void onUpdateUI(User mUser) {
        // Stored first so later clicks see the newest user, then handed to the info fragment.
        this.mUser = mUser;

        mPersonalInfoFragment.setUser(mUser);

        // A non-empty remark name wins over the nickname for both the header name and the toolbar
        // title.
        if (mUser.getFriends() != null && !TextUtils.isEmpty(mUser.getFriends().getRemarkName())) {
            mTvCenterName.setText(mUser.getFriends().getRemarkName());
            mTvTitleCenter.setText(mUser.getFriends().getRemarkName());
        } else {
            mTvCenterName.setText(mUser.getNickName());
            mTvTitleCenter.setText(mUser.getNickName());
        }
        if (!TextUtils.isEmpty(mUser.getDescription())) {
            mTvSignature.setText(mUser.getDescription());
        } else {
            mTvSignature.setText(getString(R.string.signature_describe_empty));
        }
        // The avatar is loaded only for status 1; for another user with any other status, the end
        // of this method shows a placeholder image instead.
        if (mUser.getStatus() == 1) {
            AvatarHelper.getInstance().displayUrlAvatar(mContext, this.mUser.getUserId(),
                    mImgPhoto, false);
        }

        // Distance text from the device's current location to the user's location; it is used only
        // when the anonymity line shows location.
        String locDesc = DisplayUtil.getDistanceInfo(ModuleBase.getBdLocationHelper().getLatitude(),
                ModuleBase.getBdLocationHelper().getLongitude(), this.mUser.getLoc());

        if (!this.mUser.getUserId().equals(mLoginUserId) && this.mUser.getSettings() != null) {
            // The server value is in seconds, so it is scaled to milliseconds; for example 120
            // becomes 120000.
            long lastTime = mUser.getShowLastLoginTime() * DateUtils.SECOND_IN_MILLIS;
            mTvAnonymity.setVisibility(View.VISIBLE);
            // For another user with settings: both flags set shows "location · time", or time
            // alone when the distance text is empty. Time only shows just the time. Location only
            // shows the distance, or hides the line when it is empty. Neither flag shows "隐身". The
            // own profile and users without settings hide the line with INVISIBLE, which keeps its
            // layout space.
            if (this.mUser.getSettings().getShowLastLoginTime() == 1 && this.mUser.getSettings().getAllowQueryLoc() == 1) {
                // 最后在线和位置都为1
                if (TextUtils.isEmpty(locDesc)) {
                    mTvAnonymity.setText(TimeUtil.getFriendlyTimeDesc(this, lastTime));
                } else {
                    mTvAnonymity.setText(locDesc + " · " + TimeUtil.getFriendlyTimeDesc(this, lastTime));
                }
            } else if (this.mUser.getSettings().getShowLastLoginTime() == 1) {
                // 最后在线为1位置为0
                mTvAnonymity.setText(TimeUtil.getFriendlyTimeDesc(this, lastTime));
            } else if (this.mUser.getSettings().getAllowQueryLoc() == 1) {
                // 最后在线为0位置为1
                if (TextUtils.isEmpty(locDesc)) {
                    mTvAnonymity.setVisibility(View.INVISIBLE);
                } else {
                    mTvAnonymity.setText(locDesc);
                }
            } else {
                // 都为0
                mTvAnonymity.setText("隐身");
            }
        } else {
            mTvAnonymity.setVisibility(View.INVISIBLE);
        }


        // Sex 0 leaves the box unchecked and any other value checks it; the background selector
        // draws the two states.
        if (mUser.getSex() == 0) {
            mCheckSex.setChecked(false);
        } else {
            mCheckSex.setChecked(true);
        }
        mCheckSex.setBackground(getResources().getDrawable(R.drawable.bg_border_selected_sex));
        // Birthday seconds times 1000L uses long arithmetic, so 946684800 becomes 946684800000 ms
        // with no int overflow before building the Date.
        mCheckSex.setText("" + DateUtil.getAge(new Date(mUser.getBirthday() * 1000L)));
        // Reset on every update; only the blacklist branch below makes the warn text clickable
        // again.
        mTvWarn.setClickable(false);

        // 判断当前用户是否是自己
        if (!mIsMyInfo) {
            // No friend record means a stranger: add-friend and follow are shown and send-message
            // is hidden.
            if (mUser.getFriends() == null) {
                mLayoutAddFriend.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setVisibility(View.GONE);
                mTvWarn.setVisibility(View.GONE);
                mLayoutAttention.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                mLayoutSendMsg.setClickable(true);
            } else if (mUser.getFriends().getBlacklist() == 1) {
                mTvWarn.setVisibility(View.VISIBLE);
                mTvWarn.setClickable(true);
                mLayoutAddFriend.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setVisibility(View.GONE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // Span offsets index into this exact text: 11 to 16 covers "移出黑名单" (remove from
                // blacklist) and 17 to 19 covers "关注" (follow). Editing the text means moving
                // these offsets.
                ssb.append("你已把对方加入黑名单，移出黑名单或关注可正常聊天");
                ClickableSpan removeBlacklist = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Passes a null callback, so no friend request follows the removal; the
                        // next refresh redraws the buttons.
                        mPresenter.removeBlacklist(BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId), null);
                    }
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.color_FCC23C));
                        ds.setUnderlineText(false);
                    }
                };
                ClickableSpan attention = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.doAddAttention();
                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.color_FCC23C));
                        ds.setUnderlineText(false);
                    }
                };
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpans.
                mTvWarn.setMovementMethod(LinkMovementMethod.getInstance());
                ssb.setSpan(removeBlacklist, 11, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(attention, 17, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvWarn.setText(ssb);
                mLayoutAttention.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send_unable);
                mLayoutSendMsg.setClickable(false);
            } else if (mUser.getFriends().getIsBeenBlack() == 1) {
                mLayoutAddFriend.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setVisibility(View.GONE);
                // When we were blacklisted, follow is hidden only if the relation status is 1. The
                // beblack text is set, but the warn view stays hidden.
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
                if (mUser.getFriends().getStatusFriend() == 1) {
                    mTvWarn.setVisibility(View.GONE);
                    mLayoutAttention.setVisibility(View.VISIBLE);
                    mLayoutAddFriend.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setVisibility(View.GONE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                } else if (mUser.getFriends().getStatusFriend() == 3 || mUser.getFriends().getStatusFriend() == 2) {
                    mTvWarn.setVisibility(View.GONE);
                    mLayoutAttention.setVisibility(View.VISIBLE);
                    mLayoutAddFriend.setVisibility(View.GONE);
                    mLayoutSendMsg.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                } else {
                    mTvWarn.setVisibility(View.GONE);
                    mLayoutAttention.setVisibility(View.VISIBLE);
                    mLayoutAddFriend.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setVisibility(View.GONE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                }
            } else if (mUser.getFriends().getStatusFriend() == 1) {
                mTvWarn.setVisibility(View.GONE);
                mLayoutAddFriend.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setVisibility(View.GONE);
                mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                mLayoutSendMsg.setClickable(true);
            } else if (mUser.getFriends().getStatusFriend() == 3 || mUser.getFriends().getStatusFriend() == 2) {
                // 不显示加好友，如果已经关注过，不显示关注
                mTvWarn.setVisibility(View.GONE);
                mLayoutAddFriend.setVisibility(View.GONE);
                mLayoutSendMsg.setVisibility(View.VISIBLE);
                mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                mLayoutSendMsg.setClickable(true);
                // 判断是否是已经关注过了
                if (mUser.getFriends().getStatus() == 1 || mUser.getFriends().getStatus() == 2) {
                    mLayoutAttention.setVisibility(View.GONE);
                } else {
                    mLayoutAttention.setVisibility(View.VISIBLE);
                }
            } else {
                // Statuses 1 and 2 hide follow; status 5 shows it. Any other status changes no
                // views, so they keep the state left by the previous update.
                if (mUser.getFriends().getStatus() == 1 || mUser.getFriends().getStatus() == 2) {
                    mLayoutAddFriend.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setVisibility(View.GONE);
                    mTvWarn.setVisibility(View.GONE);
                    mLayoutAttention.setVisibility(View.GONE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                } else if (mUser.getFriends().getStatus() == 5) {
                    mLayoutAddFriend.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setVisibility(View.GONE);
                    mTvWarn.setVisibility(View.GONE);
                    mLayoutAttention.setVisibility(View.VISIBLE);
                    mLayoutSendMsg.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    mLayoutSendMsg.setClickable(true);
                }
            }
            // Runs after the relation branches so an abnormal account always ends with the
            // account-error text and placeholder photo, whatever those branches chose.
            if (mUser.getStatus() != 1) {
                mTvWarn.setVisibility(View.VISIBLE);
                mTvWarn.setText(R.string.account_error);
                Glide.with(this).load(R.drawable.img_warmphone).into(mImgPhoto);
            }
        }
    }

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
        mFriendState = friendState;
    }

    @Override
    public String getAddhaoyouid() {
        return mAddhaoyouid;
    }

    @Override
    public void setAddhaoyouid(String addhaoyouid) {
        mAddhaoyouid = addhaoyouid;
    }

    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when the header is fully expanded and negative as it collapses.
            // alphaHeight is half the app bar's height minus the toolbar's height. With an app bar
            // of 600 and a toolbar of 150 it is 150: abs 120 gives alpha 0.8, so dark icons and a
            // visible title; abs 60 gives 0.4, so white icons and a transparent title; abs 150 or
            // more is fully opaque. If alphaHeight is 0 or less, the opaque branch is always
            // taken, so there is no division by zero.
            int abs = Math.abs(verticalOffset);
            appBarLayout.getTotalScrollRange();
            int alphaHeight = mAppBarLayout.getHeight()/2-mToolbar.getHeight();

            if (abs < alphaHeight) {
                float alpha = (float) abs / alphaHeight;
                if (alpha>0.5f) {
                    ImmersionBar.with(PersonalCenterActivityWithDy.this)
                            .statusBarDarkFont(true)
                            .addViewSupportTransformColor(mToolbar,R.color.color_white)
                            .barAlpha(alpha)
                            .init();

                    mImgTitleLeft.setImageResource(R.drawable.icon_back_black);
                    mTvTitleCenter.setTextColor(getResources().getColor(R.color.text_color_main));
                    if (mLoginUserId.equals(mUserId)) {
                        mImgTitleRight.setImageResource(R.drawable.icon_person_edit_black);
                    } else {
                        mImgTitleRight.setImageResource(R.drawable.ic_chat_more);
                    }
                } else {
                    ImmersionBar.with(PersonalCenterActivityWithDy.this)
                            .statusBarDarkFont(false)
                            .addViewSupportTransformColor(mToolbar,R.color.color_white)
                            .barAlpha(alpha)
                            .init();

                    mImgTitleLeft.setImageResource(R.mipmap.ic_back_white );
                    mTvTitleCenter.setTextColor(getResources().getColor(R.color.transparent));
                    if (mLoginUserId.equals(mUserId)) {
                        mImgTitleRight.setImageResource(R.drawable.icon_person_edit);
                    } else {
                        mImgTitleRight.setImageResource(R.drawable.icon_more_white);
                    }
                }
            } else {
                ImmersionBar.with(PersonalCenterActivityWithDy.this)
                        .statusBarDarkFont(true)
                        .addViewSupportTransformColor(mToolbar,R.color.color_white)
                        .barAlpha(1f)
                        .init();

                mImgTitleLeft.setImageResource(R.drawable.icon_back_black);
                mTvTitleCenter.setTextColor(getResources().getColor(R.color.text_color_main));
                if (mLoginUserId.equals(mUserId)) {
                    mImgTitleRight.setImageResource(R.drawable.icon_person_edit_black);
                } else {
                    mImgTitleRight.setImageResource(R.drawable.ic_chat_more);
                }
            }

            // Passes the app bar's visible bottom edge to the dynamics fragment; for example a
            // height of 600 with offset -120 gives 480.
            mPersonalDynamicFragment.getPoint().x = appBarLayout.getHeight()+ verticalOffset;
        }
    };

    @Override
    public boolean onNewFriend(NewFriendMessage message) {
        // Returns false without handling the message.
        return false;
    }

    @Override
    public void onNewFriendSendStateChange(String msgId, NewFriendMessage chatMessage, int state) {
        // State 1 reports success and state 2 failure to the presenter with the message's packet
        // id; any other state is ignored.
        if (state == 1) {// ok
            mPresenter.msgSendSuccess(chatMessage, chatMessage.getPacketId());
        } else if (state == 2) {// error
            mPresenter.msgSendFailed(chatMessage.getPacketId());
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the publish request code is read; the bean is added to the
        // dynamics fragment with true.
        if (resultCode == RESULT_OK){
            if (requestCode == DYNAMIC_PUBLISH_INTENT){
                DynamicBean dynamicBean = (DynamicBean) data.getParcelableExtra("DynamicBean");
                mPersonalDynamicFragment.receiveNewDynamic(dynamicBean,true);
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the listener manager stops calling back into
        // this activity after it is destroyed.
        IMListenerManager.getInstance().removeNewFriendListener(this);
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Forwards the returning transition's data to the dynamics fragment, which sets its
        // reenter index from it.
        mPersonalDynamicFragment.setActivityReenterIndex(data);
    }

}
