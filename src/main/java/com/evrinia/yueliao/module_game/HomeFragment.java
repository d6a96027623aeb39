/*
 * Hosts the home tab: a ViewPager of child fragments under a MagicIndicator title strip, currently
 * one title paired with one GameFragment. initView makes room for the status bar, creates the
 * pager adapter over the shared fragment list, binds the indicator, then adds the GameFragment and
 * notifies the adapter. Hidden-state changes of this fragment are forwarded to the page on screen.
 */
package com.evrinia.yueliao.module_game;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;
import com.evrinia.yueliao.module_base.base.view.fragment.LazyFragment;
import com.luck.picture.lib.tools.ScreenUtils;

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

public class HomeFragment extends LazyFragment {

    /**
     * Tab titles shared by all instances; title index i selects pager page i, so this list and the
     * fragment list must have the same length and order.
     */
    private static final List<String> indicatorTitles = new ArrayList<>();
    static {
        indicatorTitles.add("游戏");
    }

    ViewPager viewPager;

    TabFragmentPagerAdapter adapter;

    /**
     * Fragment list passed to the pager adapter by reference, so adding to it and then notifying
     * the adapter is what makes pages appear.
     */
    List<Fragment> list = new ArrayList<>();

    private GameFragment gameFragment;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home_list;
    }


    @Override
    protected void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) magicIndicator.getLayoutParams();
        // The strip grows by the status-bar height and takes the same amount as top padding, so
        // its tabs keep their original height while sitting below the status bar.
        layoutParams.height+= ScreenUtils.getStatusBarHeight(mContext);
        magicIndicator.setLayoutParams(layoutParams);
        magicIndicator.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);

        adapter = new TabFragmentPagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        initMagicIndicator(view);

        // The page is added after the adapter is set, which is why notifyDataSetChanged follows.
        gameFragment = new GameFragment();
        list.add(gameFragment);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {

    }

    private void initMagicIndicator(View view) {
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // With adjust mode off the titles keep their natural widths instead of sharing the strip
        // width evenly.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return indicatorTitles == null ? 0 : indicatorTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(indicatorTitles.get(index));
                simplePagerTitleView.setTextSize(25);
                // Normal and selected colors are the same, so the color does not mark the current
                // tab; the line indicator does.
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator's selection and scroll in step with the pager in both
        // directions.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Child fragments in a pager are not told when their parent is shown or hidden, so the
        // change is passed to the current page; the null check covers calls before initView has
        // run.
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            Fragment fragment = list.get(currentItem);
            fragment.onHiddenChanged(hidden);
        }

    }
}
