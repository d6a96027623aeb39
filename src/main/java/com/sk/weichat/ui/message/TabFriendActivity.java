/*
 * Hosts four tabs (friends, follows, fans, group chats), each a fragment in a ViewPager with a
 * MagicIndicator tab strip bound to it. Changing pages re-runs updateTabTitle, which puts the
 * current tab's count from the cached self user in the header and switches the right-hand and edit
 * icons. The edit icon, shown only on the fans tab, opens TabFansEditActivity with that fragment's
 * users. Its OK result reloads the fans and friends fragments. loadUserInfo refreshes the cached
 * self user from the server and then redraws the header counts.
 */
package com.sk.weichat.ui.message;

import android.app.Activity;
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

import com.sk.weichat.R;
import com.sk.weichat.adapter.TabFragmentPagerAdapter;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.fragment.TabAttentionFragment;
import com.sk.weichat.fragment.TabFansFragment;
import com.sk.weichat.fragment.TabFriendFragment;
import com.sk.weichat.fragment.TabGroupFragment2;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.groupchat.TabSelectContactsActivity;
import com.sk.weichat.ui.nearby.UserListGatherActivity;
import com.sk.weichat.view.ScaleTransitionPagerTitleView;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;

public class TabFriendActivity extends BaseActivity implements View.OnClickListener  {
    /**
     * Used to recognise the result of TabFansEditActivity in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_FANS = 6782;
    /**
     * The order must match the order in which fragments are added in onCreate. Index 2 is read as
     * the fans tab and index 3 as group chats elsewhere in the class.
     */
    private static final String[] TAB_TITLES = {"好友", "关注", "粉丝", "群聊"};
    private TextView tvTitleCenter;
    private ImageView ivTitleRight;
    private ViewPager viewPager;
    private TabFragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private List<String> titleList;
    private ImageView imgEdit;
    private int tabPosition;

    {
        // Arrays.asList gives a fixed-size list backed by the array, so titles cannot be added or
        // removed through titleList.
        titleList = Arrays.asList(TAB_TITLES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_friend_tab_layout);

        // The tab to open comes from the intent; it is 0 when no extra is given.
        tabPosition = getIntent().getIntExtra("tabPosition", 0);

        initTitleBar();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // 初始化fragments
        fragments = new ArrayList<>();
        fragments.add(new TabFriendFragment());
        fragments.add(new TabAttentionFragment());
        fragments.add(new TabFansFragment());
        fragments.add(new TabGroupFragment2());

        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every fragment attached. fragments.get(2) and
        // fragments.get(0) therefore stay live fragments when they are used later.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        initMagicIndicator();
        viewPager.setCurrentItem(tabPosition);
        // setCurrentItem does not fire onPageSelected when the target is already the current page,
        // for example tab 0. The header is therefore set explicitly here.
        updateTabTitle(tabPosition);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("好友");

        ivTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        ivTitleRight.setImageResource(R.drawable.icon_add);

        imgEdit = (ImageView) findViewById(R.id.img_edit);

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.iv_title_right).setOnClickListener(this);
        findViewById(R.id.img_edit).setOnClickListener(this);
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator2);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true); // 自适应大小
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The strip shows one title per entry in titleList.
                return titleList == null ? 0 : titleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(titleList.get(index));
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(TabFriendActivity.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(TabFriendActivity.this, R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager. The header is then updated through the
                        // onPageSelected listener below.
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
        // bind makes the indicator line follow pager scrolling. Header text changes are handled
        // separately by the listener added next.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Counts come from the cached self user at the time of the call, so they are only as fresh as
     * the last coreManager.setSelf. Positions outside 0 to 3 leave the header unchanged.
     */
    public void updateTabTitle(int position) {
        switch (position) {
            case 0:
                tvTitleCenter.setText("好友" + "(" + coreManager.getSelf().getFriendsCount() + ")");
                ivTitleRight.setImageResource(R.drawable.icon_add);
                imgEdit.setVisibility(View.GONE);
                break;
            case 1:
                tvTitleCenter.setText("关注" + "(" + coreManager.getSelf().getAttCount() + ")");
                ivTitleRight.setImageResource(R.drawable.icon_add);
                imgEdit.setVisibility(View.GONE);
                break;
            case 2:
                tvTitleCenter.setText("粉丝" + "(" + coreManager.getSelf().getFansCount() + ")");
                ivTitleRight.setImageResource(R.drawable.icon_add);
                imgEdit.setVisibility(View.VISIBLE);
                imgEdit.setImageResource(R.drawable.icon_person_edit_black);
                break;
            case 3:
                tvTitleCenter.setText("群聊" + "(" + coreManager.getSelf().getRoomCount() + ")");
                ivTitleRight.setImageResource(R.mipmap.icon_more_black);
                imgEdit.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_right:
                // On the group-chat tab the add icon opens contact selection for a new group. On
                // every other tab it opens the user search screen.
                if (viewPager.getCurrentItem() == 3) {// 新建群组
                    startActivity(new Intent(this, TabSelectContactsActivity.class));
                } else {// 添加新的朋友
                    startActivity(new Intent(this, UserListGatherActivity.class));
                }
                break;
            case R.id.img_edit:
                // Opens the editor only when the fans fragment has users. The cast needs getUsers
                // to return an actual ArrayList, or a ClassCastException is thrown.
                if (((TabFansFragment) fragments.get(2)).getUsers().size() > 0) {
                    TabFansEditActivity.start(this,
                            (ArrayList<User>) ((TabFansFragment) fragments.get(2)).getUsers(), REQUEST_CODE_EDIT_FANS);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fragments are reloaded because removing a fan who was a friend also changes the
        // friend relation, as done in TabFansEditActivity.
        if (requestCode == REQUEST_CODE_EDIT_FANS) {// 移除粉丝
            if (resultCode == Activity.RESULT_OK) {
                ((TabFansFragment) fragments.get(2)).reload();
                ((TabFriendFragment) fragments.get(0)).reload();
            }
        }
    }

    /**
     * 查询用户资料，并更新本地数据
     */
    public void loadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get().url(coreManager.getConfig().userInfoUrl).params(params).build().execute(new BaseCallback<User>(User.class) {

            @Override
            public void onResponse(ObjectResult<User> result) {

                if (result.getResultCode() == 1) {
                    User user = result.getData();

                    // A bind flag is 1 when the linked account has a non-empty nickname and 0
                    // otherwise. An empty nickname stores "" as the name. getQqUser and getWxUser
                    // must not return null here.
                    user.setIsQQBand((TextUtils.isEmpty(user.getQqUser().getNickname())) ? 0 : 1);
                    user.setQqNickName((TextUtils.isEmpty(user.getQqUser().getNickname())) ? "" : user.getQqUser().getNickname());
                    user.setIsWXBand((TextUtils.isEmpty(user.getWxUser().getNickname())) ? 0 : 1);
                    user.setWxNikeName((TextUtils.isEmpty(user.getWxUser().getNickname())) ? "" : user.getWxUser().getNickname());
                    // The cached self user and the header are replaced only when the database
                    // update reports success.
                    if (UserDao.getInstance().updateUser(user)) {
                        // 更新本地缓存
                        coreManager.setSelf(user);
                        updateTabTitle(viewPager.getCurrentItem());
                    }
                }
            }

            // Network errors are ignored, so the cached user and header keep their previous
            // values.
            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }
}
