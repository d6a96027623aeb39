/*
 * Android screen that shows the logged-in user's privacy settings and sends each change to the
 * server. On create it fetches the settings and saves them through PrivacySettingUtil. It then
 * fills every row from that saved bean, whether or not the fetch worked. Switch flips go through
 * one shared listener to submitPrivacySetting, setOnlyAllowAttentionSendMsg or a local preference.
 * Allow-type rows open AllowTypeDialog and then call updateAllowType, and the sync-days row opens
 * MsgSyncDaysDialog. Each successful update reads the saved bean, changes one field and writes it
 * back, so the saved copy follows what the server accepted.
 */
package com.evrinia.yueliao.module_mine.setting.privacy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.map.MapUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_mine.setting.AllowTypeDialog;
import com.evrinia.yueliao.module_mine.setting.BlackActivity;
import com.evrinia.yueliao.module_mine.setting.MsgSyncDaysDialog;
import com.evrinia.yueliao.module_mine.single.SingleFriendActivity;
import com.suke.widget.SwitchButton;

import java.lang.reflect.Field;

/**
 * Handles its own row clicks (blacklist, sync days, add type, single friend). The four allow-type
 * rows get a separate inner listener instead.
 */
public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mMsgSyncDays;

    /**
     * Each switch shows one 0/1 field of PrivacySettingBean, where 1 means checked. None has a
     * listener until initStatus's delayed runnable attaches one.
     */
    private SwitchButton
            mSbLoginTime,//显示最后登录时间
            mSbDistance,  //允许群查询附近的人
            mSbEncrypt,   //消息保护
            mSbInputState,   // 显示对方输入状态
            mSbUseGoogleMap, // 国内使用谷歌地图
            mSbSupport,       // 多点登录
            mSbKeepLive; // 切到后台后仍保持生存

    /**
     * Labels for the allow-type values, filled from allowTypeValueToString and refreshed after a
     * successful updateAllowType.
     */
    private TextView mShowTelephone, mAllowMessage, mAllowCall, mAllowJoinRoom;
    private SwitchButton mSbAllowAttentionCall;
    /**
     * Backed only by a local preference, not by the server settings bean.
     */
    private SwitchButton mSbGameNotification;
    private TextView isEncryptTv;//聊天消息加密

    private TextView inputStateTv;// 输入状态

    private String mLoginUserId;

    private RelativeLayout layout_privacy_singlefriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        initActionBar();
        initView();
        // Runs after initView because its callbacks call initStatus, which writes into the views
        // initView looked up.
        getPrivacySetting();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.privacy_set_invisible));
    }

    private void initView() {
        mMsgSyncDays = (TextView) findViewById(R.id.msg_sync_days_tv);
        mSbLoginTime = (SwitchButton) findViewById(R.id.mSbLoginTime);
        mSbDistance = (SwitchButton) findViewById(R.id.mSbDistance);
        mSbEncrypt = (SwitchButton) findViewById(R.id.mSbEncrypt);
        mSbInputState = (SwitchButton) findViewById(R.id.mSbInputState);
        mSbUseGoogleMap = (SwitchButton) findViewById(R.id.sb_google_map);
        mSbSupport = (SwitchButton) findViewById(R.id.mSbSupport);
        mSbKeepLive = (SwitchButton) findViewById(R.id.mSbKeepLive);
        isEncryptTv = (TextView) findViewById(R.id.isEncrypt_text);
        isEncryptTv.setText(InternationalizationHelper.getString("DES_CHAT"));
        inputStateTv = (TextView) findViewById(R.id.tv_input_state);
        inputStateTv.setText(InternationalizationHelper.getString("LET_OTHER_KNOW"));

        AllowTypeOnClickListener allowTypeOnClickListener = new AllowTypeOnClickListener();
        findViewById(R.id.show_telephone_rl).setOnClickListener(allowTypeOnClickListener);
        findViewById(R.id.allow_message_rl).setOnClickListener(allowTypeOnClickListener);
        findViewById(R.id.allow_call_rl).setOnClickListener(allowTypeOnClickListener);
        findViewById(R.id.allow_join_room_rl).setOnClickListener(allowTypeOnClickListener);
        // The lambda reads mSbAllowAttentionCall only when the row is tapped, by which point it is
        // assigned below. Toggling fires the shared listener once it is attached, which sends the
        // change to the server.
        findViewById(R.id.rt_allow_attention_call).setOnClickListener(v -> mSbAllowAttentionCall.toggle());
        mShowTelephone = (TextView) findViewById(R.id.show_telephone_tv);
        mAllowMessage = (TextView) findViewById(R.id.allow_message_tv);
        mAllowCall = (TextView) findViewById(R.id.allow_call_tv);
        mAllowJoinRoom = (TextView) findViewById(R.id.allow_join_room_tv);
        mSbAllowAttentionCall = (SwitchButton) findViewById(R.id.sb_allow_attention_call);
        mSbGameNotification = (SwitchButton) findViewById(R.id.mSbGameNotification);
        // The listener is attached before setChecked, so this switch needs no delayed attach: its
        // handler only writes the same preference back.
        mSbGameNotification.setOnCheckedChangeListener(onCheckedChangeListener);
        layout_privacy_singlefriend = (RelativeLayout) findViewById(R.id.layout_privacy_singlefriend);
        layout_privacy_singlefriend.setOnClickListener(this);

        // Defaults to true when no value has been stored yet, so game invites start enabled.
        boolean isGameInvite = SPUtils.getBoolean(ModuleBase.getContext(), AppConstant.KEY_IS_SHOW_GAME_INVITE, true);
        mSbGameNotification.setChecked(isGameInvite);
    }

    @SuppressLint("CheckResult")
    private void getPrivacySetting() {
        // The progress dialog opens on subscribe, and each callback closes it. bindToLifecycle
        // ties the subscription to this activity's lifecycle.
        UserHttpManager.getInstance()
                .getPrivacySetting()
                .doOnSubscribe(disposable -> DialogUtil.showDefaulteMessageProgressDialog(this))
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (Result.checkSuccess(this, result)) {
                        // The saved settings are replaced only when the server reports success.
                        // Otherwise the earlier saved copy stays.
                        PrivacySettingUtil.setPrivacySettings(this, result.getData());
                    }
                    // Called on both success and failure, so the screen always shows the saved
                    // values, even if the network call failed.
                    initStatus();
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showNetError(this);
                    // A network error still fills the screen from whatever settings were saved
                    // earlier.
                    initStatus();
                });
    }

    private void initStatus() {
        // Reads the copy just saved by getPrivacySetting, or the earlier one if the fetch failed.
        PrivacySettingBean bean = PrivacySettingUtil.getPrivacySettings(this);

        mShowTelephone.setText(allowTypeValueToString(bean.getShowTelephone()));
        mAllowMessage.setText(allowTypeValueToString(bean.getAllowMsg()));
        mAllowCall.setText(allowTypeValueToString(bean.getAllowCall()));
        mAllowJoinRoom.setText(allowTypeValueToString(bean.getAllowJoinRoom()));

        mMsgSyncDays.setText(bean.getChatSyncTimeLenStr());

        // Any value other than 1 leaves the switch unchecked. For example, 0 gives unchecked.
        mSbLoginTime.setChecked(bean.getShowLastLoginTime() == 1);
        mSbDistance.setChecked(bean.getAllowQueryLoc() == 1);
        boolean isEncrypt = bean.getIsEncrypt() == 1;
        mSbEncrypt.setChecked(isEncrypt);
        boolean isShowInputState = bean.getIsTyping() == 1;
        mSbInputState.setChecked(isShowInputState);
        boolean onlyAllowAttentionSendMsg = bean.getOnlyAllowAttentionSendMsg() == 1;
        mSbAllowAttentionCall.setChecked(onlyAllowAttentionSendMsg);

        boolean isUseGoogleMap = bean.getIsUseGoogleMap() == 1;
        mSbUseGoogleMap.setChecked(isUseGoogleMap);
        boolean isMultipleDevices = bean.getMultipleDevices() == 1;
        mSbSupport.setChecked(isMultipleDevices);
        boolean isKeppAlive = bean.getIsKeepalive() == 1;
        mSbKeepLive.setChecked(isKeppAlive);

        // These rows only become clickable after the first status load. The sync-days dialog needs
        // the roam list from the saved bean.
        findViewById(R.id.msg_sync_days_rl).setOnClickListener(this);
        findViewById(R.id.layout_privacy_blacklist).setOnClickListener(this);
        findViewById(R.id.layout_privacy_addtype).setOnClickListener(this);

        // 延迟设置监听，避免初始化状态时触发提交
        mSbSupport.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSbLoginTime.setOnCheckedChangeListener(onCheckedChangeListener);
                mSbDistance.setOnCheckedChangeListener(onCheckedChangeListener);
                mSbEncrypt.setOnCheckedChangeListener(onCheckedChangeListener);
                mSbInputState.setOnCheckedChangeListener(onCheckedChangeListener);
                mSbUseGoogleMap.setOnCheckedChangeListener(onCheckedChangeListener);
                mSbSupport.setOnCheckedChangeListener(onCheckedChangeListener);
                mSbKeepLive.setOnCheckedChangeListener(onCheckedChangeListener);
                mSbAllowAttentionCall.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }, 200);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row either opens another screen or, for sync days, a dialog built from the saved
        // bean.
        if (id == R.id.layout_privacy_blacklist) {
            startActivity(new Intent(this, BlackActivity.class));
        } else if (id == R.id.msg_sync_days_rl) {
            PrivacySettingBean bean = PrivacySettingUtil.getPrivacySettings(this);
            // The dialog's choices come from the roam list in the saved settings. A choice reaches
            // setMsgSyncTimeLen through onMsgSyncDaysDialogClickListener.
            new MsgSyncDaysDialog(this, bean.getRoamList(), onMsgSyncDaysDialogClickListener).show();
        } else if (id == R.id.layout_privacy_addtype) {
            Intent addIntent = new Intent(PrivacySettingActivity.this, AddTypeActivity.class);
            startActivity(addIntent);
        } else if (id == R.id.layout_privacy_singlefriend) {
            // 单推好友
            Intent singleFriendIntent = new Intent(PrivacySettingActivity.this, SingleFriendActivity.class);
            startActivity(singleFriendIntent);
        }
    }

    /**
     * Passes both the numeric length sent to the server and the display string, which is stored
     * and shown.
     */
    MsgSyncDaysDialog.OnMsgSaveDaysDialogClickListener onMsgSyncDaysDialogClickListener = new MsgSyncDaysDialog.OnMsgSaveDaysDialogClickListener() {
        @Override
        public void itemClick(double timeLen, String timeLenStr) {
            setMsgSyncTimeLen(timeLen, timeLenStr);
        }
    };

    @SuppressLint("CheckResult")
    private void setMsgSyncTimeLen(double timeLen, String timeLenStr) {
        // Sends only the numeric length. The display string is kept locally once the server
        // accepts.
        UserHttpManager.getInstance()
                .setMsgSyncTimeLen(timeLen)
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (Result.checkSuccess(this, result)) {
                        Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        // 改变状态
                        PrivacySettingBean bean = PrivacySettingUtil.getPrivacySettings(this);
                        // Both the number and its label are saved, so the next initStatus shows
                        // the same text without another fetch.
                        bean.setChatSyncTimeLen(timeLen);
                        bean.setChatSyncTimeLenStr(timeLenStr);
                        PrivacySettingUtil.setPrivacySettings(this, bean);

                        mMsgSyncDays.setText(timeLenStr);
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showErrorNet(mContext);
                });
    }

    @SuppressLint("CheckResult")
    private void updateAllowType(String typeName, int value, Field field, TextView textView) {
        UserHttpManager.getInstance()
                .setPrivacySetting(typeName, value)
                .doOnSubscribe(disposable -> DialogUtil.showDefaulteMessageProgressDialog(this))
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (Result.checkSuccess(this, result)) {
                        Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        // 改变状态
                        PrivacySettingBean bean = PrivacySettingUtil.getPrivacySettings(this);
                        // setAccessible is needed because the bean field may be private. If
                        // setting it throws, the method returns without saving or relabelling.
                        try {
                            field.setAccessible(true);
                            field.set(bean, value);
                        } catch (Exception e) {
                            ReportUtil.unreachable(e);
                            return;
                        }
                        PrivacySettingUtil.setPrivacySettings(this, bean);
                        textView.setText(allowTypeValueToString(value));
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showErrorNet(mContext);
                });
    }

    /**
     * Returns a string resource id, not text, so callers pass it to setText(int). Mapping: -1
     * none, 1 all, 2 friends, 3 contacts. Any other value, for example 0, is reported and shown as
     * unknown.
     */
    private int allowTypeValueToString(int value) {
        int resId;
        switch (value) {
            case -1:
                resId = R.string.privacy_allow_none;
                break;
            case 1:
                resId = R.string.privacy_allow_all;
                break;
            case 2:
                resId = R.string.privacy_allow_friend;
                break;
            case 3:
                resId = R.string.privacy_allow_contact;
                break;
            default:
                ReportUtil.unreachable();
                resId = R.string.unknown;
        }
        return resId;
    }

    /**
     * Maps the tapped row to a setting name and its label view, then opens AllowTypeDialog. A
     * value picked there goes to updateAllowType.
     */
    private class AllowTypeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String type;
            final TextView resultView;
            int id = v.getId();
            if (id == R.id.show_telephone_rl) {
                // The string must match a field name in PrivacySettingBean exactly, or
                // getDeclaredField below fails. Example: tapping allow_call_rl gives "allowCall",
                // and picking 2 sends allowCall=2, sets bean.allowCall to 2 and shows the friends
                // label.
                type = "showTelephone";
                resultView = mShowTelephone;
            } else if (id == R.id.allow_message_rl) {
                type = "allowMsg";
                resultView = mAllowMessage;
            } else if (id == R.id.allow_call_rl) {
                type = "allowCall";
                resultView = mAllowCall;
            } else if (id == R.id.allow_join_room_rl) {
                type = "allowJoinRoom";
                resultView = mAllowJoinRoom;
            } else {
                // Only the four allow-type rows register this listener, so any other id is
                // reported and ignored.
                ReportUtil.unreachable();
                return;
            }
            new AllowTypeDialog(mContext, new AllowTypeDialog.OnAllowTypeClickListener() {

                @Override
                public void onNewValueClick(int value) {
                    Field field;
                    try {
                        // The field is looked up before any request. If the lookup fails, nothing
                        // is sent.
                        field = PrivacySettingBean.class.getDeclaredField(type);
                    } catch (Exception e) {
                        ReportUtil.unreachable(e);
                        return;
                    }
                    updateAllowType(type, value, field, resultView);
                }

                @Override
                public void onWhitelistClick() {
                }

                @Override
                public void onBlacklistClick() {
                }
            }).show();
        }
    }

    /**
     * Shared by every switch. Each switch id becomes a numeric flag for submitPrivacySetting,
     * except the attention-call switch and the game switch, which have their own handlers.
     */
    SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            int id = view.getId();
            if (id == R.id.mSbLoginTime) {
                // The flag numbers must match the branches in submitPrivacySetting that update the
                // saved bean. Here 10 is last login time and 11 is location query.
                submitPrivacySetting(10, isChecked);
            } else if (id == R.id.mSbDistance) {
                submitPrivacySetting(11, isChecked);
            } else if (id == R.id.mSbEncrypt) {
                submitPrivacySetting(2, isChecked);// 是否消息加密，0不加密，1加密
            } else if (id == R.id.mSbInputState) {
                submitPrivacySetting(4, isChecked);// 是否显示正在输入，0不显示，1显示
            } else if (id == R.id.sb_google_map) {
                submitPrivacySetting(5, isChecked);// 是否使用谷歌地图，0不开启，1开启
            } else if (id == R.id.mSbSupport) {
                submitPrivacySetting(6, isChecked);// 是否开启多设备登录，0不开启，1开启
            } else if (id == R.id.mSbKeepLive) {
                submitPrivacySetting(7, isChecked);// 切到后台，是否保持生存状态，0否，1是
            } else if (id == R.id.sb_allow_attention_call) {
                setOnlyAllowAttentionSendMsg(isChecked);// 是否只有允许关注的人才能发消息，0否，1是
            } else if (id == R.id.mSbGameNotification) {
                upSbGameNotification(isChecked);
            }
        }
    };

    /**
     * 设置隐私设置
     */
    @SuppressLint("CheckResult")
    private void submitPrivacySetting(final int flag, boolean isChecked) {
        // Checked sends "1" and unchecked sends "0". The same string is parsed back to an int for
        // the saved bean.
        final String isClose = isChecked ? "1" : "0";
        UserHttpManager.getInstance()
                .submitPrivacySetting(flag, isClose)
                .doOnSubscribe(disposable -> DialogUtil.showDefaulteMessageProgressDialog(this))
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (Result.checkSuccess(this, result)) {
                        Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        // 改变状态
                        PrivacySettingBean bean = PrivacySettingUtil.getPrivacySettings(this);

                        // Only the field matching flag is changed. A flag with no branch still
                        // gets the success toast but saves the bean unchanged.
                        int nClose = Integer.parseInt(isClose);
                        if (flag == 2) {
                            bean.setIsEncrypt(nClose);// 是否消息加密 0不加密，1加密
                        } else if (flag == 3) {
                            bean.setIsVibration(nClose);// 是否开启震动，0不开启，1开启
                        } else if (flag == 4) {
                            bean.setIsTyping(nClose);// 是否显示正在输入，0不显示，1显示
                        } else if (flag == 5) {
                            bean.setIsUseGoogleMap(nClose);// 是否使用谷歌地图，0不开启，1开启
                            // Besides saving the flag, this switches the app's map provider right
                            // away: Google when checked, Baidu when unchecked.
                            if (isChecked) {
                                MapUtil.setMapType(MapUtil.MapType.GOOGLE);
                            } else {
                                MapUtil.setMapType(MapUtil.MapType.BAIDU);
                            }

                        } else if (flag == 6) {
                            bean.setMultipleDevices(nClose);// 是否开启多设备登录，0不开启，1开启
                            // Multi-device and keep-alive changes show a tip saying a restart is
                            // needed for them to take effect.
                            DialogUtil.tip(this, getString(R.string.multi_login_need_reboot));
                        } else if (flag == 7) {
                            bean.setIsKeepalive(nClose);// 切到后台，是否保持生存状态，0否，1是
                            DialogUtil.tip(this, getString(R.string.update_success_restart));
                        } else if (flag == 8) {
                            bean.setPhoneSearch(nClose);// 是否允许通过手机号搜索
                        } else if (flag == 9) {
                            bean.setNameSearch(nClose);// 是否允许通过用户名搜索
                        } else if (flag == 10) {
                            bean.setShowLastLoginTime(nClose); // 显示最后登录时间
                        } else if (flag == 11) {
                            bean.setAllowQueryLoc(nClose); // 允许群内查询附近的人
                        }

                        // Writes the changed bean back, so reopening the screen shows the new
                        // state without waiting for the server.
                        PrivacySettingUtil.setPrivacySettings(this, bean);
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    // On failure the switch stays in its new position while the saved value keeps
                    // the old one, until the next initStatus reloads it.
                    ToastUtil.showNetError(this);
                });
    }

    @SuppressLint("CheckResult")
    private void setOnlyAllowAttentionSendMsg(boolean isChecked) {
        // Same "1"/"0" encoding as submitPrivacySetting, but sent through its own endpoint rather
        // than a numeric flag.
        final String isClose = isChecked ? "1" : "0";
        UserHttpManager.getInstance()
                .setOnlyAllowAttentionSendMsg(isClose)

                .doOnSubscribe(disposable -> DialogUtil.showDefaulteMessageProgressDialog(PrivacySettingActivity.this))
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (Result.checkSuccess(this, result)) {
                        Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        // 改变状态
                        PrivacySettingBean bean = PrivacySettingUtil.getPrivacySettings(this);
                        // Kept in the saved bean so that initStatus shows the attention-call
                        // switch in this state next time.
                        bean.setOnlyAllowAttentionSendMsg(Integer.parseInt(isClose));
                        PrivacySettingUtil.setPrivacySettings(this, bean);
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showNetError(this);
                });
    }

    /**
     * Stored only in local preferences, and read back in initView with a default of true.
     */
    private void upSbGameNotification(boolean isChecked) {
        SPUtils.putBoolean(ModuleBase.getContext(), AppConstant.KEY_IS_SHOW_GAME_INVITE, isChecked);
    }
}
