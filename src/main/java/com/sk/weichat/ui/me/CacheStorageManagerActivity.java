/*
 * Shows how much space two cache directories use, a chat cache and a game cache, and lets the user
 * clear each one. onCreate measures both directories, prints their sizes and enables a clear
 * button only when its directory holds something. A click clears the WebView cache (chat only),
 * then starts a ClearCacheTask if the directory is still non-empty, or shows a completion toast if
 * it is empty. The task counts files on the UI thread, deletes them on a worker thread behind a
 * cancellable progress dialog, and finally re-measures the directory to refresh that row's label
 * and button.
 */
package com.sk.weichat.ui.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.f;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.webview.GameCacheStore;
import com.sk.weichat.ui.webview.WebViewCacheCleaner;
import com.sk.weichat.util.FileUtil;
import com.sk.weichat.util.ToastUtils;

import java.io.File;

public class CacheStorageManagerActivity extends BaseActivity {

    private TextView gameSizeView;
    private TextView chatSizeView;
    private Button clearChatButton;
    private Button clearGameButton;

    /**
     * Selects which directory a ClearCacheTask works on; any value other than CHAT_TYPE is treated
     * as the game cache.
     */
    private static int CHAT_TYPE = 0;
    private static int GAME_TYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_storage_manager);
        chatSizeView = findViewById(R.id.tv_size1);
        gameSizeView = findViewById(R.id.tv_size2);
        clearChatButton = findViewById(R.id.btn_clear_chat);
        clearGameButton = findViewById(R.id.btn_clear_game);
        TextView currTitle = findViewById(R.id.tv_title_center);
        currTitle.setText("清除缓存");

        File chatCacheDir = new File(MyApplication.getInstance().getCacheDirPath());
        long fileSize = FileUtil.getDirSize(chatCacheDir);
        // A zero size leaves the button untouched here, so there is nothing to clear from this
        // screen.
        if (fileSize > 0) {
            clearChatButton.setEnabled(true);
        }
        chatSizeView.setText(FileUtil.formatSize(fileSize));

        File gameCacheDir = new File(GameCacheStore.getCachePath());
        fileSize = FileUtil.getDirSize(gameCacheDir);
        if (fileSize > 0) {
            clearGameButton.setEnabled(true);
        }
        gameSizeView.setText(FileUtil.formatSize(fileSize));

        clearChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearChatCache();
            }
        });

        clearGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearGameCache();
            }
        });

        View back = findViewById(R.id.iv_title_left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clearChatCache() {
        // Runs before the size check, so the WebView cache is cleared even when the chat directory
        // is already empty.
        WebViewCacheCleaner.clearCache();

        // 清除聊天缓存
        String cacheDir = MyApplication.getInstance().getCacheDirPath();
        long size = FileUtil.getDirSize(new File(cacheDir));
        if (size > 0) {
            // Passing true makes deleteFilesRecursive also remove each subdirectory once its
            // contents are gone.
            new ClearCacheTask(CHAT_TYPE).execute(true);
        } else {
            ToastUtils.showToast(mContext, R.string.clear_completed);
        }
    }

    private void clearGameCache() {
        String cacheDir = GameCacheStore.getCachePath();
        long size = FileUtil.getDirSize(new File(cacheDir));
        if (size > 0) {
            new ClearCacheTask(GAME_TYPE).execute(true);
        } else {
            ToastUtils.showToast(mContext, R.string.clear_completed);
        }
    }


    private class ClearCacheTask extends AsyncTask<Boolean, String, Integer> {
        private ProgressDialog progressDialog;
        private File cacheDir;
        /**
         * Total file count taken before deletion starts; it is the dialog's maximum and the figure
         * the final count must match for the success toast.
         */
        private int maxFiles = 0;
        /**
         * Set on the UI thread by the dialog's cancel listener or negative button, and read by the
         * worker before each directory entry.
         */
        private boolean cancelled = false;
        /**
         * Time of the last progress publish, used to limit dialog updates to one per 200 ms.
         */
        private long lastUpdateTime = 0;
        private int cacheType = 0;

        public ClearCacheTask(int cacheType) {
            this.cacheType = cacheType;
            if (cacheType == CHAT_TYPE) {
                cacheDir = new File(MyApplication.getInstance().getCacheDirPath());
            } else {
                cacheDir = new File(GameCacheStore.getCachePath());
            }
        }

        @Override
        protected void onPreExecute() {
            // Counted before the dialog is built because setMax needs the figure.
            maxFiles = FileUtil.getFileCount(cacheDir);

            progressDialog = new ProgressDialog(CacheStorageManagerActivity.this.mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
            progressDialog.setMessage(getString(R.string.deleteing));
            progressDialog.setMax(maxFiles);
            progressDialog.setProgress(0);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                }
            });
            progressDialog.show();
        }

        /**
         * The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Integer doInBackground(Boolean... params) {
            // With no files, the task returns before touching the image caches; onPostExecute then
            // sees 0 == maxFiles and shows the toast unless cancelled.
            if (maxFiles == 0) {
                return 0;
            }

            Fresco.getImagePipeline().clearCaches();
            f.b(CacheStorageManagerActivity.this.mContext).h();
            // params[0] is the flag from execute(true); it decides whether emptied subdirectories
            // are deleted too.
            boolean rootDir = params[0];
            return deleteFilesRecursive(cacheDir, true, rootDir, 0);
        }

        /**
         * This is called each time you call publishProgress()
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // progress[1] is the running count as text; the path in progress[0] is not used for
            // display.
            int numDeletedFiles = Integer.parseInt(progress[1]);
            progressDialog.setProgress(numDeletedFiles);
        }

        /**
         * This is called when doInBackground() is finished
         */
        @Override
        protected void onPostExecute(Integer totalDeleted) {
            super.onPostExecute(totalDeleted);
            progressDialog.dismiss();
            // A cancelled or partial run gets no toast: for example, maxFiles 50 with a cancel
            // after 20 deletions returns 20, which fails the check.
            if (!cancelled && totalDeleted == maxFiles) {
                ToastUtils.showToast(mContext, R.string.clear_completed);
            }
            // Re-measured rather than assumed zero, so the label and button reflect whatever a
            // cancelled run left behind.
            long fileSize = FileUtil.getDirSize(cacheDir);
            if (cacheType == CHAT_TYPE) {
                if (fileSize > 0) {
                    clearChatButton.setEnabled(true);
                } else {
                    clearChatButton.setEnabled(false);
                }
                chatSizeView.setText(FileUtil.formatSize(fileSize));
            } else {
                if (fileSize > 0) {
                    clearGameButton.setEnabled(true);
                } else {
                    clearGameButton.setEnabled(false);
                }
                gameSizeView.setText(FileUtil.formatSize(fileSize));
            }
        }

        /**
         * Returns a running total of deleted files: numDeleted is passed into each recursive call
         * and handed back, and directories are never counted. A root with 2 files and a
         * subdirectory of 3 files yields 5.
         */
        private int deleteFilesRecursive(File directory, boolean isRoot, boolean rootDir, int numDeleted) {
            if (directory == null || !directory.exists() || !directory.isDirectory()) {
                return 0;
            }
            File[] files = directory.listFiles();
            for (File file : files) {
                if (cancelled) {
                    // Returns the count so far; the parent call checks the same flag at its next
                    // entry and stops as well.
                    return numDeleted;
                }
                if (file.isFile()) {
                    file.delete();
                    numDeleted++;
                    long now = System.currentTimeMillis();
                    // The first deleted file always publishes, because lastUpdateTime starts at 0;
                    // later ones publish only after 200 ms have passed.
                    if (now - lastUpdateTime > 200) {
                        lastUpdateTime = now;
                        // 更新进度
                        publishProgress(file.getAbsolutePath(), String.valueOf(numDeleted));
                    }
                } else {
                    numDeleted = deleteFilesRecursive(file, false, rootDir, numDeleted);
                    // The directory is deleted only after its contents, since File.delete fails on
                    // a non-empty directory; one left partly full by a cancel stays in place.
                    if (rootDir) {
                        file.delete();
                    }
                }
            }
            return numDeleted;
        }
    }
}
