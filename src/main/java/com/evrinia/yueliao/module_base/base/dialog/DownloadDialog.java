/*
 * Modal dialog that downloads a game's files and shows their progress. onCreate wires the views,
 * starts the load through BaseHttpManager.LoadChatGame and raises the global
 * AppConstant.isDownloadGame flag. The load listener drives the circular progress view and
 * percentage text. The end, error and cancel paths report through OnGameDownloadDialogCallback,
 * clear the flag and dismiss the dialog. isCancel links the cancel button to the end path, so a
 * download cancelled by the user is not reported as a success.
 */
package com.evrinia.yueliao.module_base.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.RxUtils;
import com.evrinia.yueliao.module_base.funtion.game.CircularProgressView;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;

public class DownloadDialog extends Dialog {

    Activity activity;

    GameBean game;

    OnGameDownloadDialogCallback callback;

    CircularProgressView progressView;
    TextView tvGameName;
    TextView tvOperation;
    TextView tvProgress;

    /**
     * Set by the cancel button. onLoadEnd checks it so that success is not reported after a
     * cancel.
     */
    boolean isCancel = false;

    public static final String TAG = "DownloadDialog";

    public DownloadDialog(@NonNull Activity activity, GameBean game, OnGameDownloadDialogCallback callback) {
        super(activity, R.style.DownloadDialogNoBg);
        this.game = game;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Reset on each onCreate, so a recreated dialog starts uncancelled.
        isCancel = false;
        progressView = findViewById(R.id.progress);
        progressView.setProgColor(R.color.progress_color);
        progressView.setProgWidth(12);
        progressView.setBackColor(R.color.progress_bg_color);
        progressView.setBackWidth(12);
        // Back presses and outside taps cannot close the dialog. It closes only through the
        // operation button or a load outcome.
        setCancelable(false);
        tvGameName = findViewById(R.id.tv_game_name);
        tvOperation = findViewById(R.id.tv_operation);
        // Cancel pauses and then deletes the current download in DownloadManager, marks the dialog
        // cancelled, notifies the owner, clears the flag and dismisses.
        tvOperation.setOnClickListener(v -> {
            DownloadManager.instance().pauseSingle();
            DownloadManager.instance().deleteSingle();
            isCancel = true;
            if (callback != null)
                callback.onCancel();
            AppConstant.isDownloadGame = false;
            dismiss();
        });
        tvProgress = findViewById(R.id.tv_progress);
        // Shows 0% before the first progress event arrives.
        setProgress(0);
        downloadGame(game);
        // The global flag is cleared on cancel, in onLoadEnd or in onLoadError.
        AppConstant.isDownloadGame = true;
    }

    /**
     * The label and the ring always get the same value; for example 42 gives the text "42%".
     */
    final void setProgress(int p) {
        tvProgress.setText(p + "%");
        progressView.setProgress(p);
    }

    private void downloadGame(GameBean game) {
        String apiUrl = game.getGameApiUrl();
        String gameId = game.getGameId();
        String imageUrl = game.getGameSurfacePlotUrl();
        String gameName = game.getGameName();
        String circleId = game.getCircleId();
        String isCompeteGame = game.getIsCompeteGame();
        String shikuRoomId = game.getShikuRoomId();
        // A null or empty name is shown as blank text.
        tvGameName.setText(TextUtils.isEmpty(gameName) ? "" : gameName);
        BaseHttpManager.LoadChatGame(gameId, imageUrl, circleId, isCompeteGame, shikuRoomId, new BaseHttpManager.LoadGameListener() {
            @Override
            public void onLoadStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadEnd() {
                // Waits 200 ms before reporting. If cancel was pressed in the meantime, only the
                // flag clearing and the dismiss run.
                RxUtils.timer(200L, () -> {
                    if (!isCancel) {
                        callback.onSucceed();
                    }
                    AppConstant.isDownloadGame = false;
                    dismiss();
                });
            }

            @Override
            public void onLoadError(Throwable e) {
                if (callback != null) {
                    // The owner receives a fixed message, and the Throwable is not passed on.
                    callback.onError("游戏下载失败");
                }
                AppConstant.isDownloadGame = false;
                dismiss();
            }

            @Override
            public void onLoadCompleted(String s1, String s2) {

            }

            @Override
            public void onLoadProgress(int value) {
                setProgress(value);
            }
        });
    }


    /**
     * Outcome contract for the dialog's owner. onSucceed follows a load end that was not
     * cancelled, onError follows a load failure, and onCancel comes from the operation button.
     */
    public interface OnGameDownloadDialogCallback {

        void onSucceed();

        void onError(String msg);

        void onCancel();

    }


}
