/*
 * Edits one text value chosen by the "change_type" extra (group name, in-group nickname,
 * description, notice or remark), prefilled from the "content" extra. initContentView sets the
 * title, hint, box height and length cap per type; an unknown type leaves height and cap at 0. On
 * save with "isRooms" true, the text is posted as a group notice, and on success
 * NoticeListActivity opens and this screen closes. Otherwise the text and type are handed back to
 * the caller in the result intent. readIntentAndInitTitle must run before initContentView, because
 * the latter writes to titleView and rightButton.
 */
package com.sk.weichat.ui.groupchat;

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

import com.sk.weichat.R;
import com.sk.weichat.broadcast.RoomNoticeBroadcast;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.multi.NoticeListActivity;
import com.sk.weichat.util.StringLengthUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.MaxLengthFilter;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改-统一处理类   （群名称、群昵称）
 */
public class RoomChangeContentActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Values of the "change_type" extra. Each one selects the height, max length and labels in
     * initContentView; TYPE_NONE matches no branch.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_NAME = 1;
    public static final int TYPE_NICKNAME = 2;
    public static final int TYPE_DESCRIPTION = 3;
    public static final int TYPE_NOTICE = 4;
    public static final int TYPE_REMARK = 5;

    private TextView titleView, rightButton, lengthView;
    /**
     * Starting text. The watcher compares against it, so save only becomes enabled once the text
     * differs. It must be non-null, since initContentView calls length() on it.
     */
    private String originalContent;
    private int changeType;
    /**
     * Assigned directly to LayoutParams.height, so it is in pixels. It stays 0 if the type matched
     * no branch.
     */
    private int editHeight = 0;
    /**
     * Cap handed to MaxLengthFilter and shown after the slash in the counter.
     */
    private int maxLength = 0;
    private EditText contentEdit;
    /**
     * When true, mRole and mRoomId are read from the intent, and saving publishes a notice instead
     * of returning a result.
     */
    private boolean isRooms = false;
    int mRole;
    String mRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_change_content);
        readIntentAndInitTitle();
        initContentView();
    }

    private void readIntentAndInitTitle() {
        getSupportActionBar().hide();
        changeType = getIntent().getIntExtra("change_type", TYPE_NONE);
        originalContent = getIntent().getStringExtra("content");
        isRooms = getIntent().getBooleanExtra("isRooms", false);
        if (isRooms) {
            mRole = getIntent().getIntExtra("mRole", 0);
            mRoomId = getIntent().getStringExtra("mRoomId");
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        titleView = findViewById(R.id.tv_title_center);
        rightButton = findViewById(R.id.tv_title_right);
        rightButton.setText("保存");
        rightButton.setEnabled(false); // 默认不能点击
        rightButton.setOnClickListener(this);
    }

    private void initContentView() {
        contentEdit = findViewById(R.id.edit_input_content);
        lengthView = findViewById(R.id.tv_input_length);

        if (changeType == TYPE_NAME) {
            editHeight = 120;
            maxLength = 24;
            titleView.setText("群聊名称");
            contentEdit.setHint("请输入群聊名称");
        } else if (changeType == TYPE_NICKNAME) {
            editHeight = 120;
            maxLength = 24;
            titleView.setText("群内昵称");
            contentEdit.setHint("请输入群聊昵称");
        } else if (changeType == TYPE_DESCRIPTION) {
            editHeight = 450;
            maxLength = 300;
            titleView.setText("群聊介绍");
            contentEdit.setHint("请输入群聊介绍");
        } else if (changeType == TYPE_NOTICE) {
            // The notice type is the only one that also renames the right button, from 保存 to 发布.
            editHeight = 478;
            maxLength = 600;
            rightButton.setText("发布");
            titleView.setText("群内公告");
            contentEdit.setHint("请输入群内公告");
        } else if (changeType == TYPE_REMARK) {
            editHeight = 120;
            maxLength = 24;
            titleView.setText("修改备注名");
            contentEdit.setHint("请输入备注名");
        }

        ViewGroup.LayoutParams params = contentEdit.getLayoutParams();
        params.height = editHeight;
        contentEdit.setLayoutParams(params);

        // The watcher is attached before setText, so the prefilled text already fills in the
        // counter. Because that text equals originalContent, save stays disabled.
        contentEdit.addTextChangedListener(new InputLengthWatcher());
        contentEdit.setText(originalContent);
        contentEdit.setSelection(originalContent.length());
        // The filter is installed after setText, so it only limits later input and never trims the
        // prefilled text.
        contentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});

    }

    @Override
    public void onClick(View v) {
        if (v == rightButton) {
            // Whitespace-only text counts as empty, but the untrimmed text is what gets saved or
            // published.
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                ToastUtil.showToast(this, "请输入内容");
            } else {
                // The notice path ignores changeType and closes the screen only once the server
                // has taken the notice.
                if (isRooms) {
                    publishNotice(contentEdit.getText().toString());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content", contentEdit.getText().toString());
                    intent.putExtra("change_type", changeType);
                    // The content and change_type extras travel with RESULT_CANCELED, so the
                    // caller has to read the intent data rather than test for RESULT_OK.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // For the notice path no result is set here, so the caller sees the default result.
        if (!isRooms) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private class InputLengthWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                rightButton.setTextColor(getResources().getColor(R.color.color_FFBDC2C8));
                rightButton.setEnabled(false);
                lengthView.setText("0/" + maxLength);
            } else {
                // Save is enabled only when the text differs from originalContent. Nothing here
                // disables it again when the text returns to the original; only emptying the box
                // does that.
                if (!s.toString().equals(originalContent)) {
                    rightButton.setTextColor(getResources().getColor(R.color.deep_purple));
                    rightButton.setEnabled(true);
                }

                lengthView.setText(StringLengthUtil.getLength(s.toString()) + "/" + maxLength);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 公告
     */
    private void publishNotice(final String notice) {
        // mRoomId comes from the intent only when isRooms is true, which is the only case where
        // this method is called.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", mRoomId);
        params.put("notice", notice);
        DialogHelper.showDefaulteMessageProgressDialog(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.post()
                .url(coreManager.getConfig().publishNotice)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        DialogHelper.dismissProgressDialog();
                        // Other result codes close the dialog and show a failure message.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(RoomChangeContentActivity.this, "发布成功");
                            // Other screens are told the notices changed before the list opens.
                            // Calling finish after startActivity means Back from the notice list
                            // skips this editor.
                            RoomNoticeBroadcast.sendUpdate(RoomChangeContentActivity.this);
                            Intent intent = new Intent(RoomChangeContentActivity.this, NoticeListActivity.class);
                            intent.putExtra("mRole", mRole);
                            intent.putExtra("mRoomId", mRoomId);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showToast(RoomChangeContentActivity.this, "发布失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(context);
                    }
                });
    }

}
