/*
 * Screen listing the accounts saved for multi-account use, letting the user switch to one, remove
 * one, add another or log out. loadData rebuilds userList from MultiAccountHelper on create and on
 * each resume, marks the current user selected and sorts it to the top. The adapter renders
 * userList directly, so every change to the list is followed by a notify call. Switching sends the
 * stored token through BaseHttpManager and, on success, resets local per-user state before
 * reordering the list. Logging out goes through the set-password or exit dialog and ends by
 * restarting the main screen in a fresh task.
 */
package com.evrinia.yueliao.module_login.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.webview.WebViewUtil;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_base.funtion.other.lock.DeviceLockHelper;
import com.evrinia.yueliao.module_base.funtion.user.MultiAccountHelper;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_login.ModuleLogin;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;
import com.evrinia.yueliao.module_login.login.password.LoginByPswActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

@Route(path = "/login/MultiAccountActivity")
public class MultiAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code that makes switchLogin open the password login screen instead of only showing
     * the server message.
     */
    private static final int pswd_incorrect = 1040326;

    public static final String event_switch_account_success = "MultiAccountActivity_event_switch_account_success";

    /**
     * Backing list handed to the adapter; it is changed in place (cleared, appended, removed,
     * sorted) and never reassigned, so the adapter keeps seeing the same instance.
     */
    private List<User> userList = new ArrayList<>();

    BaseQuickAdapter<User, BaseViewHolder> adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_account);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(R.string.multi_account);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_add_account).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_multi_account_user, userList) {
            @Override
            protected void convert(BaseViewHolder helper, User user) {
                bindItem(helper, user);
            }

            protected void bindItem(BaseViewHolder helper, User user) {
                // Registers both child views so their clicks reach the OnItemChildClickListener
                // below, which tells them apart by view id.
                helper.addOnClickListener(new int[]{R.id.content, R.id.tv_delete});
                helper.setText(R.id.tv_name, user.getNickName());
                helper.setText(R.id.tv_id, getString(R.string.app_name) + "号：" + user.getAccount());

                RoundedImageView avatarImg = (RoundedImageView) helper.getView(R.id.iv_avatar);
                AvatarHelper.getInstance().displayPersonalAvatar(user.getUserId(), avatarImg, false);
                // Only the selected (current) account shows the check mark; the else branch
                // matters because recycled view holders may still carry a visible check from an
                // earlier row.
                if (user.isSelected()) {
                    helper.setVisible(R.id.iv_check, true);
                } else {
                    helper.setVisible(R.id.iv_check, false);
                }
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every row action is blocked with a toast while CallChatUtil reports voice open.
                if (CallChatUtil.isVoiceOpen()) {
                    ToastUtil.showToast(mContext, R.string.tips_voice_error);
                    return;
                }
                User user = userList.get(position);
                if (view.getId() == R.id.content) {//登录
                    // Tapping the account that is already logged in does nothing; the match is by
                    // user id, not by object.
                    if (userList.get(position).getUserId().equals(CoreManager.requireSelf(ModuleLogin.getContext()).getUserId())) {
                        return;
                    }
                    switchLogin(user);
                } else if (view.getId() == R.id.tv_delete) {
                    // Removing the selected (current) account takes the same dialog route as the
                    // logout button rather than deleting the row.
                    if (userList.get(position).isSelected()) {
                        if (CoreManager.requireSelf(ModuleLogin.getContext()).getHavePassword() == 0) {
                            showSetPasswordDialog();
                        } else {
                            showExitDialog();
                        }
                    } else {
                        // Other accounts are removed only if the database delete succeeds; when
                        // deleteUser returns false nothing changes and no toast appears.
                        if (UserDao.getInstance().deleteUser(userList.get(position))) {
                            MultiAccountHelper.removeMultiAcccountID(mContext, userList.get(position).getUserId());
                            MultiAccountHelper.putMultiAccountUser(mContext, userList.get(position));
                            // The helper calls above read userList.get(position), so they must run
                            // before the entry is removed here.
                            userList.remove(position);
                            adapter.notifyItemRemoved(position);
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.tips_delete_account_success));
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadData();
    }

    private void loadData() {
        // Posted to the RecyclerView's queue, so it runs after the current pass; onCreate and
        // onResume both call this at start, and the clear at the top keeps the second run from
        // duplicating entries.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                userList.clear();
                String userID = CoreManager.requireSelf(ModuleLogin.getContext()).getUserId();
                List<String> multiAccountIDTmp = MultiAccountHelper.getMultiAccounts(mContext, userID);
                if (multiAccountIDTmp != null) {
                    for (int i = 0; i < multiAccountIDTmp.size(); i++) {
                        String id = multiAccountIDTmp.get(i);
                        // Ids with no stored user are skipped and only logged, so the list can be
                        // shorter than the id list.
                        User user = MultiAccountHelper.getMultiAcccountUser(mContext, id);
                        if (user != null) {
                            if (user.getUserId().equals(userID)) {
                                user.setSelected(true);
                            }
                            userList.add(user);
                        } else {
                            LogUtil.i("user is null , userid:" + id);
                        }
                    }
                } else {// 本地没保存过多账号列表
                    // With no saved list, the current user becomes the only, selected entry and is
                    // passed to MultiAccountHelper.onLoginSuccess.
                    User user = CoreManager.requireSelf(ModuleLogin.getContext());
                    user.setSelected(true);
                    userList.add(user);
                    MultiAccountHelper.onLoginSuccess(ModuleLogin.getContext(), user);
                }
                sort(userList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 将选定的用户排列在第一位
     */
    private void onLoginSuccess(User user) {
        // user is the instance taken from userList, so indexOf finds it; this position is read
        // before sorting and later used as the source of the move animation to slot 0.
        int position = userList.indexOf(user);
        user.setSelected(true);
        adapter.notifyItemChanged(position);
        for (int i = 0; i < userList.size(); i++) {
            // Clears the check on every other selected entry, matched by user id, so at most one
            // entry stays selected before sorting.
            if (!userList.get(i).getUserId().equals(userList.get(position).getUserId()) && userList.get(i).isSelected()) {
                userList.get(i).setSelected(false);
                adapter.notifyItemChanged(i);
            }
        }
        // 重新排序
        sort(userList);
        // 动画效果
        adapter.notifyItemMoved(position, 0);
    }

    @SuppressLint("CheckResult")
    private void switchLogin(final User user) {
        // The saved password field is sent as the switch token. The progress dialog and the
        // relogin flag are set in doOnSubscribe, so they apply once the request is subscribed;
        // onResume clears the flag again.
        BaseHttpManager.switchLoginByToken(user.getPassword())
                .doOnSubscribe(disposable -> {
                    showProgressDialog("正在切换账户");
                    ModuleBase.setIsReLogin(true);
                }).subscribe(clientInfoObjectResult -> {
                    dismissProgressDialog();
                    if (clientInfoObjectResult.getResultCode() == Result.CODE_SUCCESS) {
                        // Only when setLoginUser returns true are the per-user stores rebuilt and
                        // events posted; otherwise the server message, or a fallback text when it
                        // is empty, is shown.
                        boolean clear = LoginHelper.setLoginUser(mContext, user.getTelephone(), user.getPassword(), clientInfoObjectResult);
                        if (clear) {
                            // The database is rebuilt for the user id in the response before the
                            // events below are posted.
                            SQLiteHelper.rebuildDatabase(mContext, clientInfoObjectResult.getData().getUserId());
                            WebViewUtil.clearCache();
                            EventBus.getDefault().post(new EventMessageObj.EventChangeUser(user.getUserId(), user.getPassword()));
                            SPUtils.putBoolean(MultiAccountActivity.this, "login_conflict", false);
                            LoginRegisterResult.Settings settings = clientInfoObjectResult.getData().getSettings();
                            ModuleBase.initPayPassword(clientInfoObjectResult.getData().getUserId(), clientInfoObjectResult.getData().getPayPassword());
                            PrivacySettingUtil.setPrivacySettings(MultiAccountActivity.this, settings);
                            // The list is reordered only after local state has been switched, so
                            // the check mark moves only on a completed switch.
                            onLoginSuccess(user);
                            EventBus.getDefault().post(new EventMessageObj.EventSwitchAccount(""));
                            downloadRoom();
                            AppBroadcast.broadcastMsgUiUpdate(mContext);
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.tips_switch_account_success));
                        } else {
                            String errorMsg = TextUtils.isEmpty(clientInfoObjectResult.getResultMsg()) ? getString(R.string.tip_incomplete_information)
                                    : clientInfoObjectResult.getResultMsg();
                            ToastUtil.showToast(getApplicationContext(), errorMsg);
                        }
                    } else {
                        // 密码错误，跳转到密码登录
                        if (clientInfoObjectResult.getResultCode() == pswd_incorrect) {
                            // For the pswd_incorrect code the password login screen opens as well
                            // as the toast; any other failure code only toasts the server message.
                            startActivity(new Intent(mContext, LoginByPswActivity.class));
                            ToastUtil.showToast(getApplicationContext(), clientInfoObjectResult.getResultMsg());
                        } else {
                            ToastUtil.showToast(getApplicationContext(), clientInfoObjectResult.getResultMsg());
                        }
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    // Errors whose message equals any of these three codes get no toast; every
                    // other error shows the generic network error.
                    if (!"104332".equals(throwable.getMessage())
                            && !"1030101".equals(throwable.getMessage())
                            && !"1030102".equals(throwable.getMessage())) {
                        ToastUtil.showErrorNet(getApplicationContext());
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void downloadRoom() {
        // The room list result is ignored on success; only a failure is surfaced, as a network
        // toast.
        ChatManager.getInstance().loadRoomList()
                .subscribe(mucRoomBeanArrayResult -> {
                }, throwable -> {
                    ToastUtil.showErrorNet(getApplicationContext());
                });
    }

    /**
     * Moves the selected user to the front. compareUsers ranks a selected first argument before
     * anything, a selected second argument after, and treats the rest as equal; Collections.sort
     * is stable, so unselected accounts keep their order, e.g. [A, B*, C] becomes [B*, A, C].
     */
    private void sort(List<User> userList) {
        Collections.sort(userList, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareUsers((User) o1, (User) o2);
            }

            public int compareUsers(User user1, User user2) {
                if (user1.isSelected()) {
                    return -1;
                } else if (user2.isSelected()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_account) {
            if (CallChatUtil.isVoiceOpen()) {
                ToastUtil.showToast(mContext, R.string.tips_voice_error);
                return;
            }
            // Before opening code login, the add-account flag is set and the selected user's id is
            // stored with setLastUserID.
            MultiAccountHelper.setAddAccountFlag(true);
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).isSelected()) {
                    MultiAccountHelper.setLastUserID(userList.get(i).getUserId());
                }
            }
            startActivity(new Intent(mContext, LoginByCodeActivity.class));
        } else if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_logout) {
            if (CallChatUtil.isVoiceOpen()) {
                ToastUtil.showToast(mContext, R.string.tips_voice_error);
                return;
            }
            // Accounts whose getHavePassword() is 0 are first offered to set a password; declining
            // that dialog still leads to the exit dialog.
            if (CoreManager.requireSelf(ModuleLogin.getContext()).getHavePassword() == 0) {
                showSetPasswordDialog();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * 设置登录密码的弹窗
     */
    private void showSetPasswordDialog() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        // Cancel ("暂不设置") falls through to the exit dialog; confirm opens SetPasswordActivity with
        // from set to 2 and does not log out.
        dialog.setSomething(getString(R.string.dialog_title), getString(R.string.sure_set_password)
                , "暂不设置", "确定", new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
                showExitDialog();
            }

            @Override
            public void confirmClick() {
                Intent intent = new Intent(mContext, SetPasswordActivity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * 退出账号的弹窗
     */
    private void showExitDialog() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(getString(R.string.dialog_title), getString(R.string.sure_exit_account), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void confirmClick() {
                // logout() runs before the clearing below because it reads the telephone and
                // access token from the current session; it does not wait for the server, so local
                // data is cleared straight after the request is sent.
                MultiAccountHelper.setAddAccountFlag(false);
                MobclickAgent.onProfileSignOff();
                logout();

                // 清除数据
                DeviceLockHelper.clearPassword();
                UserSP.getInstance(mContext).clearUserInfo();
                CoreManager.getSelfStatus(ModuleLogin.getContext()).setUserStatus(1);

                // 断开通道
                BaseHttpManager.releaseXMPP();
                // 通知退出监听
                LoginHelper.broadcastLogout(mContext);
                // 以公共账号初始化登录用户
                LoginHelper.setLoginUser(ModuleBase.getContext(), "", "", UserInfoUtil.getPublicAccount());

                // NEW_TASK together with CLEAR_TASK drops this screen and the rest of the back
                // stack, so Back cannot return to the logged-out account's screens.
                ARouter.getInstance().build("/main/MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
            }

            @Override
            public void cancelClick() {

            }
        });
        dialog.show();
    }

    // 通知服务器退出登录
    @SuppressLint("CheckResult")
    private void logout() {
        LogUtil.d("开始网络请求：logout()");
        HashMap<String, String> params = new HashMap<>();
        String telephone = CoreManager.requireSelf(this).getTelephone();
        // The area code defaults to 86 when none is saved; a telephone stored with that prefix has
        // it stripped, e.g. "86123456" becomes "123456", before the number is MD5-hashed.
        String areaCode = String.valueOf(SPUtils.getInt(this, "areCode", 86));
        if (telephone.startsWith(areaCode)) {
            telephone = telephone.substring(areaCode.length());
        }
        params.put("telephone", Md5Util.toMD5(telephone));
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("areaCode", areaCode);
        params.put("deviceKey", "android");

        // Both callbacks are empty, so the server's reply or error has no effect on the local
        // logout.
        HttpUtil.get().url(CoreManager.getConfig().USER_LOGOUT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                    }
                });
    }

    @Override
    protected void onResume() {
        // Clears the relogin flag that switchLogin sets, then reloads the list so accounts added
        // from the login screens appear on return.
        ModuleBase.setIsReLogin(false);
        super.onResume();
        loadData();
    }
}
