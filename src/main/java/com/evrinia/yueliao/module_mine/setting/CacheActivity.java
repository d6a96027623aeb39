/*
 * Shows the sizes of two on-disk stores, the app directory and the game download directory, and
 * lets the user empty each one. Clicking a clear button re-measures its directory and either shows
 * the completion toast at once when it is empty or starts a background task. That task deletes the
 * files while a cancelable progress dialog tracks the count. When the task finishes it re-measures
 * the same directory and refreshes that row's size label and button state, choosing the row by the
 * task's type flag.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.file.GetFileSizeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebViewUtil;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;

import java.io.File;

public class CacheActivity extends BaseActivity {

    private TextView tvCacheOfChat;
    private TextView tvCacheOfGame;
    private Button btnClearChat;
    private Button btnClearGame;

    /**
     * Type flags handed to the task: 0 selects the app directory and chat row, 1 the game
     * directory and game row; the task compares only against TYPE_CACHE, so any other value takes
     * the game branch.
     */
    private static int TYPE_CACHE_GAME = 1;
    private static int TYPE_CACHE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_storage_manager);
        tvCacheOfChat = (TextView) findViewById(R.id.tv_size1);
        tvCacheOfGame = (TextView) findViewById(R.id.tv_size2);
        btnClearChat = (Button) findViewById(R.id.btn_clear_chat);
        btnClearGame = (Button) findViewById(R.id.btn_clear_game);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("\u6e05\u9664\u7f13\u5b58");

        File dirOfChat = new File(ModuleBase.getAppDir());
        long cacheSize = GetFileSizeUtil.getFileSize(dirOfChat);
        // The button is only enabled here when bytes are found and is never disabled in this
        // method, so its starting state comes from the layout.
        if (cacheSize > 0) {
            btnClearChat.setEnabled(true);
        }
        tvCacheOfChat.setText(GetFileSizeUtil.formatFileSize(cacheSize));


        File dirOfGame = new File(DownloadManager.getGameFileDir());
        long cacheSizeOfGame = GetFileSizeUtil.getFileSize(dirOfGame);
        if (cacheSizeOfGame > 0) {
            btnClearGame.setEnabled(true);
        }
        tvCacheOfGame.setText(GetFileSizeUtil.formatFileSize(cacheSizeOfGame));

        btnClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });
        btnClearGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearGameCache();
            }
        });
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clears the web view cache first, whatever is on disk, then starts deletion only if the app
     * directory still holds bytes; otherwise it reports completion straight away.
     */
    private void clearCache() {
        WebViewUtil.clearCache();
        String strPath = ModuleBase.getAppDir();
        File rootFile = new File(strPath);
        long cacheSize = GetFileSizeUtil.getFileSize(rootFile);
        if (cacheSize > 0) {
            // The true argument becomes the recursion flag, so emptied subfolders are removed as
            // well.
            new ClearCacheAsyncTaska(TYPE_CACHE).execute(true);
        } else ToastUtil.showToast(mContext, R.string.clear_completed);

    }

    private void clearGameCache() {
        String strPath = DownloadManager.getGameFileDir();
        File rootFile = new File(strPath);
        long cacheSize = GetFileSizeUtil.getFileSize(rootFile);
        if (cacheSize > 0) {
            new ClearCacheAsyncTaska(TYPE_CACHE_GAME).execute(true);
        } else ToastUtil.showToast(mContext, R.string.clear_completed);
    }

    /**
     * One instance per clear; the dialog sets canceled on the main thread and the worker reads it
     * between files, so a cancel takes effect before the next file rather than mid-delete.
     */
    private class ClearCacheAsyncTaska extends AsyncTask<Boolean, String, Integer> {

        private File rootFile;
        private int filesNumber = 0;
        private boolean canceled = false;
        private ProgressDialog progressDialog;
        private int typeCache;
        private long notifyTime = 0;

        public ClearCacheAsyncTaska(int typet) {
            typeCache = typet;
            if (typeCache == TYPE_CACHE) {
                rootFile = new File(ModuleBase.getAppDir());
            } else {
                rootFile = new File(DownloadManager.getGameFileDir());
            }
        }

        @Override
        protected void onPreExecute() {
            // Counts files up front so the dialog's maximum and the final success check use the
            // same total; for example 50 files gives a bar from 0 to 50.
            filesNumber = GetFileSizeUtil.getFolderSubFilesNumber(rootFile);
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    canceled = true;
                }
            });
            progressDialog.setMessage(getString(R.string.deleteing));
            progressDialog.setMax(filesNumber);
            progressDialog.setProgress(0);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            canceled = true;
                        }
                    });
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // An empty tree skips the image cache clears and deletion; the result 0 then equals
            // filesNumber, so onPostExecute still shows the completion toast.
            if (filesNumber == 0)
                return 0;

            // Both image libraries' caches are cleared on every non-empty run, whichever directory
            // was chosen.
            Fresco.getImagePipeline().clearCaches();
            Glide.get(mContext).clearDiskCache();
            boolean recursion = params[0];
            return deleteFolder(rootFile, true, recursion, 0);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Index 1 holds the deleted count as text; index 0 is the file path and is not shown.
            int value = Integer.parseInt(values[1]);
            progressDialog.setProgress(value);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The toast appears only when the user did not cancel and the returned count matches
            // the up-front total.
            if (!canceled && result == filesNumber) {
                ToastUtil.showToast(mContext, R.string.clear_completed);
            }
            // Re-measures rather than subtracting, so files left by a cancel or a failed delete
            // still show in the size and keep the button enabled.
            long cacheSize = GetFileSizeUtil.getFileSize(rootFile);
            if (typeCache == TYPE_CACHE) {
                if (cacheSize > 0) {
                    btnClearChat.setEnabled(true);
                } else btnClearChat.setEnabled(false);
                tvCacheOfChat.setText(GetFileSizeUtil.formatFileSize(cacheSize));
            } else {
                if (cacheSize > 0) {
                    btnClearGame.setEnabled(true);
                } else btnClearGame.setEnabled(false);
                tvCacheOfGame.setText(GetFileSizeUtil.formatFileSize(cacheSize));
            }
        }

        // Deletes the files below folderFile and returns the running count of deleted files;
        // progress is published at most every 200 ms.
        private int deleteFolder(File folderFile, boolean isCountFiles,
                                 boolean recursion, int deletedCount) {
            if (folderFile == null) {
                return 0;
            }
            // deletedCount carries the running total through the recursion, so files in nested
            // folders add to one count, which is also the progress value.
            int deleted = deletedCount;
            if (!folderFile.exists() || !folderFile.isDirectory()) {
                return 0;
            }
            File[] files = folderFile.listFiles();
            for (File f : files) {
                // Checked before each entry, so a cancel returns the count reached so far without
                // deleting anything further.
                if (canceled)
                    return deleted;
                if (f.isFile()) {
                    f.delete();
                    deleted++;
                    long now = System.currentTimeMillis();
                    // notifyTime is shared by the whole task, so the 200 ms limit holds across
                    // recursion levels; if one file is published at t, later deletes at t+150 and
                    // t+250 publish only the second.
                    if ((now - notifyTime) > 200) {
                        notifyTime = now;
                        publishProgress(f.getAbsolutePath(), String.valueOf(deleted));
                    }
                } else {
                    boolean isCount = false;
                    deleted = deleteFolder(f, isCount, recursion, deleted);
                    // The subfolder is deleted after its contents have been handled, since
                    // File.delete removes only empty directories.
                    if (recursion) {
                        f.delete();
                    }
                }
            }
            return deleted;
        }
    }
}
