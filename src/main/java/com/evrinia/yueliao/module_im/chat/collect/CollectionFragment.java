/*
 * Shows the signed-in user's saved collection in a pull-to-refresh list, loaded from the server
 * fifteen items at a time, and sends taps on each part of a row to image, video, file, audio,
 * post, profile or game screens. Before display, each loaded page is reworked in place: old voice
 * entries are retyped, media links are cached through MessageExtraDao, game links are retyped, and
 * friends' remark names replace nicknames. The shared data list, the pageIndex cursor and the
 * per-item isChecked and isEdit flags connect the loader, the selection handlers and the host
 * callbacks. Selection allows at most twenty checked rows and, in edit mode, drives the host's
 * send state.
 */
package com.evrinia.yueliao.module_im.chat.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.download.Downloader;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.audio.AudioPlayActivity;
import com.evrinia.yueliao.module_im.chat.file.MucFileDetailsActivity;
import com.evrinia.yueliao.module_im.chat.overview.ChatOverviewActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CollectionAdapter collectionAdapter;
    private LoadListener listener;
    private OnItemSelectListener onItemSelectListener;
    private PopupWindow popupWindow;
    /**
     * Parser used when a game row is tapped; the loader and the detail helper each create their
     * own Gson instance.
     */
    private Gson gson = new Gson();
    /**
     * Sent as the page size and also used as the end-of-list test: a page shorter than this stops
     * further load-more.
     */
    private final static int PAGE_SIZE = 15;
    public LinearLayout ll_layout_search_empty;
    /**
     * One-based page cursor. Pull-to-refresh resets it to 1 and load-more increments it, and the
     * response handler reads this field, not its argument, to decide whether to replace or append.
     */
    private int pageIndex = 1;
    private ImageView image_empty;
    private TextView tv_empty;
    /**
     * Backing list handed to the adapter; the image list builder, the details result handler and
     * getData all read this same list.
     */
    private List<CollectionEveryBean> data = new ArrayList<CollectionEveryBean>();
    /**
     * When false, taps on the row body do nothing, but the check-box child view still toggles
     * selection.
     */
    private boolean isSelectAble = false;
    /**
     * Both flags are read from the fragment arguments in initView and copied onto every loaded
     * item as deleteAble and isEdit.
     */
    private boolean isItemDeleteAble;
    private boolean isItemEditAble;
    private static final int maxDeleteCount = 20; //最多选中数量

    public List<CollectionEveryBean> getData() {
        return data;
    }

    public boolean isSelectAble() {
        return isSelectAble;
    }

    /**
     * Sets isEdit on every item the adapter currently holds, so rows already on screen switch
     * mode; items loaded later take isItemEditAble instead.
     */
    public void setSelectAble(boolean selectAble) {
        isSelectAble = selectAble;
        if (collectionAdapter != null) {
            List<CollectionEveryBean> data = collectionAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                data.get(i).isEdit = isSelectAble;
            }
            if (collectionAdapter != null) {
                collectionAdapter.notifyDataSetChanged();
            }
        }
    }

    public void notifiDataSetChange() {
        if (collectionAdapter != null) {
            collectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 通过 网络文件名和 本地文件名
     */
    private void intentPreviewFile(View view, String netFileName, String localFileName, String ownerName, long ownerId) {
        // 需要传递给 进度界面 的实体对象
        MucFileBean mData = new MucFileBean();
        // Keeps only the part after the last slash, e.g. "a/b/c.pdf" gives "c.pdf"; a name with no
        // slash is kept whole.
        String fileName = localFileName.substring(localFileName.lastIndexOf("/") + 1, localFileName.length());

        // 获取文件的后缀名
        int index = netFileName.lastIndexOf(".");
        // The extension comes from the network name and is lowercased; a name with no dot leaves
        // ext empty, and that empty string is what getFileType receives.
        String ext = "";
        if (index > -1) {
            ext = netFileName.substring(index + 1).toLowerCase();
        }

        int type = XfileUtil.getFileType(ext);
        mData.setNickname(ownerName);
        mData.setUrl(netFileName);
        mData.setName(fileName);
        // The caller passes the item's file size as ownerId, so that value is stored as the size
        // and is also handed to the audio player.
        mData.setSize(ownerId);
        mData.setType(type);
        // The expected local copy is the bare file name inside the download directory. The stored
        // download state is looked up only when that file exists; otherwise the bean keeps its
        // default state.
        File downloadFile = new File(DownloadManager.getFileDir() + File.separator + fileName);
        mData.setFilePath(downloadFile.getAbsolutePath());
        if (downloadFile.exists()) {
            // 文件存在则构造出下载信息
            mData.setState(DownloadManager.instance().getDownloadState(mData).state);
        }
        // Download state 5 together with file type 3 opens the local copy directly in the video
        // preview, and the detail screen is skipped.
        if (mData.getState() == 5 && mData.getType() == 3) {
            // 已经下载过,直接打开
            com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity.startChatVideoPreviewActivity(getActivity(), downloadFile.getAbsolutePath());
            return;
        }
        // Type 2 opens the audio player with the network URL; every other type opens
        // MucFileDetailsActivity with the bean, which carries the computed local path.
        if (mData.getType() == 2) {
            AudioPlayActivity.startAudioPlayActivity(getActivity(), netFileName, fileName, ownerId);
        } else {
            Intent intent = new Intent(getActivity(), MucFileDetailsActivity.class);
            intent.putExtra("data", mData);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Switches between the list and the empty placeholder based on the adapter's current item
     * count; it runs after a successful load, a delete and a details result.
     */
    private void adjustEmpty() {
        if (collectionAdapter.getData().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            ll_layout_search_empty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            ll_layout_search_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one page and, on success, rewrites each item in place before merging it into data:
     * page 1 replaces the list and later pages append. The success, failure and error paths all
     * finish the refresh and load-more indicators, so the header and footer do not keep spinning.
     */
    @SuppressLint("CheckResult")
    private void getMyCollectionList(int pageIndex, final int pageSize) {
        BaseHttpManager.getMyCollectionList(pageIndex, pageSize).subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        List<CollectionEveryBean> dataList = result.getData();
                        for (int i = 0; i < dataList.size(); i++) {
                            // These per-item flags come from the fragment's current settings, not
                            // from the server.
                            dataList.get(i).deleteAble = isItemDeleteAble;
                            dataList.get(i).isEdit = isItemEditAble;

                            // Type 4 entries become type 5 with the localized voice label, so the
                            // remaining checks in this loop and the adapter see them as type 5.
                            if (dataList.get(i).getType() == 4) {//兼容旧版本的语音
                                dataList.get(i).setType(5);
                                dataList.get(i).setMsg(getResources().getString(R.string.msg_voice));
                            }

                            String fileName = dataList.get(i).getUrl();
                            String ext = "";
                            // A null URL throws here and leaves ext empty. A URL without a dot
                            // gives lastIndexOf -1, so the whole URL becomes ext, e.g. "clip"
                            // gives "clip".
                            try {
                                ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                            } catch (Exception e) {
                            }

                            // Types 1 and 2, and type 3 whose URL ends in mp4 or avi in any case,
                            // have their three media URLs stored under the message id. The video
                            // tap handler later looks up that record.
                            if (dataList.get(i).getType() == 2 || dataList.get(i).getType() == 1
                                    || (dataList.get(i).getType() == 3
                                    && (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("avi")))) {//语音  视频
                                MessageExtra messageExtra = new MessageExtra();
                                //存入数据库中用于语音、视频的播放
                                messageExtra.set_packetId(dataList.get(i).getMsgId());
                                messageExtra.setmUrl(dataList.get(i).getmUrl());
                                messageExtra.setoUrl(dataList.get(i).getoUrl());
                                messageExtra.settUrl(dataList.get(i).gettUrl());
                                MessageExtraDao.getInstance().insertMessageExtra(messageExtra);
                            }

                            // Type 6 becomes type 7 when its JSON content has a url containing
                            // "from=yuewangame". Malformed JSON is swallowed and the type stays 6.
                            // The tap handler uses the same marker to open the game web screen.
                            if (dataList.get(i).getType() == 6) {
                                // 根据 CollectionContent 里面的url判断是否为游戏
                                try {
                                    String collectContent = dataList.get(i).getCollectContent();
                                    CollectionEveryBean.CollectionContent collectionContent =
                                            new Gson().fromJson(collectContent, CollectionEveryBean.CollectionContent.class);
                                    if (collectionContent != null && !TextUtils.isEmpty(collectionContent.url)) {
                                        if (collectionContent.url.contains("from=yuewangame")) {
                                            dataList.get(i).setType(7);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // Collected posts are marked as collected before they reach the
                            // details screen. A null author id throws inside the try and skips
                            // only the remark lookups for this post.
                            if (dataList.get(i).getType() == 8 && dataList.get(i).getDynamic() != null) {
                                dataList.get(i).getDynamic().setIsCollect(1);
                                try {
                                    // Only other users' posts are renamed; an empty remark leaves
                                    // the server nickname in place.
                                    if (!dataList.get(i).getDynamic().getUserId().equals(CoreManager.getUserID(getActivity()))) {// 若不是自己的动态, 就查下是否有备注
                                        String remarkName = FriendDao.getInstance().getRemarkName(dataList.get(i).getDynamic().getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            dataList.get(i).getDynamic().setNickName(remarkName);
                                        }
                                    }

                                    // For a forwarded post, the original author's nickname is
                                    // replaced in the same way, again skipping the current user.
                                    if (dataList.get(i).getDynamic().getTransmitBody() != null) {
                                        PublicMessageBean.Body body = dataList.get(i).getDynamic().getTransmitBody();
                                        if (!body.getUserId().equals(CoreManager.getUserID(getActivity()))) {
                                            String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                            if (!TextUtils.isEmpty(remarkName)) {
                                                body.setUserNickName(remarkName);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }

                            try {
                                // The same remark substitution is applied to the sender; any
                                // exception, such as a null sender id, leaves the nickname
                                // unchanged.
                                if (!dataList.get(i).getFromUserId().equals(CoreManager.getUserID(getActivity()))) {// 若不是自己的, 就查下是否有备注
                                    String remarkName = FriendDao.getInstance().getRemarkName(dataList.get(i).getFromUserId());
                                    if (!TextUtils.isEmpty(remarkName)) {
                                        dataList.get(i).setFromNickName(remarkName);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // With the cursor at 1, the old rows are dropped before this page is
                        // added; any other value appends.
                        if (CollectionFragment.this.pageIndex == 1) {
                            data.clear();
                        }
                        data.addAll(dataList);
                        collectionAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        // Worked example with PAGE_SIZE 15: a page of 15 items keeps load-more
                        // available, while a page of 7 marks the end and stops the footer from
                        // following the content.
                        if (dataList.size() < PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);//数据全部加载完毕后是否跟随内容偏移
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        adjustEmpty();
                        // The host is notified only for first-page loads, so appended pages do not
                        // trigger onLoadFinish.
                        if (listener != null) {
                            if (CollectionFragment.this.pageIndex == 1) {
                                listener.onLoadFinish();
                            }
                        }

                    } else {
                        // A non-success code or null data shows the placeholder but leaves the
                        // list contents and the recycler visibility as they were.
                        ll_layout_search_empty.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                }, e -> {
                    // On a transport error, the list is left unchanged and only a network toast is
                    // shown.
                    ToastUtil.showErrorNet(getActivity());
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                }
        );
    }

    /**
     * Intentionally empty; the first load starts from autoRefresh at the end of initView.
     */
    @Override
    public void loadingData() {
    }

    /**
     * Affects only items loaded after this call; existing rows keep their isEdit until
     * setSelectAble or resetItem changes it.
     */
    public void setItemEditAble(boolean itemEditAble) {
        this.isItemEditAble = itemEditAble;
    }

    @Override
    protected void initView() {
        // The downloader root is the app directory, then the signed-in user's id, then the
        // standard music folder name, so requireSelf must find a logged-in user here.
        Downloader.getInstance().init(ModuleBase.getAppDir() +
                File.separator + CoreManager.requireSelf(ModuleBase.getContext()).getUserId()
                + File.separator + Environment.DIRECTORY_MUSIC);

        // When arguments or keys are missing, both flags default to false.
        isItemDeleteAble = getArguments() != null ? getArguments().getBoolean("isItemDeleteAble", false) : false;
        isItemEditAble = getArguments() != null ? getArguments().getBoolean("isItemEditAble", false) : false;

        ll_layout_search_empty = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        image_empty = (ImageView) findViewById(R.id.image_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        image_empty.setImageResource(R.mipmap.img05_relationship);
        tv_empty.setText(getActivity().getString(R.string.tips_collection_emty));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setDragRate(1);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The shared cursor is advanced before the request, so the response handler sees a
                // value above 1 and appends.
                pageIndex++;
                getMyCollectionList(pageIndex, PAGE_SIZE);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 下拉刷新从第一页重新加载
                pageIndex = 1;
                getMyCollectionList(pageIndex, PAGE_SIZE);
            }
        });

        collectionAdapter = new CollectionAdapter(data);
        collectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on the row body matter only in selection mode.
                if (!isSelectAble) {
                    return;
                }
                List<CollectionEveryBean> data = collectionAdapter.getData();
                CollectionEveryBean Item = data.get(position);

                //获取选中个数
                int count = 0;
                // Counts the checked rows across the whole list on every tap; the count is taken
                // before this row is toggled.
                for (int index = 0; index < data.size(); index++) {
                    if (data.get(index).isChecked) {
                        count++;
                    }
                }
                //选中个数已经到最大值且当前操作为选中，则不进行操作
                if (count >= maxDeleteCount && !Item.isChecked) {
                    // When the limit of 20 is reached, checking one more row is silently ignored,
                    // but unchecking is still allowed.
                    return;
                }

                // In edit mode the host's send state follows two transitions. A count of 0 means
                // this tap makes the first selection. A count of 1 with this row checked means
                // this tap clears the last one. Example: one row checked and tapped again gives
                // sendable(false).
                if (isItemEditAble) {
                    if (count == 0) {
                        ((SelectCollectionActivity) getActivity()).sendable(true);
                    } else if (count == 1 && Item.isChecked) {
                        ((SelectCollectionActivity) getActivity()).sendable(false);
                    }
                }

                Item.isChecked = !Item.isChecked;//改变该item的选中状态
                if (onItemSelectListener != null) {
                    // Reports the new state along with the pre-toggle count minus one; e.g. with 3
                    // rows checked before the tap, 2 is passed.
                    onItemSelectListener.onItemSelect(Item.isChecked, count - 1);
                }
                collectionAdapter.notifyDataSetChanged();
            }
        });
        collectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // The item is taken from the adapter's list at the tapped position; the branches
                // below need different fields to be present.
                CollectionEveryBean item = collectionAdapter.getData().get(position);
                int id = view.getId();
                // Avatar and name open the profile of the post's author, so these views need the
                // row's dynamic to be non-null.
                if (id == R.id.iv_avatar || id == R.id.tv_name) {
                    // 进入用户主页
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "12")
                            .withString("userId", "" + item.getDynamic().getUserId())
                            .navigation();
                } else if (id == R.id.tv_delete) {
                    // The server delete runs only after the user confirms the dialog.
                    showDeleteMsgDialog(new SelectionFrameDialog.OnSelectionFrameClickListener() {
                        @Override
                        public void confirmClick() {
                            deleteCollection(item);
                        }

                        @Override
                        public void cancelClick() {

                        }
                    });

                } else if (id == R.id.iv_check) {
                    // The check box uses the same counting, limit and send-state rules as a row
                    // tap, but it works outside selection mode and shows a toast at the limit,
                    // worded according to edit mode.
                    List<CollectionEveryBean> itemList = collectionAdapter.getData();

                    //获取选中个数
                    int count = 0;
                    for (int index = 0; index < itemList.size(); index++) {
                        if (itemList.get(index).isChecked) {
                            count++;
                        }
                    }
                    //选中个数已经到最大值且当前操作为选中，则提示并不进行操作
                    if (count >= maxDeleteCount && !item.isChecked) {
                        String tips = isItemEditAble
                                ? getString(R.string.tips_max_colloction_for_send)
                                : getString(R.string.tips_max_colloction_for_select);
                        ToastUtil.showToast(getActivity(), tips);
                        return;
                    }

                    if (isItemEditAble) {
                        if (count == 0) {
                            ((SelectCollectionActivity) getActivity()).sendable(true);
                        } else if (count == 1 && item.isChecked) {
                            ((SelectCollectionActivity) getActivity()).sendable(false);
                        }
                    }

                    item.isChecked = !item.isChecked;//改变该item的选中状态
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(item.isChecked, count - 1);
                    }
                    collectionAdapter.notifyDataSetChanged();

                    /**
                     * 单张图片的浏览
                     */
                } else if (id == R.id.iv_single_image) {
                    // The single image is matched by emojiId with "0" appended, the id
                    // getImageItemList gives a multi-image post's first picture; e.g. emojiId "ab"
                    // is looked up as "ab0". Without a match, the viewer opens at index 0.
                    ArrayList<ChatOverviewActivity.ImageItem> imageItems = getImageItemList();
                    ChatOverviewActivity.startChatOverviewActivity(getActivity(), imageItems,
                            getPosition(imageItems, item.getEmojiId() + 0));

                    /**
                     * 单张图片的浏览
                     */
                } else if (id == R.id.iv_image) {
                    // Matched by the plain emojiId, which is the id getImageItemList gives a
                    // collected picture file.
                    ArrayList<ChatOverviewActivity.ImageItem> imageItems = getImageItemList();
                    ChatOverviewActivity.startChatOverviewActivity(getActivity(), imageItems,
                            getPosition(imageItems, item.getEmojiId()));

                } else if (
                        id == R.id.tv_bg
                                || id == R.id.iv_doc_type_icon
                                || id == R.id.tv_doc_name
                                || id == R.id.tv_doc_size) {
                    // File rows whose name ends in jpg, jpeg, png or gif open in the image viewer;
                    // all other files go through the preview flow.
                    String fileName = item.getFileName();
                    String ext = "";
                    try {
                        ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    } catch (Exception e) {
                    }

                    if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
                            || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")) {//文件类型为图片类型时
                        ArrayList<ChatOverviewActivity.ImageItem> imageItems = getImageItemList();
                        ChatOverviewActivity.startChatOverviewActivity(getActivity(), imageItems,
                                getPosition(imageItems, item.getEmojiId()));
                    } else {
                        // The item's display name is passed as the owner name and its file size in
                        // the ownerId slot.
                        intentPreviewFile(view, item.getUrl(), item.getFileName(), item.getName(), item.getFileSize());// 预览此文件
                    }
                } else if (id == R.id.iv_video) {
                    // Directories are stripped from the file name, and a local copy in the
                    // download directory is played first, with a shared-element transition from
                    // the tapped ImageView.
                    String fileName = item.getFileName().substring(item.getFileName().lastIndexOf("/") + 1);
                    File file = new File(DownloadManager.getFileDir() + File.separator + fileName);
                    if (file.exists()) {
                        com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement(getActivity(),
                                file.getAbsolutePath(), "", (ImageView) view);
                        return;
                    }
                    //另一种影像地址赋值，做一个本地数据库缓存，显示视频本地缩略图
                    if (MessageExtraDao.getInstance().queryByPacketId(item.getMsgId()) != null) {
                        // Without a local file, the MessageExtra record written during loading
                        // decides whether the remote URL and thumbnail are passed; if no record
                        // exists, the preview receives empty strings.
                        com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement(getActivity(),
                                item.getUrl(), item.gettUrl(), (ImageView) view);

                    } else {
                        com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity.startChatVideoPreviewActivityShareElement(getActivity(),
                                "", "", (ImageView) view);
                    }

                } else if (id == R.id.tv_link) {
                } else if (id == R.id.tv_desc || id == R.id.tv_game_name || id == R.id.iv_game) {
                    // The content JSON is parsed again at tap time, and only urls carrying the
                    // game marker navigate; other urls do nothing.
                    String collectContent = item.getCollectContent();
                    CollectionEveryBean.CollectionContent collectionContent =
                            gson.fromJson(collectContent, CollectionEveryBean.CollectionContent.class);
                    if (collectionContent != null && !TextUtils.isEmpty(collectionContent.url)) {
                        if (collectionContent.url.contains("from=yuewangame")) {
                            ARouter.getInstance().build("/game/GameWebActivity")
                                    .withString("url", collectionContent.url)
                                    .navigation();
                        }
                    }
                } else if (id == R.id.constraint_transmit
                        || id == R.id.tv_transmit_content
                        || id == R.id.iv_transmit_mask) {// 转发
                    // For forwarded-post views, a minimal DynamicBean is built from the forwarded
                    // body and its details are opened with the same result code.
                    CollectionEveryBean collectionBean = data.get(position);
                    if (collectionBean != null && collectionBean.getDynamic() != null && collectionBean.getDynamic().getTransmitBody() != null) {
                        DynamicBean dynamicBean = new DynamicBean();
                        dynamicBean.setMessageId(collectionBean.getDynamic().getTransmitBody().getMessageId());
                        dynamicBean.setNickName(collectionBean.getDynamic().getTransmitBody().getUserNickName());
                        dynamicBean.setBody(collectionBean.getDynamic().getTransmitBody());
                        dynamicBean.setUserId(collectionBean.getDynamic().getTransmitBody().getUserId());
                        dynamicBean.setTime(collectionBean.getDynamic().getTransmitBody().getTime());
                        gotoDyanamicDetailActivity(dynamicBean); // 转发-跳动态详情
                    }
                } else if (
                        id == R.id.iv_mask
                                || id == R.id.container
                                || id == R.id.tv_content) {
                    // The collected post's own area opens its details; a null dynamic is ignored
                    // by gotoDyanamicDetailActivity.
                    gotoDyanamicDetailActivity(data.get(position).getDynamic());
                }
            }
        });

        // An empty object value opens the post details for a result; otherwise the tapped picture
        // opens in the image viewer.
        collectionAdapter.setOnGirdImageClickListener((baseQuickAdapter, allImageView, firstImageView, dynamicBean, object, position) -> {
            if (TextUtils.isEmpty(object)) {
                ARouter.getInstance().build("/dynamic/DetailsActivity").withString("action_comment", "")
                        .withParcelable("DynamicBean", dynamicBean).navigation(getActivity(), REQUEST_VIEW_DETAILS);
            } else {
                ArrayList<ChatOverviewActivity.ImageItem> imageItems = getImageItemList();
                for (int i = 0; i < data.size(); i++) {
                    // The row is found by reference identity with the bean the adapter passed
                    // back. The start id is emojiId joined with the grid position, e.g. "ab" and 2
                    // give "ab2", the third picture's id.
                    if (data.get(i).getDynamic() != null && data.get(i).getDynamic() == dynamicBean) {
                        ChatOverviewActivity.startChatOverviewActivity(getActivity(), imageItems,
                                getPosition(imageItems, data.get(i).getEmojiId() + position));
                    }
                }
            }
        });

        collectionAdapter.setOnTransmitUserClickListner((s, s1, userId) -> {
            // 转发时 进入用户详情
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "12")
                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("userId", userId)
                    .navigation();
        });

        collectionAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

                int i = view.getId();
                if (i == R.id.view_voice) {
                    // The popup label reflects the stored speakerphone-off flag at the moment of
                    // the long press.
                    setupPopuWindow(SPUtils.getBoolean(getActivity(), "SPEAKERPHONE_OFF", false));
                    // 获取文本框宽高
                    int itemWidth = view.getWidth();
                    int itemHeight = view.getHeight();
                    // 获取弹窗宽度
                    popupWindow.getContentView().getMeasuredHeight();
                    // Width is available because setupPopuWindow measured the content. Worked
                    // example: a 300-wide row and a 120-wide popup place it (300-120)/3 = 60 px
                    // right of the row's left edge, and it sits one row height plus 10 dp above
                    // the row's top.
                    int ivWidth = popupWindow.getContentView().getMeasuredWidth();
                    // 获取文本框组件所在手机屏幕位置
                    int location[] = new int[2];
                    // 获取坐标，返回x,y坐标数组
                    view.getLocationOnScreen(location);
                    // 显示popupWindow
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (itemWidth - ivWidth) / 3, location[1] - ScreenUtil.dp2px(getActivity(), 10) - itemHeight);
                }
                // Every child long press is consumed, including those on views other than the
                // voice bubble.
                return true;
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(collectionAdapter);
        // Triggers the onRefresh callback, which loads page 1.
        refreshLayout.autoRefresh();

    }

    /**
     * Request code shared by grid image taps and gotoDyanamicDetailActivity, so both paths return
     * through onActivityResult.
     */
    private static final int REQUEST_VIEW_DETAILS = 374;


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results that carry a DynamicBean extra are handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIEW_DETAILS:// 收藏后，需要刷新，若取消收藏移除数据
                    if (data == null) return;
                    DynamicBean dynamicBean = data.getParcelableExtra("DynamicBean");
                    if (dynamicBean == null) return;

                    for (int i = 0; i < this.data.size(); i++) {
                        // Stops at the first match. A row whose own post matches is removed when
                        // isCollect is 0 and redrawn otherwise; a row whose forwarded post matches
                        // is only redrawn.
                        if (this.data.get(i).getDynamic() != null && this.data.get(i).getDynamic().getMessageId().equals(dynamicBean.getMessageId())) {

                            if (dynamicBean.getIsCollect() == 0) {
                                this.data.remove(i);
                                collectionAdapter.notifyItemRemoved(i);
                            } else {
                                collectionAdapter.notifyItemChanged(i);
                            }
                            break;
                        } else if (this.data.get(i).getDynamic() != null
                                && this.data.get(i).getDynamic().getTransmitBody() != null
                                && this.data.get(i).getDynamic().getTransmitBody().getMessageId().equals(dynamicBean.getMessageId())) {// 转发收藏
                            collectionAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    // The placeholder is rechecked even when no row matched.
                    adjustEmpty();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored preference on each resume. Because the flag stores "off", the
        // speaker is turned on when the flag is false, and no toast is shown.
        onSpeakPhoneClick(!SPUtils.getBoolean(getActivity(), "SPEAKERPHONE_OFF", false), false);
    }

    /**
     * 跳转动态详情页
     */
    private void gotoDyanamicDetailActivity(DynamicBean dynamicBean) {
        if (dynamicBean != null) {
            // For pinned posts, the message id is appended to a JSON string array stored under
            // DYNAMIC_TOP_ID_LIST. A new list is created when nothing is stored; if the stored
            // text parses to null, nothing is written.
            if (dynamicBean.getStick() == 1) {// 置顶则记录状态
                Gson gson = new Gson();
                String cacheTopList = SPUtils.getString(getActivity(), "DYNAMIC_TOP_ID_LIST");
                if (!TextUtils.isEmpty(cacheTopList)) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> topIdList = gson.fromJson(cacheTopList, type);
                    if (topIdList != null) {
                        topIdList.add(dynamicBean.getMessageId());
                        SPUtils.putString(getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
                    }
                } else {
                    List<String> topIdList = new ArrayList<String>();
                    topIdList.add(dynamicBean.getMessageId());
                    SPUtils.putString(getActivity(), "DYNAMIC_TOP_ID_LIST", gson.toJson(topIdList));
                }
            }

            // A short video goes to the video details screen, and everything else goes to
            // the post details screen. Both screens report back through REQUEST_VIEW_DETAILS.
            if (dynamicBean.getItemType() == DynamicBean.type_short_video) {
                // 小视频跳转
                ARouter.getInstance().build("/dynamic/VideoDetailsActivity").withString("action_comment", "")
                        .withParcelable("DynamicBean", dynamicBean).navigation(getActivity(), REQUEST_VIEW_DETAILS);
            } else {
                // 帖子动态跳转
                ARouter.getInstance().build("/dynamic/DetailsActivity").withString("action_comment", "")
                        .withParcelable("DynamicBean", dynamicBean).navigation(getActivity(), REQUEST_VIEW_DETAILS);
            }
        }
    }

    /**
     * 获取对应表情的item
     */
    private int getPosition(ArrayList<ChatOverviewActivity.ImageItem> list, String emojiID) {
        // Returns the index of the last item whose id equals emojiID, or 0 when nothing matches or
        // the list is null. Every item in the list needs a non-null id.
        int position = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEmojiId().equals(emojiID)) {
                    position = i;
                }
            }
        }
        return position;
    }

    /**
     * 获取图片列表数据源
     */
    private ArrayList<ChatOverviewActivity.ImageItem> getImageItemList() {
        // Builds the viewer's list in data order: collected picture files, chosen by extension,
        // then the images of multi-image posts and forwarded multi-image posts. The ids set here
        // must match the ids the click handlers search for.
        ArrayList<ChatOverviewActivity.ImageItem> list = new ArrayList<>();
        for (CollectionEveryBean item : data) {
            ChatOverviewActivity.ImageItem image = new ChatOverviewActivity.ImageItem();
            String fileName = item.getFileName();
            image.setEmojiId(item.getEmojiId());
            image.setPath(item.getUrl());
            String ext = "";
            try {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            } catch (Exception e) {
            }

            if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")) {
                // Without an original URL, the thumbnail, middle and original slots all fall back
                // to the plain URL.
                if (TextUtils.isEmpty(item.getoUrl())) {
                    image.settUrl(item.getUrl());
                    image.setmUrl(item.getUrl());
                    image.setoUrl(item.getUrl());
                } else {
                    image.settUrl(item.gettUrl());
                    image.setmUrl(item.getmUrl());
                    image.setoUrl(item.getoUrl());
                }
                // Width and height are parsed from the location_x and location_y strings; null or
                // unparseable values leave the defaults.
                try {
                    image.setWidth(Float.valueOf(item.getLocation_x()));
                    image.setHeight(Float.valueOf(item.getLocation_y()));
                } catch (Exception e) {
                }

                image.setFileSize(item.getFileSize());
                list.add(image);
            }

            // 多图的和附加图
            if (item.getDynamic() != null && item.getDynamic().getType() == 2) {
                // Each image of a type 2 post gets emojiId joined with its index as its id, e.g.
                // "ab0", "ab1", so the grid and single-image handlers can find it.
                List<PublicMessageBean.Resource> images = item.getDynamic().getBody().getImages();
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ChatOverviewActivity.ImageItem imageitem = new ChatOverviewActivity.ImageItem();
                        imageitem.setEmojiId(item.getEmojiId() + i);
                        imageitem.setPath(images.get(i).getOriginalUrl());
                        imageitem.setoUrl(images.get(i).getOriginalUrl());
                        imageitem.settUrl(images.get(i).getThumbnailUrl());
                        imageitem.setHeight(images.get(i).getHeight());
                        imageitem.setWidth(images.get(i).getWidth());
                        list.add(imageitem);
                    }
                }
            }
            // 多图的和附加图
            if (item.getDynamic() != null && item.getDynamic().getTransmitBody() != null && item.getDynamic().getTransmitBody().getType() == 2) {
                // Forwarded type 2 bodies are expanded the same way, using the collection item's
                // emojiId with the image index.
                List<PublicMessageBean.Resource> images = item.getDynamic().getTransmitBody().getImages();
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ChatOverviewActivity.ImageItem imageitem = new ChatOverviewActivity.ImageItem();
                        imageitem.setPath(images.get(i).getOriginalUrl());
                        imageitem.setEmojiId(item.getEmojiId() + i);
                        imageitem.setoUrl(images.get(i).getOriginalUrl());
                        imageitem.settUrl(images.get(i).getThumbnailUrl());
                        imageitem.setHeight(images.get(i).getHeight());
                        imageitem.setWidth(images.get(i).getWidth());
                        list.add(imageitem);
                    }
                }
            }
        }

        return list;
    }

    @Override
    public void onStop() {
        // Stops any voice playback when the fragment leaves the screen.
        VoicePlayer.instance().stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_my_collection;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public OnItemSelectListener getOnItemSelectListener() {
        return onItemSelectListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public interface OnItemSelectListener {

        void onItemSelect(boolean isSelect, int position);
    }

    /**
     * onLoadFinish fires after a first-page load and after each successful delete.
     */
    public interface LoadListener {
        void onLoading();

        void onLoadFinish();
    }


    /**
     * Shows a confirmation with no title and the delete prompt; the listener receives the confirm
     * or cancel choice.
     */
    private void showDeleteMsgDialog(SelectionFrameDialog.OnSelectionFrameClickListener listener) {
        SelectionFrameDialog singleMessage = new SelectionFrameDialog(getActivity());
        singleMessage.setSomething(null, getActivity().getString(R.string.delete_prompt), listener);
        singleMessage.show();
    }

    /**
     * Unchecks and leaves edit mode only for rows that are currently checked; unchecked rows keep
     * their isEdit value.
     */
    public void resetItem() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked) {
                data.get(i).isChecked = false;
                data.get(i).isEdit = false;
            }
        }
        collectionAdapter.notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    public void deleteCollection(CollectionEveryBean item) {
        // Deletes on the server by emojiId. On success, the same object is removed from the
        // adapter's list, the placeholder is rechecked, the host is told and a toast is shown.
        // Other result codes do nothing, and errors show a network toast using the module context.
        BaseHttpManager.removeCollectiion(item.getEmojiId()).subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // A type 4 item stops the shared voice player before it is removed.
                        if (item.getType() == 4) {//若当前删除的语音正在播放，停止
                            VoicePlayer.instance().stop();
                        }
                        collectionAdapter.getData().remove(item);
                        collectionAdapter.notifyDataSetChanged();
                        adjustEmpty();
                        if (listener != null) {
                            listener.onLoadFinish();
                        }
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.delete_all_succ));
                    }
                }, e -> {
                    ToastUtil.showErrorNet(ModuleIM.getContext());
                }
        );
    }

    /**
     * Builds a new popup on every long press; measuring with UNSPECIFIED specs before showing
     * gives the content its natural width, which is used for placement.
     */
    private void setupPopuWindow(boolean isChecked) {
        popupWindow = new PopupWindow(getActivity());

        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popu_speakonphone, null);
        TextView tvSpeakOnPhone = (TextView) popView.findViewById(R.id.tv_speakonphone);

        tvSpeakOnPhone.setText(isChecked ? getResources().getString(R.string.speakphone_on) : getResources()
                .getString(R.string.speakphone_off));
        // Taps on the label come back to this fragment's onClick.
        tvSpeakOnPhone.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(popView);
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Worked example: with the stored flag true (off), it is rewritten to false and
        // onSpeakPhoneClick(true, true) turns the speaker on and shows the "on" toast; the reverse
        // case works the same way.
        if (v.getId() == R.id.tv_speakonphone) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            boolean isChecked = SPUtils.getBoolean(getActivity(), "SPEAKERPHONE_OFF", false);
            if (isChecked) {
                SPUtils.putBoolean(getActivity(), "SPEAKERPHONE_OFF", false);
            } else {
                SPUtils.putBoolean(getActivity(), "SPEAKERPHONE_OFF", true);
            }
            onSpeakPhoneClick(isChecked, true);
        }
    }

    private void onSpeakPhoneClick(boolean isChecked, boolean isAlert) {
        // The speaker routing is always changed, but the toast is shown only for a user tap. With
        // isAlert false, no toast appears.
        VoiceManager.instance().setSpeakerphoneOn(isChecked);
        if (isAlert) {
            Toast toast = Toast.makeText(getActivity(),
                    getResources().getString(isChecked ? R.string.toast_speakphone_on : R.string.toast_speakphone_off),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
