/*
 * Shows one circle's detail page: a header filled from a circle-details request keyed by the
 * circle_id extra, a collapsing app bar whose scroll drives status-bar and toolbar styling, and a
 * two-page ViewPager tied to a tab indicator. onCreate wires the views, fires the details request
 * and builds the pager; the details response then sets bean, userId and focus_type. The join
 * button and the creator row read those three fields. Joining or leaving flips focus_type in
 * onClick before the request returns, and subscribeCircle's callbacks either confirm the flip
 * (button, count, statistics) or flip it back. The time between onCreate and onDestroy is logged
 * as a stay event.
 */
package com.evrinia.yueliao.module_dynamic.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPActivity;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;
import com.evrinia.yueliao.module_base.base.view.pop.PublicPopWindow;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.adapter.MultiItemAdapter;
import com.evrinia.yueliao.module_dynamic.contract.ListContract;
import com.evrinia.yueliao.module_dynamic.personal.CircleInfoFragment;
import com.evrinia.yueliao.module_dynamic.personal.CircleListFragment;
import com.evrinia.yueliao.module_dynamic.presenter.DynamicListPresenter;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

/**
 * 圈子
 *
 */
public class TopicCircleActivity extends BaseMVPActivity<ListContract.IDynamicListView, DynamicListPresenter> implements View.OnClickListener {
	int page = 1;
	static final int PAGE_SIZE = 10;
	/**
	 * Overwritten in onCreate by the topicName extra, which is null when the launcher passed none.
	 */
	String topicName = "";
	private static final int REQUEST_VIEW_TOPIC_LIST = 8921;
	private static final int REQUEST_VIEW_DETAILS = 6281;
	private static final int REQUEST_VIEW_TRANSMIT_DETAILS = 0x0461;
	private static final int REQUEST_VIEW_LOCATION_LIST = 2891;
	private static final int REQUEST_EDIT_SCOPE_CODE = 6732;
	private static final int REQUEST_SHARE_DYNAMIC_CODE = 8792;

	RecyclerView recyclerView;
	SmartRefreshLayout refreshLayout;
	private ImageView iv_drop;
	ImageView ivDrop;
	Toolbar toolbar;
	Bundle bundle;
	private AudioManagerUtil audioManagerUtil;
	private DynamicBean dynamicBeanForMoreAction;
	MultiItemAdapter adapter;

	LinearLayoutManager layoutManager;
	Point point = new Point();
	ListVideoUtil listVideoUtil;

	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList;
	private TabFragmentPagerAdapter mExamplePagerAdapter;
	private CircleInfoFragment mCircleInfoFragment;
	private CircleListFragment mCiecleListFragment;
	private MagicIndicator mMagicIndicator;
	private String[] mTitles; //标题
	private ImageView mImgTitleLeft;

	private Toolbar mToolbar;
	private TextView mTvTitleCenter;
	private AppBarLayout mAppBarLayout;
	//头部布局
	private ImageView circle_image,circle_focus;
	private TextView circle_name,tv_focus_num,tv_update_num, circle_user_name;
	private LinearLayout ll_circle_user;
	private RoundedImageView circle_user_image;
	private TopicCircletBean bean;
	private RelativeLayout rl_show_dy;
	private ImageView iv_add_dynamic;
	/**
	 * Parsed from DateUtil.getDataStamp() strings; timeStay is timeOut minus timeIn, computed in
	 * onDestroy.
	 */
	private Long timeIn,timeOut,timeStay;
	private PopupWindow popupWindow;
	/**
	 * flag and circle_id come from the launch extras; userId is the circle creator's id, set by
	 * the details response and required before the creator row navigates.
	 */
	private String flag,userId,circle_id;
	public static final int DYNAMIC_PUBLISH_INTENT = 1;
	private RelativeLayout rl_circle;
	int topicCount;

	/**
	 * Sets only topicName, so onCreate reads the flag and circle_id extras as null and the details
	 * request goes out with a null circleCode.
	 */
	public static final void startTopicDynamicActivityForResult(Activity activity, String topicName, int request_code) {
		Intent intent = new Intent(activity, TopicCircleActivity.class);
		intent.putExtra("topicName", topicName);
		activity.startActivityForResult(intent, request_code);
	}

