/*
 * Shows another user's profile details (account, creation time, region and relation to the
 * logged-in user) inside a host screen. initViews looks up the views and reads the logged-in user
 * id. The User arrives later through setUser, which binds at once when the view already exists;
 * otherwise refreshView binds it afterwards, and only if a user has been set. bindUserInfo is the
 * single place that writes user data into the views, and the copy icon puts the shown account on
 * the clipboard.
 */
package com.sk.weichat.ui.me.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Area;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.ClipboardUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.yuewansdk.db.dao.AreasDao;

public class PersonalInfoFragment extends BaseFragment {
    private TextView relationView;
    private TextView createTimeView;
    private TextView centerAccountView;
    private LinearLayout nicknameLayout;
    private TextView nicknameView;
    private LinearLayout cityLayout;
    private TextView cityView;
    /**
     * xx号
     */
    private TextView accountTipView;

    private LinearLayout basicInfoLayout;

    /**
     * Set through setUser and null until then, so every binding path checks it first.
     */
    private User user;
    /**
     * Passed in via newInstance and compared with both "10000" and loginUserId during binding, so
     * it must be set before any binding runs.
     */
    private String userId;
    private String loginUserId;

    public static PersonalInfoFragment newInstance(String userId) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.userId = userId;
        return fragment;
    }

    @Override
    protected void initViews() {
        // 当前登录用户id
        loginUserId = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId();

        accountTipView = (TextView) findViewById(R.id.tv_account_tip);
        // The label reads as the app name followed by "号".
        accountTipView.setText(getString(R.string.app_name) + "号");
        centerAccountView = (TextView) findViewById(R.id.tv_center_account);

        basicInfoLayout = (LinearLayout) findViewById(R.id.ll_basic_info);

        // 昵称
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);


        // 创建时间
        createTimeView = (TextView) findViewById(R.id.tv_center_create_time);
        // The fragment itself is the click listener; onClick reacts only to this copy icon.
        findViewById(R.id.img_center_copy).setOnClickListener(this);

        // 地区
        cityLayout = (LinearLayout) findViewById(R.id.ll_center_city);
        cityView = (TextView) findViewById(R.id.tv_center_city);

        // 关系
        relationView = (TextView) findViewById(R.id.tv_center_relation);
    }

    @Override
    public void refreshView() {
        // Guards against refreshes that arrive before setUser, since bindUserInfo dereferences
        // user without a null check.
        if (user != null) {
            bindUserInfo();
        }
    }

    public void setUser(User user) {
        this.user = user;
        // Before the view is created the view fields are still null, so binding is put off until
        // refreshView.
        if (isViewCreated) {
            bindUserInfo();
        }
    }

    private void bindUserInfo() {
        // The nickname row appears only when the friend entry has a non-empty remark name, and it
        // then shows the user's own nickname.
        if (user.getFriends() != null && !TextUtils.isEmpty(user.getFriends().getRemarkName())) {
            nicknameLayout.setVisibility(View.VISIBLE);
            nicknameView.setText(user.getNickName());
        } else {
            nicknameLayout.setVisibility(View.GONE);
        }
        centerAccountView.setText(user.getAccount());

        // createTime is in seconds and is widened to milliseconds before formatting, e.g.
        // 1600000000 becomes 1600000000000. The 1000L literal keeps the multiplication in long
        // arithmetic.
        long createTimeStamp = user.getCreateTime() * 1000L;
        createTimeView.setText(TimeUtils.formatDate(createTimeStamp));

        // 账号10000使用固定地区并隐藏基础信息
        if (userId.equals("10000")) {
            cityView.setText("广西壮族自治区-南宁市");
            basicInfoLayout.setVisibility(View.GONE);
        } else {
            basicInfoLayout.setVisibility(View.VISIBLE);
            // An empty province-city string hides the whole region row.
            if (TextUtils.isEmpty(Area.getProvinceCityString(user.getProvinceId(), user.getAreaId()))) {
                cityLayout.setVisibility(View.GONE);
            } else {
                cityLayout.setVisibility(View.VISIBLE);
                String provinceCity = Area.getProvinceCityString(user.getProvinceId(), user.getAreaId());
                // For these prefixes only the city-area part is shown, without the province.
                if (provinceCity.startsWith("北京") || provinceCity.startsWith("上海") || provinceCity.startsWith("天津") || provinceCity.startsWith("重庆") || provinceCity.startsWith("海外")) {
                    cityView.setText(Area.getCityAreaString(user.getCityId(), user.getAreaId()));
                } else if (provinceCity.startsWith("香港")) {
                    // Hong Kong, Macau and Taiwan entries get a fixed "中国…" prefix, joined to the
                    // city-area part with "-".
                    cityView.setText("中国香港" + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));
                } else if (provinceCity.startsWith("澳门")) {
                    cityView.setText("中国澳门" + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));
                } else if (provinceCity.startsWith("台湾")) {
                    cityView.setText("中国台湾" + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));
                } else {
                    // When the province, city and area ids are all equal, the area record for that
                    // id is looked up and its name shown. If the lookup returns null, the generic
                    // "province-city-city-area" text is used, as in the last branch.
                    if (user.getProvinceId() == user.getAreaId() && user.getProvinceId() == user.getCityId()) {
                        Area area = AreasDao.getInstance().getArea(user.getProvinceId());
                        if (area != null) {
                            cityView.setText(area.getName());
                        } else {
                            cityView.setText(Area.getProvinceCityString(user.getProvinceId(), user.getAreaId()) + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));
                        }
                    } else {
                        cityView.setText(Area.getProvinceCityString(user.getProvinceId(), user.getAreaId()) + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));
                    }
                }
            }
        }


        // 显示相关关系
        if (loginUserId.equals(userId)) {
            relationView.setText("自己");
        } else {
            if (user.getFriends() == null) {
                relationView.setText("陌生人");
            } else {
                if (user.getFriends().getBlacklist() == 1) {
                    relationView.setText("拉黑");
                } else if (user.getFriends().getIsBeenBlack() == 1) {
                    relationView.setText("被拉黑");
                } else if (user.getFriends().getStatus() == 0) {
                    relationView.setText("陌生人");
                } else if (user.getFriends().getStatus() == 2 || user.getFriends().getStatus() == 4) {
                    relationView.setText("好友");
                } else if (user.getFriends().getStatus() == 1) {
                    relationView.setText("关注");
                } else if(user.getFriends().getStatus() == 5){
                    relationView.setText("粉丝");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_center_copy) {
            // Copies whatever account text is currently displayed, which stays empty until
            // bindUserInfo has run.
            ClipboardUtils.copyText(context, centerAccountView.getText().toString());
            ToastUtils.showToast(context, "复制成功");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_info;
    }
}
