/*
 * Shows a circle's short description in a foldable text view. initView reads the circle code from
 * the hosting activity's "circle_id" intent extra. It then requests the circle details with the
 * session's access token and writes the description when the response arrives. Errors appear as a
 * toast only while an activity is still attached.
 */
package com.evrinia.yueliao.module_dynamic.personal;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextViewCircle;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.topic.TopicCircletBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CircleInfoFragment extends BaseFragment {

	private LinearLayout mLayoutBasicInfo;
	private TextView tvAccountTip;
	private TextView mTvAccount;
	private LinearLayout mLayoutNickname;
	private TextView mTvNickname;
	private TextView mTvCreeteTime;
	private LinearLayout ll_center_city;
	private TextView mTvCity;
	private TextView mTvRelation;
	private String circle_id;
	private SpannableFoldTextViewCircle circle_dec; // 可展开的文本

	private User mUser;
	private String mUserId;
	private String mLoginUserId;
	private NestedScrollView scroll;

	/**
	 * Takes no arguments, because the circle code is read from the activity's intent rather than
	 * from fragment arguments.
	 */
	public static CircleInfoFragment getInstance() {
		CircleInfoFragment f = new CircleInfoFragment();
		return f;
	}

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_circle_info;
	}

	@Override
	protected void initView() {
		// The request is sent directly from initView, so the activity must already carry this
		// extra when the view is built.
		circle_id = getActivity().getIntent().getStringExtra("circle_id");
		circle_dec = (SpannableFoldTextViewCircle) findViewById(R.id.circle_content);

		initCircleDetails(circle_id);
	}

	/**
	 * Left empty, because the only request is already started from initView.
	 */
	@Override
	public void loadingData() {
	}

	private void initCircleDetails(String circle_id) {
		Map<String, String> map = new HashMap<>();
		map.put("access_token", CoreManager.getSelfStatus(getActivity()).accessToken);
		map.put("circleCode", circle_id);

		HttpUtil.get()
				.url(CoreManager.getConfig().CIRCLE_DETAILS)
				.params(map)
				.build()
				.execute(new BaseCallback<TopicCircletBean>(TopicCircletBean.class) {
					@Override
					public void onResponse(ObjectResult<TopicCircletBean> obj) {
						// Only the short description of the returned TopicCircletBean is used.
						circle_dec.setText(obj.getData().getCircleSimpleDesc());
					}

					@Override
					public void onError(Call call, Exception e1) {
						// The response can arrive after the fragment has been detached, when
						// getActivity() returns null. In that case the toast is skipped.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {

	}
}
