package com.evrinia.yueliao.module_im.chat.groupchat;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.dialog.VerifyDialog;

class GroupInfoActivity$29 implements VerifyDialog.VerifyClickListener {
    final GroupInfoActivity groupInfoActivity;

    GroupInfoActivity$29(GroupInfoActivity GroupInfoActivity) {
        this.groupInfoActivity = GroupInfoActivity;
    }

    @Override
    public void send(String str) {
        // Empty input, or any character other than a digit (a sign or decimal point, say), shows a
        // toast and sends nothing.
        if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
            ReportUtil.unreachable();
            ToastUtil.showToast(this.groupInfoActivity, this.groupInfoActivity.getString(R.string.tips_invalid_group_limit_of_members));
            return;
        }
        // Sent as the raw string; no upper bound is checked here.
        this.groupInfoActivity.updateSingleAttribute("maxUserSize", str);
    }

    @Override
    public void cancel() {
    }
}
