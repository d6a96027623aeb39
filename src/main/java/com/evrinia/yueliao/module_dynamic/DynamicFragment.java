/*
 * Shows three feed pages (following, recommended, circle) in a ViewPager under a MagicIndicator
 * title bar, plus an add button that opens a publish popup. New posts arrive from PublishActivity
 * results or from EventBus events. They are parsed with Gson and routed by onNewDynamic to the
 * recommended page, and also to the circle page when a circle code is set. Hide and show changes
 * go to the current page and are timed into a statistics table. initView must run first: it
 * registers with EventBus, which onDestroy undoes, and builds the pager, page list and fragments
 * the other methods use.
 */
package com.evrinia.yueliao.module_dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;
import com.evrinia.yueliao.module_base.base.view.fragment.LazyFragment;
import com.evrinia.yueliao.module_base.base.view.pop.DevicePopWindow;
import com.evrinia.yueliao.module_base.base.view.pop.PublicPopWindow;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.luck.picture.lib.tools.ScreenUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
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

public class DynamicFragment extends LazyFragment {

    ViewPager viewPager;//用于切换碎片
    ConcernFragment concernFragment;//关注Fragment
    SquareFragment dynamicSquareFragment;//推荐Fragment

    /**
     * Timestamp from TimeUtil taken when the page list becomes visible; onHiddenChanged resets it
     * to 0 after logging each stay.
     */
    private long timeIn;
    private long timeOut;
    /**
     * Difference timeOut - timeIn, kept only long enough to be written into the stay record.
     */
    private long timeStay;

    private boolean isShow = true;
    private DevicePopWindow devicePopWindow;
    private Gson gson;
    /**
     * Request code used by both popup actions when starting PublishActivity, and matched in
     * onActivityResult.
     */
    public static final int DYNAMIC_PUBLISH_INTENT = 1;
    /**
     * Handled exactly like DYNAMIC_PUBLISH_INTENT in onActivityResult.
     */
    public static final int REQUEST_SHARE_DYNAMIC_CODE_CIRCLE = 241;

    ImageView ivAddDynamic;

    /**
     * Pages in tab order; list index equals ViewPager position and the index into indicatorTitles.
     * setActivityReenterIndex, onHiddenChanged and refreshLogin look pages up by current position.
     */
    List<Fragment> list = new ArrayList<>();
    TabFragmentPagerAdapter adapter;

    /**
     * Tab titles; their order must match the order fragments are added to list.
     */
    private static final List<String> indicatorTitles = new ArrayList<>();//动态标签数据

    static {
        indicatorTitles.add("关注");
        indicatorTitles.add("推荐");
        indicatorTitles.add("圈子");
    }

    public final static String CIRCLE_MESSAGE = "circle_message";

    public final static String DYNAMIC_MESSAGE = "dynamic_message";

