/*
 * Decides whether a game must be downloaded before use, then either reports success or opens the
 * game. Both flows ask the server through BaseHttpManager.getGameVerify, passing the version read
 * from the game's local version.json. An update value of 0 means go ahead directly; any other
 * value shows a DownloadDialog first. downloadGame reports to an OnGameDownloadCallback. startGame
 * fetches the GameBean when none is given, then gameVerify and jumpGame route to a matching screen
 * or a game web page and close a PendingIntentActivity host. The isCankill flag records whether an
 * earlier info fetch already put up a progress dialog.
 */
package com.evrinia.yueliao.module_base.base.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.UrlUtils;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.PendingIntentActivity;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_base.funtion.user.utils.GameInfoUtil;


import java.io.File;

public class DownloadPresenter {

    public static final String TAG = "DownloadPresenter";

    /**
     * 下载游戏
     */
    public static void downloadGame(@NonNull Activity activity, String gameId, OnGameDownloadCallback callback) {
        // Shows the progress dialog here, then passes isCankill true to the overload so it does
        // not show a second one.
        DialogUtil.showDefaulteMessageProgressDialog(activity, "");
        GameInfoUtil.getGameInfo(gameId, new GameInfoUtil.OnGameInfoCallback() {
            @Override
            public void result(GameBean game) {
                downloadGame(activity, game, true, callback);
            }

            @Override
            public void onError(Exception e) {
                DialogUtil.dismissProgressDialog(activity);
                // On an info failure the progress dialog is closed, the error is logged and a
                // network toast is shown.
                LogUtil.i(TAG + ":" + e.toString());
                ToastUtil.showErrorNet(ModuleBase.getContext());
            }
        });
    }

