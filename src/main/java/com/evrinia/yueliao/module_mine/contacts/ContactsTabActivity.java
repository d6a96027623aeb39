/*
 * Hosts four contact tabs (friends, following, fans, group chats) in a ViewPager with a
 * MagicIndicator tab bar, and keeps the title bar in step with the selected tab. onCreate builds
 * the title bar, then the pager and its fragments, then the indicator and its page listener, and
 * finally jumps to the tab index passed as tabPosition and refreshes the title. updateTitle shows
 * a count from the logged-in user's data and switches the right-hand icon and the fans edit icon
 * per tab, while onClick routes the title-bar buttons by the current tab. downloadUserInfo
 * refreshes the stored user from the server and then redraws the title with the new counts.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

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
 * 联系人:tab切换
 */
@Route(path = "/user/ContactsTabActivity")
public class ContactsTabActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;

    /**
     * Adapter over mFragmentList; page index equals list index, which updateTitle and onClick rely
     * on.
     */
    private TabFragmentPagerAdapter mExamplePagerAdapter;
    /**
     * Fixed order: 0 friends, 1 following, 2 fans, 3 groups; onClick casts the entry at index 2 to
     * TabFansFragment.
     */
    private ArrayList<Fragment> mFragmentList;
    /**
     * Tab titles from R.array.contacts_tab, matched to fragments by position.
     */
    private String[] mTitles;
    private TextView mTvTitle;

    // 当前tab标号
    private int mTabPosition;
    /**
     * mImgRight is the add or more button; mImgEdit is shown only on the fans tab.
     */
    private ImageView mImgRight, mImgEdit;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_tab);
        initActionBar();
        initView();
        initMagicIndicator();
        // updateTitle is called directly because setCurrentItem(0) on a pager already at 0 does
        // not fire onPageSelected, which would leave the title without its count.
        mViewPager.setCurrentItem(mTabPosition);
        updateTitle(mTabPosition);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        // Placeholder text until updateTitle adds the count at the end of onCreate.
        mTvTitle.setText("好友");
        mImgRight = (ImageView) findViewById(R.id.iv_title_right);
        mImgRight.setImageResource(R.drawable.icon_add);
        mImgEdit = (ImageView) findViewById(R.id.img_edit);
        // All three buttons share this activity's onClick, which dispatches by view id.
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.iv_title_right).setOnClickListener(this);
        findViewById(R.id.img_edit).setOnClickListener(this);
    }

    private void initView() {
        mTitles = getResources().getStringArray(R.array.contacts_tab);
        // Defaults to the friends tab (0) when no extra is given.
        mTabPosition = getIntent().getIntExtra("tabPosition", 0);
        mViewPager = (ViewPager) findViewById(R.id.viewpage_contacts);
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new TabFriendFragment());
        mFragmentList.add(new TabAttentionFragment());
        mFragmentList.add(new TabFansFragment());
        mFragmentList.add(new TabGroupFragment());
        mExamplePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        // A limit equal to the page count keeps all four fragments alive, so switching tabs does
        // not recreate them.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        mViewPager.setAdapter(mExamplePagerAdapter);
    }

    private void initMagicIndicator() {
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the bar instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Zero tabs if the titles have not been loaded.
                return mTitles == null ? 0 : mTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTitles[index]);
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(ContactsTabActivity.this, R.color.text_color_main));
                // Normal and selected colours are equal, so colour alone does not mark the active
                // tab.
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(ContactsTabActivity.this, R.color.text_color_main));
                // Tapping a title selects its page; onPageSelected then updates the title bar.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Line height of 8 dp converted to pixels for this device.
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so it follows swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title count and icons in step with both swipes and title taps.
                updateTitle(position);
            }
        });
    }

    /**
     * Reads the counts from CoreManager.getSelf at call time, so calling it again after the self
     * user changes shows the new numbers. Example: on tab 2 with 5 fans the title reads 粉丝(5), the
     * right icon is the add icon and the edit icon is visible. Any pos outside 0 to 3 leaves the
     * views unchanged.
     */
    public void updateTitle(int pos) {
        switch (pos) {
            case 0: {
                int friendsCount = CoreManager.getSelf(mContext).getFriendsCount();
                mTvTitle.setText("好友(" + friendsCount + ")");
                mImgRight.setImageResource(R.drawable.icon_add);
                mImgEdit.setVisibility(View.GONE);
            }
            break;
            case 1: {
                int attCount = CoreManager.getSelf(mContext).getAttCount();
                mTvTitle.setText("关注(" + attCount + ")");
                mImgRight.setImageResource(R.drawable.icon_add);
                mImgEdit.setVisibility(View.GONE);
            }
            break;
            case 2: {
                int fansCount = CoreManager.getSelf(mContext).getFansCount();
                mTvTitle.setText("粉丝(" + fansCount + ")");
                mImgRight.setImageResource(R.drawable.icon_add);
                mImgEdit.setVisibility(View.VISIBLE);
                mImgEdit.setImageResource(R.drawable.icon_person_edit_black);
            }
            break;
            // Only the group tab swaps the right icon to the more icon, matching onClick, which
            // opens group creation on this tab.
            case 3: {
                int roomCount = CoreManager.getSelf(mContext).getRoomCount();
                mTvTitle.setText("群聊(" + roomCount + ")");
                mImgRight.setImageResource(R.mipmap.icon_more_black);
                mImgEdit.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.iv_title_right) {
            // Proceeds only when AppUtil.isFastClick() returns true; otherwise the tap is dropped.
            if (!AppUtil.isFastClick()) {
                return;
            }
            // Index 3 is the group tab; every other tab opens the add-friend screen.
            if (mViewPager.getCurrentItem() == 3) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/im/CreateGroupChatActivity")
                        .navigation();
            } else {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/im/AddFriendActivity")
                        .navigation();
            }
        } else if (id == R.id.img_edit) {
            if (!AppUtil.isFastClick()) {
                return;
            }
            // Opens the fans editor only when the fans fragment holds at least one entry, and
            // passes that same list on.
            if (((TabFansFragment) mFragmentList.get(2)).getmSortFriends().size() > 0) {
                TabFansEditActivity.startTabFansEditActivity(this,
                        (ArrayList) ((TabFansFragment) mFragmentList.get(2)).getmSortFriends());
            }
        }
    }

    /**
     * Fetches the logged-in user's info and, on success, stores it and refreshes the title counts.
     */
    @SuppressLint("CheckResult")
    public void downloadUserInfo() {
        BaseHttpManager.loadLoginUserInfo()
                .subscribe(new Consumer<ObjectResult<User>>() {
                    @Override
                    public void accept(ObjectResult<User> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            User newUser = result.getData();
                            // A binding flag is 1 when the linked account's nickname is non-empty
                            // and 0 otherwise; for example, an empty QQ nickname gives isQQBand 0
                            // and qqNickName "".
                            newUser.setIsQQBand(TextUtils.isEmpty(newUser.getQqUser().getNickname()) ? 0 : 1);
                            newUser.setQqNickName(TextUtils.isEmpty(newUser.getQqUser().getNickname()) ? "" : newUser.getQqUser().getNickname());
                            newUser.setIsWXBand(TextUtils.isEmpty(newUser.getWxUser().getNickname()) ? 0 : 1);
                            newUser.setWxNikeName(TextUtils.isEmpty(newUser.getWxUser().getNickname()) ? "" : newUser.getWxUser().getNickname());
                            // The in-memory self and the title change only when the database
                            // update reports success, so both match what was stored.
                            if (UserDao.getInstance().updateByUser(newUser)) {
                                CoreManager.setStaticSelf(newUser);
                                updateTitle(mViewPager.getCurrentItem());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are consumed without action, leaving the title as it was.
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });


    }
}
