/*
 * Callbacks for a new-friend message arriving, returning a boolean, and for its send-state
 * changing by packet ID.
 */
package com.evrinia.yueliao.module_base.funtion.user;

import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;

public interface NewFriendListener {
	public boolean onNewFriend(NewFriendMessage friend);
	
	public void onNewFriendSendStateChange(String packetId, NewFriendMessage friend, int state);
}
