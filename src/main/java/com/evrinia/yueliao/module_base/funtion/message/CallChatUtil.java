/*
 * Holds process-wide static call state: a voice-call code meaning closed, open as caller, or open
 * as callee, plus whether the floating video window is shown. isVoiceOpen turns the code into a
 * yes/no answer.
 */
package com.evrinia.yueliao.module_base.funtion.message;

/**
 * 音视聊天的相关属性记录
 */
public class CallChatUtil {
    public final static int VOICE_STATE_CLOSE = 0;//语音关闭状态
    public final static int VOICE_STATE_OPEN_SEND = 1;//语音开启 我是发起人
    public final static int VOICE_STATE_OPEN_ACCEPT = 2;//语音开启 我是接收人（被动方）
    public static int voiceOpenState = VOICE_STATE_CLOSE;//初始时为关闭状态
    public static boolean floatVideoOpen;//视频悬浮窗是否打开

    public static int getVoiceOpenState() {
        return voiceOpenState;
    }

    public static void setVoiceOpenState(int voiceOpenState) {
        CallChatUtil.voiceOpenState = voiceOpenState;
    }

    public static boolean isFloatVideoOpen() {
        return floatVideoOpen;
    }

    public static void setFloatVideoOpen(boolean floatVideoOpen) {
        CallChatUtil.floatVideoOpen = floatVideoOpen;
    }

    /**
     * Any value other than VOICE_STATE_CLOSE counts as open, because the setter accepts any int,
     * including codes outside the three constants.
     */
    public static boolean isVoiceOpen() {
        if (voiceOpenState != VOICE_STATE_CLOSE) {
            return true;
        } else {
            return false;
        }
    }
}
