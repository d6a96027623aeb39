/*
 * Shows the locally saved accounts whose ids are in AccountListHelper's id list. From this screen
 * the user can switch to one of them, delete one that is not current, add another, or log out. The
 * list is filled once after layout in onCreate and kept with the selected (current) account first.
 * The adapter shares the list by reference, so every change to accountList must be followed by a
 * matching notify call. Switching sends the stored credentials to the login URL and, on success,
 * rebuilds the core session and posts switchSuccessEvent. Logging out sends a best-effort server
 * request, clears local state and opens the SMS login screen.
 */
package com.sk.weichat.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.preference.PreferenceHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.lock.GestureLockHelper;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.DeviceUtil;
import com.sk.weichat.util.EncryptUtil;
import com.sk.weichat.util.LiveDataBus;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.umeng.analytics.MobclickAgent;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MultiAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Event key posted through LiveDataBus with an empty string after a successful switch, so
     * observers elsewhere can react to the new account.
     */
    public static final String switchSuccessEvent = "MultiAccountActivity_event_switch_account_success";
    /**
     * Server result code on which switchAccount opens LoginActivity instead of only showing the
     * message.
     */
    private static final int RESULT_CODE_RELOGIN = 1040326;
    /**
     * Backing list handed to the adapter itself, so positions here equal adapter positions; the
     * click handler and markSelected rely on that.
     */
    private List<User> accountList = new ArrayList<>();
    BaseQuickAdapter<User, BaseViewHolder> accountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_account);

        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.multi_account);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_add_account).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each row shows the nickname, the app name followed by the account, and the avatar. The
        // check mark is visible only for the selected user.
        accountAdapter = new BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_multi_account_user, accountList) {
            @Override
            protected void convert(BaseViewHolder helper, User item) {
                helper.a(new int[]{R.id.content, R.id.tv_delete});
                helper.setText(R.id.tv_name, item.getNickName());
                helper.setText(R.id.tv_id, getString(R.string.app_name) + "号：" + item.getAccount());

                //设置头像,更新头像
                RoundedImageView mHead = helper.getView(R.id.iv_avatar);
                AvatarLoader.getInstance().displayAvatar(item.getUserId(), mHead);
                if (item.isSelected()) {
                    helper.b(R.id.iv_check, true);
                } else {
                    helper.b(R.id.iv_check, false);
                }
            }
        };
        accountAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // One listener serves two child views of a row: tapping the content switches
                // account, tapping delete removes it.
                User user = accountList.get(position);
                if (view.getId() == R.id.content) {
                    // Tapping the account that is already logged in returns early, so no login
                    // request is made for it.
                    if (accountList.get(position).getUserId().equals(coreManager.getSelf().getUserId())) {
                        return;
                    }
                    switchAccount(user);
                }
                if (view.getId() == R.id.tv_delete) {
                    /**
                     * 如果是当前选中的账户不给删除
                     * 如果非当前账户删除：1.listView删除 2.显示删除成功 3.过滤账户列表
                     */
                    if (accountList.get(position).isSelected()) {
                        if (coreManager.getSelf().getHavePassword() == 0) {
                            showSetPasswordDialog();
                        } else {
                            showExitDialog();
                        }
                        return;
                    }
                    // Because && short-circuits, the account-id entry is removed only after the
                    // database delete returns true. The row is dropped only when both calls
                    // succeed; otherwise nothing visible changes.
                    if (UserDao.getInstance().deleteUser(accountList.get(position)) && AccountListHelper.removeAccount(context, accountList.get(position).getUserId())) {
                        accountList.remove(position);
                        // Position-based removal keeps the adapter in step with the list change on
                        // the line above.
                        adapter.notifyItemRemoved(position);
                        ToastUtil.showToast(context, getString(R.string.tips_delete_account_success));
                    }
                }
            }
        });
        recyclerView.setAdapter(accountAdapter);
        // Loading is posted to run after the view is attached. Only local users whose id is in the
        // saved account-id list are kept, and the one matching the current user is flagged
        // selected.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                accountList.clear();
                List<User> allLocalUser = UserDao.getInstance().getAllUsers();
                List<String> accountListIds = AccountListHelper.getAccountIds(context);
                for (int i = 0; i < allLocalUser.size(); i++) {
                    if (accountListIds.contains(allLocalUser.get(i).getUserId())) {
                        if (allLocalUser.get(i).getUserId().equals(coreManager.getSelf().getUserId())) {
                            allLocalUser.get(i).setSelected(true);
                        }
                        accountList.add(allLocalUser.get(i));
                    }
                }
                // If no saved account matches, the current user alone is shown as selected, so the
                // list never ends up empty.
                if (accountList.size() == 0) {
                    coreManager.getSelf().setSelected(true);
                    accountList.add(coreManager.getSelf());
                }
                sortSelectedFirst(accountList);
                accountAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Selects the given user, clears the flag on every other row, then moves the user to the top.
     * Example: with [A*, B, C] and C chosen, indexOf is 2 and A is unflagged. Sorting then gives
     * [C*, A, B], and notifyItemMoved(2, 0) moves C to the top. The user must already be an
     * element of accountList, as the switch click guarantees.
     */
    private void markSelected(User selectedItem) {
        int indexOf = accountList.indexOf(selectedItem);
        selectedItem.setSelected(true);
        accountAdapter.notifyItemChanged(indexOf);
        for (int i = 0; i < accountList.size(); i++) {
            if (!accountList.get(i).getUserId().equals(
                    accountList.get(indexOf).getUserId())) {
                if (accountList.get(i).isSelected()) {
                    accountList.get(i).setSelected(false);
                    accountAdapter.notifyItemChanged(i);
                }
            }
        }
        sortSelectedFirst(accountList);
        accountAdapter.notifyItemMoved(indexOf, 0);
    }

    /**
     * Logs in again as the chosen account using its saved password and device details. It also
     * adds the location and, in multi-cluster mode, the stored cluster area when one is set.
     */
    private void switchAccount(User user) {

        ProgressDialogUtil.show(context, "正在切换账户");
        Map<String, String> params = new HashMap<>();

        // The phone is read from preferences keyed by the user id, not taken from the User object.
        params.put("telephone", PrefUtil.getString(context, user.getUserId()));
        params.put("password", user.getPassword());

        params.put("xmppVersion", "1");
        params.put("model", DeviceUtil.getModel());
        params.put("osVersion", DeviceUtil.getOsVersion());
        params.put("serial", DeviceUtil.getSerial(context));

        double latitude = MyApplication.getInstance().getLocationService().getLatitude();
        double longitude = MyApplication.getInstance().getLocationService().getLongitude();

        // A coordinate of exactly 0 is treated as unknown, and that parameter is left out.
        if (latitude != 0) {
            params.put("latitude", String.valueOf(latitude));
        }
        if (longitude != 0) {
            params.put("longitude", String.valueOf(longitude));
        }
        if (MyApplication.isMultiCluster) {
            // 使用多集群，添加集群口令
            String code = PrefUtil.getString(this, "cluster_area");
            if (!TextUtils.isEmpty(code)) {
                params.put("area", code);
            }
        }

        HttpUtils.get().url(coreManager.getConfig().loginUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {
                        // Result code 1 means the server accepted the login; setLoginUser must
                        // also accept the returned data before anything local changes.
                        if (result.getResultCode() == 1) {
                            if (LoginHelper.setLoginUser(context, coreManager, user.getTelephone(), user.getPassword(), result)) {

                                // After setLoginUser, getSelf() is the new account. Its cached
                                // friends are cleared, its payment-password state and login
                                // settings are stored, and its row is marked selected.
                                FriendDao.getInstance().clearFriends(coreManager.getSelf().getUserId());

                                PrefUtil.putBoolean(MultiAccountActivity.this, "login_conflict", false);

                                LoginRegisterResult.Settings settings = result.getData().getSettings();
                                MyApplication.getInstance().initPayPassword(result.getData().getUserId(), result.getData().getPayPassword());
                                LoginSettingsHelper.saveSettings(MultiAccountActivity.this, settings);
                                markSelected(user);
                                // The core connection is rebuilt in this order: log out the old
                                // session, flag the account change, init, then log in with the new
                                // self. The switch event is posted only after that.
                                coreManager.logout();
                                Constants.accountChanged = true;
                                coreManager.init();
                                coreManager.login(getApplicationContext());
                                LiveDataBus.get().with(switchSuccessEvent).postValue("");
                                ProgressDialogUtil.dismiss();
                                ToastUtil.showToast(context, getString(R.string.tips_switch_account_success));
                            } else {
                                ProgressDialogUtil.dismiss();
                                // Falls back to a generic message when the server gave none.
                                String warn = TextUtils.isEmpty(result.getResultMsg()) ?
                                        getString(R.string.tip_incomplete_information) : result.getResultMsg();
                                ToastUtil.showToast(context, warn);
                            }
                        } else if (result.getResultCode() == RESULT_CODE_RELOGIN) {
                            ProgressDialogUtil.dismiss();
                            // Opens the full login screen while this activity stays in the back
                            // stack.
                            startActivity(new Intent(context, LoginActivity.class));
                            ToastUtil.showToast(context, result.getResultMsg());
                        } else {
                            ProgressDialogUtil.dismiss();
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(context);
                    }
                });
    }

    private void logTimestamp(int i) {
        Log.e("trace", i + "  time:" + System.currentTimeMillis());
    }

    /**
     * 考虑排序，选中的放在第一的位置
     */
    private void sortSelectedFirst(List<User> accountList) {
        // Selected users sort before unselected ones. Because Collections.sort is stable,
        // unselected users keep their relative order. Example: [A, B*, C] becomes [B*, A, C].
        Collections.sort(accountList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSelected(((User) o1), ((User) o2));
            }

            public int compareSelected(User o1, User o2) {
                return o1.isSelected() ? -1 : o2.isSelected() ? 1 : 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_add_account:
                //切换登录页面
                AccountListHelper.setAddingAccount(true);
                MainActivity.isAddingAccount = true;
                coreManager.logout();
                Constants.accountChanged = true;
                startActivity(new Intent(context, SMSLoginActivity.class));
                break;
            case R.id.tv_logout:
                // Same choice as deleting the current row: an account without a password is first
                // offered to set one.
                if (coreManager.getSelf().getHavePassword() == 0) {
                    showSetPasswordDialog();
                } else {
                    showExitDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirm opens SetPasswordActivity with from=2. Cancel falls through to the normal exit
     * confirmation, so the user can still log out without setting a password.
     */
    private void showSetPasswordDialog() {
        SelectionFrame selectionFrame = new SelectionFrame(this);
        selectionFrame.setContentWithButtons(getString(R.string.dialog_title),
                getString(R.string.sure_set_password),
                "暂不设置", "确定", new SelectionFrame.OnSelectionActionListener() {

                    @Override
                    public void onConfirm() {
                        // 设置密码
                        Intent intent = new Intent(context, SetPasswordActivity.class);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        showExitDialog();
                    }
                });
        selectionFrame.show();
    }

    /**
     * 退出当前账号是进行一系列的处理
     */
    private void showExitDialog() {
        // Only confirm acts; cancel just closes the dialog.
        SelectionFrame selectionFrame = new SelectionFrame(this);
        selectionFrame.setContent(getString(R.string.dialog_title), getString(R.string.sure_exit_account),
                new SelectionFrame.OnSelectionActionListener() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {

                    }

                });
        selectionFrame.show();
    }

    /**
     * 退出当前账号并跳转到验证码登陆页面
     */
    private void logout(){
        // requestLogout runs before coreManager.logout() because it reads the current self's phone
        // and the session access token. Then gesture lock, preferences and the analytics profile
        // are reset and userStatus is set to 1. Finally the logout broadcast is sent, SMS login is
        // opened and this screen finishes.
        AccountListHelper.setAddingAccount(false);
        MobclickAgent.onProfileSignOff();
        requestLogout();
        GestureLockHelper.reset();
        PreferenceHelper.getInstance(context).clear();
        MyApplication.getInstance().userStatus=1;
        coreManager.logout();
        LoginHelper.broadcastLogout(context);
        startActivity(new Intent(context, SMSLoginActivity.class));
        finish();
    }


    /**
     * 异步请求，不保证请求响应
     */
    private void requestLogout() {
        // Strips the stored area code from the phone before encrypting it. Example: with areCode
        // unset, the default 86 is used, so 86123456 becomes 123456 and areaCode=86 is sent.
        HashMap<String, String> params = new HashMap<>();
        String phone_number = coreManager.getSelf().getTelephone();
        String area_code = String.valueOf(PrefUtil.getInt(MyApplication.getContext(), "areCode", 86));
        // A phone not starting with the area code is sent unchanged apart from encryption.
        if (phone_number.startsWith(area_code)) {
            phone_number = phone_number.substring(area_code.length());
        }
        phone_number = EncryptUtil.encrypt(phone_number);
        params.put("telephone", phone_number);
        params.put("access_token", coreManager.getSession().accessToken);
        params.put("areaCode", area_code);
        params.put("deviceKey", "android");
        // Both callbacks are empty, so the result is ignored and the local logout continues either
        // way.
        HttpUtils.get().url(coreManager.getConfig().logoutUrl).params(params).build().execute(new BaseCallback<String>(String.class) {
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
        // Clears the adding flag whenever this screen becomes visible again, for example after
        // returning from the add-account login.
        MainActivity.isAddingAccount = false;
        super.onResume();
    }
}
