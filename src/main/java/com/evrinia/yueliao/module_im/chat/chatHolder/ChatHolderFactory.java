/*
 * Maps a chat message to one of the row kinds in ChatHolderType and builds the matching holder.
 * getChatHolderType switches on the numeric message type and picks the FROM or TO variant from the
 * side flag. Type 9 files are further split by file extension into image rows and plain file rows,
 * and any unlisted type falls back to the tip row. createHolder maps each kind to a holder class,
 * with several kinds sharing one class, and then calls inflateLayout with the side read from the
 * enum name.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.text.TextUtils;
import android.view.View;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

import java.util.Locale;

/**
 * 按消息类型与方向选出显示它的ViewHolder。FROM是自己发的（右边），TO是对方发的（左边）。
 */
public class ChatHolderFactory {

    /**
     * Every side-specific name must keep its VIEW_FROM_ or VIEW_TO_ prefix, because isMe reads the
     * side from the name. The adapter also uses the ordinals as view types.
     */
    public enum ChatHolderType {
        VIEW_SYSTEM_TIP,
        VIEW_FROM_TEXT, VIEW_TO_TEXT,
        VIEW_FROM_IMAGE, VIEW_TO_IMAGE,
        VIEW_FROM_FILE_IMAGE, VIEW_TO_FILE_IMAGE,
        VIEW_FROM_VOICE, VIEW_TO_VOICE,
        VIEW_FROM_VIDEO, VIEW_TO_VIDEO,
        VIEW_FROM_GIF, VIEW_TO_GIF,
        VIEW_FROM_FILE, VIEW_TO_FILE,
        VIEW_FROM_LOCATION, VIEW_TO_LOCATION,
        VIEW_FROM_CARD, VIEW_TO_CARD,
        VIEW_FROM_RED, VIEW_TO_RED,
        VIEW_FROM_CHAT_HISTORY, VIEW_TO_CHAT_HISTORY,
        VIEW_FROM_GAME_INVITE, VIEW_TO_GAME_INVITE,
        VIEW_FROM_GAME_HISTORY, VIEW_TO_GAME_HISTORY
    }

