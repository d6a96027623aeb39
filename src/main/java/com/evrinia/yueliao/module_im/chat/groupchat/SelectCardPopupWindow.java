/*
 * Declares only the callback through which a caller receives the friends chosen to be sent as
 * cards.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import com.evrinia.yueliao.module_base.base.db.bean.Friend;

import java.util.List;

/**
 * 选择名片：选中的好友以名片消息发出
 */
public class SelectCardPopupWindow {

    public interface SendCardS {
        void sendCardS(List<Friend> mList);
    }
}
