/*
 * Shows the server's preset chat backgrounds in a three-column grid headed by a blank entry, and
 * returns the chosen one to the caller under "ChatBgBean_Parcelable_Key". getChatBgs fills the
 * data list that the adapter binds. Tapping a row either returns at once (the blank entry or an
 * already downloaded file) or starts a DownloadManager download. The activity observes
 * DownloadManager from onCreate to onDestroy, and onDownLoadInfoChange copies progress into the
 * matching row, redraws it and reports a finished download to the server. The chosen id is stored
 * per chat through ChangeBackgroundHelper and read back to mark the current choice.
 */
package com.evrinia.yueliao.module_im.chat.view.background;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.ChangeBackgroundHelper;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatBgBean;

import java.util.ArrayList;
import java.util.List;

public class ChatBackgroundListActivity extends BaseActivity implements DownloadManager.DownLoadObserver {

    /**
     * This is the key for the stored choice, and it is "" when the extra is missing from the
     * intent.
     */
    private String chatID = "";

    /**
     * The screen is always started for a result, since the chosen path only comes back through
     * setResult.
     */
    public static void startChatBackgroundListActivity(Activity activity, String chatID, int requestcode) {
        Intent intent = new Intent(activity, ChatBackgroundListActivity.class);
        intent.putExtra("chatID", chatID);
        activity.startActivityForResult(intent, requestcode);
    }

