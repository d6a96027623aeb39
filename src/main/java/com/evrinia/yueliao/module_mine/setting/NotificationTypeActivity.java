/*
 * Lets the user choose one of three options, sent as "0", "1" or "-1", for one notification
 * category picked by the "type" extra. initView reads the category and current option from the
 * launching intent, sets the title and description text, and shows the check image for the current
 * option. Each row click in onClick moves the check, records choose_type and sends the value to
 * the server through updateType. The title-bar back icon hands choose_type back to the caller
 * under result_code.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_mine.ModuleUser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

// 设置 》 消息通知设置 》各类选择
public class NotificationTypeActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvTitle;
    private String type;
    private TextView tv_show;
    private RelativeLayout rl_choose_all;
    private RelativeLayout rl_my_focus;
    private ImageView img_all;
    private ImageView img_my_focus;
    private String show_type;
    private RelativeLayout rl_close;
    private ImageView img_close;
    /**
     * Result code passed to setResult when the title-bar back icon closes this screen; it is
     * public and static so the launching screen can compare against it.
     */
    public static int result_code = 888;
    private Intent intent;
    /**
     * Last option picked on this screen, one of "0", "1" or "-1"; it stays null if no row was
     * clicked, and it is what the back icon returns as the "choose_type" extra.
     */
    private String choose_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_type);

        initView();
    }

    private void initView() {


        // type selects the category ("1", "2" or "3") and show_type the option currently in effect
        // ("0", "1" or "-1"); both are read from the launching intent and compared with equals, so
        // each must be present.
        type = getIntent().getStringExtra("type");
        show_type = getIntent().getStringExtra("show_type");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon is the only place in this screen that calls setResult, so the caller
                // learns the new choice only when the user leaves through it.
                intent = new Intent();
                intent.putExtra("choose_type", choose_type);
                setResult(result_code, intent);
                finish();

            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_center);

        tv_show = (TextView) findViewById(R.id.tv_show);

        // A type outside "1" to "3" leaves the title and description at their layout defaults.
        if (type.equals("1")) {

            tvTitle.setText(getResources().getString(R.string.comment_notification));
            tv_show.setText(getResources().getString(R.string.dynamic_notification_received));

        } else if (type.equals("2")) {

            tvTitle.setText(getResources().getString(R.string.like_notification));
            tv_show.setText(getResources().getString(R.string.like_notification_received));
        } else if (type.equals("3")) {
            tvTitle.setText(getResources().getString(R.string.response_like_notification));
            tv_show.setText(getResources().getString(R.string.dreplay_notification_received));
        }

        rl_choose_all = (RelativeLayout) findViewById(R.id.rl_choose_all);
        rl_my_focus = (RelativeLayout) findViewById(R.id.rl_my_focus);
        rl_close = (RelativeLayout) findViewById(R.id.rl_close);

        rl_choose_all.setOnClickListener(this);
        rl_my_focus.setOnClickListener(this);
        rl_close.setOnClickListener(this);

        img_all = (ImageView) findViewById(R.id.img_all);
        img_my_focus = (ImageView) findViewById(R.id.img_my_focus);
        img_close = (ImageView) findViewById(R.id.img_close);

        // One check image is made visible to mirror the saved option; any other show_type value
        // leaves the layout's initial visibility untouched.
        if (show_type.equals("0")) {
            img_all.setVisibility(View.VISIBLE);
            img_my_focus.setVisibility(View.GONE);
            img_close.setVisibility(View.GONE);
        } else if (show_type.equals("1")) {
            img_all.setVisibility(View.GONE);
            img_my_focus.setVisibility(View.VISIBLE);
            img_close.setVisibility(View.GONE);
        } else if (show_type.equals("-1")) {
            img_all.setVisibility(View.GONE);
            img_my_focus.setVisibility(View.GONE);
            img_close.setVisibility(View.VISIBLE);
        }


    }


    /**
     * The argument is the option value, distinct from the field this.type, which names the
     * category; the category picks the request key, e.g. this.type "2" with option "1" sends
     * isMsgPraiseNotice=1 along with the access token.
     */
    private void updateType(String type) {

        LogUtil.i("开始网络请求：setOnlyAllowAttentionSendMsg()");

        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleUser.getContext()).accessToken);

        // 评论消息
        if (this.type.equals("1")) {
            params.put("isMsgCommentNotice", type);
        }
        // 赞
        else if (this.type.equals("2")) {
            params.put("isMsgPraiseNotice", type);
        } else if (this.type.equals("3")) {
            params.put("isCommentReplyOrPraiseNotice", type);
        }


        // A response whose result code is not CODE_SUCCESS shows no message at all; only success
        // and onError produce a toast.
        HttpUtil.get().url(CoreManager.getConfig().USER_SET_UPDATE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            Toast.makeText(NotificationTypeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(NotificationTypeActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row updates the check images and choose_type at once, before the server answers,
        // then sends the new value; a failed request reverts neither.
        if (id == R.id.rl_choose_all) {
            img_all.setVisibility(View.VISIBLE);
            img_my_focus.setVisibility(View.GONE);
            img_close.setVisibility(View.GONE);
            choose_type = "0";
            updateType(choose_type);
        } else if (id == R.id.rl_my_focus) {
            img_all.setVisibility(View.GONE);
            img_my_focus.setVisibility(View.VISIBLE);
            img_close.setVisibility(View.GONE);
            choose_type = "1";
            updateType(choose_type);
        } else if (id == R.id.rl_close) {
            img_all.setVisibility(View.GONE);
            img_my_focus.setVisibility(View.GONE);
            img_close.setVisibility(View.VISIBLE);
            choose_type = "-1";
            updateType(choose_type);
        }
    }
}
