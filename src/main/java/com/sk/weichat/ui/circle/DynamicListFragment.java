/*
 * Shows two dynamics tabs, FollowerDynamicsFragment3 and DynamicSquareFragment3, in a ViewPager
 * with a MagicIndicator title bar. The add button opens PublishDynamicActivity for a result, with
 * a flag chosen by the current tab. A newly published DynamicBean can arrive two ways, as an
 * activity result or as an EventBus EventNewDynamic; both switch to tab 1 and insert it into the
 * square fragment. Index intents and hidden-state changes go to whichever child fragment is
 * current.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.a.o;
import com.luck.picture.lib.tools.ScreenUtils;
import com.sk.weichat.R;
import com.sk.weichat.adapter.TabFragmentPagerAdapter;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.EventNewDynamic;
import com.sk.weichat.ui.base.LazyFragment;
import com.sk.weichat.view.ScaleTransitionPagerTitleView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class DynamicListFragment extends LazyFragment {
    /**
     * Request code that onActivityResult matches to recognise a publish result.
     */
    public static final int REQUEST_CODE_PUBLISH = 1;

    /**
     * Tab titles in page order: index 0 pairs with the follower fragment and index 1 with the
     * square fragment.
     */
    private final static List<String> TAB_TITLES = new ArrayList<>();

    static {
        TAB_TITLES.add("关注");
        TAB_TITLES.add("广场");
    }

    ViewPager viewPager;
    TabFragmentPagerAdapter pagerAdapter;
    DynamicSquareFragment3 squareFragment;
    ImageView addButton;
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        // Registered here and unregistered in onDestroy; onNewDynamic only receives events between
        // those two calls.
        EventBus.getDefault().register(this);
        viewPager =  view.findViewById(R.id.viewpager);
        addButton = view.findViewById(R.id.iv_add_dynamic);
        o.d(addButton).m(3, TimeUnit.SECONDS).b(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Tab 0 sends flag 3 to the publish screen, and any other tab sends flag 4.
                int pos = viewPager.getCurrentItem();
                int flag;
                if (pos == 0) {
                    flag = 3;
                } else {
                    flag = 4;
                }
                startActivityForResult(new Intent(getActivity(), PublishDynamicActivity.class).putExtra("flag", flag), REQUEST_CODE_PUBLISH);
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {

            }
        });

        MagicIndicator indicator = view.findViewById(R.id.magic_indicator);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
        // The indicator gets taller by the status bar height and gets the same top padding, so its
        // tabs sit below the status bar: a 48 px bar with a 24 px status bar becomes 72 px tall
        // with 24 px of top padding.
        layoutParams.height += ScreenUtils.getStatusBarHeight(context);
        indicator.setLayoutParams(layoutParams);
        indicator.setPadding(0, ScreenUtils.getStatusBarHeight(context), 0, 0);

        // The adapter is set while fragments is still empty; both fragments are added afterwards,
        // and notifyDataSetChanged runs once both are in the list. squareFragment is also kept in
        // a field for direct calls.
        pagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        initIndicator(view);
        fragments.add(new FollowerDynamicsFragment3());
        squareFragment = new DynamicSquareFragment3();
        fragments.add(squareFragment);
        pagerAdapter.notifyDataSetChanged();
    }

    private void initIndicator(View view) {
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // The tab count comes from TAB_TITLES and not from fragments, so building the indicator
        // before the fragments are added is fine.
        commonNavigator.setAdjustMode(false);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TAB_TITLES == null ? 0 : TAB_TITLES.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(TAB_TITLES.get(index));
                simplePagerTitleView.setTextSize(25);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                // Normal and selected colors are the same, so text color does not show which tab
                // is current.
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 8.0));
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setColors(Color.parseColor("#40c4ff"));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with pager swipes; title clicks move the pager through
        // setCurrentItem in getTitleView.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamics_list;
    }

    /**
     * Empty, because all setup happens in initView.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and data must then carry a DynamicBean under
        // "DynamicBean".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PUBLISH:
                    showNewDynamic((DynamicBean) data.getParcelableExtra("DynamicBean"));
                    break;
            }
        }
    }

    private void showNewDynamic(DynamicBean dynamicBean) {
        // Switches to the square tab (index 1) before inserting, so the new item appears on the
        // page it was added to.
        viewPager.setCurrentItem(1);
        squareFragment.addDynamic(dynamicBean, true);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNewDynamic(EventNewDynamic event) {
        // Events without a bean are ignored.
        if (event != null && event.dynamicBean != null) {
            showNewDynamic(event.dynamicBean);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void handleIndexIntent(Intent intent) {
        // Reads "index" (0 when missing) and passes it to updateItem on the current tab's
        // fragment; the cast relies on fragments[0] being the FollowerDynamicsFragment3 added in
        // initView.
        int index = intent.getIntExtra("index", 0);
        int pos = viewPager.getCurrentItem();
        if (pos == 0) {
            ((FollowerDynamicsFragment3) fragments.get(pos)).updateItem(index);
        } else if (pos == 1) {
            squareFragment.updateItem(index);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The null check covers calls made before initView has bound the pager; only the current
        // child fragment is told about the change.
        if (viewPager != null) {
            int pos = viewPager.getCurrentItem();
            fragments.get(pos).onHiddenChanged(hidden);
        }
    }
}
