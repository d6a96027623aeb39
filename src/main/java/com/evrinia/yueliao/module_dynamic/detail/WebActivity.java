/*
 * Shows a web page in a WebView and lets the page's script drive native navigation through a
 * bridge exposed as Android. The page URL and header title come from the launching Intent. The
 * bridge reads a JSON event, stores userId and time in fields, and, by event type, opens a
 * profile, the publish screen, a topic screen or a chat. The chat path first saves a new message
 * record built from the page URL and title.
 */
package com.evrinia.yueliao.module_dynamic.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.okhttp.utils.JsonUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicActivity;

import java.util.UUID;

public class WebActivity extends BaseActivity {

	private WebView wv_service;
	/**
	 * userId and time are set on each bridge call and read by initChat, so they always reflect the
	 * last event the page sent.
	 */
	private String url, title,userId,time;
	private TextView tv_title_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		getSupportActionBar().hide();
		findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	/**
	 * initView
	 */
	private void initView() {
		url = getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		wv_service = (WebView) findViewById(R.id.wv_service);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);

		WebSettings settings = wv_service.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);

		String ua = wv_service.getSettings().getUserAgentString(); // 获得原生的UA
		// Appends a client marker and the app version to the stock user agent, so pages served to
		// this WebView can recognise it.
		wv_service.getSettings().setUserAgentString(ua + "YuewanClient/" + AppUtil.getAppVersion(mContext));
		wv_service.loadUrl(url);
		wv_service.addJavascriptInterface(new webAppInterface(), "Android");
		tv_title_center.setText(title);
	}

	public class webAppInterface {

		/**
		 * Called from page script as Android.dynamicActivity with a JSON string holding userId,
		 * topicName, eventType and time. eventType must be a numeric string, since
		 * Integer.parseInt throws on null or non-numeric values. Any other number falls to default
		 * and leaves the page open.
		 */
		@JavascriptInterface
		public void dynamicActivity(String info) {
			JSONObject jsonObject = JSONObject.parseObject(info);
			userId = jsonObject.getString("userId");
			String topicName = jsonObject.getString("topicName");
			String eventType = jsonObject.getString("eventType");
			jsonObject.getString("eventTypeName");
			time = jsonObject.getString("time");
			switch (Integer.parseInt(eventType)) {
				case 1:
					ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
							.withString("KEY_FROM_ADD_TYPE", "6")//从动态究竟来的增加好友
							.withString("KEY_FROM_ADD_NEW_TYPE", "7")//从动态究竟来的增加好友
							.withString("userId", userId)
							.navigation();
					finish();
					break;
				case 2:
					Intent intent2 = new Intent(WebActivity.this, PublishActivity.class);
					intent2.putExtra("topicName", topicName);
					intent2.putExtra("flag", 4);
					startActivity(intent2);
					finish();
					break;
				case 3:
					Intent intent3 = new Intent(WebActivity.this, TopicActivity.class);
					intent3.putExtra("topicName", topicName);
					startActivity(intent3);
					finish();
					break;
				case 4:
					// Passes the page URL itself, so the saved chat message points back to the
					// page currently shown.
					initChat(url);
					finish();
					break;

				default:
					break;
			}
		}

	}

	private void initChat(String url) {
		ChatMessage chatMessage = new ChatMessage();
		String jsonContent = JsonUtil.initJsonContent(title, url, url);
		chatMessage.setType(82);
		chatMessage.setContent(jsonContent);
		// Packet ids are random UUIDs with the hyphens removed, for example
		// 123e4567-e89b-12d3-a456-426614174000 becomes 32 hex characters.
		chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
		chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
		boolean isTrue = ChatMessageDao.getInstance().saveNewSingleChatMessage("10010", chatMessage);
		// The chat screen opens only when the save returns true; otherwise nothing is shown, and
		// the case 4 branch still finishes this activity.
		if (isTrue) {
			Intent intent = new Intent(WebActivity.this, InstantMessageActivity.class);
			intent.putExtra("toUserId", userId);
			intent.putExtra("isWeb", true);
			intent.putExtra("messageId", chatMessage.getPacketId());
			intent.putExtra("message_time",time);
			startActivity(intent);
			finish();
		}
	}

}
