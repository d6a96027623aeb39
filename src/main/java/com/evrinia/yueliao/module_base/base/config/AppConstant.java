/*
 * Holds app-wide constants (a page size, image size bounds, manifest and preference keys) plus a
 * few public static mutable fields that any code can read or write as process-wide state. Those
 * fields start at Java defaults (false, 0) or at the given literal each time the process starts.
 */
package com.evrinia.yueliao.module_base.base.config;

/**
 * 应用内共用的常量与少量运行期状态
 */
public class AppConstant {

    // 群成员分页大小（作为请求参数直接放入 String 参数表）
    public static final String MUC_MEMBER_PAGE_SIZE = "20";

    // 头像最小尺寸（像素）
    public static final int MAX_AVATAR_WITDH = 200;
    /**
     * The height bound equals the width bound above, so avatars are held to a 200 by 200 square.
     */
    public static final int MAX_AVATAR_HEIGHT = 200;
    // 聊天背景最小尺寸（像素）
    public static final int MAX_BACKGROUND_WITDH = 480;
    /**
     * 480 by 800 is a portrait bound with a 3:5 width-to-height ratio.
     */
    public static final int MAX_BACKGROUND_HEIGHT = 800;

    // 清单 meta-data：打包时间
    public static final String KEY_PACKAGE_TIME = "PACKAGE_TIME";
    // SharedPreferences：是否显示游戏邀请
    public static final String KEY_IS_SHOW_GAME_INVITE = "key_is_show_game_invite";
    // SharedPreferences：游戏邀请次数
    public static final String KEY_GAME_INVITE_TOTAL = "key_game_invite_total";

    // 离线时间是否来自服务器（登录结果）
    public static boolean OFFLINE_TIME_IS_FROM_SERVICE = false;

    // 游戏邀请计数及其起始时间
    public static long total;
    /**
     * Like total, this is 0 until some code assigns it.
     */
    public static long oTime;
    // 游戏是否正在下载
    public static boolean isDownloadGame;
    // 不再显示游戏结果的好友
    public static String noShowGameResultsId = "";

    // 是否由 QQ / 链接分享进入
    public static boolean IS_SHARE_Q_COME;
    public static boolean IS_SHARE_L_COME;
}
