/*
 * Shows the signed-in user's saved collection items in a pull-to-refresh list and, when started
 * with IS_SEND_COLLECTION set to true, lets the user pick one and return it to the caller as the
 * activity result. onCreate reads the mode, builds the views, then calls loadCollections, which
 * fetches the list over HTTP and passes it to showCollections. showCollections turns each
 * CollectionEvery into a PublicMessage so that MessageAdapter can render it. The messages list is
 * shared with the adapter and is cleared before each successful reload, while collections keeps
 * the raw server items so a clicked row can be mapped back to one.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.sk.weichat.R;
import com.sk.weichat.Logger;
import com.sk.weichat.adapter.MessageAdapter;
import com.sk.weichat.audio_x.AudioPlayerManager;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.bean.collection.CollectionEvery;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的收藏
 */
public class MyCollection extends BaseActivity {
    public PullToRefreshListView listView;
    public LinearLayout emptyLayout;
    private boolean sendMode;   // 是否为选择收藏并发送的模式

    private List<PublicMessage> messages; // 当前贴子列表
    private MessageAdapter adapter;
    private TextView emptyText;
    private ImageView emptyImage;

    private SmartRefreshLayout refreshLayout;
    /**
     * Raw server items from the last successful load. Because messages is cleared and then rebuilt
     * with one entry per item, row N of the list matches collections[N].
     */
    private List<CollectionEvery> collections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_my_collection);

        // Without the extra the default is false, which gives plain browsing mode, where row
        // clicks do nothing.
        if (getIntent() != null) {
            sendMode = getIntent().getBooleanExtra("IS_SEND_COLLECTION", false);
        }

        // The list must exist before initListView, because the adapter is built around this same
        // instance and later reloads fill it in place.
        messages = new ArrayList<>();
        initViews();
        initListView();
        // The first load passes false so that a blocking progress dialog is shown until the
        // response or error arrives.
        loadCollections(false);
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.collection);
        //空界面
        emptyLayout = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        emptyImage = (ImageView) findViewById(R.id.image_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyImage.setImageResource(R.mipmap.img05_relationship);
        emptyText.setText("暂无收藏内容");
    }

    @Override
    public void onBackPressed() {
        exitPage();
        super.onBackPressed();
    }

    private void exitPage() {
        // exitPage is used by both the title back arrow and the system back key, so audio playback
        // is stopped and the video player's static v() is called on either path before finishing.
        AudioPlayerManager.getInstance().stop();
        JCVideoPlayer.v();
        finish();
    }

    /**
     * 初始化下拉刷新的listview
     */
    private void initListView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_search_layout);
        refreshLayout.h(0.4F);
        refreshLayout.g(false);
        refreshLayout.b(false);
        // A pull gesture reloads with isRefreshing true, which skips the progress dialog.
        refreshLayout.a(new d() {
            @Override
            public void onRefresh(@NonNull j refreshLayout) {
                loadCollections(true);
            }
        });


        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        adapter = new MessageAdapter(this, coreManager, messages);
        // The adapter gets type 2 in send mode and type 1 otherwise, so it can render rows
        // differently for picking.
        if (sendMode) {
            adapter.setType(2);
        } else {
            adapter.setType(1);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only send mode reacts to a click; in browsing mode the click is ignored.
                if (sendMode) {
                    // The list positions reported here are one higher than indexes into
                    // collections, so a click at position 1 selects collections[0].
                    final CollectionEvery collection = collections.get(position - 1);
                    if (collection != null) {
                        SelectionFrame mSF = new SelectionFrame(MyCollection.this);
                        mSF.setContent(null, getString(R.string.tip_confirm_send), new SelectionFrame.OnSelectionActionListener() {
                            @Override
                            public void onConfirm() {
                                Intent mIntent = new Intent();
                                // The chosen item, including any content rewritten by
                                // showCollections, is passed through the fastjson a_2.a call and
                                // returned under the "data" key with RESULT_OK.
                                mIntent.putExtra("data", com.alibaba.fastjson.a_2.a(collection));
                                setResult(RESULT_OK, mIntent);
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        mSF.show();
                    } else {
                        // A null entry from the server cannot be sent, so it is logged and
                        // reported as a server error instead.
                        Logger.logError();
                        ToastUtil.showToast(mContext, R.string.tip_server_error);
                    }
                }
            }
        });
    }

    public void loadCollections(boolean isRefreshing) {
        // Pull-to-refresh already has its own indicator, so the dialog is shown only for
        // non-refresh loads. Both callbacks dismiss it.
        if (!isRefreshing) {
            ProgressDialogUtil.show(this);
        }

        // The request identifies the user by the current access token and userId, and goes to the
        // URL held in the config's dw field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getAuthInfo().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());

        HttpUtils.get().url(coreManager.getConfig().dw)
                .params(params)
                .build()
                .execute(new ListCallback<CollectionEvery>(CollectionEvery.class) {
                    @Override
                    public void onResponse(ArrayResult<CollectionEvery> result) {
                        ProgressDialogUtil.dismiss();
                        // Success needs result code 1 and non-null data. Any other response shows
                        // the empty layout and leaves messages as it was.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // Clearing is needed because showCollections appends. Without it, each
                            // refresh would duplicate every row.
                            if (messages.size() != 0) {
                                messages.clear();
                            }
                            showCollections(result.getData());
                            refreshLayout.c();
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            refreshLayout.c();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the current list stays on screen and only a toast
                        // is shown.
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(mContext);
                        refreshLayout.c();
                    }
                });
    }

    /**
     * Stores c as collections, sets the list or empty view by its size, then appends one
     * PublicMessage per item to messages, authored as the current user, and hands the list to the
     * adapter. A successful but empty response therefore still ends on the empty layout.
     */
    public void showCollections(List<CollectionEvery> c) {
        collections = c;

        if (c != null && c.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < c.size(); i++) {
            CollectionEvery every = c.get(i);
            PublicMessage p = new PublicMessage();
            p.setUserId(coreManager.getSelf().getUserId());
            p.setNickName(coreManager.getSelf().getNickName());
            p.setTime(c.get(i).getCreateTime());
            // The collection's emojiId is used both as the message id and as the emoji id.
            p.setMessageId(every.getEmojiId());
            p.setFileName(every.getFileName());

            String fileName = every.getFileName();
            // Only the part after the last slash is kept: "dir/sub/a.mp3" becomes "a.mp3", and a
            // name with no slash stays whole because lastIndexOf returns -1 and the substring
            // starts at 0. A null name throws, is caught, and is stored as null.
            try {
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                p.setFileName(fileName);
            } catch (Exception e) {
                p.setFileName(fileName);
            }

            p.setEmojiId(c.get(i).getEmojiId());

            PublicMessage.Body body = new PublicMessage.Body();
            // collectContent is the default text. Server types not in the chain below keep only
            // this text and leave the body type unset.
            body.setText(every.getCollectContent());
            // Server types map to body types as follows: 5 text becomes 1, 1 image becomes 2, 4
            // voice becomes 3, 2 video becomes 4, and 3 file becomes 5.
            if (every.getType() == 5) {// 文字
                body.setType(1);
                // For text items, msg is copied into collectContent on the CollectionEvery itself.
                // That object is the one held in collections, so a sent item carries the text too.
                every.setCollectContent(every.getMsg());
                body.setText(every.getCollectContent());
            } else if (every.getType() == 1) {// 图片
                body.setType(2);
                List<PublicMessage.Resource> images = new ArrayList<>();
                String url = every.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // Image URLs arrive as one comma-separated string, so "u1,u2" yields two image
                    // resources. An empty or null url yields an empty image list.
                    String[] path = url.split(",");
                    for (String s : path) {
                        PublicMessage.Resource image = new PublicMessage.Resource();
                        image.setOriginalUrl(s);
                        images.add(image);
                    }
                }
                body.setImages(images);
            } else if (every.getType() == 4) {// 语音
                // Voice, video and file items each wrap their single URL, length and size in a
                // one-element resource list.
                body.setType(3);
                List<PublicMessage.Resource> audios = new ArrayList<>();
                PublicMessage.Resource voice = new PublicMessage.Resource();
                voice.setLength(every.getFileLength());
                voice.setSize(every.getFileSize());
                voice.setOriginalUrl(every.getUrl());
                audios.add(voice);
                body.setAudios(audios);
            } else if (every.getType() == 2) {// 视频
                body.setType(4);
                List<PublicMessage.Resource> videos = new ArrayList<>();

                PublicMessage.Resource video = new PublicMessage.Resource();
                video.setOriginalUrl(every.getUrl());
                video.setLength(every.getFileLength());
                video.setSize(every.getFileSize());
                videos.add(video);
                body.setVideos(videos);
            } else if (every.getType() == 3) {// 文件
                body.setType(5);
                List<PublicMessage.Resource> files = new ArrayList<>();

                PublicMessage.Resource fileBean = new PublicMessage.Resource();
                fileBean.setOriginalUrl(every.getUrl());
                fileBean.setLength(every.getFileLength());
                fileBean.setSize(every.getFileSize());
                files.add(fileBean);
                body.setFiles(files);
            }

            p.setBody(body);
            messages.add(p);

        }
        // The adapter already holds this same list, and setData is given it again after the
        // rebuild.
        adapter.setData(messages);
    }
}
