/*
 * Edits one text value chosen by the change_type extra: group name, in-group nickname, group
 * description, group notice or remark name. That choice sets the title, hint, box height and
 * length limit. The box is prefilled with the content extra, and the save button is enabled only
 * once the text is non-empty and differs from that original. In the default mode the trimmed text
 * goes back to the caller as extras with result code CHANGE_RESULT. When isRooms is set, the text
 * is instead posted as the notice for mRoomId, and on success the notice list opens with the same
 * role and room id.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import io.reactivex.disposables.Disposable;

public class RoomChangeContentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * CHANGE_RESULT is 0, the same value as Activity.RESULT_CANCELED, so callers cannot tell save
     * from back by the result code and must check for the content extra. It is also the
     * change_type used when that extra is missing.
     */
    public static final int CHANGE_RESULT = 0;
    public static final int USERNAME = 1;
    public static final int NICKNAME = 2;
    public static final int DESCRIBE = 3;
    public static final int NOTICE = 4;
    public static final int REMARKNAME = 5;
    private TextView tv_input_length;
    private EditText edit_input_content;
    private TextView tv_title_right;
    private int change_type;
    private String content;
    private TextView mTitleTv;
    /**
     * Pixel height for the edit box and limit for the filter and counter; both stay 0 when
     * change_type matches none of the known types, giving a zero-height box and a counter ending
     * in "/0".
     */
    private int height = 0;
    private int maxLen = 0;
    /**
     * True when launched to publish a room notice; only then are mRole and mRoomId read, and save
     * posts to the server instead of returning a result.
     */
    private boolean isRooms = false;
    /**
     * Held so that onDestroy can cancel an in-flight notice request before the activity is gone.
     */
    private Disposable mNoticeDisposable;
    int mRole;
    String mRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_change_content);
        initActionBar();
        initView();
    }

    private void initActionBar() {

        getSupportActionBar().hide();

        // All extras are read here, before initView, because initView branches on change_type and
        // uses content.
        change_type = getIntent().getIntExtra("change_type", CHANGE_RESULT);
        content = getIntent().getStringExtra("content");
        isRooms = getIntent().getBooleanExtra("isRooms", false);
        if (isRooms) {
            mRole = getIntent().getIntExtra("mRole", 0);
            mRoomId = getIntent().getStringExtra("mRoomId");
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomChangeContentActivity.this.setResult(CHANGE_RESULT);
                RoomChangeContentActivity.this.finish();
            }
        });
        mTitleTv = findViewById(R.id.tv_title_center);
        tv_title_right = findViewById(R.id.tv_title_right);
        tv_title_right.setText("保存");
        // The button starts disabled; only the text watcher can enable it.
        tv_title_right.setEnabled(false);
        tv_title_right.setOnClickListener(this);
    }

    private void initView() {

        edit_input_content = findViewById(R.id.edit_input_content);
        tv_input_length = findViewById(R.id.tv_input_length);

        if (change_type == USERNAME) {//群聊名称
            height = 120;
            maxLen = 24;
            mTitleTv.setText("群聊名称");
            edit_input_content.setHint("请输入群聊名称");
        } else if (change_type == NICKNAME) {//群内昵称
            height = 120;
            maxLen = 24;
            mTitleTv.setText("群内昵称");
            edit_input_content.setHint("请输入群聊昵称");
        } else if (change_type == DESCRIBE) {//群聊介绍
            height = 450;
            maxLen = 300;
            mTitleTv.setText("群聊介绍");
            edit_input_content.setHint("请输入群聊介绍");
        } else if (change_type == NOTICE) {//群内公告
            // Example: NOTICE gives a 478-pixel box, a 600 limit and a publish label on the
            // button, so the counter reads "n/600".
            height = 478;
            maxLen = 600;
            tv_title_right.setText("发布");
            mTitleTv.setText("群内公告");
            edit_input_content.setHint("请输入群内公告");
        } else if (change_type == REMARKNAME) {//备注名
            height = 120;
            maxLen = 24;
            mTitleTv.setText("修改备注名");
            edit_input_content.setHint("请输入备注名");
        }
        ViewGroup.LayoutParams layoutParams = edit_input_content.getLayoutParams();
        // LayoutParams.height is in pixels, so these heights are not scaled by screen density.
        layoutParams.height = height;
        edit_input_content.setLayoutParams(layoutParams);
        // The watcher is attached before setText, so the prefilled content immediately fills the
        // counter. The filter is set afterwards, so the prefilled content itself is not cut to
        // maxLen.
        edit_input_content.addTextChangedListener(new MyTextWatcher());
        edit_input_content.setText(content);
        // Places the cursor at the end of the prefilled text; a null or empty content puts it at
        // 0.
        edit_input_content.setSelection(TextUtils.isEmpty(content) ? 0 : content.length());
        edit_input_content.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(maxLen)});
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                tv_title_right.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                tv_title_right.setEnabled(false);
                tv_input_length.setText("0/" + maxLen);
            } else {
                // Text identical to the original does not enable the button, but once enabled it
                // stays enabled until the box is emptied, even if the text is changed back.
                if (!s.toString().equals(content)) {
                    tv_title_right.setTextColor(getResources().getColor(R.color.deep_purple));
                    tv_title_right.setEnabled(true);
                }
                tv_input_length.setText(AppUtil.judgeTextLength(s.toString()) + "/" + maxLen);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_title_right) {
            // Whitespace-only input counts as empty, and the value sent or returned is trimmed.
            if (TextUtils.isEmpty(edit_input_content.getText().toString().trim())) {
                ToastUtil.showToast(this, "请输入内容");
            } else {
                // When isRooms is set, the text is posted as the notice whatever change_type is.
                if (isRooms) {
                    updateRoomNotice(edit_input_content.getText().toString().trim());
                } else {
                    Intent iRresult = new Intent();
                    iRresult.putExtra("content", edit_input_content.getText().toString().trim());
                    iRresult.putExtra("change_type", change_type);
                    setResult(CHANGE_RESULT, iRresult);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In notice mode, back finishes without setting a result, so the caller gets the default
        // canceled result.
        if (!isRooms)
            setResult(CHANGE_RESULT);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mNoticeDisposable != null) {
            mNoticeDisposable.dispose();
        }
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    private void updateRoomNotice(String notice) {
        // The progress dialog is shown on subscribe and dismissed in both the result and the error
        // callback.
        mNoticeDisposable = BaseHttpManager.updateRoomNotice(mRoomId, notice)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    // Code 1 is success: the group info UI is told to refresh and the notice list
                    // opens with the same role and room id. Other codes show a failure message.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(RoomChangeContentActivity.this, "发布成功");
                        MucgroupUpdateUtil.broadcastUpdatGroupInfoeUi(RoomChangeContentActivity.this);
                        Intent intent = new Intent(RoomChangeContentActivity.this, NoticeListActivity.class);
                        intent.putExtra("mRole", mRole);
                        intent.putExtra("mRoomId", mRoomId);
                        startActivity(intent);
                        // Finishing after starting NoticeListActivity removes this editor from the
                        // back stack, so back from the list does not return here.
                        finish();
                    } else {
                        ToastUtil.showToast(RoomChangeContentActivity.this, "发布失败");
                    }
                }, e -> {
                    // On a network error the editor stays open with the typed notice so it can be
                    // published again.
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);

                });
    }
}
