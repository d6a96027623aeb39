/*
 * Shows and changes whether the user's WeChat account is bound. onCreate sets up the title and the
 * row, then loadBindState asks the server for the binding list and sets isBound from it. Tapping
 * the row opens a confirm dialog whose text and action depend on isBound. Confirming either sends
 * the unbind request, which reloads the state from the server, or hands off to
 * WXEntryActivity.bindWechat, whose outcome arrives as a WxAuthEvent in onBindResult. Every path
 * ends in updateBindState, the only method that writes the label.
 */
package com.sk.weichat.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.wxapi.WXEntryActivity;
import com.evrinia.yueliao.wxapi.WxAuthEvent;
import com.sk.weichat.R;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.StringCallback;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import okhttp3.Call;

/**
 * 绑定账号
 *
 */
public class BandAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView bindWxText;
    /**
     * False until the server answers, so the label shows not bound after a failed first load.
     */
    private boolean isBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_account);
        StatusBarUtil.init(this);

        initTitleBar();
        initViews();
        loadBindState();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.bind_account_set));
    }

    private void initViews() {
        bindWxText = findViewById(R.id.tv_bind_wx);
        findViewById(R.id.wx_band_rl).setOnClickListener(this);
    }

    private void updateBindState() {
        String stateText = getString(isBound ? R.string.banded : R.string.no_band);
        bindWxText.setText(stateText);
    }

    private void loadBindState() {
        ProgressDialogUtil.show(this);
        // 获取绑定关系
        HttpUtils.get().url(coreManager.getConfig().bindInfoUrl)
                .params("access_token", coreManager.getUser().accessToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String result) {
                        ProgressDialogUtil.dismiss();
                        JSONArray array = JSONObject.parseObject(result).getJSONArray("data");
                        // Bound means a non-empty data array; a missing or empty array counts as
                        // not bound.
                        isBound = array != null && array.size() > 0;
                        updateBindState();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure isBound keeps its last value, and the label is redrawn from
                        // it.
                        ProgressDialogUtil.dismiss();
                        updateBindState();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The row is the only view given this listener, so no view check is needed.
        showBindDialog();
    }

    private void showBindDialog() {
        // Both strings follow isBound. A bound account gets the unbind wording and button;
        // otherwise the dialog offers to go and bind.
        String message = isBound ? getResources().getString(R.string.dialog_toast) : getResources().getString(R.string.dialog_being_go);
        String ok = isBound ? getResources().getString(R.string.dialog_Relieve) : getResources().getString(R.string.dialog_go);

        SelectionFrame mSF = new SelectionFrame(context);
        mSF.setContentWithButtons(null, message, getString(R.string.cancel), ok, new SelectionFrame.OnSelectionActionListener() {
            @Override
            public void onConfirm() {
                // 绑定或解绑
                if (isBound) {
                    unbindAccount();
                } else {
                    // Binding goes on outside this screen, and its result comes back through
                    // onBindResult.
                    WXEntryActivity.bindWechat(context);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        mSF.show();
    }

    private void unbindAccount() {
        ProgressDialogUtil.show(this);
        // 解绑
        HttpUtils.get().url(coreManager.getConfig().unbindUrl)
                .params("access_token", coreManager.getUser().accessToken)
                .params("type", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String result) {
                        ProgressDialogUtil.dismiss();
                        // The binding is read again from the server instead of being assumed removed.
                        loadBindState();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        // A failed unbind leaves isBound unchanged and redraws the label.
                        updateBindState();
                    }
                });
    }

    /**
     * Delivered on the main thread because the handler updates the label directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onBindResult(WxAuthEvent event) {
        // Only a result exactly equal to ok marks the account bound; any other value, null
        // included, clears it.
        isBound = "ok".equals(event.result);
        updateBindState();
    }
}
