/*
 * Account-security settings screen: it shows the current user's password state, masked phone
 * number and WeChat/QQ binding state, and lets the user open the password or phone pages, bind QQ
 * through Umeng, or unbind WeChat or QQ after a confirm dialog. updateUI reads every label from
 * the user object returned by CoreManager.requireSelf, and runs in both onCreate and onResume.
 * Bind and unbind calls go through PayManager. On success they write the new flag and nickname to
 * both CoreManager and UserDao, then refresh the labels. onActivityResult hands results to
 * UMShareAPI so the QQ login callback can arrive.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.util.tools.UiUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SettingSafetyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These label fields are assigned in onCreate before the first updateUI call, which reads all
     * four of them.
     */
    private TextView mTvPassword;
    private TextView mTvPhone;
    TextView mTvQQ;
    TextView mTvWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_safety);
        getSupportActionBar().hide();
        // The lookups must come before updateUI on the next lines, or setText would hit null
        // views.
        mTvPassword = (TextView) findViewById(R.id.tv_safety_password);
        mTvPhone = (TextView) findViewById(R.id.tv_safety_phone);
        mTvWechat = (TextView) findViewById(R.id.tv_safety_wechat);
        mTvQQ = (TextView) findViewById(R.id.tv_safety_qq);
        updateUI();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(getString(R.string.setting_safety));
        // Registers this activity as the click listener for the five rows; onClick tells them
        // apart by view id.
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliao.module_baseSEND_MULTI_NOTIFY");
        intentFilter.addAction("com.evrinia.yueliao.module_baseNO_EXECUTABLE_INTENT");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user state each time the screen returns to the front, so the labels show
        // changes made on the pages opened from here. On first launch this repeats the onCreate
        // call.
        updateUI();
    }

    /**
     * A havePassword flag of 0 shows the hint text, and any other value shows the change text. A
     * bind flag of 0 shows "未绑定" (not bound), and any other value shows the stored nickname.
     */
    private void updateUI(){
        if (CoreManager.requireSelf(ModuleBase.getContext()).getHavePassword() == 0) {
            mTvPassword.setText(getString(R.string.hint_password));
        } else {
            mTvPassword.setText(getString(R.string.change_password));
        }
        mTvPhone.setText(StringUtil.hiddenPhone(CoreManager.requireSelf(ModuleBase.getContext()).getPhone()));
        if (CoreManager.requireSelf(ModuleBase.getContext()).getIsWXBand() == 0) {
            mTvWechat.setText("未绑定");
        } else {
            mTvWechat.setText(CoreManager.requireSelf(ModuleBase.getContext()).getWxNikeName());
        }

        if (CoreManager.requireSelf(ModuleBase.getContext()).getIsQQBand() == 0) {
            mTvQQ.setText("未绑定");
        } else {
            // 获取到昵称
            String qqNickName = CoreManager.requireSelf(ModuleBase.getContext()).getQqNickName();
            // A nickname stored as the literal text "null" is shown as an empty label rather than
            // as that word.
            String nickName = "null".equals(qqNickName) ? "" : qqNickName;
            mTvQQ.setText(nickName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.layout_device_lock).setOnClickListener(this);
        findViewById(R.id.layout_safety_password).setOnClickListener(this);
        findViewById(R.id.layout_safety_phone).setOnClickListener(this);
        findViewById(R.id.layout_safety_wechat).setOnClickListener(this);
        findViewById(R.id.layout_safety_qq).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // When UiUtil.isNormalClick reports false, the click is dropped before any navigation or
        // network call.
        if (!UiUtil.isNormalClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.layout_device_lock) {
            Intent intent = new Intent(mContext, SecureSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.layout_safety_password) {// 跳转到设置页
            // The same route opens with "from" set to 2 when the user has no password and 3 when
            // one exists, so the target page can tell the two cases apart.
            if (CoreManager.requireSelf(ModuleBase.getContext()).getHavePassword() == 0) {
                ARouter.getInstance().build("/login/SetPasswordActivity")
                        .withInt("from", 2).navigation();
            } else {
                ARouter.getInstance().build("/login/SetPasswordActivity")
                        .withInt("from", 3).navigation();
            }
        } else if (id == R.id.layout_safety_phone) {// 跳转到更换手机号页
            // Both extras are passed as strings, so "2" here is a String, not an int.
            ARouter.getInstance().build("/login/BindAndChangePhoneActivity")
                    .withString("from", "change").withString("type", "2").navigation();
        } else if (id == R.id.layout_safety_wechat) {
            // Type codes used with unBind: 1 means WeChat and 0 means QQ. The same value picks the
            // dialog text and the branch that clears the local state.
            if (CoreManager.requireSelf(ModuleBase.getContext()).getIsWXBand() == 0) {
                BaseHttpManager.wxBand();
            } else {
                unBind(1);
            }
        } else if (id == R.id.layout_safety_qq) {
            if (CoreManager.requireSelf(ModuleBase.getContext()).getIsQQBand() == 0) {
                loginByQQ();
            } else {
                unBind(0);
            }
        }
    }
    /**
     * QQ登录
     */
    private void loginByQQ() {// 判断是否安装了QQ
        // If the QQ client is not installed, the user gets a toast and no auth request is made.
        if (!AppUtil.isQQClientAvailable(ModuleBase.getContext())) {
            ToastUtil.showToast(this, ModuleBase.getContext().getResources().getString(R.string.tip_no_qq));
            return;
        }
        // The listener's result arrives through UMShareAPI.onActivityResult, which is called from
        // this activity's onActivityResult.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LogUtil.e("授权开始======onStart授权开始: ");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The whole map is passed on with the openid, because bandQQ later reads the
                // "nickname" entry from it.
                String openid = map.get("openid");
                // 绑定QQ账密
                bandQQ(openid,map);

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.showToast(SettingSafetyActivity.this, "绑定失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.showToast(SettingSafetyActivity.this, "绑定取消");
            }
        });

    }
    /**
     * Asks for confirmation, then calls the server unbind. Local state is cleared only when
     * Result.checkSuccess accepts the response. On an error, only the progress dialog is dismissed
     * and the bind flags stay as they were.
     */
    private void unBind(final int type) {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(this.getString(R.string.dialog_title),
                type == 0 ? "确定要解绑QQ?" : "确定要解绑微信?"
                , new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        PayManager.getInstance().unBandThirdAccount(type)
                                .doOnSubscribe((disposable) -> {
                                    showDefaultMessageProgressDialog();
                                })
                                .subscribe((objectResult) -> {
                                    dismissProgressDialog();
                                    if (Result.checkSuccess(getApplicationContext(), objectResult)) {
                                        ToastUtil.showToast(mContext, "解绑成功");
                                        // The flag and nickname are cleared in both CoreManager
                                        // and UserDao, so a later updateUI and the stored user
                                        // record agree with each other.
                                        if (type == 1) {
                                            UserDao.getInstance().updateisWXBand(CoreManager.getSelf(mContext).getUserId(), 0);
                                            CoreManager.requireSelf(ModuleBase.getContext()).setIsWXBand(0);
                                            CoreManager.requireSelf(ModuleBase.getContext()).setWxNikeName("");
                                            UserDao.getInstance().updateWXNikeName(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), "");
                                            mTvWechat.setText("未绑定");
                                        } else { // 更新QQ
                                            mTvQQ.setText("未绑定");
                                            CoreManager.requireSelf(ModuleBase.getContext()).setIsQQBand(0);
                                            UserDao.getInstance().updateIsQQBand(CoreManager.getSelf(mContext).getUserId(), 0);
                                            CoreManager.requireSelf(ModuleBase.getContext()).setQqNickName("");
                                            UserDao.getInstance().updateQQNickName(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), "");
                                        }
                                    }
                                }, (throwable) -> {
                                    dismissProgressDialog();
                                });
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
        dialog.show();
    }

    // 绑定QQ账密
    @SuppressLint("CheckResult")
    private void bandQQ(String openid, Map<String, String> data) {
        // Sends the bind request with the openid and the full Umeng data map. The first argument
        // is passed to bandThirdAccount exactly as written.
        PayManager.getInstance().bandThirdAccount("3", openid, data)
                .doOnSubscribe((disposable) -> {
                    showDefaultMessageProgressDialog();
                }).subscribe((result) -> {
                    dismissProgressDialog();
                    // On success the QQ flag becomes 1 and the nickname is taken from the map's
                    // "nickname" entry. Both are stored in memory and in UserDao before updateUI
                    // redraws the labels.
                    if (Result.checkSuccess(getApplicationContext(), result)) {
                        CoreManager.requireSelf(ModuleBase.getContext()).setIsQQBand(1);
                        CoreManager.requireSelf(ModuleBase.getContext()).setQqNickName(data.get("nickname"));
                        UserDao.getInstance().updateIsQQBand(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), 1);
                        UserDao.getInstance().updateQQNickName(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), data.get("nickname"));
                        updateUI();
                    }
                }, (throwable) -> {
                    // Unlike the unbind path, a failed bind shows an error toast and also closes
                    // this screen.
                    dismissProgressDialog();
                    ToastUtil.showErrorData(mContext);
                    finish();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the getPlatformInfo listener in loginByQQ never receives its
        // completion, error or cancel callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
