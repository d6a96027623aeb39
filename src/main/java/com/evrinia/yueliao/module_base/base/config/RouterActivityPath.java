/*
 * Holds the app's page route paths as string constants, grouped into one nested class per module
 * (main, dynamic, game, login, base, user, im, pay). Each public path is built by joining a
 * private module prefix with a page segment, so "/main" + "/MainActivity" gives
 * "/main/MainActivity". Every value is a compile-time constant expression, which lets these fields
 * be used where constants are required, such as annotation values or switch case labels. Code that
 * uses these fields shares one exact spelling of each path.
 */
package com.evrinia.yueliao.module_base.base.config;

public class RouterActivityPath {

    public static class Main{
        /**
         * This private prefix is visible only inside Main. Changing it changes every path in this
         * group at once.
         */
        private static final String MAIN = "/main";
        public static final String PAGER_MAIN = MAIN +"/MainActivity";
        public static final String PAGER_SPLASH = MAIN +"/SplashActivity";
        /**
         * Resolves to "/main/WXEntryActivity".
         */
        public static final String PAGER_WXENTRY = MAIN +"/WXEntryActivity";
    }

    public static class Dynamic{
        private static final String DYNAMIC = "/dynamic";
        public static final String PAGER_DYNAMICPUBLISH = DYNAMIC +"/PublishActivity";
        public static final String PAGER_DETAIL= DYNAMIC +"/DetailsActivity";
        public static final String PAGER_TOPIC= DYNAMIC +"/TopicActivity";
        public static final String PAGER_LIKE= DYNAMIC +"/PraiseListActivity";
        public static final String PAGER_VIDEODETAIL= DYNAMIC +"/VideoDetailsActivity";
        public static final String PAGER_DYNAMICNOTIFICATION= DYNAMIC +"/NotificationsActivity";
        /**
         * Resolves to "/dynamic/PersonalCenterActivityWithDy". This is a separate path from
         * User.PAGER_PERSONALCENTER ("/user/PersonalCenterActivity"): both the prefix and the page
         * segment differ.
         */
        public static final String PAGER_PERSONALCENTER_WITH_DY= DYNAMIC + "/PersonalCenterActivityWithDy";
    }

    public static class Game{
        private static final String GAME = "/game";

        /**
         * Each game path starts with "/game", for example "/game/GameFightHistoryActivity".
         */
        public static final String PAGER_GAMEFIGHTHISTORY = GAME +"/GameFightHistoryActivity";
        public static final String PAGER_MATCHING_ACTIVITY = GAME +"/MatchingActivity";
        //游戏主页：频道 我的 消息
        public static final String PAGER_GAMEBOTTOMFRAMENT = GAME +"/GameBottomFragment";
       //游戏详情页
        public static final String PAGER_GAMEWEBVIEW = GAME +"/GameWebActivity";
    }

    public static class Login{
        private static final String LOGIN = "/login";

        /**
         * Resolves to "/login/LoginByPswActivity". The constant name does not include the page
         * segment, so check the value rather than the name.
         */
        public static final String PAGER_LOGIN = LOGIN +"/LoginByPswActivity";
        public static final String PAGER_SMSCODE = LOGIN +"/VerifyCodeActivity";//验证码页
        public static final String PAGER_SETPASSWORD = LOGIN +"/SetPasswordActivity";
        public static final String PAGER_BINDANDCHANGEPHONE = LOGIN +"/BindAndChangePhoneActivity";//绑定,更换手机号页
        public static final String PAGER_LOGINBYCODE = LOGIN +"/LoginByCodeActivity";//验证码登录页

        public static final String PAGER_MULTIACCOUNT = LOGIN +"/MultiAccountActivity";//多账号表
    }

    public static class Base{
        private static final String BASE = "/base";
        /**
         * Base currently has a single path, "/base/NotificationActivity".
         */
        public static final String PAGER_MY_NOTIFICATION= BASE +"/NotificationActivity";
    }

    public static class User{
        private static final String USER = "/user";

        public static final String PAGER_IDENTIFY = USER +"/IdentifyActivity";
        public static final String PAGER_QCODE = USER +"/QRcodeActivity";
        public static final String PAGER_CONTACTSTAB= USER +"/ContactsTabActivity";
        public static final String PAGER_REPORT= USER +"/ReportWebActivity";
        /**
         * Paths are matched as exact strings, so the "Lable" spelling in the value is part of the
         * route. If you rename it here, you must rename it everywhere the path is used.
         */
        public static final String PAGER_SELECTLABLE= USER +"/SelectLableFriendActivity";
        public static final String PAGER_CREATELABLE= USER +"/CreateLableActivity";
        public static final String PAGER_PERSONALCENTER= USER +"/PersonalCenterActivity";
        public static final String PAGER_PERSONALCENTER_MORE= USER +"/PersonalCenterMoreActivity";
        public static final String PAGER_PERSONEDIT = USER +"/PersonalCenterEditActivity";//个人详细资料页面
        public static final String PAGER_SELECTAREA= USER +"/SelectAreaActivity";
        public static final String PAGER_ADDFRIENDAPPLY= USER +"/AddFriendApplyActivity";
        public static final String PAGER_ADDFRIENDIDENTIFY= USER +"/AddFriendIdentifyActivity";
        public static final String PAGER_SETREMARK= USER +"/SetRemarkActivity";
    }

    public static class Im {
        private static final String IM = "/im";
        public static final String PAGER_ADDGROUP = IM +"/AddGroupTypeActivity";
        public static final String PAGER_GROUPFILEDETAILS = IM +"/MucFileDetailsActivity";
        public static final String PAGER_PERSONNALCHAT = IM +"/ChatActivity";
        public static final String PAGER_ROOMINFO = IM +"/GroupInfoActivity";
        public static final String PAGER_MUC = IM +"/MucChatActivity";
        public static final String PAGER_SEARCH = IM +"/SearchActivity";
        public static final String PAGER_MYCOLLECT = IM +"/MyCollectionActivity";
        public static final String PAGER_ADD_TO_GROUPCHAT= IM +"/ApplyForAddGroupActivity";
        public static final String PAGER_SETCHATBG= IM +"/ChatBackgroundActivity";
        public static final String PAGER_NETSEARCHROOM= IM +"/SearchRoomsActivity";
        /**
         * The value is "/im/AddFriendActivity", which the constant name does not reflect. Go by
         * the value when matching it to a page.
         */
        public static final String PAGER_USERLISTGATHER= IM +"/AddFriendActivity";
        public static final String PAGER_SLECTCONTACTS= IM +"/TabSelectContactsActivity";
        public static final String PAGER_CREATECHAT= IM +"/CreateGroupChatActivity";
        public static final String PAGER_GAMERESULT= IM +"/GameResultActivity";
    }

    public static class Pay{
        private static final String PAY = "/pay";
        /**
         * The value ends in "MyWalletActivity2", giving "/pay/MyWalletActivity2". The trailing
         * digit is part of the path.
         */
        public static final String PAGER_WALLET = PAY +"/MyWalletActivity2";
        public static final String PAGER_PAYFROMCODE= PAY +"/ReceiptPayMoneyActivity";//用于进行扫码支付
        public static final String PAGER_RECEIPTFROMCODE= PAY +"/PaymentReceiptMoneyActivity";//用于进行收款
        public static final String PAGER_WALLETNOTIFICATIONS= PAY +"/WalletNotificationsActivity";
    }

}