    /**
     * Circle code from the latest activity result; null, empty or the literal "null" sends a new
     * post only to the recommended page.
     */
    private String flag;//圈子编码
    private CircleFragment circleFragment;//圈子碎片

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dynamics_list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        // Paired with the unregister in onDestroy; the subscribers below use viewPager and
        // dynamicSquareFragment, which are set later in this method.
        EventBus.getDefault().register(this);
        timeIn = TimeUtil.sk_time_current_time();
        devicePopWindow = new DevicePopWindow();
        gson = new Gson();
        viewPager = view.findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs does not recreate pages.
        viewPager.setOffscreenPageLimit(2);
        ivAddDynamic = view.findViewById(R.id.iv_add_dynamic);
        ivAddDynamic.setOnClickListener(v -> {
            // Tourist users are sent to login and the popup is not shown.
            if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
                return;
            }
            // The popup's show and dismiss callbacks turn the add icon to -45° and back.
            PublicPopWindow publicPopWindow = new PublicPopWindow(getActivity(), ivAddDynamic, new PublicPopWindow.OnPositionListener() {
                @Override
                public void show() {
                    rotateLeft();
                }

                @Override
                public void dismiss() {
                    rotateRight();
                }
            }, new PublicPopWindow.OnOpenVideoListener() {
                @Override
                public void openVideo() {
                    // The current page picks the flag extra: page 0 gives 3, page 1 gives 4, any
                    // other page gives 6; openDy uses the same mapping.
                    int flag;
                    if (viewPager.getCurrentItem() == 0) {
                        flag = 3;
                    } else if (viewPager.getCurrentItem() == 1) {
                        flag = 4;
                    } else {
                        flag = 6;
                    }
                    // public_type "0" here and "1" in openDy; either way the result comes back to
                    // onActivityResult with DYNAMIC_PUBLISH_INTENT.
                    startActivityForResult(new Intent(getActivity(), PublishActivity.class).putExtra("public_type", "0").putExtra("flag", flag), DYNAMIC_PUBLISH_INTENT);
                }

                @Override
                public void openDy() {
                    int flag;
                    if (viewPager.getCurrentItem() == 0) {
                        flag = 3;
                    } else if (viewPager.getCurrentItem() == 1) {
                        flag = 4;
                    } else {
                        flag = 6;
                    }
                    startActivityForResult(new Intent(getActivity(), PublishActivity.class).putExtra("public_type", "1").putExtra("flag", flag), DYNAMIC_PUBLISH_INTENT);
                }
            });
            publicPopWindow.show();

        });
        //上方指示栏
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) magicIndicator.getLayoutParams();
        // The bar grows by the status bar height, and the same amount is added as top padding, so
        // the titles keep their original height below the status bar.
        layoutParams.height = layoutParams.height + ScreenUtils.getStatusBarHeight(mContext);
        magicIndicator.setLayoutParams(layoutParams);
        magicIndicator.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);

        // The adapter shares the list reference while it is still empty; pages are added
        // afterwards and announced with notifyDataSetChanged.
        adapter = new TabFragmentPagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // The indicator's tab count comes from indicatorTitles, not from list, so it can be built
        // before the pages exist.
        initMagicIndicator(view);

        concernFragment = new ConcernFragment();
        list.add(concernFragment);
        dynamicSquareFragment = new SquareFragment();
        list.add(dynamicSquareFragment);
        circleFragment = new CircleFragment();
        list.add(circleFragment);

        // Must come before setCurrentItem: while the adapter reports zero pages, ViewPager ignores
        // setCurrentItem.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(1);//默认显示推荐界面

    }

    /**
     * 初始化指示栏
     *
     * @param view
     */
    private void initMagicIndicator(View view) {
        // Same view that initView resized; here it gets its background, navigator and pager
        // binding.
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // With adjust mode off, titles keep their natural width instead of being stretched to fill
        // the bar.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The static list is never null, so this is always 3.
                return indicatorTitles == null ? 0 : indicatorTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(indicatorTitles.get(index));
                simplePagerTitleView.setTextSize(25);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                // Normal and selected colors are the same, so the selected tab is not marked by
                // color.
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each tap records a statistics row with its own event name and code (21,
                        // 22 or 23) before switching page.
                        if (index == 0) {
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenAttentionDynamicScene", "21", "", "0", "0", "0", "0");
                        } else if (index == 1) {
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenSquareDynamicScene", "22", "", "0", "0", "0", "0");
                        } else if (index == 2) {
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenCircleDynamicScene", "23", "", "0", "0", "0", "0");
                        }

                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // An 8dp line in a fixed color marks the selected tab.
                indicator.setLineHeight(UIUtil.dip2px(context, 8.0));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Keeps indicator and pager in sync when the user swipes as well as when a title is
        // tapped.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {  //当等于-1的情况就是说明他传过来的是OK了
            // The post JSON is parsed before the request code is checked, so both request codes
            // share it.
            String json = intent.getStringExtra("jsonstr");
            DynamicBean bean = gson.fromJson(json, DynamicBean.class);
            if (requestCode == DYNAMIC_PUBLISH_INTENT) {
                // flag must be set before onNewDynamic runs, because that method reads the field
                // rather than taking the code as an argument.
                flag = intent.getStringExtra("circleCode");
                onNewDynamic(bean);

            } else if (requestCode == REQUEST_SHARE_DYNAMIC_CODE_CIRCLE) {
                flag = intent.getStringExtra("circleCode");
                onNewDynamic(bean);
            }
        }
    }

    /**
     * 动态发布成功需要刷新动态列表
     *
     * @param bean 新发布的动态
     */
    private void onNewDynamic(DynamicBean bean) {
        // Example: a circleCode of null, "" or "null" goes to page 1 only; any other code goes to
        // page 2 and the post is added to both the circle and recommended lists.
        if (TextUtils.isEmpty(flag) || flag.equals("null")) {
            //公用发布页
            viewPager.setCurrentItem(1);
            dynamicSquareFragment.receiveNewDynamic(bean, true);
            return;
        }
        //圈子页面
        viewPager.setCurrentItem(2);
        circleFragment.receiveNewDynamic(bean, true);
        // A circle post is also inserted into the recommended list.
        dynamicSquareFragment.receiveNewDynamic(bean, true);

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getEventBus(EventMessageObj.EventSquare eventSquare) {
        // The event carries the post as a JSON string; null or empty strings are skipped. It
        // always targets the recommended page, whatever flag holds.
        if (!TextUtils.isEmpty(eventSquare.getBean())) {
            DynamicBean bean = gson.fromJson(eventSquare.getBean(), DynamicBean.class);
            viewPager.setCurrentItem(1);
            dynamicSquareFragment.receiveNewDynamic(bean, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(DynamicBean message) {
        // A raw DynamicBean event is handled like the EventSquare one, without parsing.
        if (message != null) {
            viewPager.setCurrentItem(1);
            dynamicSquareFragment.receiveNewDynamic(message, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessage message) {
        if (message == null) {
            return;
        }
        // Goes through onNewDynamic, so routing depends on the flag left by the last activity
        // result.
        if (message.dynamicBean != null) {
            onNewDynamic(message.dynamicBean);
        }


    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a fragment being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 将返回的位置传给当前显示的列表页
     *
     * @param data
     */
    public void setActivityReenterIndex(Intent data) {
        // index defaults to 0 when the extra is absent. Only pages 0 and 1 receive it; the circle
        // page gets nothing.
        int index = data.getIntExtra("index", 0);
        int pageIndex = viewPager.getCurrentItem();
        if (pageIndex == 0) {
            ((ConcernFragment) list.get(pageIndex)).setActivityReenterIndex(index);
        } else if (pageIndex == 1) {
            dynamicSquareFragment.setActivityReenterIndex(index);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // viewPager is null until initView runs. Only the visible page is told about the hidden
        // change.
        if (viewPager != null) {
            int pageIndex = viewPager.getCurrentItem();
            list.get(pageIndex).onHiddenChanged(hidden);
        }
        if (hidden) {
            //统计停留时间信息
            timeOut = TimeUtil.sk_time_current_time();

            if (!TextUtils.isEmpty(timeIn + "") && !TextUtils.isEmpty(timeOut + "")) {
                // Example: timeIn 1000 and timeOut 6000 give timeStay 5000; all three values are
                // logged, then both timestamps reset to 0.
                timeStay = timeOut - timeIn;
                BaseApplication.getDao().addData("data_statistcal_tb", "Event_StayDynamicListScene", "15", "", "0", timeIn + "", timeOut + "", timeStay + "");
                timeIn = 0;
                timeOut = 0;
            }
        } else {
            //统计停留时间信息
            timeIn = TimeUtil.sk_time_current_time();
        }
    }

    //开始旋转
    final void rotateLeft() {

        //开始动画
        RotateAnimation operatingAnim = new RotateAnimation(0f, -45f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        operatingAnim.setDuration(200);//设置动画持续周期
        // fillAfter keeps the icon at -45° after the 200 ms turn; rotateRight starts from -45°, so
        // the two calls must alternate.
        operatingAnim.setFillAfter(true);
        ivAddDynamic.startAnimation(operatingAnim);
    }

    //开始旋转
    final void rotateRight() {

        //开始动画
        RotateAnimation operatingAnim = new RotateAnimation(-45f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        operatingAnim.setDuration(200);//设置动画持续周期
        // Brings the icon back to 0° and keeps it there, undoing rotateLeft.
        operatingAnim.setFillAfter(true);
        ivAddDynamic.startAnimation(operatingAnim);
    }

    /**
     * 登录刷新当前关注
     */
    public void refreshLogin() {
        // May be called before initView has created the pager.
        if (viewPager == null) {
            return;
        }
        int pageIndex = viewPager.getCurrentItem();
        // Only the following page is refreshed, and only while it is the page on screen.
        if (list.get(pageIndex) == concernFragment) {
            concernFragment.refreshLogin();
        }
    }
}
