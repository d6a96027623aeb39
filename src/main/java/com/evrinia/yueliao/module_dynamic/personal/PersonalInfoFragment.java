/*
 * Shows profile details for one user: account, creation time, the original nickname when a remark
 * name exists, the region, and the relationship to the logged-in user. getInstance stores the
 * viewed user id and initView binds the views. The User object arrives separately through setUser.
 * onUpdateUI runs from setUser once the views exist, or from loadingData if the user was set
 * first, so data can arrive before or after view creation. The copy icon places the account text
 * on the clipboard.
 */
package com.evrinia.yueliao.module_dynamic.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.AreasDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
import com.evrinia.yueliao.module_dynamic.R;

public class PersonalInfoFragment extends BaseFragment {

	private LinearLayout mLayoutBasicInfo;
	private TextView tvAccountTip;
	private TextView mTvAccount;
	private LinearLayout mLayoutNickname;
	private TextView mTvNickname;
	private TextView mTvCreeteTime;
	private LinearLayout ll_center_city;
	private TextView mTvCity;
	private TextView mTvRelation;
	private User mUser;
	private String mUserId;
	private String mLoginUserId;

	public static PersonalInfoFragment getInstance(String userId) {
		PersonalInfoFragment f = new PersonalInfoFragment();
		// Kept in a field rather than in fragment arguments. onUpdateUI compares it with the
		// logged-in id and with "10000", and needs it to be non-null.
		f.mUserId = userId;
		return f;
	}

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_personal_info;
	}

	@Override
	protected void initView() {
		mLoginUserId = CoreManager.requireSelf(ModuleDynamic.getContext()).getUserId();

		tvAccountTip = (TextView) findViewById(R.id.tv_account_tip);
		tvAccountTip.setText(getString(R.string.app_name) + "号");
		mTvAccount = (TextView) findViewById(R.id.tv_center_account);
		mLayoutBasicInfo = (LinearLayout) findViewById(R.id.ll_basic_info);
		mLayoutNickname = (LinearLayout) findViewById(R.id.ll_nickname);
		mTvNickname = (TextView) findViewById(R.id.tv_nickname);
		mTvCreeteTime = (TextView) findViewById(R.id.tv_center_create_time);
		findViewById(R.id.img_center_copy).setOnClickListener(this);
		ll_center_city = (LinearLayout) findViewById(R.id.ll_center_city);
		mTvCity = (TextView) findViewById(R.id.tv_center_city);
		mTvRelation = (TextView) findViewById(R.id.tv_center_relation);
	}

	@Override
	public void loadingData() {
		if (mUser != null) {
			onUpdateUI();
		}
	}

	public void setUser(User user) {
		mUser = user;
		// Before the views exist, the user is only stored; loadingData draws it when it is called
		// with a user present.
		if (isViewInitiated) {
			onUpdateUI();
		}
	}

	private void onUpdateUI() {

		// A missing friend record counts as having no remark, so the nickname row is hidden.
		if (mUser.getFriends() != null && !TextUtils.isEmpty(mUser.getFriends().getRemarkName())) {
			// 有备注名，显示原昵称
			mLayoutNickname.setVisibility(View.VISIBLE);
			mTvNickname.setText(mUser.getNickName());
		} else {
			mLayoutNickname.setVisibility(View.GONE);
		}

		mTvAccount.setText(mUser.getAccount());
		// The cast to long happens before the multiplication, so the conversion from seconds to
		// milliseconds cannot overflow int. For example, 1500 becomes 1500000.
		long time = (long) mUser.getCreateTime() * 1000;
		mTvCreeteTime.setText(TimeUtil.sk_time_s_long_2_str(time));

		// For the user id "10000", the city text is fixed and the basic-info block is hidden.
		// Every other id goes through the region logic below.
		if (mUserId.equals("10000")) {
			mTvCity.setText("广西壮族自治区-南宁市");
			mLayoutBasicInfo.setVisibility(View.GONE);
		} else {
			mLayoutBasicInfo.setVisibility(View.VISIBLE);
			// The province-city string decides whether the city row is shown and also how the text
			// is formatted.
			if (TextUtils.isEmpty(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()))) {
				ll_center_city.setVisibility(View.GONE);
			} else {
				ll_center_city.setVisibility(View.VISIBLE);

				String adress = Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId());
				// 北京, 上海, 天津, 重庆 and 海外 show only the city-area string. 香港, 澳门 and 台湾 get a "中国"
				// prefix. Other regions join province-city and city-area with "-".
				if (adress.startsWith("北京") || adress.startsWith("上海") || adress.startsWith("天津") || adress.startsWith("重庆")
						|| adress.startsWith("海外")) {
					mTvCity.setText(Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
				} else if (adress.startsWith("香港")) {
					mTvCity.setText("中国香港-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
				} else if (adress.startsWith("澳门")) {
					mTvCity.setText("中国澳门-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
				} else if (adress.startsWith("台湾")) {
					mTvCity.setText("中国台湾-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
				} else if (mUser.getProvinceId() == mUser.getAreaId() && mUser.getProvinceId() == mUser.getCityId()) {
					// 说明只有省
					Area ar = AreasDao.getInstance().getArea(mUser.getProvinceId());
					// The province name is read from the areas table. If the lookup finds nothing,
					// the joined province-city and city-area string is shown instead.
					if (ar != null) {
						mTvCity.setText(ar.getName());
					} else {
						mTvCity.setText(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()) + "-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
					}
				} else {
					mTvCity.setText(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()) + "-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
				}
			}
		}

		// The checks run in order: own profile first. Then a missing friend record, or a block in
		// either direction, gives 陌生人. Only after that are status and statusFriend examined.
		if (mLoginUserId.equals(mUserId)) {
			mTvRelation.setText("自己");
		} else if (mUser.getFriends() == null) {
			mTvRelation.setText("陌生人");
		} else if (mUser.getFriends().getBlacklist() == 1) {
			// 自己拉黑对方
			mTvRelation.setText("陌生人");
		} else if (mUser.getFriends().getIsBeenBlack() == 1) {
			// 对方拉黑
			mTvRelation.setText("陌生人");
		} else {
			// With status 0, a statusFriend of 1 or 2 gives 单向好友, 3 gives 好友, and any other value
			// gives 陌生人.
			if (mUser.getFriends().getStatus() == 0) {
				if (mUser.getFriends().getStatusFriend() == 1 || mUser.getFriends().getStatusFriend() == 2) {
					mTvRelation.setText("单向好友");
				} else if (mUser.getFriends().getStatusFriend() == 3) {
					mTvRelation.setText("好友");
				} else {
					// 关系不确定
					mTvRelation.setText("陌生人");
				}
			} else {
				// With a non-zero status, statusFriend is checked first. Then status 1 or 2 gives
				// 关注 and status 5 gives 粉丝. Other combinations set no text. For example, status 5
				// with statusFriend 0 shows 粉丝.
				if (mUser.getFriends().getStatusFriend() == 1 || mUser.getFriends().getStatusFriend() == 2) {
					mTvRelation.setText("单向好友");
				} else if (mUser.getFriends().getStatusFriend() == 3) {
					mTvRelation.setText("好友");
				} else if (mUser.getFriends().getStatus() == 1 || mUser.getFriends().getStatus() == 2) {
					mTvRelation.setText("关注");
				} else if (mUser.getFriends().getStatus() == 5) {
					mTvRelation.setText("粉丝");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Copies whatever text onUpdateUI last placed in the account view, which is empty if no
		// user has been drawn yet.
		if (v.getId() == R.id.img_center_copy) {
			SystemUtil.copyText(mActivity, mTvAccount.getText().toString());
			ToastUtil.showToast(mActivity, "复制成功");
		}
	}
}
