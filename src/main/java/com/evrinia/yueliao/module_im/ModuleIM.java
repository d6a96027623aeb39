package com.evrinia.yueliao.module_im;

import android.content.Context;

import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

/**
 * 模块初始化.
 *
 */

public class ModuleIM {

    /**
     * Set only by init and null until then. saveGroupPartStatus writes its preferences with this
     * context, so init must run before it.
     */
    public static Context mContext;

    public static void init(Context context){
        mContext = context;
    }

    public static Context getContext(){
        return mContext;
    }


    /**
     * Starts as the literal "Empty", so getRingId returns a non-null value until setRingId stores
     * something else.
     */
    private static String mRingId = "Empty";
    public static String getRingId(){
        return mRingId;
    }

    public static void setRingId(String ringId){
        mRingId = ringId;
    }

    private static String mVideosDir;
    private static String mVoicesDir;


    /**
     * 保存是否群消息已读可见、是否可发名片、是否打开普通会议邀请、是否打开普通发课程通知, 、是否群禁言
     * @param mGroupId
     * @param status
     * @param status5
     * @param status6
     * @param status7
     * @param status8
     */
    public static void saveGroupPartStatus(String mGroupId, int status, int status5, int status6, int status7, long status8) {
        // 是否群消息已读可见
        SPUtils.putBoolean(mContext, "is_show_read" + mGroupId, status == 1);
        // 是否可发名片
        SPUtils.putBoolean(mContext, "is_send_card" + mGroupId, status5 == 1);
        // 是否打开普通会议邀请
        SPUtils.putBoolean(mContext, "is_allow_normal_conference" + mGroupId, status6 == 1);
        // 是否打开普通发课程通知
        SPUtils.putBoolean(mContext, "is_allow_normal_send_course" + mGroupId, status7 == 1);
        // 是否群禁言
        SPUtils.putBoolean(mContext, "group_all_shut_up" + mGroupId, status8 > 0);
    }
}
