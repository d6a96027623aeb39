/*
 * Shows and edits message-notification preferences: local sound and vibration toggles kept in
 * shared preferences, two server-side switches for new-message and call alerts, and three comment,
 * like and reply notice levels. initView wires every view and listener and must run before
 * getPrivacySetting, whose callback fills the three level labels. onResume then re-reads the
 * system notification permission and greys out the server switches when it is off. Server switch
 * changes go through UserHttpManager, are copied into the cached PrivacySettingBean on success and
 * rolled back on failure, with isFromUser and isCallFromUser swallowing the listener callback that
 * the code's own setChecked calls cause. Level rows open NotificationTypeActivity, and
 * onActivityResult writes the returned choice into the label and the matching type field.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_mine.ModuleUser;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.suke.widget.SwitchButton;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MessageNotificationActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_status;
    private TextView tv_status_tips;
    private ImageView img_go_gray;
    private RelativeLayout layout_message_notification;

    private SwitchButton switchNewMsg;
    private SwitchButton switchVoiceAndVideoCall;
    private PrivacySettingBean privacySettingBean;
    /**
     * When false, the next new-message switch callback is treated as a change made by the code
     * itself: the callback resets the flag to true and sends nothing.
     */
    private boolean isFromUser = true;
    /**
     * One-shot suppression flag like isFromUser, used for the voice and video call switch.
     */
    private boolean isCallFromUser = true;

    private SwitchButton switchVoice;
    private SwitchButton switchShake;

    private RelativeLayout rl_dynamic_comments;
    private RelativeLayout rl_like_comments;
    private RelativeLayout rl_reply_comments;
    private TextView tv_type_dynamic;
    private TextView tv_type_like;
    private TextView tv_type_reply;

    /**
     * Current level strings for the three rows, filled from the server user settings and from
     * NotificationTypeActivity results, and sent back as show_type when a row is opened.
     */
    private String comment_type;
    private String like_type;
    private String replay_type;
    /**
     * Request codes that tell onActivityResult which row a returned choice belongs to.
     */
    private int comments_code = 100;
    private int like_code = 200;
    private int replay_code = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notification);
        initView();
        getPrivacySetting();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("消息通知");
        tv_status = findViewById(R.id.tv_status);
        tv_status_tips = findViewById(R.id.tv_status_tips);
        img_go_gray = findViewById(R.id.img_go_gray);
        layout_message_notification = findViewById(R.id.layout_message_notification);
        layout_message_notification.setOnClickListener(this);
        findViewById(R.id.layout_system_notification).setOnClickListener(this);
        // Same permission check as onResume: when system notifications are already on, the row is
        // disabled and only the status text shows; otherwise the tip and arrow are shown and the
        // row can be tapped.
        if (AppUtil.isNotificationEnabled(this)) {
            layout_message_notification.setEnabled(false);
            tv_status.setVisibility(View.VISIBLE);
            tv_status_tips.setVisibility(View.GONE);
            img_go_gray.setVisibility(View.GONE);
        } else {
            layout_message_notification.setEnabled(true);
            tv_status.setVisibility(View.GONE);
            tv_status_tips.setVisibility(View.VISIBLE);
            img_go_gray.setVisibility(View.VISIBLE);
        }

        switchVoice = findViewById(R.id.switch_voice);
        // The stored flag is the inverse of the switch: a missing key reads as false, so the
        // switch starts on, and turning the switch off stores true.
        switchVoice.setChecked(!SPUtils.getBoolean(mContext, "NEW_MSG_NO_VOICE", false));
        switchVoice.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SPUtils.putBoolean(MessageNotificationActivity.this, "NEW_MSG_NO_VOICE", !isChecked);
            }
        });
        switchShake = findViewById(R.id.switch_shake);
        // Also inverted: the switch on stores false under NEW_MSG_SHAKE, and the default false
        // shows the switch on.
        switchShake.setChecked(!SPUtils.getBoolean(mContext, "NEW_MSG_SHAKE", false));
        switchShake.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SPUtils.putBoolean(MessageNotificationActivity.this, "NEW_MSG_SHAKE", !isChecked);
            }
        });

        switchNewMsg = findViewById(R.id.switch_new_msg);
        switchNewMsg.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final SwitchButton view, final boolean isChecked) {
                // A callback caused by the code's own setChecked ends here and re-arms the flag
                // for the next real tap.
                if (!isFromUser) {
                    isFromUser = true;
                    return;
                }
                // Sends 1 for on and 0 for off; the cached bean and local settings are changed
                // only after the server reports success.
                UserHttpManager.getInstance()
                        .setPrivacySetting("isNewNotice", isChecked ? 1 : 0)
                        .subscribe(new Consumer<ObjectResult<Void>>() {
                            @Override
                            public void accept(ObjectResult<Void> result) throws Exception {
                                if (Result.checkSuccess(MessageNotificationActivity.this, result)) {
                                    if (privacySettingBean != null) {
                                        privacySettingBean.setIsNewNotice(isChecked ? 1 : 0);
                                        PrivacySettingUtil.setPrivacySettings(MessageNotificationActivity.this, privacySettingBean);
                                        // The switch is set to the requested state only if it no
                                        // longer shows it, for example when the user toggled again
                                        // before the reply came. The flag is set first so that
                                        // this change does not send another request.
                                        if (switchNewMsg.isChecked() != isChecked) {
                                            isFromUser = false;
                                            switchNewMsg.setChecked(isChecked);
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtil.showErrorNet(mContext);
                                // On a network failure the switch is flipped back only if it still
                                // shows the requested state; the flag keeps the flip from sending
                                // a request.
                                if (switchNewMsg.isChecked() == isChecked) {
                                    isFromUser = false;
                                    switchNewMsg.setChecked(!isChecked);
                                }
                            }
                        });
            }
        });

        switchVoiceAndVideoCall = findViewById(R.id.switch_voice_and_video_call_remind);
        // Initial switch states come from the locally cached settings; if none are cached, both
        // switches keep their layout defaults.
        privacySettingBean = PrivacySettingUtil.getPrivacySettings(this);
        if (privacySettingBean != null) {
            int isNewNotice = privacySettingBean.getIsNewNotice();
            switchNewMsg.setChecked(isNewNotice == 1);

            int voiceAndVideoAlerts = privacySettingBean.getVoiceAndVideoAlerts();
            // The server value is inverted: 0 means checked, so the listener below sends 1 when
            // the switch is turned off and 0 when it is turned on.
            switchVoiceAndVideoCall.setChecked(voiceAndVideoAlerts == 0);
        }
        switchVoiceAndVideoCall.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, final boolean isChecked) {
                // Swallows the callback from the failure rollback below, in the same way as the
                // new-message switch.
                if (!isCallFromUser) {
                    isCallFromUser = true;
                    return;
                }
                UserHttpManager.getInstance()
                        .setPrivacySetting("voiceAndVideoAlerts", !isChecked ? 1 : 0)
                        .subscribe(new Consumer<ObjectResult<Void>>() {
                            @Override
                            public void accept(ObjectResult<Void> result) throws Exception {
                                if (Result.checkSuccess(MessageNotificationActivity.this, result)) {
                                    if (privacySettingBean != null) {
                                        privacySettingBean.setVoiceAndVideoAlerts(!isChecked ? 1 : 0);
                                        PrivacySettingUtil.setPrivacySettings(MessageNotificationActivity.this, privacySettingBean);
                                        switchVoiceAndVideoCall.setChecked(isChecked);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtil.showErrorNet(mContext);
                                // Rolled back only if the switch still shows the state that was
                                // requested.
                                if (switchVoiceAndVideoCall.isChecked() == isChecked) {
                                    isCallFromUser = false;
                                    switchVoiceAndVideoCall.setChecked(!isChecked);
                                }
                            }
                        });
            }
        });


        // The three level rows share this activity's onClick, which tells them apart by view id.
        rl_dynamic_comments = findViewById(R.id.rl_dynamic_comments);
        rl_like_comments = findViewById(R.id.rl_like_comments);
        rl_reply_comments = findViewById(R.id.rl_reply_comments);

        rl_dynamic_comments.setOnClickListener(this);
        rl_like_comments.setOnClickListener(this);
        rl_reply_comments.setOnClickListener(this);

        tv_type_dynamic = findViewById(R.id.tv_type_dynamic);

        tv_type_like = findViewById(R.id.tv_type_like);


        tv_type_reply = findViewById(R.id.tv_type_reply);

    }

    /**
     * 消息通知展示更新
     */
    private void getPrivacySetting() {
        LogUtil.i("开始网络请求：getOtherUserInfo()");
        Map<String, String> params = new HashMap<>();
        // The request carries the current session token and the signed-in user's id, and returns a
        // User whose settings hold the three level strings.
        params.put("access_token", CoreManager.getSelfStatus(this).accessToken);
        params.put("userId", CoreManager.getSelf(ModuleUser.getContext()).getUserId());
        HttpUtil.get().url(CoreManager.getConfig().USER_GET_URL).params(params).build().execute(new BaseCallback<User>(User.class) {
            @Override
            public void onResponse(ObjectResult<User> objectResult) {
                // Only a success code updates the labels and type fields; any other code or an
                // error leaves them as they were.
                if (objectResult.getResultCode() == Result.CODE_SUCCESS) {
                    User user = objectResult.getData();
                    //动态评论
                    comment_type = user.getSettings().getIsMsgCommentNotice();
                    // Each level string maps to a label: "0" to all_people, "1" to my_focus and
                    // "-1" to close. Any other value leaves the label unchanged, but the field
                    // still keeps that value.
                    if (comment_type.equals("0")) {
                        tv_type_dynamic.setText(getResources().getString(R.string.all_people));
                    } else if (comment_type.equals("1")) {
                        tv_type_dynamic.setText(getResources().getString(R.string.my_focus));
                    } else if (comment_type.equals("-1")) {
                        tv_type_dynamic.setText(getResources().getString(R.string.close));
                    }
                    //点赞评论
                    like_type = user.getSettings().getIsMsgPraiseNotice();
                    if (like_type.equals("0")) {
                        tv_type_like.setText(getResources().getString(R.string.all_people));
                    } else if (like_type.equals("1")) {
                        tv_type_like.setText(getResources().getString(R.string.my_focus));
                    } else if (like_type.equals("-1")) {
                        tv_type_like.setText(getResources().getString(R.string.close));
                    }
                    //回复评论
                    replay_type = user.getSettings().getIsCommentReplyOrPraiseNotice();
                    if (replay_type.equals("0")) {
                        tv_type_reply.setText(getResources().getString(R.string.all_people));
                    } else if (replay_type.equals("1")) {
                        tv_type_reply.setText(getResources().getString(R.string.my_focus));
                    } else if (replay_type.equals("-1")) {
                        tv_type_reply.setText(getResources().getString(R.string.close));
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so enabling notifications in system settings shows up
        // at once. The server switches are enabled at full opacity while notifications are on, and
        // disabled at 0.4 alpha while they are off.
        if (AppUtil.isNotificationEnabled(this)) {
            layout_message_notification.setEnabled(false);
            tv_status.setVisibility(View.VISIBLE);
            tv_status_tips.setVisibility(View.GONE);
            img_go_gray.setVisibility(View.GONE);

            switchNewMsg.setEnabled(true);
            switchNewMsg.setAlpha(1);
            switchVoiceAndVideoCall.setEnabled(true);
            switchVoiceAndVideoCall.setAlpha(1);
        } else {
            layout_message_notification.setEnabled(true);
            tv_status.setVisibility(View.GONE);
            tv_status_tips.setVisibility(View.VISIBLE);
            img_go_gray.setVisibility(View.VISIBLE);

            switchNewMsg.setEnabled(false);
            switchNewMsg.setAlpha(0.4f);
            switchVoiceAndVideoCall.setEnabled(false);
            switchVoiceAndVideoCall.setAlpha(0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The row acts only while system notifications are off: it records a statistics event and
        // then opens the notification settings page.
        if (id == R.id.layout_message_notification) {
            if (!AppUtil.isNotificationEnabled(this)) {
                BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenMessageNotificationSwitch_Setting", "10", "", "0", "0", "0", "0");
                gotoSet();
            }
        } else if (id == R.id.layout_system_notification) {
            // Opens the system sound settings screen.
            Intent intent=new Intent(Settings.ACTION_SOUND_SETTINGS);
            startActivity(intent);
        } else if (id == R.id.rl_dynamic_comments) {
            // type marks the row ("1" comments, "2" likes, "3" replies) and show_type passes its
            // current level; the request code decides which field onActivityResult updates.
            Intent intent_comment = new Intent(this, NotificationTypeActivity.class);
            intent_comment.putExtra("type", "1");
            intent_comment.putExtra("show_type", comment_type);
            startActivityForResult(intent_comment, comments_code);
        } else if (id == R.id.rl_like_comments) {
            Intent intent_like = new Intent(this, NotificationTypeActivity.class);
            intent_like.putExtra("type", "2");
            intent_like.putExtra("show_type", like_type);
            startActivityForResult(intent_like, like_code);
        } else if (id == R.id.rl_reply_comments) {
            Intent intent_replay = new Intent(this, NotificationTypeActivity.class);
            intent_replay.putExtra("type", "3");
            intent_replay.putExtra("show_type", replay_type);
            startActivityForResult(intent_replay, replay_code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying NotificationTypeActivity.result_code are applied, and an empty
        // choose_type leaves the label as it was. The label and the matching comment_type,
        // like_type or replay_type field are updated here.
        if (resultCode == NotificationTypeActivity.result_code) {
            String choose_type = data.getStringExtra("choose_type");
            if (!TextUtils.isEmpty(choose_type)) {
                // Request codes 100, 200 and 300 send the choice to the comment, like or reply
                // row, using the same "0", "1" and "-1" label mapping as getPrivacySetting.
                if (requestCode == comments_code) {
                    comment_type = choose_type;
                    if (choose_type.equals("0")) {
                        tv_type_dynamic.setText(getResources().getString(R.string.all_people));
                    } else if (choose_type.equals("1")) {
                        tv_type_dynamic.setText(getResources().getString(R.string.my_focus));
                    } else if (choose_type.equals("-1")) {
                        tv_type_dynamic.setText(getResources().getString(R.string.close));
                    }
                } else if (requestCode == like_code) {
                    like_type = choose_type;
                    if (choose_type.equals("0")) {
                        tv_type_like.setText(getResources().getString(R.string.all_people));
                    } else if (choose_type.equals("1")) {
                        tv_type_like.setText(getResources().getString(R.string.my_focus));
                    } else if (choose_type.equals("-1")) {
                        tv_type_like.setText(getResources().getString(R.string.close));
                    }
                } else if (requestCode == replay_code) {
                    replay_type = choose_type;
                    if (choose_type.equals("0")) {
                        tv_type_reply.setText(getResources().getString(R.string.all_people));
                    } else if (choose_type.equals("1")) {
                        tv_type_reply.setText(getResources().getString(R.string.my_focus));
                    } else if (choose_type.equals("-1")) {
                        tv_type_reply.setText(getResources().getString(R.string.close));
                    }
                }
            }
        }
    }

    private void gotoSet() {
        Intent intent = new Intent();
        // Picks a settings screen by OS level. From Android 8.0 it uses the app notification page
        // with the standard package extra, from 5.0 to 7.1 the same action with app_package and
        // app_uid extras, and before that the app details page addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.1
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // NEW_TASK launches the settings page as a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
