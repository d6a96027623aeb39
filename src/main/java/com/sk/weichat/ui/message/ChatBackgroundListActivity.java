/*
 * Shows a three-column grid of preset chat backgrounds fetched from the server, with a synthetic
 * first cell that has no id and stands for a plain background. Tapping the plain cell returns an
 * empty path. Tapping a downloaded preset saves its id in preferences, marks it checked and
 * returns its local file path. Tapping a preset not yet downloaded starts a download through the
 * shared DownloadManager. The activity listens to DownloadManager from onCreate to onDestroy, and
 * onProgress updates the matching cell by URL. When a download completes, onProgress reports the
 * pending background's use to the server, and pendingBean links the click handler, onProgress and
 * that report.
 */
package com.sk.weichat.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.ChatBgBean;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mucfile.DownloadManager;
import com.sk.weichat.ui.mucfile.bean.DownBean;
import com.sk.weichat.ui.mucfile.bean.MucFileBean;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ScreenUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChatBackgroundListActivity extends BaseActivity implements DownloadManager.DownloadListener {

    BaseQuickAdapter<ChatBgBean, BaseViewHolder> adapter;
    /**
     * Index 0 is always the plain background once loaded; server items follow in response order.
     */
    List<ChatBgBean> backgrounds = new ArrayList<>();
    // 当前正在下载的背景图
    ChatBgBean pendingBean;

    /**
     * Stays empty when no "chatID" extra is given; the selection is then stored and read under
     * "DefaultChatID".
     */
    private String chatId = "";

    public static void start(Activity activity, String chatID, int requestCode) {
        Intent intent = new Intent(activity, ChatBackgroundListActivity.class);
        intent.putExtra("chatID", chatID);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_bg_list);
        if (getIntent() != null && getIntent().hasExtra("chatID")) {
            chatId = getIntent().getStringExtra("chatID");
        }
        com.githang.statusbar.d.c(getWindow(), false);
        getSupportActionBar().hide();

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ivBack.getLayoutParams();
        // The screen draws under the status bar, so the back button is made taller by the status
        // bar height and padded down by the same amount; the title gets the same top padding.
        params.height += ScreenUtil.getStatusBarHeight(context);
        ivBack.setLayoutParams(params);
        ivBack.setPadding(0, ScreenUtil.getStatusBarHeight(context), 0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setPadding(0, ScreenUtil.getStatusBarHeight(context), 0, 0);
        tvTitle.setText(getString(R.string.select_bg));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new BaseQuickAdapter<ChatBgBean, BaseViewHolder>(R.layout.item_chat_bg, backgrounds) {

            @Override
            protected void convert(BaseViewHolder helper, ChatBgBean item) {
                helper.addOnClickListener(R.id.iv_bg);
                helper.addOnClickListener(R.id.iv_download);
                ImageView ivBg = helper.getView(R.id.iv_bg);
                ProgressBar progressBar = helper.getView(R.id.progressBar);
                // Progress values are cast to int for the ProgressBar.
                progressBar.setMax((int) item.max);
                progressBar.setProgress((int) item.progress);

                if (item.isChecked) {
                    helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.iv_check).setVisibility(View.GONE);
                }
                // Visibility by download state: progress 0 shows the download icon; progress 40 of
                // 100 shows the bar. Progress equal to max hides the bar, and the icon shows only
                // when both are 0 (never started).
                if (item.progress != 0) {
                    helper.getView(R.id.iv_download).setVisibility(View.GONE);
                    helper.getView(R.id.progressBar).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.iv_download).setVisibility(View.VISIBLE);
                    helper.getView(R.id.progressBar).setVisibility(View.GONE);
                }
                if (item.progress == item.max) {
                    helper.getView(R.id.progressBar).setVisibility(View.GONE);
                    if (item.max != 0) {
                        helper.getView(R.id.iv_download).setVisibility(View.GONE);
                    } else {
                        helper.getView(R.id.iv_download).setVisibility(View.VISIBLE);
                    }
                }
                // The plain-background cell has no id, so it shows solid white and never a
                // download icon.
                if (TextUtils.isEmpty(item.getId())) {
                    helper.getView(R.id.iv_download).setVisibility(View.GONE);
                    ivBg.setImageDrawable(new ColorDrawable(0xFFFFFFFF));
                } else {
                    Glide.with(mContext)
                            .load(item.getThumbnail())
                            .d()
                            .into(ivBg);
                }
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatBgBean bgBean = backgrounds.get(position);
                // An empty id means the plain background: an empty path is returned and no
                // preference is written.
                if (TextUtils.isEmpty(bgBean.getId())) {
                    // 选择的是不带图片的背景
                    Intent intent = new Intent();
                    intent.putExtra("ChatBgBean_Parcelable_Key", "");

                    setResult(RESULT_OK, intent);
                    ToastUtil.showToast(context, "设置背景图成功");
                    finish();
                } else {
                    MucFileBean bean = toMucFile(bgBean);
                    DownBean down = DownloadManager.getInstance().getDownBean(bean);

                    // Only DownloadManager state 5 applies the background; state 0 with no
                    // download started from this screen begins one, and other states do nothing on
                    // tap.
                    if (down.state == 5) {
                        // 取消其它item选择标记
                        for (int i = 0; i < backgrounds.size(); i++) {
                            if (!bgBean.getId().equals(backgrounds.get(i).getId()) && backgrounds.get(i).isChecked) {
                                backgrounds.get(i).isChecked = false;
                                adapter.notifyItemChanged(i);
                            }
                        }
                        // 记录聊天背景
                        PreferenceUtils.putString(context, coreManager.getSelf().getUserId(), bgBean.getId());
                        PreferenceUtils.putString(context, TextUtils.isEmpty(chatId) ? "DefaultChatID" : chatId, bgBean.getId());

                        // 标记选中
                        bgBean.isChecked = true;
                        adapter.notifyItemChanged(position);

                        Intent intent = new Intent();
                        // The returned path is the download directory joined with the file name
                        // DownloadManager reports for this background.
                        intent.putExtra("ChatBgBean_Parcelable_Key", DownloadManager.getInstance().getDownloadDir() + "/" + down.name);

                        setResult(RESULT_OK, intent);
                        ToastUtil.showToast(context, getString(R.string.tips_set_chat_bg_succcess));
                        finish();
                    } else if (down.state == 0 && !bgBean.isDownloading) {
                        bgBean.isDownloading = true;
                        pendingBean = bgBean;
                        startDownload(bean);
                    }
                }


            }
        });
        recyclerView.setAdapter(adapter);

        // Runs asynchronously; the list stays empty until the response arrives.
        loadBackgrounds();

        // Paired with removeListener in onDestroy so the shared DownloadManager stops calling back
        // into this finished activity.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(this);
    }

    private void loadBackgrounds() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        com.xuan.xuanhttplibrary.okhttp.HttpUtils.newRequest()
                .url(coreManager.getConfig().URL_CHAT_BG_LIST)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.ListCallback<ChatBgBean>(ChatBgBean.class) {
                    @Override
                    public void onResponse(ArrayResult<ChatBgBean> result) {
                        // Result code 1 is success: the list is rebuilt from scratch, with the
                        // plain background checked by default.
                        if (result.getResultCode() == 1) {
                            backgrounds.clear();
                            ChatBgBean emptyBg = new ChatBgBean();
                            emptyBg.isChecked = true;
                            backgrounds.add(emptyBg);

                            // Runs before the items are added, so each one shows its existing
                            // download progress on first bind.
                            updateProgress(result.getData());

                            backgrounds.addAll(result.getData());

                            // Replaces the default check mark whenever a saved id exists; the
                            // plain cell then becomes unchecked unless the saved id matches its
                            // id.
                            markSelected(backgrounds);

                            adapter.notifyDataSetChanged();

                        } else {
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(context, e.getMessage());

                    }

                });
    }

    private void updateProgress(List<ChatBgBean> data) {
        for (int i = 0; i < data.size(); i++) {
            ChatBgBean bgBean = data.get(i);
            DownBean down = DownloadManager.getInstance().getDownBean(toMucFile(bgBean));
            bgBean.progress = down.cur;
            bgBean.max = down.max;
        }
    }

    private void markSelected(List<ChatBgBean> backgrounds) {
        // 先取当前聊天的背景，没有再取默认背景
        String path = PreferenceUtils.getString(context, chatId);
        if (TextUtils.isEmpty(path)) {
            path = PreferenceUtils.getString(context, "DefaultChatID");
        }

        // With nothing saved, the check marks set by the caller are left as they are.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        for (int i = 0; i < backgrounds.size(); i++) {
            ChatBgBean bgBean = backgrounds.get(i);
            if (path.equals(bgBean.getId())) {
                bgBean.isChecked = true;
            } else {
                bgBean.isChecked = false;
            }
        }
    }

    /**
     * Maps a background onto DownloadManager's file model: the original image URL is the download
     * URL and the background id is the file name. findByUrl matches progress callbacks using that
     * same URL.
     */
    private MucFileBean toMucFile(ChatBgBean chatBgBean) {
        MucFileBean bean = new MucFileBean();
        bean.setUrl(chatBgBean.getOriginalgraph());
        bean.setName(chatBgBean.getId());
        return bean;
    }

    private void startDownload(MucFileBean fileBean) {
        DownloadManager.getInstance().download(fileBean);

    }

    @Override
    public void onProgress(DownBean downBean) {
        // Callbacks for URLs that are not in this list, such as other DownloadManager users, are
        // ignored.
        ChatBgBean chatBgBean = findByUrl(downBean.url);
        if (chatBgBean != null) {
            chatBgBean.max = downBean.max;
            chatBgBean.progress = downBean.cur;

            int i = backgrounds.indexOf(chatBgBean);
            // Completion means progress equals max; the id reported is pendingBean's, not
            // necessarily the id of the bean that just finished.
            if (chatBgBean.max == chatBgBean.progress && pendingBean != null) {
                // 下载完成，报告服务器
                recordBackgroundUse(pendingBean.getId());
            }
            // Refreshes only the affected cell, using its position found by indexOf.
            adapter.notifyItemChanged(i);
        }
    }

    /**
     * Linear scan that returns the first background whose original image URL matches, or null.
     */
    private ChatBgBean findByUrl(String url) {
        for (int i = 0; i < backgrounds.size(); i++) {
            if (TextUtils.equals(backgrounds.get(i).getOriginalgraph(), url)) {
                return backgrounds.get(i);
            }
        }
        return null;
    }

    private void recordBackgroundUse(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        // Reports one more download for this background id; the parameter name is sent exactly as
        // written.
        params.put("numbserDownloads", "1");

        com.xuan.xuanhttplibrary.okhttp.HttpUtils.newRequest()
                .url(coreManager.getConfig().URL_CHAT_BG_UPDATE_DOWNLOADS)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // pendingBean is cleared only on a successful response; on error it stays
                        // set, and a later completion reports it again.
                        pendingBean = null;
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                });
    }
}
