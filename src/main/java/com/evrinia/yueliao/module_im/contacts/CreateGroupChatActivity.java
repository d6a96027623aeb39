/*
 * Hosts the create-group screen: a ViewPager with a person-picking page and a pick-by-category
 * page, and a MagicIndicator tab strip bound to it. The current pick count arrives as String
 * events on the main thread. It is kept in num_show and drives the confirm label's text, colour,
 * visibility and whether the confirm button can be clicked. Switching tabs, by tapping a title or
 * by swiping, reapplies the same visibility rule. The confirm button hands group creation to the
 * person-picking fragment; the back button closes the screen.
 */
package com.evrinia.yueliao.module_im.contacts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.EventBusHelper;
import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.fragment.SelectClassifyFragment;
import com.evrinia.yueliao.module_im.contacts.fragment.SelectPersonFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

@Route(path = "/im/CreateGroupChatActivity")
public class CreateGroupChatActivity extends EditBaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private ViewPager mViewPager;

    //左边返回按钮
    private LinearLayout ll_back;
    //确定按钮
    private LinearLayout ll_create_group;

    //确定框 人数显示
    private TextView tv_choose_num;

    /**
     * Latest count string from helloEventBus, null until the first event; both tab-change handlers
     * read it to decide whether the label is shown.
     */
    private String num_show;

    //选择联系人
    private SelectPersonFragment selectPersonFragment;

    /**
     * Titles are matched to pages by index, so their order must follow the order fragments are
     * added to mFragmentList: people first, category second.
     */
    private static final String[] CHANNELS = new String[]{"选人创建", "按分类创建"};

    private List<String> mDataList = Arrays.asList(CHANNELS);

    private TabFragmentPagerAdapter mExamplePagerAdapter;
    private ArrayList<Fragment> mFragmentList;
    /**
     * Never assigned in this class, so it keeps Java's default of 0 and the pager opens on the
     * first tab.
     */
    private int mTabPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat);
        // Subscribes helloEventBus to count events; onDestroy unregisters through
        // EventBus.getDefault().
        EventBusHelper.register(this);
        mViewPager = findViewById(com.evrinia.yueliao.module_base.R.id.view_pager);

        mFragmentList = new ArrayList<Fragment>();
        // Kept in a field because onClick calls createGroups on this same instance.
        selectPersonFragment = SelectPersonFragment.getInstance();
        mFragmentList.add(selectPersonFragment);
        mFragmentList.add(SelectClassifyFragment.getInstance());
        mExamplePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mExamplePagerAdapter);

        // With only two pages, a limit of 2 keeps both fragments alive off-screen, so their picks
        // survive tab switches.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mExamplePagerAdapter);

        getSupportActionBar().hide();
        initMagicIndicator();
        mViewPager.setCurrentItem(mTabPosition);

        // Looked up after initMagicIndicator, which is fine because the listeners set up there
        // only touch tv_choose_num later, when they fire.
        tv_choose_num = findViewById(R.id.tv_choose_num);

        ll_create_group = findViewById(R.id.ll_create_group);
        ll_create_group.setOnClickListener(this);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(com.evrinia.yueliao.module_base.R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the strip's width instead of letting it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(mDataList.get(index));
                titleView.setTextSize(20);
                titleView.setNormalColor(ContextCompat.getColor(CreateGroupChatActivity.this, R.color.text_color_main));
                // Normal and selected colours are the same, so the selected tab is marked only by
                // the title view's own transition and the indicator line.
                titleView.setSelectedColor(ContextCompat.getColor(CreateGroupChatActivity.this, R.color.text_color_main));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                        // The category tab always hides the count. On the people tab the label
                        // shows only for a non-empty count other than "0". For example "3" shows
                        // it, while null or "0" hides it.
                        if (index == 1) {
                            tv_choose_num.setVisibility(View.GONE);
                        } else {
                            if (TextUtils.isEmpty(num_show)) {
                                tv_choose_num.setVisibility(View.GONE);
                            } else {
                                if (num_show.equals("0")) {
                                    tv_choose_num.setVisibility(View.GONE);
                                } else {
                                    tv_choose_num.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, 8.0));
                indicator.setMode(2);
                indicator.setColors(getResources().getColor(R.color.color_8873FE));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the tap handler's rule so that swiping to a page gives the same label
                // state as tapping its title.
                if (position == 1) {
                    tv_choose_num.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(num_show)) {
                        tv_choose_num.setVisibility(View.GONE);
                    } else {
                        if (num_show.equals("0")) {
                            tv_choose_num.setVisibility(View.GONE);
                        } else {
                            tv_choose_num.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Delegates to the person fragment whichever tab is showing.
        if (v.getId() == R.id.ll_create_group) {
            selectPersonFragment.createGroups();
        } else if (v.getId() == R.id.ll_back) {
            finish();
        }
    }

    /**
     * Receives every String posted on the bus. An empty or null count is only stored. "0" hides
     * the label. Any other value is parsed as an int, and a non-numeric string throws
     * NumberFormatException. For example, "1" shows a grey "确定(1)" and makes confirm unclickable,
     * while "3" shows it in the accent colour and lets confirm be clicked, since a group needs at
     * least two picks.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String num) {
        num_show = num;
        if (TextUtils.isEmpty(num)) {

        } else {
            if (TextUtils.isEmpty(num) || num.equals("0")) {
                tv_choose_num.setVisibility(View.GONE);
            } else {
                tv_choose_num.setVisibility(View.VISIBLE);
                if (Integer.parseInt(num) <= 1) {
                    tv_choose_num.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                    ll_create_group.setClickable(false);
                } else {
                    tv_choose_num.setTextColor(getResources().getColor(R.color.color_8873FE));
                    ll_create_group.setClickable(true);

                }
                tv_choose_num.setText("确定(" + num + ")");
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
