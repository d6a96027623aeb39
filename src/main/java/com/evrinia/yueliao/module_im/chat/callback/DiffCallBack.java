/*
 * Compares an old and a new list of chat messages for DiffUtil. Two messages count as the same
 * item when their packet IDs match, and as unchanged when they are equal. A null list counts as
 * empty.
 */
package com.evrinia.yueliao.module_im.chat.callback;

import android.support.v7.util.DiffUtil;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.util.List;

public class DiffCallBack extends DiffUtil.Callback {
    List<ChatMessage> mOldList;
    List<ChatMessage> mNewList;

    public DiffCallBack(List<ChatMessage> oldList, List<ChatMessage> NewList) {
        mOldList = oldList;
        mNewList = NewList;
    }

    @Override
    public int getOldListSize() {
        return mOldList != null ? mOldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewList != null ? mNewList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A null entry on either side never matches, so DiffUtil handles it as a removal plus an
        // insertion rather than an update.
        if (mOldList.get(oldItemPosition) == null || mNewList.get(newItemPosition) == null) {
            return false;
        }
        return mOldList.get(oldItemPosition).getPacketId().equals(mNewList.get(newItemPosition).getPacketId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (mOldList.get(oldItemPosition) == null || mNewList.get(newItemPosition) == null) {
            return false;
        }
        // The result depends on how ChatMessage defines equals. Each comparison is logged with the
        // old position.
        boolean result = mOldList.get(oldItemPosition).equals(mNewList.get(newItemPosition));
        LogUtil.i("DiffCallBack=========areContentsTheSame:" + result + "  i:" + oldItemPosition);
        return result;
    }
}
