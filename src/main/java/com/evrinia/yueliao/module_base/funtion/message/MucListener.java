/*
 * Callback contract for group-chat events; IMListenerManager calls each method on the main thread
 * for every registered listener.
 */
package com.evrinia.yueliao.module_base.funtion.message;

public interface MucListener {

	// 群主解散了群组
	void onDeleteMucRoom(String toUserId, String Jid);

	// 我被踢出群组了
	void onMyBeDelete(String Jid);

	// 群昵称修改
	void onNickNameChange(String toUserId, String userId, String nickName);

	// 禁言通知
	void onMyVoiceBanned(String toUserId, long banTime);

}
