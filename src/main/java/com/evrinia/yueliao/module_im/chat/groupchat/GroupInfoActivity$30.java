package com.evrinia.yueliao.module_im.chat.groupchat;

import com.evrinia.yueliao.module_base.base.util.filter.MaxValueInputFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

class GroupInfoActivity$30 implements MaxValueInputFilter.OnMaxValueInputListener {
    final GroupInfoActivity groupInfoActivity;

    GroupInfoActivity$30(GroupInfoActivity GroupInfoActivity) {
        this.groupInfoActivity = GroupInfoActivity;
    }

    @Override
    public void onAllowed() {
    }

    @Override
    public void onIlegal() {
    }

    /**
     * Only the banned case does anything, and it only logs. Allowed and illegal input are ignored.
     */
    @Override
    public void onBaned() {
        LogUtil.i("超出限制");
    }
}