    /**
     * isCankill true means the caller already shows a progress dialog; false makes this method
     * show one. Both subscribe branches dismiss it.
     */
    public static void downloadGame(@NonNull Activity activity, GameBean game, boolean isCankill, OnGameDownloadCallback callback) {
        if (!isCankill)
            DialogUtil.showDefaulteMessageProgressDialog(activity, "");
        String gameId = game.getGameId();
        // The local version comes from <game file dir>/<gameId>/version.json; gameId "42" reads
        // .../42/version.json.
        BaseHttpManager.getGameVerify(gameId, BaseHttpManager.getLocalVersion(DownloadManager.getGameFileDir() + File.separator + gameId + File.separator + "version.json"))
                .subscribe(res -> {
                    if (res.getResultCode() == Result.CODE_SUCCESS) {
                        // Update 0 means the local files are current, so success is reported at
                        // once with no download dialog.
                        if (res.getData().getUpdate() == 0) {
                            callback.onSucceed();
                        } else {
                            DownloadDialog dialog = new DownloadDialog(activity, game, new DownloadDialog.OnGameDownloadDialogCallback() {
                                @Override
                                public void onSucceed() {
                                    callback.onSucceed();
                                }

                                @Override
                                public void onError(String msg) {
                                    callback.onError(msg);
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling is reported to the caller as an error, because
                                    // OnGameDownloadCallback has no cancel method.
                                    callback.onError("下载取消");
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        callback.onError(res.getResultMsg());
                    }
                    // Runs after the result is handled, including when a DownloadDialog was just
                    // shown; that dialog stays open on its own.
                    DialogUtil.dismissProgressDialog(activity);
                }, e -> {
                    DialogUtil.dismissProgressDialog(activity);
                    callback.onError("下载游戏失败!");
                });
    }

    public interface OnGameDownloadCallback {

        void onSucceed();

        void onError(String msg);
    }


    /**
     * 启动游戏
     */
    public static void startGame(@NonNull Activity activity, GameBean bean, String gameId, String roomId, String messageId) {
        // With no bean, game info is fetched by gameId first. Otherwise the bean's own id is used
        // and the gameId argument is ignored.
        if (bean == null) {
            getGameInfo(activity, gameId, roomId, messageId, null);
        } else {
            // false because no progress dialog is up yet, so gameVerify shows one.
            gameVerify(activity, bean, bean.getGameId(), roomId, false, messageId, null);
        }
    }

    /**
     * 启动游戏
     */
    public static void startGame(@NonNull Activity activity, GameBean bean, String gameId, String roomId, String messageId, String shareGameUrl) {
        if (bean == null) {
            getGameInfo(activity, gameId, roomId, messageId, shareGameUrl);
        } else {
            // Same routing as the overload above, except that shareGameUrl is forwarded to
            // jumpGame to choose the game URL.
            gameVerify(activity, bean, bean.getGameId(), roomId, false, messageId, shareGameUrl);
        }
    }

    /**
     * Shows the progress dialog before the fetch. On success, gameVerify is called with isCankill
     * true so it reuses that dialog.
     */
    private static void getGameInfo(Activity activity, String gameId, String roomId, String messageId, String shareGameUrl) {
        DialogUtil.showDefaulteMessageProgressDialog(activity, "");
        GameInfoUtil.getGameInfo(gameId, new GameInfoUtil.OnGameInfoCallback() {
            @Override
            public void result(GameBean game) {
                gameVerify(activity, game, game.getGameId(), roomId, true, messageId, shareGameUrl);
            }

            @Override
            public void onError(Exception e) {
                DialogUtil.dismissProgressDialog(activity);
                LogUtil.i(TAG + ":" + e.toString());
                ToastUtil.showErrorNet(ModuleBase.getContext());
                // Each failure path in this flow finishes the host when it is a
                // PendingIntentActivity, so that screen does not stay open.
                finishPendingIntentActivity(activity);
            }
        });
    }

    private static void gameVerify(Activity activity, GameBean game, String gameId, String roomId, boolean isCankill, String messageId, String shareGameUrl) {
        if (!isCankill)
            DialogUtil.showDefaulteMessageProgressDialog(activity, "");
        // Same server version check as in downloadGame, but success leads to jumpGame instead of a
        // callback.
        BaseHttpManager.getGameVerify(gameId, BaseHttpManager.getLocalVersion(DownloadManager.getGameFileDir() + File.separator + gameId + File.separator + "version.json"))
                .subscribe(res -> {
                    if (res.getResultCode() == Result.CODE_SUCCESS) {
                        if (res.getData().getUpdate() == 0) {//不需要更新，跳转游戏
                            jumpGame(activity, game, roomId, messageId, shareGameUrl);
                        } else {//需要更新，弹出下载框
                            DownloadDialog dialog = new DownloadDialog(activity, game, new DownloadDialog.OnGameDownloadDialogCallback() {
                                @Override
                                public void onSucceed() {
                                    jumpGame(activity, game, roomId, messageId, shareGameUrl);
                                }

                                @Override
                                public void onError(String msg) {
                                    ToastUtil.showToast(msg);
                                    // A download failure shows its message and closes a
                                    // PendingIntentActivity host.
                                    finishPendingIntentActivity(activity);
                                }

                                @Override
                                public void onCancel() {
                                    ToastUtil.showToast("下载取消");
                                    finishPendingIntentActivity(activity);
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        //校验不通过
                        ToastUtil.showToast(res.getResultMsg());
                        finishPendingIntentActivity(activity);
                    }
                    DialogUtil.dismissProgressDialog(activity);
                }, e -> {
                    // A request error shows the network toast, removes the progress dialog and
                    // closes the host as on the other failure paths.
                    ToastUtil.showErrorNet(ModuleBase.getContext());
                    DialogUtil.dismissProgressDialog(activity);
                    finishPendingIntentActivity(activity);
                });
    }

    private static void jumpGame(Activity activity, GameBean game, String roomId, String messageId, String shareGameUrl) {
        String apiUrl = game.getGameApiUrl();
        String gameId = game.getGameId();
        String imageUrl = game.getGameSurfacePlotUrl();
        String gameName = game.getGameName();
        String circleId = game.getCircleId();
        String isCompeteGame = game.getIsCompeteGame();
        String shikuRoomId = game.getShikuRoomId();
        jumpGame(activity, game, shareGameUrl, isCompeteGame, apiUrl, gameName, gameId, imageUrl, circleId, shikuRoomId, roomId, messageId);
    }

    private static void jumpGame(Activity activity, GameBean game, String shareGameUrl, String isCompeteGame, String apiUrl, String gameName, String gameId, String imageUrl, String circleId, String shikuRoomId, String roomId, String messageId) {
        // "1" marks a competitive game. Without a roomId it routes to /game/MatchingActivity with
        // the URL, name, id, image and bean. With a roomId it opens the web game on the room URL.
        if ("1".equals(isCompeteGame)) {//竞技类游戏
            if (TextUtils.isEmpty(roomId)) {
                ARouter.getInstance()
                        .build("/game/MatchingActivity")
                        .withString("url", apiUrl)
                        .withString("gameName", gameName)
                        .withString("gameId", gameId)
                        .withString("gameImgUrl", imageUrl)
                        .withSerializable("game", game)
                        .navigation();
            } else {
                String url = BaseHttpManager.getGameRoomUrL(BaseHttpManager.getGameUrl(gameId), roomId);
                BaseHttpManager.toGameUrlWebActivity(game, gameId, imageUrl, url, circleId, isCompeteGame, shikuRoomId, messageId);
            }
        } else {//普通类游戏
            //获取普通游戏URL
            String url = BaseHttpManager.getGameUrl(gameId);

            // Ordinary games start from the base URL for gameId. A share link with a non-empty
            // state parameter uses getGameStateUrL; otherwise getGameRoomUrL is used. Both take
            // roomId.
            if (!TextUtils.isEmpty(shareGameUrl)) {//若取到了分享的链接
                String state = UrlUtils.getUrlValue("state", shareGameUrl);
                if (!TextUtils.isEmpty(state)) {
                    url = BaseHttpManager.getGameStateUrL(url, roomId);
                } else {
                    url = BaseHttpManager.getGameRoomUrL(url, roomId);
                }
            } else {
                //若没有分享的路由参数
                url = BaseHttpManager.getGameRoomUrL(url, roomId);
            }
            BaseHttpManager.toGameUrlWebActivity(game, gameId, imageUrl, url, circleId, isCompeteGame, shikuRoomId, messageId);
        }
        // Runs after navigation in every branch, so a PendingIntentActivity host closes once the
        // game is opened.
        dismissAndFinishActivity(activity);
    }

    /**
     * 结束该PendingIntentActivity
     */
    private static void finishPendingIntentActivity(Activity activity) {
        try {
            if (activity instanceof PendingIntentActivity) {
                com.blankj.utilcode.util.ActivityUtils.finishActivity(activity);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 结束该PendingIntentActivity
     */
    private static void dismissAndFinishActivity(Activity activity) {
        try {
            if (activity instanceof PendingIntentActivity) {
                com.blankj.utilcode.util.ActivityUtils.finishActivity(activity);
            }
        } catch (Exception e) {

        }
    }

}
