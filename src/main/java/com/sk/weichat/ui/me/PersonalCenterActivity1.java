/*
 * Shows a user's profile screen, either the signed-in user's own or another user's, chosen by
 * comparing the "userId" extra with the logged-in id. onCreate builds the views, two tab fragments
 * and a MagicIndicator bound to the ViewPager, and registers for new-friend events. Each onResume
 * asks ProfilePresenter to load the profile, and the presenter calls back into showUserInfo, which
 * fills the header and decides which of the warning text, follow button and message button are
 * shown or enabled. A collapsing-header listener recolours the toolbar as the user scrolls, and
 * click handlers open editing, chat, image preview and publishing screens.
 */
package com.sk.weichat.ui.me;

import android.app.Activity;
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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.TabFragmentPagerAdapter;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.chat.privatechat.ChatActivity;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.mvp.contract.ProfileContract;
import com.sk.weichat.mvp.presenter.ProfilePresenter;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.PublishDynamicActivity;
import com.sk.weichat.ui.me.fragment.PersonalDynamicFragment;
import com.sk.weichat.ui.me.fragment.PersonalInfoFragment;
import com.sk.weichat.ui.tool.SingleImagePreviewActivity2;
import com.sk.weichat.util.DateFormatUtils;
import com.sk.weichat.util.LocationUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.view.ScaleTransitionPagerTitleView;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.xmpp.listener.MessageHandler;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.UserHeadImageDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.util.ArrayList;
import java.util.Date;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class PersonalCenterActivity1 extends BaseActivity implements View.OnClickListener, ProfileContract.View2, MessageHandler {
    /**
     * Request code shared by the publish click in onClick and the result check in
     * onActivityResult; the two must stay equal for a new post to be added to the list.
     */
    public static final int REQUEST_PUBLISH_DYNAMIC = 1;

    /**
     * targetUserId comes from the launching intent and loginUserId from the stored login user;
     * almost every branch of this screen compares the two to tell self from others.
     */
    private String targetUserId, loginUserId;
    /**
     * currentTab and pendingText are only written and read through the View2 setters and getters
     * below, so they hold state for the presenter rather than for this class.
     */
    private int currentTab;
    private String pendingText;
    private User user;
    private ProfilePresenter presenter;
    /**
     * Starts as true and is only corrected in refreshUserState, so a click handled before the
     * first onResume treats the page as the user's own.
     */
    private boolean isSelf = true;

    private PersonalInfoFragment infoFragment;
    private PersonalDynamicFragment dynamicFragment;


    /**
     * Both launchers put the id under the "userId" key, which is the key initViews reads back into
     * targetUserId.
     */
    public static final void start(Context context, String userId) {
        Intent intent = new Intent(context, PersonalCenterActivity1.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }


    public static final void startForResult(Activity activity, String userId, int requestCode) {
        Intent intent = new Intent(activity, PersonalCenterActivity1.class);
        intent.putExtra("userId", userId);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center1);
        // Translucent navigation lets the layout draw behind the navigation bar; it is set before
        // initViews so ImmersionBar configures an already-translucent window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        initViews();
        initIndicator();
        // Registration is paired with removeNewFriendListener in onDestroy, so
        // handleNewFriendAction is called only while this activity exists.
        XmppListenerManager.getInstance().addNewFriendListener(this);
    }


    private String[] tabTitles;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView nameText, titleText, warnText, anonymityText;
    private ImageView photoImage;
    private CheckBox sexCheckBox;
    private ImageView backImage, rightActionImage, systemFlagImage, addDynamicImage;
    private RelativeLayout msgSendLayout, attentionLayout, bottomLayout;
    private LinearLayout signatureLayout;
    private TextView signatureText;
    private ArrayList<Fragment> fragments;
    private TabFragmentPagerAdapter pagerAdapter;

    /**
     * Must run before initIndicator, because the indicator reads tabTitles and binds to the
     * viewPager created here.
     */
    private void initViews() {
        if (getIntent() != null) {
            targetUserId = getIntent().getStringExtra("userId");
        }
        presenter = new ProfilePresenter(this);
        // The logged-in user is looked up on every creation; a null targetUserId would make the
        // later equals checks false and the page would be treated as another user's.
        loginUserId = LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId();
        nameText = (TextView) this.findViewById(R.id.tv_center_name);
        photoImage = (ImageView) this.findViewById(R.id.img_center_photo);
        backImage = (ImageView) this.findViewById(R.id.iv_title_left);
        titleText = (TextView) this.findViewById(R.id.tv_title_center);
        rightActionImage = (ImageView) this.findViewById(R.id.iv_title_right);
        sexCheckBox = (CheckBox) this.findViewById(R.id.checkbox_center_sex);
        warnText = (TextView) this.findViewById(R.id.tv_center_warn);
        msgSendLayout = (RelativeLayout) this.findViewById(R.id.layout_center_msg_send);
        attentionLayout = (RelativeLayout) this.findViewById(R.id.layout_center_attention);
        backImage.setOnClickListener(this);
        rightActionImage.setOnClickListener(this);
        msgSendLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        findViewById(R.id.layout_center_photo).setOnClickListener(this);

        appBarLayout = this.findViewById(R.id.appbar);
        // The listener field is declared further down, but field initialisers run before onCreate,
        // so it is already assigned when registered here.
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        toolbar = findViewById(R.id.tool_bar);

        ImmersionBar.with(this)
                .titleBar(toolbar, false)
                .transparentBar()
                .navigationBarEnable(false)
                .fullScreen(false)
                .init();
        ImmersionBar.with(this).init();

        systemFlagImage = findViewById(R.id.img_system_flag);
        signatureLayout = findViewById(R.id.ll_signature);
        signatureText = findViewById(R.id.tv_center_signature);

        anonymityText = findViewById(R.id.tv_center_anonymity);
        bottomLayout = findViewById(R.id.layout_center_bottom);

        addDynamicImage = findViewById(R.id.iv_add_dynamic);
        addDynamicImage.setOnClickListener(this);
        tabTitles = getResources().getStringArray(R.array.personal_tab);
        viewPager = findViewById(R.id.viewpage_personal_center);
        fragments = new ArrayList<>();
        // Both fragments receive the same target id; infoFragment is later filled through setUser
        // and dynamicFragment is driven from the offset listener, onActivityResult and
        // onActivityReenter.
        infoFragment = PersonalInfoFragment.newInstance(targetUserId);
        dynamicFragment = PersonalDynamicFragment.newInstance(targetUserId);
        fragments.add(infoFragment);
        fragments.add(dynamicFragment);
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // With a limit equal to the page count (2), neither page is destroyed when off screen, so
        // the direct calls on infoFragment and dynamicFragment always reach a fragment that still
        // has its views.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Builds one title per entry of tabTitles and a line indicator, then ties them to viewPager so
     * taps, swipes and indicator stay in step.
     */
    private void initIndicator() {
        magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);  // 自适应模式
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns zero tabs if the string array was not loaded, so getTitleView is never
                // asked for a missing index.
                return tabTitles == null ? 0 : tabTitles.length;
            }


            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles[position]);
                simplePagerTitleView.setTextSize(20);

                // Normal and selected colours are the same, so the selected tab is marked only by
                // the scale change of ScaleTransitionPagerTitleView and by the line indicator.
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(PersonalCenterActivity1.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(PersonalCenterActivity1.this, R.color.text_color_main));

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }


            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);

                // The 8dp height is converted to pixels for the current screen density before it
                // is passed to the indicator.
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper forwards the pager's scroll and selection events to the indicator; the
        // extra listener below handles only the bottom bar and publish button.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Page 0 is the info tab and page 1 the dynamic tab: the bottom action bar appears
            // only on the info tab of another user, and the publish button only on the dynamic tab
            // of one's own profile.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (!loginUserId.equals(targetUserId)) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    addDynamicImage.setVisibility(View.GONE);
                } else {
                    if (loginUserId.equals(targetUserId)) {
                        addDynamicImage.setVisibility(View.VISIBLE);
                    } else {
                        addDynamicImage.setVisibility(View.GONE);
                    }
                    bottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Reloading on every resume means data changed in screens opened from here, such as the edit
     * or more pages, is fetched again when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserState();
    }

    /**
     * Picks the presenter call and the toolbar action icon for self or others; the presenter later
     * answers through showUserInfo.
     */
    private void refreshUserState() {
        if (loginUserId.equals(targetUserId)) {
            isSelf = true;
            presenter.loadSelfInfo();
            rightActionImage.setImageResource(R.mipmap.icon_person_edit);
            bottomLayout.setVisibility(View.GONE);
        } else {
            isSelf = false;
            presenter.loadUserInfo(targetUserId);
            // Keeps the bottom bar hidden on the dynamic tab, the same rule onPageSelected
            // applies, so resuming on page 1 does not bring the bar back.
            if (viewPager != null && viewPager.getCurrentItem() == 1) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            // For the id "10000" the right action and signature are hidden and the flag image is
            // shown; any other id restores those three views.
            if (targetUserId.equals("10000")) {
                rightActionImage.setVisibility(View.GONE);
                systemFlagImage.setVisibility(View.VISIBLE);
                signatureLayout.setVisibility(View.GONE);
            } else {
                systemFlagImage.setVisibility(View.GONE);
                signatureLayout.setVisibility(View.VISIBLE);
                rightActionImage.setVisibility(View.VISIBLE);
                rightActionImage.setImageResource(R.drawable.icon_more_white);
            }
        }
    }

    /**
     * Dispatches by view id; tv_center_warn shares the right-action branch, but warnText is made
     * non-clickable in showUserInfo except in the blacklist case, where taps go through its spans.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_dynamic:
                // Flag 4 is passed as is to the publish screen; the result comes back in
                // onActivityResult under REQUEST_PUBLISH_DYNAMIC.
                startActivityForResult(new Intent(mContext, PublishDynamicActivity.class)
                        .putExtra("flag", 4), REQUEST_PUBLISH_DYNAMIC);

                break;
            case R.id.iv_title_left:
                finish();

                break;
            case R.id.iv_title_right:
            case R.id.tv_center_warn:
                if (isSelf) {
                    startActivity(new Intent(this, PersonalCenterEditActivity.class));
                } else {
                    Intent intent = new Intent(this, PersonalCenterMoreActivity.class);
                    intent.putExtra("userId", targetUserId);
                    startActivity(intent);
                }
                break;
            case R.id.layout_center_attention:
                presenter.addAttention();
                break;
            case R.id.layout_center_msg_send:
                // Chat opens only if the target exists in the local friend table; otherwise the
                // click does nothing.
                Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(targetUserId);
                if (friend != null) {
                    // The two broadcasts are sent before the chat screen starts.
                    BroadcastHelper.notifyFriendsChanged(this);
                    BroadcastHelper.notifyChatChanged(this);

                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.layout_center_photo:
                // If the loaded user's status is anything but 1, a placeholder preview is shown
                // instead of the avatar; if the profile has not loaded yet (user null), the avatar
                // path is taken.
                if (user != null && user.getStatus() != 1) {
                    SingleImagePreviewActivity2.startWithPlaceholder(this, true);
                } else {
                    // Prefers the avatar stored by UserHeadImageDao and falls back to
                    // AvatarLoader's URL for the id when that value is empty.
                    String userAvatar = UserHeadImageDao.getInstance().getUserAvatar(targetUserId, false);
                    if (TextUtils.isEmpty(userAvatar)) {
                        // Shared-element transitions need API 21 (Lollipop); older devices get a
                        // plain start with the same URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            SingleImagePreviewActivity2.startWithSharedElement(this, photoImage, AvatarLoader.getAvatarUrl(targetUserId, false));
                        } else {
                            SingleImagePreviewActivity2.start(mContext, AvatarLoader.getAvatarUrl(targetUserId, false));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            SingleImagePreviewActivity2.startWithSharedElement(this, photoImage, userAvatar);
                        } else {
                            SingleImagePreviewActivity2.start(this, userAvatar);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Called by the presenter with the fetched profile; it rewrites every header view each time,
     * so it can run again after a friend-state change without relying on earlier state.
     */
    @Override
    public void showUserInfo(User user) {
        this.user = user;
        infoFragment.setUser(user);
        // A non-empty remark name from the friend record wins over the nickname, in both the
        // header and the toolbar title.
        if (user.getFriends() == null || TextUtils.isEmpty(user.getFriends().getRemarkName())) {
            nameText.setText(user.getNickName());
            titleText.setText(user.getNickName());
        } else {
            nameText.setText(user.getFriends().getRemarkName());
            titleText.setText(user.getFriends().getRemarkName());
        }
        if (!TextUtils.isEmpty(user.getDescription())) {
            signatureText.setText(user.getDescription());
        } else {
            signatureText.setText(getString(R.string.signature_describe_empty));
        }

        // The avatar is loaded only for status 1; for other users with another status the warning
        // image is loaded further down instead.
        if (user.getStatus() == 1) {
            AvatarLoader.getInstance().displayAvatar(mContext, this.user.getUserId(), photoImage, false);
        }
        // The location text is built from the device's current latitude and longitude and the
        // user's getLoc value, and is used only by the branches that allow location.
        String address = LocationUtils.getLocationText(MyApplication.getInstance().getLocationHelper().getLatitude(),
                MyApplication.getInstance().getLocationHelper().getLongitude(), this.user.getLoc());
        // INVISIBLE rather than GONE keeps the line's space in the layout, so the header does not
        // shift between profiles.
        if (this.user.getUserId().equals(loginUserId) || this.user.getSettings() == null) {
            anonymityText.setVisibility(View.INVISIBLE);
        } else {
            // The value is treated as seconds and multiplied by 1000L, so the product is computed
            // as a long in milliseconds.
            long lastLoginTime = user.getShowLastLoginTime() * 1000L;
            anonymityText.setVisibility(View.VISIBLE);

            // Example: with both settings 1 and a non-empty address, the text is the address, " ·
            // " and the friendly time; with an empty address only the time is shown.
            if (this.user.getSettings().getShowLastLoginTime() == 1 && this.user.getSettings().getAllowQueryLoc() == 1) {
                if (TextUtils.isEmpty(address)) {
                    anonymityText.setText(TimeUtils.getFriendlyTime(this, lastLoginTime));
                } else {
                    anonymityText.setText(address + " · " + TimeUtils.getFriendlyTime(this, lastLoginTime));
                }
            } else if (this.user.getSettings().getShowLastLoginTime() == 1) {
                anonymityText.setText(TimeUtils.getFriendlyTime(this, lastLoginTime));
            } else if (this.user.getSettings().getAllowQueryLoc() == 1) {
                if (TextUtils.isEmpty(address)) {
                    anonymityText.setVisibility(View.INVISIBLE);
                } else {
                    anonymityText.setText(address);
                }
            } else {
                // Neither the last-login time nor the location is allowed, so a fixed "隐身" label
                // is shown.
                anonymityText.setText("隐身");
            }
        }

        // Only sex 0 leaves the box unchecked; any other value checks it, and the background
        // selector draws the two states.
        if (user.getSex() == 0) {
            sexCheckBox.setChecked(false);
        } else {
            sexCheckBox.setChecked(true);
        }
        sexCheckBox.setBackground(getResources().getDrawable(R.drawable.bg_border_selected_sex));
        // Birthday seconds are turned into milliseconds for Date, and the age from DateFormatUtils
        // is shown as the box text.
        sexCheckBox.setText("" + DateFormatUtils.getAge(new Date(user.getBirthday() * 1000L)));
        // Reset on every call so a blacklist state from an earlier call does not leave the warning
        // clickable once that state no longer applies.
        warnText.setClickable(false);
        if (!isSelf) {//不是本人
            if (user.getFriends() == null) {
                warnText.setVisibility(View.GONE);
            } else {
                // In the blacklist case the warning shows tappable words, the follow button is
                // shown and messaging is disabled.
                if (user.getFriends().getBlacklist() == 1) {
                    warnText.setVisibility(View.VISIBLE);
                    warnText.setClickable(true);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("你已把对方加入黑名单，移出黑名单或关注可正常聊天");
                    ClickableSpan moreSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(PersonalCenterActivity1.this, PersonalCenterMoreActivity.class);
                            intent.putExtra("userId", targetUserId);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            super.updateDrawState(textPaint);
                            textPaint.setColor(getResources().getColor(R.color.color_FCC23C));
                            textPaint.setUnderlineText(false);
                        }
                    };
                    ClickableSpan attentionSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            presenter.addAttention();
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            super.updateDrawState(textPaint);
                            textPaint.setColor(getResources().getColor(R.color.color_FCC23C));
                            textPaint.setUnderlineText(false);
                        }
                    };
                    warnText.setMovementMethod(LinkMovementMethod.getInstance());
                    // The span offsets come from the lengths of the sentence's own prefixes:
                    // "你已把对方加入黑名单，" has 11 chars, so the more-page link covers [11, 16), the 5
                    // chars "移出黑名单".
                    builder.setSpan(moreSpan, "你已把对方加入黑名单，".length(), "你已把对方加入黑名单，".length() + "移出黑名单".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The prefix ending in "或" has 17 chars, so the follow link covers [17, 19),
                    // the two chars "关注"; editing the sentence means editing these prefixes too.
                    builder.setSpan(attentionSpan, "你已把对方加入黑名单，移出黑名单或".length(), "你已把对方加入黑名单，移出黑名单或".length() + "关注".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    warnText.setText(builder);
                    attentionLayout.setVisibility(View.VISIBLE);
                    msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send_unable);
                    msgSendLayout.setClickable(false);
                } else {
                    // Checked before the status branches, so getIsBeenBlack of 1 disables
                    // messaging whatever the status; the follow button is still offered unless
                    // status is 1.
                    if (user.getFriends().getIsBeenBlack() == 1) {
                        // 你不在对方的联系人中（对方拉你进黑名单）
                        if (user.getFriends().getStatus() == 1) {
                            attentionLayout.setVisibility(View.GONE);
                        } else {
                            attentionLayout.setVisibility(View.VISIBLE);
                        }
                        warnText.setVisibility(View.VISIBLE);
                        warnText.setText(R.string.beblack_warn);
                        msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send_unable);
                        msgSendLayout.setClickable(false);
                    } else if (user.getFriends().getStatus() == 0) {
                        warnText.setVisibility(View.GONE);
                        attentionLayout.setVisibility(View.VISIBLE);
                        msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                        msgSendLayout.setClickable(true);
                    } else if (user.getFriends().getStatus() == 2 || user.getFriends().getStatus() == 4) {
                        warnText.setVisibility(View.GONE);
                        attentionLayout.setVisibility(View.GONE);
                        msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                        msgSendLayout.setClickable(true);
                    } else if (user.getFriends().getStatus() == 1) {
                        warnText.setVisibility(View.GONE);
                        attentionLayout.setVisibility(View.GONE);
                        msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                        msgSendLayout.setClickable(true);
                    } else if (user.getFriends().getStatus() == 5) {
                        warnText.setVisibility(View.GONE);
                        attentionLayout.setVisibility(View.VISIBLE);
                        msgSendLayout.setBackgroundResource(R.drawable.bg_btn_msg_send);
                        msgSendLayout.setClickable(true);
                    }
                }
            }
            // Runs after the friend-state branches, so for another user whose status is not 1 the
            // account-error text replaces any warning text set above.
            if (user.getStatus() != 1) {
                warnText.setVisibility(View.VISIBLE);
                warnText.setText(R.string.account_error);
                Glide.with(this)
                        .load(R.drawable.img_warmphone)
                        .into(photoImage);
            }
        }
    }

    @Override
    public String getTargetUserId() {
        return targetUserId;
    }

    @Override
    public User getUser() {
        return user;
    }

    /**
     * Tab value stored for the presenter; it is separate from viewPager.getCurrentItem, which the
     * screen itself uses.
     */
    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void setCurrentTab(int position) {
        currentTab = position;
    }

    @Override
    public String getPendingText() {
        return pendingText;
    }

    @Override
    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    /**
     * Returns false for every new-friend message.
     */
    @Override
    public boolean filterMessage(NewFriendMessage message) {
        return false;
    }

    /**
     * Action 1 makes the presenter update the friend state and action 2 makes it remove it, both
     * keyed by the message packet id; other action values are ignored.
     */
    @Override
    public void handleNewFriendAction(String fromUserId, NewFriendMessage message, int action) {
        if (action == 1) {
            presenter.updateFriendState(message, message.getPacketId());
        } else if (action == 2) {
            presenter.removeFriendState(message.getPacketId());
        }
    }


    // Fades the toolbar in and switches icon colours as the header collapses.
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // verticalOffset is 0 when the header is fully open and grows more negative as it
            // collapses, so its absolute value measures how far it has scrolled.
            int absolute = Math.abs(verticalOffset);

            appBarLayout.getTotalScrollRange();

            // Example: a header 800px high with a 150px toolbar gives mid = 400 - 150 = 250.
            int mid = (appBarLayout.getHeight() / 2 - toolbar.getHeight());

            // When mid is zero or negative this test is always false, so the fully opaque branch
            // runs and the division below never divides by zero.
            if (absolute < mid) {
                // Example with mid 250: an offset of 200 gives v 0.8, so dark status-bar text,
                // black icons and a bar alpha of 0.8; an offset of 100 gives 0.4, white icons and
                // a transparent title.
                float v = (float) absolute / (float) mid;
                if (v > 0.5) {
                    ImmersionBar.with(PersonalCenterActivity1.this)
                            .statusBarDarkFont(true)
                            .addViewSupportTransformColor(toolbar, R.color.color_white)
                            .barAlpha(v).init();
                    backImage.setImageResource(R.drawable.icon_back_black);
                    titleText.setTextColor(getResources().getColor(R.color.text_color_main));
                    if (loginUserId.equals(targetUserId)) {
                        rightActionImage.setImageResource(R.drawable.icon_person_edit_black);
                    } else {
                        rightActionImage.setImageResource(R.drawable.ic_chat_more);
                    }
                } else {
                    ImmersionBar.with(PersonalCenterActivity1.this)
                            .statusBarDarkFont(false)
                            .addViewSupportTransformColor(toolbar, R.color.color_white)
                            .barAlpha(v).init();
                    backImage.setImageResource(R.mipmap.ic_back_white);
                    titleText.setTextColor(getResources().getColor(R.color.transparent));

                    if (loginUserId.equals(targetUserId)) {
                        rightActionImage.setImageResource(R.drawable.icon_person_edit);
                    } else {
                        rightActionImage.setImageResource(R.drawable.icon_more_white);
                    }
                }
            } else {
                ImmersionBar.with(PersonalCenterActivity1.this)
                        .statusBarDarkFont(true)
                        .addViewSupportTransformColor(toolbar, R.color.color_white)
                        .barAlpha(1).init();
                backImage.setImageResource(R.drawable.icon_back_black);
                titleText.setTextColor(getResources().getColor(R.color.text_color_main));

                if (loginUserId.equals(targetUserId)) {
                    rightActionImage.setImageResource(R.drawable.icon_person_edit_black);
                } else {
                    rightActionImage.setImageResource(R.drawable.ic_chat_more);
                }
            }
            // Height plus the negative offset is the visible bottom edge of the header, for
            // example 800 + (-300) = 500, which the dynamic fragment takes as the x of its refresh
            // location.
            dynamicFragment.getRefreshLocation().x = appBarLayout.getHeight() + verticalOffset;
        }
    };

    /**
     * Only a successful publish result is handled; the new post is read from the "DynamicBean"
     * extra and passed to the dynamic fragment's addDynamic with true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_PUBLISH_DYNAMIC) {
            DynamicBean bean = data.getParcelableExtra("DynamicBean");
            dynamicFragment.addDynamic(bean, true);
        }
    }

    /**
     * Removes the listener added in onCreate, so the XMPP manager stops calling this activity
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        XmppListenerManager.getInstance().removeNewFriendListener(this);
    }

    /**
     * Called when returning from an activity opened with a shared-element transition; the returned
     * data goes to the dynamic fragment's handleReenter.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        dynamicFragment.handleReenter(data);
    }
}
