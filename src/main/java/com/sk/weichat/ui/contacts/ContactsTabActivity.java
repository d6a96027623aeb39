/*
 * Hosts the contacts screen as four swipeable tabs (friends, following, fans and group chats) with
 * a MagicIndicator strip bound to the ViewPager. onCreate builds the title bar, then the pager,
 * then the indicator, and finally jumps to the tab named by the "tabPosition" extra. updateTitle
 * rewrites the title with the selected tab's count from the cached login user and swaps the
 * right-hand icon. It runs on each page selection and again after loadUserInfo has saved fresh
 * user data. The right icon and the edit icon open different screens depending on the current
 * page.
 */
package com.sk.weichat.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.R;
import com.sk.weichat.adapter.TabFragmentPagerAdapter;
import com.sk.weichat.bean.User;
import com.sk.weichat.fragment.TabAttentionFragment;
import com.sk.weichat.fragment.TabFansFragment;
import com.sk.weichat.fragment.TabFriendFragment;
import com.sk.weichat.fragment.TabGroupFragment;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.groupchat.TabSelectContactsActivity;
import com.sk.weichat.ui.message.TabFansEditActivity;
import com.sk.weichat.ui.nearby.UserListGatherActivity;
import com.sk.weichat.view.ScaleTransitionPagerTitleView;
import com.sk.weichat.yuewansdk.db.dao.UserDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ContactsTabActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView rightImage;
    private ImageView editImage;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    /**
     * Titles come from a string array resource. Their order must match the fragment order built in
     * initViewPager, since both are indexed by the same position.
     */
    private String[] tabTitles;
    /**
     * The starting page comes from the launching intent and defaults to 0, the friends tab.
     */
    private int tabPosition;
    private ArrayList<Fragment> fragments;
    private TabFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_tab);
        initTitleBar();
        initViewPager();
        initMagicIndicator();

        // The explicit updateTitle is needed because setCurrentItem reports no selection when the
        // pager is already on that page (tabPosition 0, for example), which would leave the
        // placeholder "好友" title in place.
        viewPager.setCurrentItem(tabPosition);
        updateTitle(tabPosition);
    }

    /**
     * The activity's action bar is hidden in favour of the layout's own title views; the "好友" text
     * set here is replaced by updateTitle at the end of onCreate.
     */
    private void initTitleBar() {

        getSupportActionBar().hide();
        titleText = findViewById(R.id.tv_title_center);
        titleText.setText("好友");
        rightImage = findViewById(R.id.iv_title_right);
        rightImage.setImageResource(R.drawable.icon_add);
        editImage = findViewById(R.id.img_edit);

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.iv_title_right).setOnClickListener(this);
        // All three title-bar buttons go to this activity's onClick, which switches on view id.
        findViewById(R.id.img_edit).setOnClickListener(this);

    }

    private void initViewPager() {
        tabTitles = getResources().getStringArray(R.array.contacts_tab);
        tabPosition = getIntent().getIntExtra("tabPosition", 0);
        viewPager = findViewById(R.id.viewpage_contacts);
        fragments = new ArrayList<>();
        fragments.add(new TabFriendFragment());
        fragments.add(new TabAttentionFragment());
        fragments.add(new TabFansFragment());
        // The order of these four fragments fixes the page indices used by updateTitle and
        // onClick: index 2 must stay the fans fragment for the edit-button cast, and index 3 the
        // group page for the right-button branch.
        fragments.add(new TabGroupFragment());
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of four pages on each side of the current one keeps every page of this four-page
        // pager alive once it has been created.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initMagicIndicator() {
        magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // 切换时平分屏幕
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The indicator's tab count follows the string array, not the fragment list.
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles[position]);
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(ContactsTabActivity.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(ContactsTabActivity.this, R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title only moves the pager; the title update then follows from
                        // onPageSelected.
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line height is 8dp converted to pixels for the device's density.
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so the strip
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 根据viewpage的选项卡动态改变 Title的内容
     */
    public void updateTitle(int position) {
        // Each case reads a different counter from the cached login user. For example, page 2 with
        // 15 fans shows "粉丝(15)" and reveals the edit icon, while a position outside 0 to 3 leaves
        // the title bar unchanged.
        int count;
        switch (position) {
            case 0:
                count = LoginUserHelper.getSelf(context).getFriendsCount();
                titleText.setText("好友(" + count + ")");
                rightImage.setImageResource(R.drawable.icon_add);
                editImage.setVisibility(View.GONE);
                break;
            case 1:
                count = LoginUserHelper.getSelf(context).getAttCount();
                titleText.setText("关注(" + count + ")");
                rightImage.setImageResource(R.drawable.icon_add);
                editImage.setVisibility(View.GONE);
                break;
            case 2:
                count = LoginUserHelper.getSelf(context).getFansCount();
                titleText.setText("粉丝(" + count + ")");
                rightImage.setImageResource(R.drawable.icon_add);
                editImage.setVisibility(View.VISIBLE);
                editImage.setImageResource(R.drawable.icon_person_edit_black);
                break;
            case 3:
                count = LoginUserHelper.getSelf(context).getRoomCount();
                titleText.setText("群聊(" + count + ")");
                // Only the group page swaps the right icon to the "more" image; the other pages
                // show the add icon.
                rightImage.setImageResource(R.mipmap.icon_more_black);
                editImage.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_right:
                // Page 3 opens the group contact picker, and every other page opens the user list
                // screen.
                if (viewPager.getCurrentItem() == 3) {
                    //群聊新增
                    startActivity(new Intent(ContactsTabActivity.this, TabSelectContactsActivity.class));
                    break;
                } else {
                    //好友/关注/粉丝新增
                    Intent intent = new Intent(ContactsTabActivity.this, UserListGatherActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_edit:
                // Relies on index 2 being the TabFansFragment added in initViewPager. The editor
                // opens only when that fragment holds at least one fan.
                TabFansFragment tabFansFragment = (TabFansFragment) fragments.get(2);
                if (tabFansFragment.getFansList().size() > 0) {
                    TabFansEditActivity.start(this, (ArrayList) tabFansFragment.getFansList());
                }
                break;
        }
    }

    /**
     * 加载登录用户的信息
     */
    @SuppressLint("CheckResult")
    public void loadUserInfo() {
        // Both the result and the error arrive through the subscriber, and a success passes the
        // response to handleUserInfo.
        YuewanSDK.loadLoginUserInfo()
                .subscribe(response -> handleUserInfo(response),
                        error -> onLoadError(error));
    }

    private static void onLoadError(Throwable error) {

    }

    private void handleUserInfo(ApiResponse response) throws Exception {
        // Only result code 1 is processed; any other code leaves the stored user and the title as
        // they were.
        if (response.getResultCode() == 1) {
            User user = (User) response.getData();
            // The binding flags come from the QQ and WeChat nicknames: an empty nickname gives
            // flag 0 and an empty stored name, while a nickname such as "abc" gives flag 1 and
            // "abc".
            user.setIsQQBand((!TextUtils.isEmpty(user.getQqUser().getNickname())) ? 1 : 0);
            user.setQqNickName(TextUtils.isEmpty(user.getQqUser().getNickname()) ? "" : user.getQqUser().getNickname());
            user.setIsWXBand((!TextUtils.isEmpty(user.getWxUser().getNickname())) ? 1 : 0);
            user.setWxNikeName(TextUtils.isEmpty(user.getWxUser().getNickname()) ? "" : user.getWxUser().getNickname());

            //更新数据库
            boolean isSuccess = UserDao.getInstance().updateByUser(user);
            // The cached login user and the title counts are refreshed only after the database
            // update reports success, so the title shows only data the database accepted.
            if (isSuccess) {
                //更新界面
                LoginUserHelper.updateSelf(user);
                updateTitle(viewPager.getCurrentItem());
            }
        }
    }
}
