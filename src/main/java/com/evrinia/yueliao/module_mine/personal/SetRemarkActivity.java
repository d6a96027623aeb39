/*
 * Lets the user change a friend's remark name and description and saves them to the server.
 * onCreate reads the "userId" extra, loads the matching Friend from the local FriendDao and fills
 * both fields from it. It then attaches one shared watcher that enables the confirm button only
 * while either field differs from the stored values. Confirming calls remarkFriend, which sends
 * the change, updates the local record, announces it by broadcasts and returns it as the activity
 * result before closing.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

/**
 * Modify remark
 */
@Route(path = "/user/SetRemarkActivity")
public class SetRemarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that callers may pass to startForResult when they want the edited values back.
     */
    public static final int REQUEST_CODE_SET_REMARK = 201;

    /**
     * Filled by the router injector from the "userId" extra. onCreate also reads the same extra
     * itself, so the id is set even when the activity is opened with a plain Intent.
     */
    @Autowired(name = "userId")
    public String mFriendId;

    /**
     * Stays null when the local database has no friend for mFriendId, and every reader checks for
     * that.
     */
    @Nullable
    private Friend mFriend;

    private TextView tvRight;
    private EditText mRemarkNameEdit;
    private TextView mTvNickname;

    private EditText etDescribe;


    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, SetRemarkActivity.class);
        starter.putExtra("userId", userId);
        context.startActivity(starter);
    }

    /**
     * Works like start but goes through startActivityForResult. After a save, the caller's
     * onActivityResult gets requestCode and the result intent with "remarkName", "userid" and
     * "describe".
     */
    public static void startForResult(Activity activity, String userId,
                                      int requestCode) {
        Intent starter = new Intent(activity, SetRemarkActivity.class);
        starter.putExtra("userId", userId);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_remark);

        // Read here before the Friend lookup, since that lookup and the later save both use this
        // id.
        mFriendId = getIntent().getStringExtra("userId");
        mFriend = BaseHttpManager
                .getDBDao(FriendDao.class)
                .getFriend(mFriendId);

        initActionBar();
        initView();

        // Watchers are added only after initView has filled the fields. Pre-filling therefore does
        // not run the comparison, and the button keeps the disabled state set in initActionBar.
        MyTextWatcher myTextWatcher = new MyTextWatcher();
        mRemarkNameEdit.addTextChangedListener(myTextWatcher);
        etDescribe.addTextChangedListener(myTextWatcher);

        //过滤400字符
        etDescribe.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(400)});
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        // Starts disabled in the muted text color, since nothing has been changed yet.
        tvRight.setEnabled(false);
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.text_color_content));
        tvRight.setText(R.string.sure);
        tvRight.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.set_remark_and_describe);
    }


    private void initView() {
        etDescribe = (EditText) findViewById(R.id.etDescribe);
        mRemarkNameEdit = (EditText) findViewById(R.id.department_edit);

        mTvNickname = (TextView) findViewById(R.id.tv_remark_nickname);
        // Falls back to an empty nickname when the friend is unknown or has none.
        mTvNickname.setText(mFriend != null && mFriend.getNickName() != null ? mFriend.getNickName() : "");
        // Empty or missing stored values leave the fields untouched rather than setting null.
        if (!TextUtils.isEmpty(currentRemarkName())) {
            mRemarkNameEdit.setText(currentRemarkName());
        }
        if (!TextUtils.isEmpty(currentDescribe())) {
            etDescribe.setText(currentDescribe());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_title_right) {
            remarkFriend();
        }
    }

    /**
     * 当前备注姓名
     */
    @Nullable
    private String currentRemarkName() {
        if (mFriend == null) {
            return null;
        }
        return mFriend.getRemarkName();
    }

    /**
     * 当前描述
     */
    @Nullable
    private String currentDescribe() {
        if (mFriend == null) {
            return null;
        }
        return mFriend.getDescribe();
    }

    @SuppressLint("CheckResult")
    private void remarkFriend() {
        // The remark name is trimmed, but the description is sent exactly as typed.
        final String remarkName = mRemarkNameEdit.getText().toString().trim();
        final String describe = etDescribe.getText().toString();

        final SetRemarkActivity activity = this;
        // The progress dialog opens on subscribe, and both the success and the error consumer
        // close it before doing anything else.
        BaseHttpManager.remarkFriend(mFriendId, remarkName, describe)
                .doOnSubscribe((io.reactivex.functions.Consumer<Disposable>) b -> activity.showDefaultMessageProgressDialog()).subscribe
                (new io.reactivex.functions.Consumer<ObjectResult<java.lang.Void>>() {
                             @Override
                             public void accept(ObjectResult<java.lang.Void> result) throws Exception {
                                 activity.dismissProgressDialog();
                                 // When checkSuccess rejects the result, nothing is saved locally
                                 // and the screen stays open for another try.
                                 if (Result.checkSuccess(activity, result)) {
                                     // The local row is updated only after the server accepted the
                                     // change, which keeps the two in step.
                                     BaseHttpManager.getDBDao(FriendDao.class).updateRemarkNameAndDescribe(
                                             activity.mFriendId, remarkName, describe);
                                     AppBroadcast.broadcastMsgUiUpdate(mContext);
                                     AppBroadcast.broadcastUpdateUi(mContext);
                                     // The same intent is both broadcast to listeners of this
                                     // action and handed back as the activity result, so both
                                     // receive identical extras.
                                     Intent intent = new Intent("com.evrinia.yueliao.module_baseNAME_CHANGE");
                                     intent.putExtra("remarkName", remarkName);
                                     intent.putExtra("userid", activity.mFriendId);
                                     intent.putExtra("describe", describe);

                                     activity.sendBroadcast(intent);
                                     activity.setResult(Activity.RESULT_OK,intent);
                                     activity.finish();
                                 }
                             }
                         }

                        , new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                activity.dismissProgressDialog();
                                // Any error from the request only shows a toast, and the entered
                                // values stay in place.
                                Toast.makeText(mContext, R.string.tip_change_remark_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // TextUtils.equals compares characters, so each Editable is matched by content against
            // the stored String. The button is enabled as soon as either field differs and
            // disabled again when both match.
            if (TextUtils.equals(currentDescribe(), etDescribe.getText())
                    && TextUtils.equals(currentRemarkName(), mRemarkNameEdit.getText())) {
                tvRight.setEnabled(false);
                tvRight.setTextColor(ContextCompat.getColor(SetRemarkActivity.this, R.color.text_color_content));
            } else {
                tvRight.setEnabled(true);
                tvRight.setTextColor(ContextCompat.getColor(SetRemarkActivity.this, R.color.deep_purple));
            }
        }

    }
}