    /**
     * These are compared with the lower-cased text after the last dot, so the file's case does not
     * matter, but the entries here must stay lower case.
     */
    private static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "png", "gif", "bmp"};

    /**
     * @param isFrom 是否是自己发的消息
     */
    public static ChatHolderType getChatHolderType(boolean isFrom, ChatMessage message) {
        // Every type in this first group shares the text row, including the voice call signals
        // 11011 and 11012.
        switch (message.getType()) {
            case 1:
            case 29:
            case 82:
            case 84:
            case 87:
            case 94:
            case 936:
            case 11011:
            case 11012:
                return isFrom ? ChatHolderType.VIEW_FROM_TEXT : ChatHolderType.VIEW_TO_TEXT;
            case 2:
                return isFrom ? ChatHolderType.VIEW_FROM_IMAGE : ChatHolderType.VIEW_TO_IMAGE;
            case 3:
                return isFrom ? ChatHolderType.VIEW_FROM_VOICE : ChatHolderType.VIEW_TO_VOICE;
            case 4:
                return isFrom ? ChatHolderType.VIEW_FROM_LOCATION : ChatHolderType.VIEW_TO_LOCATION;
            case 5:
                return isFrom ? ChatHolderType.VIEW_FROM_GIF : ChatHolderType.VIEW_TO_GIF;
            case 6:
                return isFrom ? ChatHolderType.VIEW_FROM_VIDEO : ChatHolderType.VIEW_TO_VIDEO;
            case 8:
                return isFrom ? ChatHolderType.VIEW_FROM_CARD : ChatHolderType.VIEW_TO_CARD;
            case 9:
                // 文件是图片时按图片显示
                if (isImageFile(message)) {
                    return isFrom ? ChatHolderType.VIEW_FROM_FILE_IMAGE : ChatHolderType.VIEW_TO_FILE_IMAGE;
                }
                return isFrom ? ChatHolderType.VIEW_FROM_FILE : ChatHolderType.VIEW_TO_FILE;
            case 28:
                return isFrom ? ChatHolderType.VIEW_FROM_RED : ChatHolderType.VIEW_TO_RED;
            case 85:
                return isFrom ? ChatHolderType.VIEW_FROM_CHAT_HISTORY : ChatHolderType.VIEW_TO_CHAT_HISTORY;
            case 11000:
            case 710:
            case 711:
            case 712:
            case 740:
            case 12001:
                return isFrom ? ChatHolderType.VIEW_FROM_GAME_INVITE : ChatHolderType.VIEW_TO_GAME_INVITE;
            case 11001:
                return isFrom ? ChatHolderType.VIEW_FROM_GAME_HISTORY : ChatHolderType.VIEW_TO_GAME_HISTORY;
            default:
                // 提示以及其它通知类消息居中显示
                return ChatHolderType.VIEW_SYSTEM_TIP;
        }
    }

    private static boolean isImageFile(ChatMessage message) {
        // The local file path is used when present. When it is empty, the content is checked
        // instead.
        String path = !TextUtils.isEmpty(message.getFilePath()) ? message.getFilePath() : message.getContent();
        // A path with no dot has no extension and is treated as a plain file.
        if (TextUtils.isEmpty(path) || path.lastIndexOf('.') < 0) {
            return false;
        }
        // For example, a.b/Photo.JPG gives jpg and matches, photo.jpg.zip gives zip and does not,
        // and a path ending in a dot gives an empty suffix that never matches.
        String suffix = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String s : IMAGE_SUFFIXES) {
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    static boolean isMe(ChatHolderType type) {
        // For example, VIEW_FROM_CARD counts as mine, while VIEW_TO_CARD and VIEW_SYSTEM_TIP do
        // not, so tip rows always use the layout for other people's messages.
        return type.name().startsWith("VIEW_FROM_");
    }

    /**
     * 创建ViewHolder并放入布局
     */
    static AChatHolderInterface createHolder(ChatHolderType type, View itemView) {
        AChatHolderInterface holder;
        switch (type) {
            case VIEW_FROM_TEXT:
            case VIEW_TO_TEXT:
                holder = new TextViewHolder(itemView);
                break;
            case VIEW_FROM_IMAGE:
            case VIEW_TO_IMAGE:
            // File messages judged to be images reuse the image holder, just as the two TEXT kinds
            // share TextViewHolder.
            case VIEW_FROM_FILE_IMAGE:
            case VIEW_TO_FILE_IMAGE:
                holder = new ImageViewHolder(itemView);
                break;
            case VIEW_FROM_VOICE:
            case VIEW_TO_VOICE:
                holder = new VoiceViewHolder(itemView);
                break;
            case VIEW_FROM_VIDEO:
            case VIEW_TO_VIDEO:
                holder = new VideoViewHolder(itemView);
                break;
            case VIEW_FROM_GIF:
            case VIEW_TO_GIF:
                holder = new GifViewHolder(itemView);
                break;
            case VIEW_FROM_FILE:
            case VIEW_TO_FILE:
                holder = new FileViewHolder(itemView);
                break;
            case VIEW_FROM_LOCATION:
            case VIEW_TO_LOCATION:
                holder = new LocationViewHolder(itemView);
                break;
            case VIEW_FROM_CARD:
            case VIEW_TO_CARD:
                holder = new CardViewHolder(itemView);
                break;
            case VIEW_FROM_RED:
            case VIEW_TO_RED:
                holder = new RedPacketViewHolder(itemView);
                break;
            case VIEW_FROM_CHAT_HISTORY:
            case VIEW_TO_CHAT_HISTORY:
                holder = new ChatHistoryViewHolder(itemView);
                break;
            case VIEW_FROM_GAME_INVITE:
            case VIEW_TO_GAME_INVITE:
                holder = new GameInviteViewHolder(itemView);
                break;
            case VIEW_FROM_GAME_HISTORY:
            case VIEW_TO_GAME_HISTORY:
                holder = new ChatGameHistoryHolder(itemView);
                break;
            case VIEW_SYSTEM_TIP:
            default:
                // The tip kind and the default branch both build a TipViewHolder, so holder is
                // assigned on every path.
                holder = new TipViewHolder(itemView);
                break;
        }
        // Inflation happens here, once per holder, before the adapter sets the listener or binds.
        // The subclass's initView therefore runs inside this call.
        holder.inflateLayout(isMe(type));
        return holder;
    }
}