    // 联网/本地背景图
    List<ChatBgBean> data = new ArrayList<>();
    /**
     * The adapter binds the same data list. Changing a bean's fields and then calling
     * notifyItemChanged is what redraws a cell.
     */
    BaseQuickAdapter<ChatBgBean, BaseViewHolder> adapter;  // 聊天背景图adapter
    /**
     * This is set when a tap starts a download and cleared when the server replies to the
     * completion callback.
     */
    ChatBgBean downloadingBean;                 // 正在下载背景图


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_bg_list);
        chatID = getIntent() != null && getIntent().hasExtra("chatID") ? getIntent().getStringExtra("chatID") : "";
        com.githang.statusbar.StatusBarCompat.setLightStatusBar(getWindow(), false);
        getSupportActionBar().hide();

        ImageView iv_back = findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_back.getLayoutParams();
        // The status bar height is added to the back button's height and again as top padding. The
        // icon then sits below the bar while the view extends under it, and the title is padded
        // the same way to stay aligned.
        layoutParams.height = layoutParams.height + ScreenUtil.getStatusHeight(mContext);
        iv_back.setLayoutParams(layoutParams);
        iv_back.setPadding(0, ScreenUtil.getStatusHeight(mContext), 0, 0);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setPadding(0, ScreenUtil.getStatusHeight(mContext), 0, 0);
        tv_title.setText(getString(R.string.select_bg));

        // 初始化recyclerview
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        // Each row of the grid holds three cells.
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 3));
        ((SimpleItemAnimator) recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);  /** 解决本地更新notify 闪烁问题*/
        initAdapter();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                ChatBgBean chatBgBean = data.get(position);
                // Row 0 is the blank entry added in getChatBgs, and its id is empty. Choosing it
                // returns "" without touching the stored choice or any download.
                if (TextUtils.isEmpty(chatBgBean.getId())) {
                    Intent srcData = new Intent();
                    srcData.putExtra("ChatBgBean_Parcelable_Key", "");
                    setResult(Activity.RESULT_OK, srcData);
                    ToastUtil.showToast(mContext, "设置背景图成功");
                    finish();
                    return;
                }
                MucFileBean mucFileBean = toMucFileBean(chatBgBean);
                // The state is looked up with a MucFileBean built from the row's original-image
                // URL and id.
                DownBean downloadState = DownloadManager.instance().getDownloadState(mucFileBean);


                // States other than 0, 4, 5 and the failed state are ignored, so taps during
                // other states do nothing.
                if (downloadState.state == 5) {  // 已经下载

                    // Only rows that are currently checked get unchecked and redrawn, which leaves
                    // the tapped row as the single checked one.
                    for (int i = 0; i < data.size(); i++) {

                        if (!data.get(i).getId().equals(chatBgBean.getId())) {
                            if (data.get(i).isChecked) {
                                data.get(i).isChecked = false;
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                    // Stores the choice per chat id before returning the local file path.
                    ChangeBackgroundHelper.useBackgroud(mContext, chatID, chatBgBean.getId());
                    chatBgBean.isChecked = true;
                    adapter.notifyItemChanged(position);

                    Intent srcData = new Intent();
                    // The path is the download directory joined to the stored name. For example,
                    // directory "/x/down" and name "a.jpg" give "/x/down/a.jpg".
                    String backgroundPath = DownloadManager.getFileDir() + "/" + downloadState.name;
                    srcData.putExtra("ChatBgBean_Parcelable_Key", backgroundPath);
                    setResult(Activity.RESULT_OK, srcData);
                    ToastUtil.showToast(mContext, getString(R.string.tips_set_chat_bg_succcess));
                    finish();

                } else if (downloadState.state == 0 || downloadState.state == 4 || downloadState.state == DownloadManager.STATE_ERROR) {  // 未下载

                    // A second tap while this row is downloading is dropped, so each row runs at
                    // most one download at a time. onDownLoadInfoChange clears the flag on error
                    // or completion.
                    if (chatBgBean.isDownloading) {
                        return;
                    }
                    chatBgBean.isDownloading = true;
                    downloadingBean = chatBgBean;
                    download(mucFileBean);
                }
            }
        });
        recyclerview.setAdapter(adapter);

        getChatBgs();
        // The observer is registered here and removed in onDestroy. Until the list has loaded,
        // findChatBgBean finds no row, so earlier updates are dropped.
        DownloadManager.instance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.instance().deleteObserver(this);
    }

    private void initAdapter() {
        adapter = new BaseQuickAdapter<ChatBgBean, BaseViewHolder>(R.layout.item_chat_bg, data) {
            @Override
            protected void convert(BaseViewHolder helper, ChatBgBean chatBgBean) {
                // The picture and the download icon both go to the item-child click listener, so
                // either tap runs the same handler.
                helper.addOnClickListener(R.id.iv_bg, R.id.iv_download);
                ImageView iv_bg = helper.getView(R.id.iv_bg);
                ProgressBar progressBar = helper.getView(R.id.progressBar);
                // The bean's progress and max are cast to int for the ProgressBar.
                progressBar.setMax((int) chatBgBean.max);
                progressBar.setProgress((int) chatBgBean.progress);


                if (chatBgBean.isChecked) {
                    helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.iv_check).setVisibility(View.GONE);
                }

                // Visibility follows progress. At 0 the download icon shows, between 0 and max the
                // bar shows, and at a non-zero max both hide. Example: with max 200, progress 50
                // shows the bar and progress 200 hides both. With max 0 and progress 0 the icon
                // stays, because the equality branch sees max 0.
                if (chatBgBean.progress != 0) {
                    helper.getView(R.id.iv_download).setVisibility(View.GONE);
                    helper.getView(R.id.progressBar).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.iv_download).setVisibility(View.VISIBLE);
                    helper.getView(R.id.progressBar).setVisibility(View.GONE);
                }
                if (chatBgBean.progress == chatBgBean.max) {
                    helper.getView(R.id.progressBar).setVisibility(View.GONE);
                    if (chatBgBean.max != 0)
                        helper.getView(R.id.iv_download).setVisibility(View.GONE);
                    else
                        helper.getView(R.id.iv_download).setVisibility(View.VISIBLE);
                }

                // The blank entry shows plain white with no download icon, overriding the
                // visibility set above.
                if (TextUtils.isEmpty(chatBgBean.getId())) {
                    helper.getView(R.id.iv_download).setVisibility(View.GONE);
                    iv_bg.setImageDrawable(new ColorDrawable(Color.WHITE));
                } else {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.centerCrop();

                    // Cells load the thumbnail URL, centre-cropped. Only a download fetches the
                    // original image.
                    com.bumptech.glide.Glide.with(mContext).load(chatBgBean.getThumbnail()).apply(requestOptions).into(iv_bg);
                }
            }
        };
    }

    @SuppressLint("CheckResult")
    private void getChatBgs() {

        // The Disposable returned by subscribe is discarded, which the CheckResult suppression
        // allows.
        BaseHttpManager.getChatBackGroundList().subscribe((io.reactivex.functions.Consumer<ArrayResult<ChatBgBean>>) result -> {
            // Result code 1 means success. The blank entry is inserted first and checked, so it
            // stays selected when no stored choice exists. Download state is filled in before the
            // list is shown, so the first bind already has the progress. A network error shows a
            // toast and leaves the list as it was.
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                data.clear();
                ChatBgBean chatBgBean = new ChatBgBean();
                chatBgBean.isChecked = true;
                data.add(chatBgBean);
                getDownloadState(result.getData());
                data.addAll(result.getData());
                setOriginalBackground(data);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
            ToastUtil.showErrorNet(mContext);
        });
    }

    /**
     * 获取下载进度等信息
     */
    private void getDownloadState(List<ChatBgBean> chatBgBeans) {
        // The server beans are updated in place with DownloadManager's cur and max before they are
        // appended to data.
        for (int i = 0; i < chatBgBeans.size(); i++) {
            ChatBgBean chatBgBean = chatBgBeans.get(i);
            DownBean downBean = DownloadManager.instance().getDownloadState(toMucFileBean(chatBgBean));
            chatBgBean.progress = downBean.cur;
            chatBgBean.max = downBean.max;
        }
    }

    private void setOriginalBackground(List<ChatBgBean> chatBgBeans) {
        String backgroundID = "";
        // When this chat has no stored choice, the one stored under "DefaultChatID" is used. With
        // neither, the method returns and the blank entry keeps the check from getChatBgs.
        backgroundID = ChangeBackgroundHelper.getBackgroundIDByChatID(mContext, chatID);
        if (TextUtils.isEmpty(backgroundID)) {
            backgroundID = ChangeBackgroundHelper.getBackgroundIDByChatID(mContext, "DefaultChatID");
        }
        if (TextUtils.isEmpty(backgroundID)) {
            return;
        }
        // Each row is checked exactly when its id equals the stored id. If no row matches, nothing
        // is left checked, not even the blank entry.
        for (int i = 0; i < chatBgBeans.size(); i++) {
            ChatBgBean chatBgBean = chatBgBeans.get(i);
            if (chatBgBean.getId().equals(backgroundID)) {
                chatBgBean.isChecked = true;
            } else {
                chatBgBean.isChecked = false;
            }
        }
    }

    /**
     * 临时类
     */
    private MucFileBean toMucFileBean(ChatBgBean chatBgBean) {
        // The original-image URL is what gets downloaded, and the background id is set as the
        // download's name.
        MucFileBean mucFileBean = new MucFileBean();
        mucFileBean.setUrl(chatBgBean.getOriginalgraph());
        mucFileBean.setName(chatBgBean.getId());
        return mucFileBean;
    }

    private void download(MucFileBean mucFileBean) {
        DownloadManager.instance().download(mucFileBean);
    }


    @Override
    public void onDownLoadInfoChange(DownBean downBean) {
        // DownBean carries the download URL, so rows are matched by original-image URL and the
        // first match is updated.
        ChatBgBean chatBgBean = findChatBgBean(downBean.url);
        if (chatBgBean != null) {
            chatBgBean.max = downBean.max;
            chatBgBean.progress = downBean.cur;
            int index = data.indexOf(chatBgBean);
            // On error only the flag is cleared, so a later tap can start the download again.
            if (downBean.state == DownloadManager.STATE_ERROR) {
                chatBgBean.isDownloading = false;
            }
            // Completion is detected by progress reaching max. The id reported is that of this
            // row, once per download started here.
            if (chatBgBean.max != 0 && chatBgBean.max == chatBgBean.progress) {
                if (chatBgBean.isDownloading) {
                    chatBgBean.isDownloading = false;
                    downloadCallBack(chatBgBean.getId());
                }
            }
            // The row is redrawn on every update, so the bar moves with each progress report.
            adapter.notifyItemChanged(index);
        }
    }

    private ChatBgBean findChatBgBean(String url) {
        for (int i = 0; i < data.size(); i++) {
            // This returns null when no row has the URL, including while data is still empty.
            if (data.get(i).getOriginalgraph().equals(url)) {
                return data.get(i);
            }
        }
        return null;
    }


    /**
     * 下载完成的回调
     */
    @SuppressLint("CheckResult")
    private void downloadCallBack(String id) {
        // Tells the server that this background id was downloaded. A reply clears downloadingBean,
        // and errors are ignored.
        BaseHttpManager.loadBackgroupCallBack(id).subscribe((io.reactivex.functions.Consumer<ObjectResult<Void>>) response -> {
            downloadingBean = null;
        }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {

        });
    }
}
