package com.evrinia.yueliao.module_base.funtion.group;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts that tell open group screens to reload.
 */
public class MucgroupUpdateUtil {

    /**
     * A group was created, joined, left or removed: group lists reload.
     */
    public static final String ACTION_UPDATE = "com.evrinia.yueliao.module_base.action.muc_group_update_ui";
    /**
     * A group's details (such as its notices) changed: group detail screens reload.
     */
    public static final String ACTION_UPDATE_GROUP_INFO = "com.evrinia.yueliao.module_base.action.muc_group_info_update_ui";

    public static void broadcastUpdateUi(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE));
    }

    public static void broadcastUpdatGroupInfoeUi(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_GROUP_INFO));
    }
}