	/**
	 * Despite its name, this overload calls startActivity, so no result reaches the caller.
	 */
	public static final void startTopicDynamicActivityForResult(Activity activity, String topicName) {
		Intent intent = new Intent(activity, TopicCircleActivity.class);
		intent.putExtra("topicName", topicName);
		activity.startActivity(intent);
	}
	/**
	 * Starts through the fragment, so the result is delivered to that fragment's onActivityResult
	 * rather than to its activity.
	 */
	public static final void startTopicDynamicActivityForResult(Fragment fragment, String topicName, int request_code) {
		Intent intent = new Intent(fragment.getActivity(), TopicCircleActivity.class);
		intent.putExtra("topicName", topicName);
		fragment.startActivityForResult(intent, request_code);
	}
	/**
	 * Together with the Activity overload below, these are the launchers that pass circle_id,
	 * which onCreate sends as the circleCode of the details request.
	 */
	public static final void startTopicDynamicActivityForResult(Fragment fragment, String topicName,String circle_Id, int request_code, String flag) {
		Intent intent = new Intent(fragment.getActivity(), TopicCircleActivity.class);
		intent.putExtra("topicName", topicName);
		intent.putExtra("flag",flag);
		intent.putExtra("circle_id",circle_Id);
		fragment.startActivityForResult(intent, request_code);
	}
	public static final void startTopicDynamicActivityForResult(Activity activity, String topicName,String circle_id, int request_code, String flag) {
		Intent intent = new Intent(activity, TopicCircleActivity.class);
		intent.putExtra("topicName", topicName);
		intent.putExtra("flag",flag);
		intent.putExtra("circle_id",circle_id);
		activity.startActivityForResult(intent, request_code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_circle);
		// The extras are read first because initCircleDetails(circle_id) further down depends on
		// circle_id.
		flag = getIntent().getStringExtra("flag");
		circle_id = getIntent().getStringExtra("circle_id");
		topicName = getIntent().getStringExtra("topicName");
		iv_drop = findViewById(R.id.iv_drop);
		rl_circle = findViewById(R.id.rl_circle);
		// On API 23 and above, lets content draw under the status bar and asks for dark status-bar
		// icons; ImmersionBar reconfigures the bars afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// Long.parseLong throws NumberFormatException if the stamp string is not a plain integer.
		timeIn = Long.parseLong(DateUtil.getDataStamp());

		circle_image = findViewById(R.id.circle_image);
		circle_name = findViewById(R.id.circle_name);
		tv_focus_num = findViewById(R.id.tv_focus_num);
		tv_update_num = findViewById(R.id.tv_update_num);
		circle_user_name = findViewById(R.id.circle_user_name);
		circle_user_image = findViewById(R.id.circle_user_image);
		circle_focus = findViewById(R.id.circle_focus);
		circle_focus.setOnClickListener(this);
		ll_circle_user = findViewById(R.id.ll_circle_user);
		ll_circle_user.setOnClickListener(this);
		iv_add_dynamic = findViewById(R.id.iv_add_dynamic);
		// The request is only started here; its callback runs later and fills header views that
		// have already been looked up above.
		initCircleDetails(circle_id);
		// Tourists are sent to login and get no popup. Otherwise PublicPopWindow turns the add
		// icon to -45 degrees while it is shown and back to 0 when it is dismissed.
		iv_add_dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfoUtil.isTouristJumpLogin(TopicCircleActivity.this)) {
					return;
				}
				new PublicPopWindow(TopicCircleActivity.this, iv_add_dynamic, new PublicPopWindow.OnPositionListener() {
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
						// Both choices open PublishActivity with flag 6, source "top" and the
						// loaded circle bean; they differ only in public_type, "0" for a short
						// video and "1" for a post.
						Intent pulishIntent = new Intent(mContext, PublishActivity.class);
						pulishIntent.putExtra("flag", 6);//圈子
						pulishIntent.putExtra("public_type", "0");//发布短视频
						pulishIntent.putExtra("source", "top");
						pulishIntent.putExtra("circle", bean);
						startActivity(pulishIntent);
					}

					@Override
					public void openDy() {
						Intent pulishIntent = new Intent(mContext, PublishActivity.class);
						pulishIntent.putExtra("flag", 6);//圈子
						pulishIntent.putExtra("public_type", "1");//发布动态
						pulishIntent.putExtra("source", "top");
						pulishIntent.putExtra("circle", bean);
						startActivity(pulishIntent);
					}

				}).show();
			}
		});
		mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		// The listener reads mToolbar and mCiecleListFragment, which are assigned further down in
		// onCreate.
		mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
		mImgTitleLeft = findViewById(R.id.iv_title_left);
		mImgTitleLeft.setOnClickListener(this);
		mTvTitleCenter = findViewById(R.id.tv_title_center);
		mToolbar = findViewById(R.id.tool_bar);
		// The bars start out transparent here; the offset listener re-inits ImmersionBar with a
		// font colour and an alpha as the header collapses.
		ImmersionBar.with(this).titleBar(mToolbar, false).transparentBar().navigationBarEnable(false).fullScreen(false)
				.init();
		ImmersionBar.with(this).init();
		mViewPager = (ViewPager) findViewById(R.id.viewpage_personal_center);
		mFragmentList = new ArrayList<>();
		mCircleInfoFragment = CircleInfoFragment.getInstance();
		mCiecleListFragment = CircleListFragment.getInstance();
		mFragmentList.add(mCircleInfoFragment);
		mFragmentList.add(mCiecleListFragment);
		mExamplePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		// The limit equals the page count, two, so both fragments stay alive, and the offset
		// listener can write to the list fragment on every scroll.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		mViewPager.setAdapter(mExamplePagerAdapter);
		// The tab count comes from this resource array, not from mFragmentList, so the two must
		// have the same length for taps to reach valid pages.
		mTitles = getResources().getStringArray(R.array.circle_tab);
		initMagicIndicator();
	}
	/**
	 * Builds the tab strip. Adjust mode spreads the titles across the width, tapping a title moves
	 * the pager, and ViewPagerHelper.bind keeps the indicator in step with swipes.
	 */
	private void initMagicIndicator() {
		mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		mMagicIndicator.setBackgroundColor(Color.WHITE);
		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// The null guard lets the navigator ask for a count before mTitles is loaded and
				// get zero tabs.
				return mTitles == null ? 0 : mTitles.length;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
				simplePagerTitleView.setText(mTitles[index]);
				simplePagerTitleView.setTextSize(20);
				// Normal and selected colours are the same, so colour does not mark the selected
				// tab; the 8dp line indicator does.
				simplePagerTitleView.setNormalColor(ContextCompat.getColor(TopicCircleActivity.this, R.color.text_color_main));
				simplePagerTitleView.setSelectedColor(ContextCompat.getColor(TopicCircleActivity.this, R.color.text_color_main));
				simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mViewPager.setCurrentItem(index);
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
		mMagicIndicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(mMagicIndicator, mViewPager);
		// Called after bind so that the indicator and the pager both open on index 1, the list
		// fragment (index 0 is the info fragment).
		mViewPager.setCurrentItem(1);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public DynamicListPresenter createPresenter() {
		return new DynamicListPresenter();
	}

	/**
	 * Sends a GET with the stored access token and circleCode. On success it fills the header,
	 * stores bean, userId and focus_type, and logs an open event. On failure it only shows the
	 * exception message as a toast.
	 */
	private void initCircleDetails(String circleCode){
		Map<String, String> params = new HashMap<>();
		params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
		params.put("circleCode", circleCode);
		HttpUtil.get().url(CoreManager.getConfig().CIRCLE_DETAILS)
				.params(params)
				.build()
				.execute(new BaseCallback<TopicCircletBean>(TopicCircletBean.class) {
					@Override
					public void onResponse(ObjectResult<TopicCircletBean> result) {
					// The response is asynchronous, so it is dropped once the activity is
					// destroyed instead of touching dead views.
					if (isDestroyed()) return;
					bean = result.getData();
					// RoundedCorners(30) rounds by 30 pixels and is applied to both the circle
					// image and the background image.
					RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30));
					Glide.with(TopicCircleActivity.this).load(bean.getCircleImg()).apply(options).into(circle_image);
					Glide.with(TopicCircleActivity.this).load(bean.getCircleBackgroundImgUrl()).apply(options).into(iv_drop);
					circle_name.setText(bean.getCircleName());
					tv_focus_num.setText(bean.getSubscriptionNum());
					tv_update_num.setText(bean.getUpdateNum());
					circle_user_name.setText(bean.getCreatorNickName());
					userId = bean.getCreatorId();
						Glide.with(TopicCircleActivity.this)
								.asBitmap()
								.load(bean.getCreatorHeadImg())
								.into(circle_user_image);

					mTvTitleCenter.setText(bean.getCircleName());
						// An order of "1" is shown as already joined, with the focused drawable
						// and focus_type "0". Any other value shows the join drawable and sets
						// focus_type "1". The next tap sends that value as the request type.
						if(bean.getOrder().equals("1")){
							circle_focus.setBackground(getResources().getDrawable(R.drawable.btn_focused_purple));
							focus_type = "0";
						}else {
							circle_focus.setBackground(getResources().getDrawable(R.drawable.btn_focus_purple));
							focus_type = "1";
						}
					// Writes a statistics row holding the circle id and the creator id.
					BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenCircleDetailScene", "24", bean.getId(), bean.getCreatorId(), "0", "0", "0");
					}

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(TopicCircleActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Maps the collapse offset to bar styling. The trigger is half the app bar height minus the
	 * toolbar height; for example, 600 and 150 give a trigger of 150. A scroll of 90 gives alpha
	 * 0.6 (above 0.5: dark icons, black back arrow, visible title). A scroll of 60 gives 0.4
	 * (light icons, white arrow, transparent title). A scroll of 150 or more uses alpha 1. A
	 * trigger of zero or less always takes the full-alpha branch, so there is no division by zero.
	 */
	private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
		@Override
		public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
			int scrollY = Math.abs(verticalOffset);
			int scrollRange = appBarLayout.getTotalScrollRange();
			int mScrimTriggerOffset = mAppBarLayout.getHeight() / 2 - mToolbar.getHeight();
			if (scrollY < mScrimTriggerOffset) {
				float alpha = (float) scrollY / mScrimTriggerOffset;
				if (alpha > 0.5f) {//当滑动距离超过红线时，状态栏颜色为黑色
					ImmersionBar.with(TopicCircleActivity.this).statusBarDarkFont(true)
							.addViewSupportTransformColor(mToolbar, R.color.color_white)
							.barAlpha(alpha).init();
					mImgTitleLeft.setImageResource(R.drawable.icon_back_black);
					mTvTitleCenter.setTextColor(getResources().getColor(R.color.text_color_main));

				} else {//当滑动距离未超过红线时，状态栏颜色为白色
					ImmersionBar.with(TopicCircleActivity.this).statusBarDarkFont(false)
							.addViewSupportTransformColor(mToolbar, R.color.color_white)
							.barAlpha(alpha).init();
					mImgTitleLeft.setImageResource(R.mipmap.ic_back_white);
					mTvTitleCenter.setTextColor(getResources().getColor(R.color.transparent));
				}

			} else {//toolbar完全显示时
				ImmersionBar.with(TopicCircleActivity.this).statusBarDarkFont(true)
						.addViewSupportTransformColor(mToolbar, R.color.color_white)
						.barAlpha(1f).init();
				mImgTitleLeft.setImageResource(R.drawable.icon_back_black);
				mTvTitleCenter.setTextColor(getResources().getColor(R.color.text_color_main));
			}
			// Hands the list fragment the visible app bar height; for example, a height of 600 and
			// an offset of -200 store 400 in point.x.
			mCiecleListFragment.getPoint().x = appBarLayout.getHeight() + verticalOffset;
		}
	};
	/**
	 * Join state between taps: "0" while the user is in the circle, "1" while not. Set from
	 * bean.getOrder() by the details response and flipped by onClick.
	 */
	private String focus_type = "1";
	private int request_comment_code = 0x2219;


	@Override
	public void onClick(View v) {
		// Any open popupWindow is closed before the clicked view is handled.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		if (v.getId() == R.id.tv_speakonphone) {
			mPresenter.onSpeakphoneClick();
		}
		if (v.getId() == R.id.circle_focus && bean != null) {
			if (UserInfoUtil.isTouristJumpLogin(TopicCircleActivity.this)) {
				return;
			}

			// focus_type is flipped here, before the request returns. The success callback
			// therefore reads the new state: "0" means just joined and "1" means just left. Before
			// the details response has set bean, the tap does nothing.
			if (focus_type.equals("0")) {
				subscribeCircle(bean.getId(),"0");
				focus_type = "1";
			} else{
				subscribeCircle(bean.getId(),"1");
				focus_type = "0";
			}

		}

		if (v.getId() == R.id.iv_title_left){
			finish();
		}
		// The creator row navigates only after the details response has filled userId; until then
		// the tap does nothing.
		if (v.getId() ==R.id.ll_circle_user && !TextUtils.isEmpty(userId)){
			ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
					.withString("KEY_FROM_ADD_NEW_TYPE", "7")
					.withString("KEY_FROM_ADD_TYPE", "6")
					.withString("userId", userId)
					.navigation();
		}
	}
	/**
	 * Sends the join or leave request; type is the focus_type value from before onClick flipped
	 * it. Example: a circle loaded as joined has focus_type "0", so the tap sends "0", sets "1",
	 * and on success shows the join drawable and the leave toast.
	 */
	@SuppressLint("CheckResult")
	private void subscribeCircle(String circleCode,String type) {
		DynamicHttpManager.getInstance()
				.subscribeCircle(circleCode,type)
				.subscribe(result -> {
					dismissProgressDialog();
					// A refused request puts focus_type back, and nothing else changes.
					if (result.getResultCode() != Result.CODE_SUCCESS) {
						focus_type = focus_type.equals("0") ? "1" : "0";
						ToastUtil.showToast(mContext, result.getResultMsg());
						return;
					}
					String circleId = bean.getId();
					String creatorId = bean.getCreatorId();
					if(focus_type.equals("0")){
						circle_focus.setBackground(getResources().getDrawable(R.drawable.btn_focused_purple));
						ToastUtil.showToast(mContext, "加入圈子成功");
						BaseApplication.getDao().addData("data_statistcal_tb", "Event_SubscribeCircleInDetailScene", "25", bean.getId(), bean.getCreatorId(), "0", "0", "0");
				}else {
						circle_focus.setBackground(getResources().getDrawable(R.drawable.btn_focus_purple));
						ToastUtil.showToast(mContext, "退出圈子成功");
						BaseApplication.getDao().addData("data_statistcal_tb", "Event_CancelSubscribeCircleInDetailScene", "30", bean.getId(), bean.getCreatorId(), "0", "0", "0");
					}
				// The count is always derived from the number loaded with the details, not added
				// up across taps. Loaded as joined with 12: leaving shows 11 and joining again
				// shows 12. Loaded as not joined with 12: joining shows 13 and leaving shows 12. A
				// non-numeric count makes parseInt throw.
				if (bean.getOrder().equals("1")){
					if(focus_type.equals("0")){
						tv_focus_num.setText(bean.getSubscriptionNum());
					}else {
						int count = Integer.parseInt(bean.getSubscriptionNum())-1;
						tv_focus_num.setText(""+count);
					}
			}
				else {
					if(focus_type.equals("1")){
						tv_focus_num.setText(bean.getSubscriptionNum());
					}else {
						int count = Integer.parseInt(bean.getSubscriptionNum())+1;
						tv_focus_num.setText(""+count);
					}
				}
					// On every successful join or leave, an EventCircleList event is posted on the
					// default EventBus.
					EventBus.getDefault().post(new EventMessageObj.EventCircleList(true, 0, ""));
				}, throwable -> {
					dismissProgressDialog();
					// A network failure undoes onClick's flip, so the button state and focus_type
					// still agree.
					focus_type = focus_type.equals("0") ? "1" : "0";
					ToastUtil.showErrorNet(TopicCircleActivity.this);
		});
	}

	/**
	 * Linear 200 ms rotation about the icon's centre from 0 to -45 degrees. fillAfter holds the
	 * end angle until rotateRight animates it back.
	 */
	private void rotateLeft() {
		RotateAnimation rotateAnimation = new RotateAnimation(0, -45
				, Animation.RELATIVE_TO_SELF, 0.5f
				, Animation.RELATIVE_TO_SELF, 0.5f);

		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setDuration(200);
		rotateAnimation.setFillAfter(true);//设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
		iv_add_dynamic.startAnimation(rotateAnimation);
	}

	private void rotateRight() {
		RotateAnimation rotateAnimation = new RotateAnimation(-45, 0
				, Animation.RELATIVE_TO_SELF, 0.5f
				, Animation.RELATIVE_TO_SELF, 0.5f);

		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setDuration(200);
		rotateAnimation.setFillAfter(true);//设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
		iv_add_dynamic.startAnimation(rotateAnimation);
	}

	/**
	 * Logs the stay as Event_StayDynamicDetailScene, with timeIn, timeOut and their difference as
	 * strings, in the units DateUtil.getDataStamp returns.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		timeOut = Long.parseLong(DateUtil.getDataStamp());
		if (!TextUtils.isEmpty(timeIn + "") && !TextUtils.isEmpty(timeOut + "")) {
			timeStay = timeOut - timeIn;
			BaseApplication.getDao().addData("data_statistcal_tb", "Event_StayDynamicDetailScene", "32", "", "0", timeIn + "", timeOut + "", timeStay + "");
		}
	}


	/**
	 * Only delegates, so back closes the page as usual without setting a result.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
