/*
 * Shows and edits the rule for who may add the user as a friend, plus two search-visibility
 * switches. onCreate wires the four option rows: the first two write status 1 or 2 straight onto
 * the cached self user, and the other two open separate screens. onResume redraws the check mark
 * from that cached status, so choices made on those screens show on return. getPrivacySetting
 * fetches the privacy bean and stores it, then init copies it into the switches and only then
 * attaches the listener that posts each toggle. Leaving through back or the title arrow sends the
 * status to the server and closes only on success.
 */
package com.evrinia.yueliao.module_mine.setting.privacy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_mine.R;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.suke.widget.SwitchButton;

/**
 * 加好友条件
 */
public class AddTypeActivity extends BaseActivity {

    /**
     * Check-mark images for the four options. onResume shows one of them for each status value: 1,
     * 2 and 3 each have their own mark, and any other value shows the last one.
     */
    private ImageView iv_select_all;
    private ImageView iv_select_answer;
    private ImageView iv_select_code;
    private ImageView iv_select_withme;
    private SwitchButton sbPhoneSearch;
    private SwitchButton sbNameSearch;

    /**
     * Maps the toggled switch to a server setting type: 8 for the phone-search switch and 9 for
     * the name-search switch. A switch with any other id sends nothing.
     */
    SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            int id = view.getId();
            if (id == R.id.sbPhoneSearch) {
                submitPrivacySetting(8, isChecked);
            } else if (id == R.id.sbNameSearch) {
                submitPrivacySetting(9, isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtype);

        //隐私设置 SwitchButton
        sbPhoneSearch = findViewById(R.id.sbPhoneSearch);
        sbNameSearch = findViewById(R.id.sbNameSearch);

        // The ids are not in field order: iv_sel2 is the code mark and iv_sel3 is the answer mark.
        iv_select_all = (ImageView) findViewById(R.id.iv_sel1);
        iv_select_code = (ImageView) findViewById(R.id.iv_sel2);
        iv_select_answer = (ImageView) findViewById(R.id.iv_sel3);
        iv_select_withme = (ImageView) findViewById(R.id.iv_sel4);
        // Only the locally cached user changes here. The server learns the new status when
        // postData runs on exit.
        findViewById(R.id.layout_privacy_addtype_all).setOnClickListener(view -> {
            CoreManager.getSelf(AddTypeActivity.this).setAddFriendStatus(1);
            iv_select_all.setVisibility(View.VISIBLE);
            iv_select_code.setVisibility(View.GONE);
            iv_select_answer.setVisibility(View.GONE);
            iv_select_withme.setVisibility(View.GONE);
        });
        findViewById(R.id.layout_privacy_addtype_code).setOnClickListener(view -> {
            CoreManager.getSelf(AddTypeActivity.this).setAddFriendStatus(2);
            iv_select_all.setVisibility(View.GONE);
            iv_select_code.setVisibility(View.VISIBLE);
            iv_select_answer.setVisibility(View.GONE);
            iv_select_withme.setVisibility(View.GONE);
        });
        // These rows leave the marks alone. onResume re-reads the cached status when this screen
        // returns to the front.
        findViewById(R.id.layout_privacy_addtype_answer).setOnClickListener(view -> {
            startActivity(new Intent(AddTypeActivity.this, AddSetAnswerActivity.class));
        });
        findViewById(R.id.layout_privacy_addtype_answer_withme).setOnClickListener(view -> {
            startActivity(new Intent(AddTypeActivity.this, AddAnswerWithConfirmActivity.class));
        });

        initActionBar();

        // Runs after initActionBar so the progress dialog and title exist first. init follows on
        // both the success and the error path, so the switches are always synced once.
        getPrivacySetting();
    }

