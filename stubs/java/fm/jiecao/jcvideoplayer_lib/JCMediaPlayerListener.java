// Stands in for the video player fork's JCMediaPlayerListener. The program listens with the fork's
// six callbacks (onPrepared, onCompletion, onError, onPause, onReset, onSeekComplete); the served
// jiecao 4.8.3 player classes implement and call the older callbacks below, so both sets are here,
// each with an empty default so that either kind of listener implements only what it uses.
package fm.jiecao.jcvideoplayer_lib;

public interface JCMediaPlayerListener {

    default void onPrepared() {
    }

    default void onCompletion() {
    }

    default void onError() {
    }

    default void onPause() {
    }

    default void onReset() {
    }

    default void onSeekComplete() {
    }

    default void onAutoCompletion() {
    }

    default void onBufferingUpdate(int percent) {
    }

    default void onError(int what, int extra) {
    }

    default void onInfo(int what, int extra) {
    }

    default void onVideoSizeChanged() {
    }

    default void goBackThisListener() {
    }

    default boolean backToOtherListener() {
        return false;
    }

    default void onScrollChange() {
    }

    default int getScreenType() {
        return 0;
    }

    default String getUrl() {
        return null;
    }

    default int getState() {
        return 0;
    }

    default void autoFullscreen(float x) {
    }

    default void autoQuitFullscreen() {
    }
}
