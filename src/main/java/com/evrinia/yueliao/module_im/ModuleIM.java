/*
 * Holds static state shared across the IM module: the Context given to init, a ring id that starts
 * as the text "Empty", and per-group switches stored through SPUtils under keys formed by
 * appending the group id to a fixed prefix. init must be called before getContext or
 * saveGroupPartStatus are used, because both depend on mContext. The integer flags passed to
 * saveGroupPartStatus count as true only when equal to 1, while the mute value counts as true for
 * any value above 0.
 */
package com.evrinia.yueliao.module_im;

import android.content.Context;

import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

/**
 * 模块初始化.
 *
 */

public class ModuleIM {

    /**
     * Null until init is called; every reader of this field depends on that call.
     */
    public static Context mContext;

    public static void init(Context context){
        mContext = context;
    }

    public static Context getContext(){
        return mContext;
    }


    /**
     * Starts as the literal "Empty" rather than null, so getRingId returns a non-null value until
     * setRingId replaces it.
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
     * @param isShowRead
     * @param isSendCard
     * @param isAllowNormalConference
     * @param isAllowNormalSendCourse
     * @param groupAllShutUp
     */
    public static void saveGroupPartStatus(String mGroupId, int isShowRead, int isSendCard, int isAllowNormalConference, int isAllowNormalSendCourse, long groupAllShutUp) {
        // 是否群消息已读可见
        SPUtils.putBoolean(mContext, "is_show_read" + mGroupId, isShowRead == 1);
        // 是否可发名片
        SPUtils.putBoolean(mContext, "is_send_card" + mGroupId, isSendCard == 1);
        // 是否打开普通会议邀请
        SPUtils.putBoolean(mContext, "is_allow_normal_conference" + mGroupId, isAllowNormalConference == 1);
        // 是否打开普通发课程通知
        SPUtils.putBoolean(mContext, "is_allow_normal_send_course" + mGroupId, isAllowNormalSendCourse == 1);
        // 是否群禁言
        SPUtils.putBoolean(mContext, "group_all_shut_up" + mGroupId, groupAllShutUp > 0);
    }
}
