/*
 * Saves a background picture path per chat id through SPUtils and hands the resulting Drawable to
 * one listener per chat id. Registering a chat adds a forever observer on a shared LiveDataBus
 * event. Each event value is saved under that chat's key, and then the listener is notified again.
 * A chat without its own path falls back to the DefaultChatID path. Both static maps are keyed by
 * chat id. Because observeForever is not tied to a lifecycle, a chat must be released through
 * unRegistOnBackgroundChangeListener.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天背景：按聊天 id（登录用户 id + 对方 id，或全局的 "DefaultChatID"）保存背景图片路径，
 * 并把背景设置界面发来的变更（LiveDataBus 的 "ChatBackgroundActivity_event_change_bg"）
 * 交给注册的界面。An empty path from that event clears the background.
 */
public class ChangeBackgroundHelper {

    public static final String DEFAULT_CHAT_ID = "DefaultChatID";
    private static final String EVENT_CHANGE_BG = "ChatBackgroundActivity_event_change_bg";
    private static final String KEY_BG_PATH = "chat_background_path_";
    private static final String KEY_BG_ID = "chat_background_id_";

    /**
     * One listener and one bus observer per chat id; registering the same id again replaces both.
     */
    private static final Map<String, OnBackgroundChangeListener> sListeners = new HashMap<>();
    private static final Map<String, Observer<String>> sObservers = new HashMap<>();

    /**
     * 注册背景变更监听，并立即按当前保存的背景回调一次
     */
    public static void registOnBackgroundChangeListener(Context context, OnBackgroundChangeListener listener, String chatID) {
        // Only the application context is captured by the long-lived observer.
        final Context appContext = context.getApplicationContext();
        // Drops any earlier observer for this chat, so a single event is not saved and delivered
        // twice.
        unRegistOnBackgroundChangeListener(chatID);
        sListeners.put(chatID, listener);
        MutableLiveData<String> liveData = LiveDataBus.get().with(EVENT_CHANGE_BG, String.class);
        // The bus keeps its last value and hands it to every new observer at once. That value
        // belongs to an earlier change, so the first call is skipped when there is one.
        final boolean[] skip = {liveData.getValue() != null};
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String path) {
                if (skip[0]) {
                    skip[0] = false;
                    return;
                }
                // Every registered chat saves the same event path under its own key, so one change
                // from the settings screen reaches all observed chats.
                savePath(appContext, chatID, path);
                notifyListener(appContext, chatID);
            }
        };
        sObservers.put(chatID, observer);
        liveData.observeForever(observer);
        // Initial callback from what is stored now, independent of any bus event.
        notifyListener(appContext, chatID);
    }

    public static void unRegistOnBackgroundChangeListener(String chatID) {
        sListeners.remove(chatID);
        Observer<String> observer = sObservers.remove(chatID);
        if (observer != null) {
            // Looks the bus entry up again by the same event name in order to detach the observer.
            LiveDataBus.get().with(EVENT_CHANGE_BG, String.class).removeObserver(observer);
        }
    }

    /**
     * 该聊天是否设置了背景（自己的或全局的）
     */
    public static boolean isSetBackground(Context context, String chatID) {
        String path = getBackgroundPath(context, chatID);
        // Uses the global fallback, so a chat with only a global background also counts; a path
        // whose file no longer exists counts as unset.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 记录选用的背景 id
     */
    public static void useBackgroud(Context context, String chatID, String backgroundID) {
        // Stored apart from the path; savePath clears this id when the path is emptied.
        SPUtils.putString(context, KEY_BG_ID + chatID, backgroundID);
    }

    /**
     * 选用的背景 id，没有时为 ""
     */
    public static String getBackgroundIDByChatID(Context context, String chatID) {
        return SPUtils.getString(context, KEY_BG_ID + chatID, "");
    }

    private static void savePath(Context context, String chatID, String path) {
        // A null event value is stored as "", the same as a cleared background.
        SPUtils.putString(context, KEY_BG_PATH + chatID, path == null ? "" : path);
        if (TextUtils.isEmpty(path)) {
            // A cleared background no longer marks a list entry as chosen.
            SPUtils.putString(context, KEY_BG_ID + chatID, "");
        }
    }

    /**
     * 聊天自己的背景，没有时用全局背景
     */
    private static String getBackgroundPath(Context context, String chatID) {
        String path = SPUtils.getString(context, KEY_BG_PATH + chatID, "");
        // Example: for chat "ab" with no saved path, the value under
        // "chat_background_path_DefaultChatID" is read instead; DefaultChatID itself has no
        // further fallback.
        if (TextUtils.isEmpty(path) && !DEFAULT_CHAT_ID.equals(chatID)) {
            path = SPUtils.getString(context, KEY_BG_PATH + DEFAULT_CHAT_ID, "");
        }
        return path;
    }

    private static void notifyListener(Context context, String chatID) {
        OnBackgroundChangeListener listener = sListeners.get(chatID);
        if (listener == null) {
            return;
        }
        String path = getBackgroundPath(context, chatID);
        Drawable drawable = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // createFromPath can still return null for a file it cannot decode, and that case then
            // takes the default branch.
            drawable = Drawable.createFromPath(path);
        }
        // Without a usable picture the chat goes back to its default look.
        if (drawable == null) {
            listener.handle(true, null);
        } else {
            listener.handle(false, drawable);
        }
    }

    /**
     * 背景变更回调
     */
    public interface OnBackgroundChangeListener {
        /**
         * @param isDefault true 时恢复默认背景，drawable 为 null
         * @param drawable  新的背景图片
         */
        void handle(boolean isDefault, Drawable drawable);
    }
}