    /**
     * Reads the locally stored bean. If the fetch failed, this is whatever was saved earlier.
     */
    private void init() {
        PrivacySettingBean bean = PrivacySettingUtil.getPrivacySettings(this);

        // 隐私设置同步
        sbPhoneSearch.setChecked(bean.getPhoneSearch() == 1);
        sbNameSearch.setChecked(bean.getNameSearch() == 1);

        // The listener is attached only after the setChecked calls above. Syncing the switches
        // therefore does not echo their states back to the server as new submissions.
        sbNameSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                sbPhoneSearch.setOnCheckedChangeListener(onCheckedChangeListener);
                sbNameSearch.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }, 200);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        // The title arrow and the back key take the same path, so both wait for the save before
        // closing.
        findViewById(R.id.iv_title_left).setOnClickListener(v -> postData());

        TextView mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText(getResources().getString(R.string.privacy_addtype));
    }

    /**
     * Sends the cached add-friend status. A success result finishes the screen. Any other result
     * keeps it open and shows the server's message, or a generic server-error tip when that
     * message is empty.
     */
    private void postData() {
        UserHttpManager.getInstance().modifyAddFriendType(CoreManager.getSelf(this).getAddFriendStatus())
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(this);
                })
                .subscribe((ObjectResult<Void> result) -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // 成功
                        finish();
                    } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    } else {
                        ToastUtil.showToast(mContext, com.evrinia.yueliao.module_base.R.string.tip_server_error);
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showNetError(this);
                    // After a network error the screen stays open, and init re-applies the stored
                    // switch states.
                    init();
                });
    }

    @Override
    public void onBackPressed() {
        // postData calls finish only when the result code is 1.
        postData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = CoreManager.getSelf(this);
        // getAddFriendStatus is read once per branch test. A value of 0 or 4, for example, falls
        // through to the else branch and shows the last mark.
        if (user.getAddFriendStatus() == 1) {
            iv_select_all.setVisibility(View.VISIBLE);
            iv_select_code.setVisibility(View.GONE);
            iv_select_answer.setVisibility(View.GONE);
            iv_select_withme.setVisibility(View.GONE);
        } else if (user.getAddFriendStatus() == 2) {
            iv_select_code.setVisibility(View.VISIBLE);
            iv_select_all.setVisibility(View.GONE);
            iv_select_answer.setVisibility(View.GONE);
            iv_select_withme.setVisibility(View.GONE);
        } else if (user.getAddFriendStatus() == 3) {
            iv_select_answer.setVisibility(View.VISIBLE);
            iv_select_code.setVisibility(View.GONE);
            iv_select_all.setVisibility(View.GONE);
            iv_select_withme.setVisibility(View.GONE);
        } else {
            iv_select_withme.setVisibility(View.VISIBLE);
            iv_select_code.setVisibility(View.GONE);
            iv_select_all.setVisibility(View.GONE);
            iv_select_answer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("CheckResult")
    private void submitPrivacySetting(int type, boolean isCheck) {
        // Sent as the string "1" or "0". On success it is parsed back to the int 1 or 0 for the
        // local bean.
        String status = isCheck ? "1" : "0";
        UserHttpManager.getInstance().submitPrivacySetting(type, status)
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(AddTypeActivity.this);
                })
                .subscribe((ObjectResult<Void> result) -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    // The local copy is updated only after Result.checkSuccess accepts the
                    // response, so stored settings track what the server confirmed.
                    if (Result.checkSuccess(AddTypeActivity.this, result)) {
                        Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        PrivacySettingBean privacySettings = PrivacySettingUtil.getPrivacySettings(AddTypeActivity.this);
                        int newStatus = Integer.parseInt(status);
                        // Type 8 updates the phone-search field and type 9 the name-search field.
                        // The bean is saved again either way.
                        if (type == 8) {
                            privacySettings.setPhoneSearch(newStatus);
                        } else if (type == 9) {
                            privacySettings.setNameSearch(newStatus);
                        }
                        PrivacySettingUtil.setPrivacySettings(AddTypeActivity.this, privacySettings);
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showNetError(this);
                });
    }

    @SuppressLint("CheckResult")
    private void getPrivacySetting() {
        UserHttpManager.getInstance().getPrivacySetting()
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(this);
                })
                .compose(bindToLifecycle())
                .subscribe((ObjectResult<PrivacySettingBean> result) -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (Result.checkSuccess(AddTypeActivity.this, result)) {
                        PrivacySettingUtil.setPrivacySettings(AddTypeActivity.this, result.getData());
                    }
                    // Runs whether or not the check passed. On a failed check the switches show
                    // the previously stored values.
                    init();
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showNetError(this);
                    init();
                });
    }
}
