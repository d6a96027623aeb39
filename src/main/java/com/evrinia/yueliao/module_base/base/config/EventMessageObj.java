/*
 * Groups the event payload types passed through EventBus. Each nested static class is one event,
 * and EventBus hands an event to the subscribers registered for its class. Most events store their
 * data in private fields set only by the constructor and read through getters. Some expose public
 * fields that any holder can reassign. Several have no fields at all, so only their type carries
 * the signal. EventNewNotice and EventWarnNotice read their values out of a ChatMessage when they
 * are constructed, instead of taking them as separate arguments.
 */
package com.evrinia.yueliao.module_base.base.config;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;

import java.io.File;

/**
 * EventBus 事件
 */
public class EventMessageObj {

    /**
     * 分享后更新
     */
    public static class EventAddShare {
        /**
         * Both values are fixed at construction, with no setters. type is a free-form String, and
         * nothing here limits it to a set of allowed values.
         */
        private boolean update;
        private String type;

        public EventAddShare(boolean update, String type) {
            this.update = update;
            this.type = type;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 切换账号，XMPP 用新账号重连
     */
    public static class EventChangeUser {
        /**
         * Public, non-final fields, so the same instance that reaches each subscriber can be
         * changed by one subscriber before the next one reads it.
         */
        public String userId;
        public String passWord;

        public EventChangeUser(String userId, String passWord) {
            this.userId = userId;
            this.passWord = passWord;
        }
    }

    /**
     * 好友关系变化，可以发消息
     */
    public static class EventChatAllowSendMsg {
        /**
         * Same single-id shape as EventChatReadFire below; only the class tells the two events
         * apart.
         */
        private String userId;

        public EventChatAllowSendMsg(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * 对方设置了阅后即焚
     */
    public static class EventChatReadFire {
        private String userId;

        public EventChatReadFire(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * 红包被领取
     */
    public static class EventChatRedGet {
        /**
         * Both arguments are Strings, so swapping userId and packetId at a call site still
         * compiles; the order is user first, then packet.
         */
        private String userId;
        private String packetId;

        public EventChatRedGet(String userId, String packetId) {
            this.userId = userId;
            this.packetId = packetId;
        }

        public String getUserId() {
            return userId;
        }

        public String getPacketId() {
            return packetId;
        }
    }

    /**
     * 圈子列表更新
     */
    public static class EventCircleList {
        /**
         * position is an int index with no bounds check here, and order is kept as the String
         * given.
         */
        private boolean update;
        private int position;
        private String order;

        public EventCircleList(boolean update, int position, String order) {
            this.update = update;
            this.position = position;
            this.order = order;
        }

        public boolean isUpdate() {
            return update;
        }

        public int getPosition() {
            return position;
        }

        public String getOrder() {
            return order;
        }
    }

    /**
     * 关闭游戏结果对话框
     */
    public static class EventCloseGameResultDialog {
        /**
         * No payload: creating and posting an instance is the whole signal.
         */
        public EventCloseGameResultDialog() {
        }
    }

    /**
     * 清除通知
     */
    public static class EventCleanNotifications {
        /**
         * Fieldless like EventCloseGameResultDialog; subscribers react to the type alone.
         */
        public EventCleanNotifications() {
        }
    }

    /**
     * 抖一抖消息
     */
    public static class EventClickable {
        /**
         * Holds the ChatMessage reference, not a copy, so later changes to that message object are
         * visible through this field.
         */
        public ChatMessage event;

        public EventClickable(ChatMessage event) {
            this.event = event;
        }
    }

    /**
     * 联系人变化
     */
    public static class EventContact {
        /**
         * Only one id and no setter, so each changed contact needs a new event.
         */
        private String toUserId;

        public EventContact(String toUserId) {
            this.toUserId = toUserId;
        }

        public String getToUserId() {
            return toUserId;
        }
    }

    /**
     * 建群成功
     */
    public static class EventCreateGroupFriend {
        /**
         * Keeps the MucRoomBean reference as passed; a null bean is accepted and returned by
         * getBean as null.
         */
        private MucRoomBean bean;

        public EventCreateGroupFriend(MucRoomBean bean) {
            this.bean = bean;
        }

        public MucRoomBean getBean() {
            return bean;
        }
    }

    /**
     * 删除评论
     */
    public static class EventDeleteComment {
        public CommentBean commentBean;

        /**
         * The only constructor takes no arguments, so the poster must assign commentBean
         * afterwards; until then it is null.
         */
        public EventDeleteComment() {
        }
    }

    /**
     * 通话转为悬浮窗
     */
    public static class EventFloatVideo {
        /**
         * Stored unchanged as a long; nothing here converts its unit.
         */
        public long connectTime;

        public EventFloatVideo(long connectTime) {
            this.connectTime = connectTime;
        }
    }

    /**
     * 找回密码完成
     */
    public static class EventForgetPassword {
        public EventForgetPassword() {
        }
    }

    /**
     * 拍照完成：图片路径
     */
    public static class EventGPU {
        /**
         * Public and reassignable; the path String is stored as given and not checked here.
         */
        public String event;

        public EventGPU(String event) {
            this.event = event;
        }
    }

    /**
     * 收到游戏邀请
     */
    public static class EventGameInvite {
        /**
         * Same ChatMessage-only shape as EventGameMatchingInfo and EventGameReceiveMessage, so
         * only the registered class separates invite, match result and incoming game message.
         */
        private ChatMessage chatMessage;

        public EventGameInvite(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }

        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }

    /**
     * 收到游戏匹配结果
     */
    public static class EventGameMatchingInfo {
        private ChatMessage chatMessage;

        public EventGameMatchingInfo(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }

        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }

    /**
     * 收到游戏消息
     */
    public static class EventGameReceiveMessage {
        private ChatMessage message;

        public EventGameReceiveMessage(ChatMessage message) {
            this.message = message;
        }

        public ChatMessage getMessage() {
            return message;
        }
    }

    /**
     * 群成员被移除
     */
    public static class EventGroupDeleteMember {
        /**
         * Carries only the member's id and no group id, so the event alone does not say which
         * group it concerns.
         */
        private String userId;

        public EventGroupDeleteMember(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * 消息转发到群
     */
    public static class EventGroupForwardMessage {
        /**
         * Constructor order is target id first, then packet id; the getter keeps the field's
         * doubled name, getToUserIdId.
         */
        private String toUserIdId;
        private String packetId;

        public EventGroupForwardMessage(String toUserIdId, String packetId) {
            this.toUserIdId = toUserIdId;
            this.packetId = packetId;
        }

        public String getToUserIdId() {
            return toUserIdId;
        }

        public String getPacketId() {
            return packetId;
        }
    }

    /**
     * 群内身份变化（群 id）
     */
    public static class EventGroupRole {
        /**
         * One String, set once, with no setter.
         */
        private String packetId;

        public EventGroupRole(String packetId) {
            this.packetId = packetId;
        }

        public String getPacketId() {
            return packetId;
        }
    }

    /**
     * 群状态变化
     */
    public static class EventGroupStatus {
        private int whichStatus;
        private int groupManagerStatus;

        /**
         * Two int codes with no meanings defined in this class; whichStatus is the first argument
         * and groupManagerStatus the second.
         */
        public EventGroupStatus(int whichStatus, int groupManagerStatus) {
            this.whichStatus = whichStatus;
            this.groupManagerStatus = groupManagerStatus;
        }

        public int getWhichStatus() {
            return whichStatus;
        }

        public int getGroupManagerStatus() {
            return groupManagerStatus;
        }
    }

    /**
     * 已登录
     */
    public static class EventHasLogin {
        /**
         * Fieldless; the type alone signals the login.
         */
        public EventHasLogin() {
        }
    }

    /**
     * 转发结果
     */
    public static class EventInstantResult {
        /**
         * Same ChatMessage-only shape as the send events, told apart only by class.
         */
        private ChatMessage chatMessage;

        public EventInstantResult(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }

        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }

    /**
     * 选择了本地视频
     */
    public static class EventLocalVideoFile {
        /**
         * Holds only the File object; nothing here checks that it exists or can be read.
         */
        public File file;

        public EventLocalVideoFile(File file) {
            this.file = file;
        }
    }

    /**
     * 已退出登录
     */
    public static class EventLoginOut {
        /**
         * Fieldless counterpart of EventHasLogin.
         */
        public EventLoginOut() {
        }
    }

    /**
     * 阅后即焚消息：event 为 delete 或 delay
     */
    public static class EventMessageClickFire {
        /**
         * event is a plain String, not an enum, so nothing here limits it to the two values in the
         * class note.
         */
        public String event;
        public String packedId;

        public EventMessageClickFire(String event, String packedId) {
            this.event = event;
            this.packedId = packedId;
        }
    }

    /**
     * 请求链接的图文信息
     */
    public static class EventMessageRequest {
        /**
         * The URL is passed through as given, without parsing or validation.
         */
        public String url;

        public EventMessageRequest(String url) {
            this.url = url;
        }
    }

    /**
     * 多选转发
     */
    public static class EventMoreSelected {
        private String toUserId;
        private boolean singleOrMerge;
        private boolean groupMsg;

        /**
         * Both flags are booleans in one constructor, so argument order alone decides which is
         * singleOrMerge and which is groupMsg.
         */
        public EventMoreSelected(String toUserId, boolean singleOrMerge, boolean groupMsg) {
            this.toUserId = toUserId;
            this.singleOrMerge = singleOrMerge;
            this.groupMsg = groupMsg;
        }

        public String getToUserId() {
            return toUserId;
        }

        public boolean isSingleOrMerge() {
            return singleOrMerge;
        }

        public boolean isGroupMsg() {
            return groupMsg;
        }
    }

    /**
     * 显示消息通知
     */
    public static class EventNotifications {
        /**
         * Both fields are public; isGroupChat is supplied by the poster, not derived from the
         * message.
         */
        public ChatMessage message;
        public boolean isGroupChat;

        public EventNotifications(ChatMessage message, boolean isGroupChat) {
            this.message = message;
            this.isGroupChat = isGroupChat;
        }
    }

    /**
     * 新朋友消息
     */
    public static class EventNotifyNewFriend {
        /**
         * ownerId is passed separately instead of being read from the message, and isPreRead is a
         * flag supplied by the caller.
         */
        public String ownerId;
        public NewFriendMessage message;
        public boolean isPreRead;

        public EventNotifyNewFriend(String ownerId, NewFriendMessage message, boolean isPreRead) {
            this.ownerId = ownerId;
            this.message = message;
            this.isPreRead = isPreRead;
        }
    }

    /**
     * 红包状态变化
     */
    public static class EventRedReceivedStatus {
        /**
         * status is an int code with no values defined here; the id getter keeps the field's
         * spelling, getMessgae_id.
         */
        private String messgae_id;
        private int status;

        public EventRedReceivedStatus(String messgae_id, int status) {
            this.messgae_id = messgae_id;
            this.status = status;
        }

        public String getMessgae_id() {
            return messgae_id;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * 重新加载游戏
     */
    public static class EventRestart {
        /**
         * Carries the GameBean reference as passed, without copying it.
         */
        private GameBean bean;

        public EventRestart(GameBean bean) {
            this.bean = bean;
        }

        public GameBean getBean() {
            return bean;
        }
    }

    /**
     * 发送单聊消息
     */
    public static class EventSendChatMessage {
        /**
         * Single-chat and group-chat sends use separate classes with the same shape, so the event
         * type, not a flag, decides which subscribers get the message.
         */
        private ChatMessage chatMessage;

        public EventSendChatMessage(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }

        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }

    /**
     * 发送群聊消息
     */
    public static class EventSendGroupChatMessage {
        private ChatMessage chatMessage;

        public EventSendGroupChatMessage(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }

        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }

    /**
     * 发送新朋友消息
     */
    public static class EventSendNewFriend {
        /**
         * Public field, reassignable after construction.
         */
        public NewFriendMessage message;

        public EventSendNewFriend(NewFriendMessage message) {
            this.message = message;
        }
    }

    /**
     * 分享消息
     */
    public static class EventShareMessage {
        /**
         * Built empty: the poster fills chatMessage and toUserID afterwards, and both stay null if
         * it does not.
         */
        public ChatMessage chatMessage;
        public String toUserID;

        public EventShareMessage() {
        }
    }

    /**
     * 发布了动态（JSON）
     */
    public static class EventSquare {
        /**
         * The constructor leaves bean null until setBean stores the JSON text, so the poster must
         * call setBean before posting.
         */
        private String bean;

        public EventSquare() {
        }

        public String getBean() {
            return bean;
        }

        /**
         * The only setter among these events; it stores the String unparsed.
         */
        public void setBean(String bean) {
            this.bean = bean;
        }
    }

    /**
     * 切换账号
     */
    public static class EventSwitchAccount {
        /**
         * Carries just a user id, unlike EventChangeUser, which also carries a password.
         */
        private String userId;

        public EventSwitchAccount(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * 转账消息
     */
    public static class EventTransfer {
        /**
         * Holds the ChatMessage reference as passed.
         */
        private ChatMessage chatMessage;

        public EventTransfer(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }

        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }

    /**
     * 消息内容更新
     */
    public static class EventUpdateChatMessage {
        /**
         * Holds the same message object the poster changed, not a copy.
         */
        private ChatMessage chatMessage;

        public EventUpdateChatMessage(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }

        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }

    /**
     * 圈子详情更新
     */
    public static class EventUpdateCircleDetails {
        private boolean update;
        private String top_name;

        /**
         * top_name travels with the update flag; its getter keeps the underscore spelling,
         * getTop_name.
         */
        public EventUpdateCircleDetails(boolean update, String top_name) {
            this.update = update;
            this.top_name = top_name;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getTop_name() {
            return top_name;
        }
    }

    /**
     * 圈子列表更新
     */
    public static class EventUpdateCircleList {
        /**
         * Only a flag, unlike EventCircleList, which also carries a position and an order.
         */
        private boolean update;

        public EventUpdateCircleList(boolean update) {
            this.update = update;
        }

        public boolean isUpdate() {
            return update;
        }
    }

    /**
     * 评论更新
     */
    public static class EventUpdateComment {
        /**
         * The comment events below share this shape: a flag plus a message id, and the List
         * variants add a third boolean. Only the class decides which subscribers receive each one.
         */
        private boolean update;
        private String messaageId;

        public EventUpdateComment(boolean update, String messaageId) {
            this.update = update;
            this.messaageId = messaageId;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getMessaageId() {
            return messaageId;
        }
    }

    /**
     * 圈子动态评论更新
     */
    public static class EventUpdateCommentCircle {
        private boolean update;
        private String messaageId;

        public EventUpdateCommentCircle(boolean update, String messaageId) {
            this.update = update;
            this.messaageId = messaageId;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getMessaageId() {
            return messaageId;
        }
    }

    /**
     * 关注动态评论更新
     */
    public static class EventUpdateCommentConn {
        private boolean update;
        private String messaageId;

        public EventUpdateCommentConn(boolean update, String messaageId) {
            this.update = update;
            this.messaageId = messaageId;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getMessaageId() {
            return messaageId;
        }
    }

    /**
     * 圈子动态评论列表更新
     */
    public static class EventUpdateCommentListCircle {
        /**
         * add is a third boolean that comes last in the constructor, after update and the message
         * id.
         */
        private boolean update;
        private String messaageId;
        private boolean add;

        public EventUpdateCommentListCircle(boolean update, String messaageId, boolean add) {
            this.update = update;
            this.messaageId = messaageId;
            this.add = add;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getMessaageId() {
            return messaageId;
        }

        public boolean isAdd() {
            return add;
        }
    }

    /**
     * 关注动态评论列表更新
     */
    public static class EventUpdateCommentListConn {
        private boolean update;
        private String messaageId;
        private boolean add;

        public EventUpdateCommentListConn(boolean update, String messaageId, boolean add) {
            this.update = update;
            this.messaageId = messaageId;
            this.add = add;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getMessaageId() {
            return messaageId;
        }

        public boolean isAdd() {
            return add;
        }
    }

    /**
     * 广场动态评论列表更新
     */
    public static class EventUpdateCommentListSquare {
        private boolean update;
        private String messaageId;
        private boolean add;

        public EventUpdateCommentListSquare(boolean update, String messaageId, boolean add) {
            this.update = update;
            this.messaageId = messaageId;
            this.add = add;
        }

        public boolean isUpdate() {
            return update;
        }

        public String getMessaageId() {
            return messaageId;
        }

        public boolean isAdd() {
            return add;
        }
    }

    /**
     * 群列表更新
     */
    public static class EventUpdateGroup {
        /**
         * Same flag-only shape as EventUpdayeRoomList; subscribers receive one or the other by
         * class.
         */
        private boolean update;

        public EventUpdateGroup(boolean update) {
            this.update = update;
        }

        public boolean isUpdate() {
            return update;
        }
    }

    /**
     * 未读数量更新
     */
    public static class EventUpdateNumMessage {
        public EventUpdateNumMessage() {
        }
    }

    /**
     * 视频收藏更新
     */
    public static class EventUpdateVideoCollect {
        private boolean update;

        public EventUpdateVideoCollect(boolean update) {
            this.update = update;
        }

        public boolean isUpdate() {
            return update;
        }
    }

    /**
     * 视频音量变化
     */
    public static class EventUpdateVoice {
        private boolean update;
        /**
         * volum is an int stored as given; no range is enforced here.
         */
        private int volum;

        public EventUpdateVoice(boolean update, int volum) {
            this.update = update;
            this.volum = volum;
        }

        public boolean isUpdate() {
            return update;
        }

        public int getVolum() {
            return volum;
        }
    }

    /**
     * 视频声音暂停/恢复
     */
    public static class EventUpdateVoicePause {
        /**
         * Flag-only, like EventUpdateVideoCollect.
         */
        private boolean update;

        public EventUpdateVoicePause(boolean update) {
            this.update = update;
        }

        public boolean isUpdate() {
            return update;
        }
    }

    /**
     * 群列表更新
     */
    public static class EventUpdayeRoomList {
        private boolean update;

        public EventUpdayeRoomList(boolean update) {
            this.update = update;
        }

        public boolean isUpdate() {
            return update;
        }
    }

    /**
     * 取消上传
     */
    public static class EventUploadCancel {
        /**
         * Identifies the upload only by packet id, the same key that EventUploadFileRate carries.
         */
        private String packetId;

        public EventUploadCancel(String packetId) {
            this.packetId = packetId;
        }

        public String getPacketId() {
            return packetId;
        }
    }

    /**
     * 上传进度
     */
    public static class EventUploadFileRate {
        /**
         * rate is an int stored as given; nothing here clamps it to a range.
         */
        private String packetId;
        private int rate;

        public EventUploadFileRate(String packetId, int rate) {
            this.packetId = packetId;
            this.rate = rate;
        }

        public String getPacketId() {
            return packetId;
        }

        public int getRate() {
            return rate;
        }
    }

    /**
     * 录制了视频
     */
    public static class EventVideoFile {
        /**
         * Three public values in constructor order: timelen, then length, then path. The two longs
         * are easy to swap at a call site.
         */
        public long timelen;
        public long length;
        public String path;

        public EventVideoFile(long timelen, long length, String path) {
            this.timelen = timelen;
            this.length = length;
            this.path = path;
        }
    }

    /**
     * 语音通话无人接听
     */
    public static class EventVioceNoResponse {
        /**
         * content is a String supplied by the poster alongside the user id.
         */
        private String userId;
        private String content;

        public EventVioceNoResponse(String userId, String content) {
            this.userId = userId;
            this.content = content;
        }

        public String getUserId() {
            return userId;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * 来电，挂断语音通话
     */
    public static class EventViocePhoneOffHook {
        /**
         * Fieldless; the type alone is the signal.
         */
        public EventViocePhoneOffHook() {
        }
    }

    /**
     * 群公告更新：群 jid 与公告内容在创建时取自消息
     */
    public static class EventNewNotice {
        private String roomJid;
        private String text;

        /**
         * Copies objectId and content out of the message at construction, so later edits to that
         * ChatMessage do not change this event. A null message throws NullPointerException here.
         */
        public EventNewNotice(ChatMessage chatMessage) {
            this.roomJid = chatMessage.getObjectId();
            this.text = chatMessage.getContent();
        }

        public String getRoomJid() {
            return roomJid;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * 群通知：群 jid、内容与消息类型在创建时取自消息
     */
    public static class EventWarnNotice {
        private String roomJid;
        private String text;
        private int type;

        /**
         * Same snapshot as EventNewNotice, plus the message type; all three values are read once
         * in the constructor.
         */
        public EventWarnNotice(ChatMessage chatMessage) {
            this.roomJid = chatMessage.getObjectId();
            this.text = chatMessage.getContent();
            this.type = chatMessage.getType();
        }

        public String getRoomJid() {
            return roomJid;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }
    }
}
