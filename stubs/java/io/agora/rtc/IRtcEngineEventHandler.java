// Stands in for Agora RTC 2.x/3.x IRtcEngineEventHandler: the callbacks of an RtcEngine. Every
// callback does nothing unless overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public String channelId;
    }

    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int users;

        @Override
        public String toString() {
            return "RtcStats{totalDuration=" + totalDuration + ", txBytes=" + txBytes + ", rxBytes=" + rxBytes
                    + ", users=" + users + "}";
        }
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }

    public void onConnectionBanned() {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onRequestToken() {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }
}
