/*
 * Builds, from one server-supplied ConfigBean, an AppConfig holding every endpoint URL the client
 * calls, plus the chat-server connection settings. readConfigUrl gives the address the
 * configuration itself is requested from, taken from a system property. initConfig takes the bean,
 * normalizes three base prefixes (API, upload, avatar) through withSlash, and fills each public
 * field by plain string concatenation. After that the object has no behavior: callers only read
 * its public fields. Every String field stays null until initConfig assigns it, so an instance
 * made directly with new AppConfig() carries no usable URLs.
 */
package com.evrinia.yueliao.module_base.base.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * 服务端接口地址：全部由服务端配置（ConfigBean）组合而成。接口地址 = apiUrl + 路径（常量名小写、下划线换成斜杠），
 * 上传接口以 uploadUrl 为前缀，头像下载以 downloadAvatarUrl 为前缀。
 * 配置本身的地址（readConfigUrl）是本机的一项设置：系统属性 {@value #CONFIG_URL_PROPERTY}。
 */
public class AppConfig {
    /**
     * 配置接口地址的设置项（系统属性），例如 http://127.0.0.1:8092/config
     */
    public static final String CONFIG_URL_PROPERTY = "yueliao.config.url";

    public String apiUrl;
    /**
     * Copied from the bean exactly as delivered, with no trailing-slash normalization, so code
     * that appends paths to it cannot rely on a separator being present; null if the bean gives
     * null.
     */
    public String website;
    /**
     * Host and domain (next line) are copied verbatim from the bean by initConfig. No defaulting
     * happens here, so a missing bean value leaves the field null.
     */
    public String XMPPHost;
    public String XMPPDomain;
    /**
     * Port and ping interval are plain int copies from the bean with no range check or default, so
     * a 0 or negative value in the bean reaches callers unchanged.
     */
    public int mXMPPPort;
    public int xmppPingTime;
    /**
     * Taken from the bean's isDisableLocationServer; a fresh AppConfig holds false until
     * initConfig runs. It does not gate LOCAL_SERVER, which initConfig builds either way.
     */
    public boolean disableLocationServer;

    // 头像下载前缀
    public String AVATAR_ORIGINAL_PREFIX;
    /**
     * Differs from the original-size prefix only in the final segment ("avatar/t" versus
     * "avatar/o"). Neither prefix ends in '/', so anything joined onto it must bring its own
     * separator.
     */
    public String AVATAR_THUMB_PREFIX;

    // 账号与登录
    public String CHECK_PSW_CODE;
    public String LOGIN_BY_CODE;
    public String SDK_OPEN_AUTH_INTERFACE;
    public String SEND_AUTH_CODE;
    public String SEND_LOGIN_CODE;
    public String SET_PASSWORD;
    public String THIRD_GET_BAND;
    public String THIRD_GET_LOGING;
    public String THIRD_GET_UNBAND;
    public String UPDATE_PHONE;
    public String USER_GET_BAND_ACCOUNT;
    public String USER_LOGIN;
    public String USER_LOGIN_AUTO;
    public String USER_LOGIN_INFO;
    public String USER_LOGOUT;
    public String USER_PASSWORD_RESET;
    public String USER_REGISTER;
    public String USER_REGISTER_TOURIST;
    public String USER_SWITCH_LOGIN;
    public String USER_UN_BAND_ACCOUNT;
    public String VERIFY_TELEPHONE;
    // 应用、配置与统计
    public String GET_CURRENT_TIME;
    /**
     * Built as apiUrl + "local/server" like any other endpoint, independent of
     * disableLocationServer.
     */
    public String LOCAL_SERVER;
    public String UPDATE_VERSION;
    public String USER_SAVE_VERSION;
    // 用户、资料与举报
    public String ADDRESSBOOK_GETALL;
    public String CHECK_CONTACTS;
    public String FEEDBACK;
    public String OPEN_SCAN_LOGIN;
    public String OPEN_WEBSOCKET;
    public String USERLIST_GET_URL;
    public String USERLIST_UNKNOW_URL;
    public String USER_GET_URL;
    public String USER_REPORT;
    public String USER_UPDATE;
    // 好友、关注与黑名单
    public String ADD_FRIEND_BYME;
    public String ADD_FRIEND_BY_IDENTIFY;
    public String ADD_FRIEND_BY_QUESTION;
    public String CANEL_ATTENTION;
    public String FRIENDS_ADD;
    public String FRIENDS_ATTENTION_ADD;
    public String FRIENDS_BLACKLIST_ADD;
    public String FRIENDS_BLACKLIST_DELETE;
    public String FRIENDS_BLACK_LIST;
    public String FRIENDS_DELETE;
    public String FRIENDS_DELETE_LIST;
    public String FRIENDS_DENY;
    public String FRIENDS_FANS_DELETE;
    public String FRIENDS_LIST;
    public String FRIENDS_NOPULL_MSG;
    public String FRIENDS_REMARK;
    public String FRIENDS_UPDATE;
    // 好友标签
    public String FRIENDGROUP_ADD;
    public String FRIENDGROUP_DELETE;
    public String FRIENDGROUP_LIST;
    public String FRIENDGROUP_UPDATE;
    public String FRIENDGROUP_UPDATEFRIEND;
    public String FRIENDGROUP_UPDATEGROUPUSERLIST;
    // 隐私与加好友设置
    public String ADD_FRIEND_MODIFY;
    public String ADD_FRIEND_MODIFY_BYME;
    public String ADD_FRIEND_MODIFY_TYPE;
    public String USER_GET_PRIVACY_SETTING;
    public String USER_SET_PRIVACY_SETTING;
    public String USER_SET_UPDATE;
    // 消息、聊天记录与聊天设置
    public String CHAT_BACKGROUND_LIST;
    public String CHAT_BACKGROUND_LIST_DOWNLOAD_CALLBACK;
    public String EMPTY_SERVER_MESSAGE;
    public String GET_CHAT_MSG;
    public String GET_CHAT_MSG_MUC;
    public String OFFINE_MSG_FOR_GROUP;
    public String OFFINE_MSG_FOR_PERSONAL;
    public String SCREEN_SHOT_NOTICE;
    public String SETING_READ_FIRE;
    public String USER_DEL_CHATMESSAGE;
    // 语音通话
    public String GET_AGORA_TOKEN;
    // 群组
    public String QUERY_ROOM_COUNT;
    public String ROOM_ADD;
    public String ROOM_APPLY_JOIN;
    public String ROOM_AUTO_JOIN;
    public String ROOM_DELETE;
    public String ROOM_DELETE_NOTICE;
    public String ROOM_DISTURB;
    public String ROOM_GET;
    public String ROOM_GET_CATEGROY;
    public String ROOM_INVITE_AUTO_JINO;
    public String ROOM_INVITE_INFO;
    public String ROOM_INVITE_JOIN;
    public String ROOM_INVITE_JOIN_USER;
    public String ROOM_JOIN;
    public String ROOM_JOIN_AGREE;
    public String ROOM_LIST_HIS;
    public String ROOM_LOCATION_EXIT;
    public String ROOM_LOCATION_QUERY;
    public String ROOM_MANAGER;
    public String ROOM_MEMBER_DELETE;
    public String ROOM_MEMBER_LIST;
    public String ROOM_MEMBER_UPDATE;
    public String ROOM_PERSONAL_INVITE_INFO;
    public String ROOM_REFUSE_INVITE;
    public String ROOM_REFUSE_PERSONAL_INVITE;
    public String ROOM_SHIELD_MSG;
    public String ROOM_TRANSFER;
    public String ROOM_UPDATE;
    public String ROOM_UPDATE_ADD_GROUP_TYPE;
    public String ROOM_UPDATE_ROLE;
    /**
     * Despite the upload wording, the three UPLOAD_MUC_FILE_* URLs are built from apiUrl, not
     * uploadUrl, so they follow the API host even when the bean names a separate upload host.
     */
    public String UPLOAD_MUC_FILE_ADD;
    public String UPLOAD_MUC_FILE_DEL;
    public String UPLOAD_MUC_FILE_FIND_ALL;
    // 搜索
    public String SEARCH_ROOM;
    public String SEARCH_USER_ROOM;
    public String USER_NEAR;
    // 收藏
    public String Collection_ADD;
    public String Collection_LIST;
    public String Collection_LIST_OTHER;
    public String Collection_REMOVE;
    public String DYNAMIC_COLLECT_DELETE;
    public String MSG_COLLECT_DELETE;
    // 动态、评论、话题、圈子与短视频
    public String ADD_TOPIC;
    public String CIRCLE_DETAILS;
    public String CIRCLE_DYNAMIC;
    public String CIRCLE_DYNAMIC_LIST;
    public String CIRCLE_DYNAMIC_LIST_ONE;
    public String CIRCLE_MSG_DELETE;
    public String DYNAMIC_FORWARD;
    public String EDIT_DYNAMIC_SCOPE;
    public String GET_DYNAMIC_SCOPE;
    public String GET_DYNAMIC_VISIABLE;
    public String GET_GAME_LIST;
    public String HOME_VIODE_LIST;
    public String LOCATION_DYNAMIC;
    public String MAP_PLACE_SEARCH;
    public String MSG_ADD_URL;
    public String MSG_CIECLE_LIST;
    public String MSG_COMMENT_ADD;
    public String MSG_COMMENT_DELETE;
    public String MSG_COMMENT_LIST;
    public String MSG_COMMENT_REPLY_LIST;
    public String MSG_GET;
    public String MSG_GET_COMMENT;
    public String MSG_LIST;
    public String MSG_PRAISE_ADD;
    public String MSG_PRAISE_COMMENT_ADD;
    public String MSG_PRAISE_COMMENT_DELETE;
    public String MSG_PRAISE_DELETE;
    public String MSG_PRAISE_LIST;
    public String MSG_SUBSCRIBE_CIECLE;
    public String MYSELF_DYNAMIC_LIST;
    public String OTHERS_DYNAMIC_LIST;
    public String QUERY_SYS_TOPIC;
    public String SQUARE_DYNAMIC;
    public String TOPICS_DYNAMIC;
    public String VIDEO_SHARE;
    // 游戏
    public String AUTHOR_CHECK;
    public String GAME_AGREE_JOIN;
    public String GAME_BATTLE_MATCHING;
    public String GAME_CANCEL_BATTLE_MATCHING;
    public String GAME_CHAT_CONTENT_LIST;
    public String GAME_CHAT_LIST;
    public String GAME_FIGHT_NEW;
    public String GAME_FIGHT_RECORD;
    public String GAME_INFO;
    public String GAME_INVITE_AGREE_JOIN;
    public String GAME_INVITE_CANCEL;
    public String GAME_INVITE_JOIN;
    public String GAME_INVITE_REFUSE_JOIN;
    public String GAME_QUERY_LIST;
    public String GAME_VERIFY;
    public String GMAE_INFO_URL;
    public String GMAE_VERIFY_URL;
    public String URL_CHECK;
    public String USER_OAUTH_OPEN;
    // 钱包、红包、支付密码与实名
    public String AIYUN_AUTH_BACK;
    public String AIYUN_AUTH_INFO;
    public String AIYUN_TOKEN;
    public String ALIPAY_AUTH;
    public String ALIPAY_AUTH_CODE;
    public String ALIPAY_AUTH_MSG;
    public String ALIPAY_BIND;
    public String ALIPAY_COMPARE;
    public String ALIPAY_ORDER;
    public String ALIPAY_UNBIND;
    public String CHECK_PASSWORD_FOR_RESET_PASSWORD;
    public String CONSUMERECORD_GET;
    public String GET_IDENTIFY_QUESTION;
    public String GET_SET_PAY_PASSWORD_TYPE;
    public String IDENTIFY_QUESTIONS;
    public String IS_BIND_ALIPAY;
    public String PAY_CODE_PAYMENT;
    public String PAY_CODE_RECEIPT;
    public String POST_IDENTIFY_QUESTION;
    public String RECHARGE_GET;
    public String RECIVE_REDPACKET_LIST_GET;
    public String REDPACKET_OPEN;
    public String RED_PACKET_SEND;
    public String RED_PACKET_STATUS;
    public String RENDPACKET_GET;
    public String RESET_PAY_PASSWORD;
    public String SEND_REDPACKET_LIST_GET;
    public String SET_IDENTIFY_QUESTIONS;
    public String SET_PAY_PASSWORD;
    public String SKTRANSFER_GET_TRANSFERINFO;
    public String SKTRANSFER_RECEIVE_TRANSFER;
    public String SKTRANSFER_SEND_TRANSFER;
    public String SMS_FOR_CHECK_PASSWORD;
    public String SMS_FOR_RESET_PASSWORD;
    public String TRANSACTION_RECORD;
    public String UPDATE_PAY_PASSWORD;
    public String VERIFY_IDENTIFY_INFOMATION;
    public String VX_RECHARGE;
    public String VX_TRANSFER_PAY;
    public String VX_UPLOAD_CODE;
    public String WALLET_INFO;
    // 上传（multipart）
    public String AVATAR_UPLOAD_URL;
    /**
     * Fields in this group are the only endpoints built from uploadUrl; when the bean has no
     * upload URL they fall back to the API host.
     */
    public String ROOM_GROUP_HEADIMA;
    public String ROOM_GROUP_HEADS;
    public String UPLOAD_URL;
    public String UPLOAD_USER_HEAD_URL;
    // 推送注册
    public String configFcm;
    /**
     * Push-registration URLs use the lowercased camelCase field name as a single path segment,
     * e.g. configHw becomes apiUrl + "confighw", with no slashes inside.
     */
    public String configHw;
    public String configJg;
    public String configMi;
    public String configMz;
    public String configOp;
    public String configVi;
    // 网页（WebView 打开）
    public String GET_POLICY;
    /**
     * Web-page addresses are built from apiUrl exactly like API endpoints, so pages are served
     * from the same host and prefix as the API.
     */
    public String GET_USER_AGREEMENT;
    public String REPORT;
    public String STANDAR_ROOM;
    public String TRADE_RECORDE;
    public String WALLET_CONTRACT;

    /**
     * 配置接口的地址，未设置时为空串（请求会失败，启动流程改用保存的或默认的配置）
     */
    public static String readConfigUrl(Context context) {
        // System.getProperty returns null when the key has never been set, which the next line
        // maps to the empty string.
        String url = System.getProperty(CONFIG_URL_PROPERTY);
        return url == null ? "" : url.trim();
    }

    /**
     * 由服务端配置生成全部接口地址
     */
    public static AppConfig initConfig(ConfigBean bean) {
        // Each call makes a new instance and returns it. Nothing is cached or shared, so earlier
        // AppConfig objects keep their old URLs after a later call.
        AppConfig config = new AppConfig();
        String apiUrl = withSlash(bean.getApiUrl());
        // TextUtils.isEmpty is true for null or zero length, and either case falls back to the
        // already-slashed apiUrl. A whitespace-only value is not empty, so it is kept and only
        // gets a '/' appended.
        String uploadUrl = TextUtils.isEmpty(bean.getUploadUrl()) ? apiUrl : withSlash(bean.getUploadUrl());
        String avatarUrl = TextUtils.isEmpty(bean.getDownloadAvatarUrl()) ? apiUrl : withSlash(bean.getDownloadAvatarUrl());

        // The normalized value is stored, not bean.getApiUrl(), so callers reading config.apiUrl
        // can rely on the trailing '/' that every endpoint below depends on.
        config.apiUrl = apiUrl;
        // The remaining connection settings are copied field by field without validation. Their
        // correctness depends only on what the bean holds.
        config.website = bean.getWebsite();
        config.XMPPHost = bean.getXMPPHost();
        config.XMPPDomain = bean.getXMPPDomain();
        // The bean's port getter is spelled getXmppPort while the field is mXMPPPort; the value is
        // copied unchanged.
        config.mXMPPPort = bean.getXmppPort();
        config.xmppPingTime = bean.getXmppPingTime();
        config.disableLocationServer = bean.isDisableLocationServer();

        // The avatar prefixes use avatarUrl, which equals apiUrl when the bean gave no download
        // URL.
        config.AVATAR_ORIGINAL_PREFIX = avatarUrl + "avatar/o";
        config.AVATAR_THUMB_PREFIX = avatarUrl + "avatar/t";

        // 账号与登录
        config.CHECK_PSW_CODE = apiUrl + "check/psw/code";
        config.LOGIN_BY_CODE = apiUrl + "login/by/code";
        config.SDK_OPEN_AUTH_INTERFACE = apiUrl + "sdk/open/auth/interface";
        config.SEND_AUTH_CODE = apiUrl + "send/auth/code";
        config.SEND_LOGIN_CODE = apiUrl + "send/login/code";
        config.SET_PASSWORD = apiUrl + "set/password";
        config.THIRD_GET_BAND = apiUrl + "third/get/band";
        config.THIRD_GET_LOGING = apiUrl + "third/get/loging";
        config.THIRD_GET_UNBAND = apiUrl + "third/get/unband";
        config.UPDATE_PHONE = apiUrl + "update/phone";
        config.USER_GET_BAND_ACCOUNT = apiUrl + "user/get/band/account";
        config.USER_LOGIN = apiUrl + "user/login";
        config.USER_LOGIN_AUTO = apiUrl + "user/login/auto";
        config.USER_LOGIN_INFO = apiUrl + "user/login/info";
        config.USER_LOGOUT = apiUrl + "user/logout";
        config.USER_PASSWORD_RESET = apiUrl + "user/password/reset";
        config.USER_REGISTER = apiUrl + "user/register";
        config.USER_REGISTER_TOURIST = apiUrl + "user/register/tourist";
        config.USER_SWITCH_LOGIN = apiUrl + "user/switch/login";
        config.USER_UN_BAND_ACCOUNT = apiUrl + "user/un/band/account";
        config.VERIFY_TELEPHONE = apiUrl + "verify/telephone";
        // 应用、配置与统计
        config.GET_CURRENT_TIME = apiUrl + "get/current/time";
        config.LOCAL_SERVER = apiUrl + "local/server";
        config.UPDATE_VERSION = apiUrl + "update/version";
        config.USER_SAVE_VERSION = apiUrl + "user/save/version";
        // 用户、资料与举报
        config.ADDRESSBOOK_GETALL = apiUrl + "addressbook/getall";
        config.CHECK_CONTACTS = apiUrl + "check/contacts";
        // A single-segment path: FEEDBACK is simply apiUrl + "feedback".
        config.FEEDBACK = apiUrl + "feedback";
        config.OPEN_SCAN_LOGIN = apiUrl + "open/scan/login";
        config.OPEN_WEBSOCKET = apiUrl + "open/websocket";
        config.USERLIST_GET_URL = apiUrl + "userlist/get/url";
        config.USERLIST_UNKNOW_URL = apiUrl + "userlist/unknow/url";
        config.USER_GET_URL = apiUrl + "user/get/url";
        config.USER_REPORT = apiUrl + "user/report";
        config.USER_UPDATE = apiUrl + "user/update";
        // 好友、关注与黑名单
        config.ADD_FRIEND_BYME = apiUrl + "add/friend/byme";
        config.ADD_FRIEND_BY_IDENTIFY = apiUrl + "add/friend/by/identify";
        config.ADD_FRIEND_BY_QUESTION = apiUrl + "add/friend/by/question";
        config.CANEL_ATTENTION = apiUrl + "canel/attention";
        config.FRIENDS_ADD = apiUrl + "friends/add";
        config.FRIENDS_ATTENTION_ADD = apiUrl + "friends/attention/add";
        config.FRIENDS_BLACKLIST_ADD = apiUrl + "friends/blacklist/add";
        config.FRIENDS_BLACKLIST_DELETE = apiUrl + "friends/blacklist/delete";
        config.FRIENDS_BLACK_LIST = apiUrl + "friends/black/list";
        config.FRIENDS_DELETE = apiUrl + "friends/delete";
        config.FRIENDS_DELETE_LIST = apiUrl + "friends/delete/list";
        config.FRIENDS_DENY = apiUrl + "friends/deny";
        config.FRIENDS_FANS_DELETE = apiUrl + "friends/fans/delete";
        config.FRIENDS_LIST = apiUrl + "friends/list";
        config.FRIENDS_NOPULL_MSG = apiUrl + "friends/nopull/msg";
        config.FRIENDS_REMARK = apiUrl + "friends/remark";
        config.FRIENDS_UPDATE = apiUrl + "friends/update";
        // 好友标签
        config.FRIENDGROUP_ADD = apiUrl + "friendgroup/add";
        config.FRIENDGROUP_DELETE = apiUrl + "friendgroup/delete";
        config.FRIENDGROUP_LIST = apiUrl + "friendgroup/list";
        config.FRIENDGROUP_UPDATE = apiUrl + "friendgroup/update";
        config.FRIENDGROUP_UPDATEFRIEND = apiUrl + "friendgroup/updatefriend";
        config.FRIENDGROUP_UPDATEGROUPUSERLIST = apiUrl + "friendgroup/updategroupuserlist";
        // 隐私与加好友设置
        config.ADD_FRIEND_MODIFY = apiUrl + "add/friend/modify";
        config.ADD_FRIEND_MODIFY_BYME = apiUrl + "add/friend/modify/byme";
        config.ADD_FRIEND_MODIFY_TYPE = apiUrl + "add/friend/modify/type";
        config.USER_GET_PRIVACY_SETTING = apiUrl + "user/get/privacy/setting";
        config.USER_SET_PRIVACY_SETTING = apiUrl + "user/set/privacy/setting";
        config.USER_SET_UPDATE = apiUrl + "user/set/update";
        // 消息、聊天记录与聊天设置
        config.CHAT_BACKGROUND_LIST = apiUrl + "chat/background/list";
        config.CHAT_BACKGROUND_LIST_DOWNLOAD_CALLBACK = apiUrl + "chat/background/list/download/callback";
        config.EMPTY_SERVER_MESSAGE = apiUrl + "empty/server/message";
        config.GET_CHAT_MSG = apiUrl + "get/chat/msg";
        config.GET_CHAT_MSG_MUC = apiUrl + "get/chat/msg/muc";
        config.OFFINE_MSG_FOR_GROUP = apiUrl + "offine/msg/for/group";
        config.OFFINE_MSG_FOR_PERSONAL = apiUrl + "offine/msg/for/personal";
        config.SCREEN_SHOT_NOTICE = apiUrl + "screen/shot/notice";
        config.SETING_READ_FIRE = apiUrl + "seting/read/fire";
        config.USER_DEL_CHATMESSAGE = apiUrl + "user/del/chatmessage";
        // 语音通话
        config.GET_AGORA_TOKEN = apiUrl + "get/agora/token";
        // 群组
        config.QUERY_ROOM_COUNT = apiUrl + "query/room/count";
        config.ROOM_ADD = apiUrl + "room/add";
        config.ROOM_APPLY_JOIN = apiUrl + "room/apply/join";
        config.ROOM_AUTO_JOIN = apiUrl + "room/auto/join";
        config.ROOM_DELETE = apiUrl + "room/delete";
        config.ROOM_DELETE_NOTICE = apiUrl + "room/delete/notice";
        config.ROOM_DISTURB = apiUrl + "room/disturb";
        config.ROOM_GET = apiUrl + "room/get";
        config.ROOM_GET_CATEGROY = apiUrl + "room/get/categroy";
        config.ROOM_INVITE_AUTO_JINO = apiUrl + "room/invite/auto/jino";
        config.ROOM_INVITE_INFO = apiUrl + "room/invite/info";
        config.ROOM_INVITE_JOIN = apiUrl + "room/invite/join";
        config.ROOM_INVITE_JOIN_USER = apiUrl + "room/invite/join/user";
        config.ROOM_JOIN = apiUrl + "room/join";
        config.ROOM_JOIN_AGREE = apiUrl + "room/join/agree";
        config.ROOM_LIST_HIS = apiUrl + "room/list/his";
        config.ROOM_LOCATION_EXIT = apiUrl + "room/location/exit";
        config.ROOM_LOCATION_QUERY = apiUrl + "room/location/query";
        config.ROOM_MANAGER = apiUrl + "room/manager";
        config.ROOM_MEMBER_DELETE = apiUrl + "room/member/delete";
        config.ROOM_MEMBER_LIST = apiUrl + "room/member/list";
        config.ROOM_MEMBER_UPDATE = apiUrl + "room/member/update";
        config.ROOM_PERSONAL_INVITE_INFO = apiUrl + "room/personal/invite/info";
        config.ROOM_REFUSE_INVITE = apiUrl + "room/refuse/invite";
        config.ROOM_REFUSE_PERSONAL_INVITE = apiUrl + "room/refuse/personal/invite";
        config.ROOM_SHIELD_MSG = apiUrl + "room/shield/msg";
        config.ROOM_TRANSFER = apiUrl + "room/transfer";
        config.ROOM_UPDATE = apiUrl + "room/update";
        config.ROOM_UPDATE_ADD_GROUP_TYPE = apiUrl + "room/update/add/group/type";
        config.ROOM_UPDATE_ROLE = apiUrl + "room/update/role";
        // The base is apiUrl, matching the field-group comment above; changing these to use
        // uploadUrl would change which host receives group-file requests.
        config.UPLOAD_MUC_FILE_ADD = apiUrl + "upload/muc/file/add";
        config.UPLOAD_MUC_FILE_DEL = apiUrl + "upload/muc/file/del";
        config.UPLOAD_MUC_FILE_FIND_ALL = apiUrl + "upload/muc/file/find/all";
        // 搜索
        config.SEARCH_ROOM = apiUrl + "search/room";
        config.SEARCH_USER_ROOM = apiUrl + "search/user/room";
        config.USER_NEAR = apiUrl + "user/near";
        // 收藏
        config.Collection_ADD = apiUrl + "collection/add";
        config.Collection_LIST = apiUrl + "collection/list";
        config.Collection_LIST_OTHER = apiUrl + "collection/list/other";
        config.Collection_REMOVE = apiUrl + "collection/remove";
        config.DYNAMIC_COLLECT_DELETE = apiUrl + "dynamic/collect/delete";
        config.MSG_COLLECT_DELETE = apiUrl + "msg/collect/delete";
        // 动态、评论、话题、圈子与短视频
        config.ADD_TOPIC = apiUrl + "add/topic";
        config.CIRCLE_DETAILS = apiUrl + "circle/details";
        config.CIRCLE_DYNAMIC = apiUrl + "circle/dynamic";
        config.CIRCLE_DYNAMIC_LIST = apiUrl + "circle/dynamic/list";
        config.CIRCLE_DYNAMIC_LIST_ONE = apiUrl + "circle/dynamic/list/one";
        config.CIRCLE_MSG_DELETE = apiUrl + "circle/msg/delete";
        config.DYNAMIC_FORWARD = apiUrl + "dynamic/forward";
        config.EDIT_DYNAMIC_SCOPE = apiUrl + "edit/dynamic/scope";
        config.GET_DYNAMIC_SCOPE = apiUrl + "get/dynamic/scope";
        config.GET_DYNAMIC_VISIABLE = apiUrl + "get/dynamic/visiable";
        config.GET_GAME_LIST = apiUrl + "get/game/list";
        config.HOME_VIODE_LIST = apiUrl + "home/viode/list";
        config.LOCATION_DYNAMIC = apiUrl + "location/dynamic";
        config.MAP_PLACE_SEARCH = apiUrl + "map/place/search";
        config.MSG_ADD_URL = apiUrl + "msg/add/url";
        config.MSG_CIECLE_LIST = apiUrl + "msg/ciecle/list";
        config.MSG_COMMENT_ADD = apiUrl + "msg/comment/add";
        config.MSG_COMMENT_DELETE = apiUrl + "msg/comment/delete";
        config.MSG_COMMENT_LIST = apiUrl + "msg/comment/list";
        config.MSG_COMMENT_REPLY_LIST = apiUrl + "msg/comment/reply/list";
        config.MSG_GET = apiUrl + "msg/get";
        config.MSG_GET_COMMENT = apiUrl + "msg/get/comment";
        config.MSG_LIST = apiUrl + "msg/list";
        config.MSG_PRAISE_ADD = apiUrl + "msg/praise/add";
        config.MSG_PRAISE_COMMENT_ADD = apiUrl + "msg/praise/comment/add";
        config.MSG_PRAISE_COMMENT_DELETE = apiUrl + "msg/praise/comment/delete";
        config.MSG_PRAISE_DELETE = apiUrl + "msg/praise/delete";
        config.MSG_PRAISE_LIST = apiUrl + "msg/praise/list";
        config.MSG_SUBSCRIBE_CIECLE = apiUrl + "msg/subscribe/ciecle";
        config.MYSELF_DYNAMIC_LIST = apiUrl + "myself/dynamic/list";
        config.OTHERS_DYNAMIC_LIST = apiUrl + "others/dynamic/list";
        config.QUERY_SYS_TOPIC = apiUrl + "query/sys/topic";
        config.SQUARE_DYNAMIC = apiUrl + "square/dynamic";
        config.TOPICS_DYNAMIC = apiUrl + "topics/dynamic";
        config.VIDEO_SHARE = apiUrl + "video/share";
        // 游戏
        config.AUTHOR_CHECK = apiUrl + "author/check";
        config.GAME_AGREE_JOIN = apiUrl + "game/agree/join";
        config.GAME_BATTLE_MATCHING = apiUrl + "game/battle/matching";
        config.GAME_CANCEL_BATTLE_MATCHING = apiUrl + "game/cancel/battle/matching";
        config.GAME_CHAT_CONTENT_LIST = apiUrl + "game/chat/content/list";
        config.GAME_CHAT_LIST = apiUrl + "game/chat/list";
        config.GAME_FIGHT_NEW = apiUrl + "game/fight/new";
        config.GAME_FIGHT_RECORD = apiUrl + "game/fight/record";
        config.GAME_INFO = apiUrl + "game/info";
        config.GAME_INVITE_AGREE_JOIN = apiUrl + "game/invite/agree/join";
        config.GAME_INVITE_CANCEL = apiUrl + "game/invite/cancel";
        config.GAME_INVITE_JOIN = apiUrl + "game/invite/join";
        config.GAME_INVITE_REFUSE_JOIN = apiUrl + "game/invite/refuse/join";
        config.GAME_QUERY_LIST = apiUrl + "game/query/list";
        config.GAME_VERIFY = apiUrl + "game/verify";
        // Paths are written literally as they appear, so a path string has to match the server's
        // route exactly. Renaming the field does not change the URL.
        config.GMAE_INFO_URL = apiUrl + "gmae/info/url";
        config.GMAE_VERIFY_URL = apiUrl + "gmae/verify/url";
        config.URL_CHECK = apiUrl + "url/check";
        config.USER_OAUTH_OPEN = apiUrl + "user/oauth/open";
        // 钱包、红包、支付密码与实名
        config.AIYUN_AUTH_BACK = apiUrl + "aiyun/auth/back";
        config.AIYUN_AUTH_INFO = apiUrl + "aiyun/auth/info";
        config.AIYUN_TOKEN = apiUrl + "aiyun/token";
        config.ALIPAY_AUTH = apiUrl + "alipay/auth";
        config.ALIPAY_AUTH_CODE = apiUrl + "alipay/auth/code";
        config.ALIPAY_AUTH_MSG = apiUrl + "alipay/auth/msg";
        config.ALIPAY_BIND = apiUrl + "alipay/bind";
        config.ALIPAY_COMPARE = apiUrl + "alipay/compare";
        config.ALIPAY_ORDER = apiUrl + "alipay/order";
        config.ALIPAY_UNBIND = apiUrl + "alipay/unbind";
        config.CHECK_PASSWORD_FOR_RESET_PASSWORD = apiUrl + "check/password/for/reset/password";
        config.CONSUMERECORD_GET = apiUrl + "consumerecord/get";
        config.GET_IDENTIFY_QUESTION = apiUrl + "get/identify/question";
        config.GET_SET_PAY_PASSWORD_TYPE = apiUrl + "get/set/pay/password/type";
        config.IDENTIFY_QUESTIONS = apiUrl + "identify/questions";
        config.IS_BIND_ALIPAY = apiUrl + "is/bind/alipay";
        config.PAY_CODE_PAYMENT = apiUrl + "pay/code/payment";
        config.PAY_CODE_RECEIPT = apiUrl + "pay/code/receipt";
        config.POST_IDENTIFY_QUESTION = apiUrl + "post/identify/question";
        config.RECHARGE_GET = apiUrl + "recharge/get";
        config.RECIVE_REDPACKET_LIST_GET = apiUrl + "recive/redpacket/list/get";
        config.REDPACKET_OPEN = apiUrl + "redpacket/open";
        config.RED_PACKET_SEND = apiUrl + "red/packet/send";
        config.RED_PACKET_STATUS = apiUrl + "red/packet/status";
        config.RENDPACKET_GET = apiUrl + "rendpacket/get";
        config.RESET_PAY_PASSWORD = apiUrl + "reset/pay/password";
        config.SEND_REDPACKET_LIST_GET = apiUrl + "send/redpacket/list/get";
        config.SET_IDENTIFY_QUESTIONS = apiUrl + "set/identify/questions";
        config.SET_PAY_PASSWORD = apiUrl + "set/pay/password";
        config.SKTRANSFER_GET_TRANSFERINFO = apiUrl + "sktransfer/get/transferinfo";
        config.SKTRANSFER_RECEIVE_TRANSFER = apiUrl + "sktransfer/receive/transfer";
        config.SKTRANSFER_SEND_TRANSFER = apiUrl + "sktransfer/send/transfer";
        config.SMS_FOR_CHECK_PASSWORD = apiUrl + "sms/for/check/password";
        config.SMS_FOR_RESET_PASSWORD = apiUrl + "sms/for/reset/password";
        config.TRANSACTION_RECORD = apiUrl + "transaction/record";
        config.UPDATE_PAY_PASSWORD = apiUrl + "update/pay/password";
        config.VERIFY_IDENTIFY_INFOMATION = apiUrl + "verify/identify/infomation";
        config.VX_RECHARGE = apiUrl + "vx/recharge";
        config.VX_TRANSFER_PAY = apiUrl + "vx/transfer/pay";
        config.VX_UPLOAD_CODE = apiUrl + "vx/upload/code";
        config.WALLET_INFO = apiUrl + "wallet/info";
        // 上传（multipart）
        config.AVATAR_UPLOAD_URL = uploadUrl + "avatar/upload/url";
        config.ROOM_GROUP_HEADIMA = uploadUrl + "room/group/headima";
        config.ROOM_GROUP_HEADS = uploadUrl + "room/group/heads";
        // UPLOAD_URL is uploadUrl + "upload/url", so the upload host's base must not itself
        // already end with an "upload/" segment, or the path will repeat it.
        config.UPLOAD_URL = uploadUrl + "upload/url";
        config.UPLOAD_USER_HEAD_URL = uploadUrl + "upload/user/head/url";
        // 推送注册
        config.configFcm = apiUrl + "configfcm";
        // Like its siblings, built from apiUrl with the lowercased name as the only segment.
        config.configHw = apiUrl + "confighw";
        config.configJg = apiUrl + "configjg";
        config.configMi = apiUrl + "configmi";
        config.configMz = apiUrl + "configmz";
        config.configOp = apiUrl + "configop";
        config.configVi = apiUrl + "configvi";
        // 网页（WebView 打开）
        config.GET_POLICY = apiUrl + "get/policy";
        config.GET_USER_AGREEMENT = apiUrl + "get/user/agreement";
        // REPORT is a page URL ("report") and is separate from USER_REPORT ("user/report"), which
        // is built in the profile group above.
        config.REPORT = apiUrl + "report";
        config.STANDAR_ROOM = apiUrl + "standar/room";
        config.TRADE_RECORDE = apiUrl + "trade/recorde";
        config.WALLET_CONTRACT = apiUrl + "wallet/contract";
        // The instance is returned without any check that the base URLs are well-formed; a bad
        // bean value simply propagates into every field built from it.
        return config;
    }

    /**
     * Never returns null: a null input becomes "/", input already ending in '/' is returned
     * unchanged, and anything else gets one '/' appended.
     */
    private static String withSlash(String url) {
        // Without this branch, concatenating a null base would produce strings like
        // "nulluser/login". Returning "/" turns every endpoint into a root-relative path such as
        // "/user/login" instead.
        if (url == null) {
            return "/";
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
