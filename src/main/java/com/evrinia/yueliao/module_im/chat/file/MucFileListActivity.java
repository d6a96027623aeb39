/*
 * Shows a group room's shared files as a month-grouped, expandable list and lets the user upload,
 * open, download, pause and delete them. onCreate reads the room, role and upload flag from the
 * intent, then initView wires the adapter and pull-to-refresh, whose autoRefresh triggers the
 * first getFileList. Each server page is bucketed by month into dataMap, and map2List flattens
 * dataMap into the data list the adapter shows, so both structures must be kept in step when items
 * change. Download progress arrives through onDownLoadInfoChange, registered in onResume and
 * removed in onDestroy, and is written back into the matching beans.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.video.view.ChatVideoPreviewActivity;
import com.evrinia.yueliao.module_im.audio.AudioPlayActivity;
import com.evrinia.yueliao.module_im.bean.DateBean;
import com.evrinia.yueliao.module_im.chat.file.adapter.MucFileListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;


import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MucFileListActivity extends BaseActivity implements DownloadManager.DownLoadObserver {

    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based index of the last page requested; reset to 0 on refresh, advanced on load-more
     * and stepped back when a load-more fails. The isRefresh flag below decides whether
     * getFileList discards the existing month groups.
     */
    private int page = 0;
    //每页总数
    private static final int pageSize = 10;
    //是否是刷新动作
    private boolean isRefresh = true;


    private String mRoomId;
    /**
     * Defaults to 3 when the intent has no role; only 1 and 2 bypass mAllowUploadFile when the
     * upload button is tapped.
     */
    public int mRole;
    private MucFileListAdapter mucFileListAdapter;
    /**
     * Flat list of DateBean headers and MucFileBean rows. The adapter is built on this same list,
     * so it is cleared and refilled in place and the adapter is then notified, rather than the
     * field being replaced.
     */
    private List<MultiItemEntity> data = new ArrayList<>();
    /**
     * Month label to that month's files. Insertion order fixes header order, and load-more appends
     * into existing buckets, so a month spread over two pages still forms one group.
     */
    private LinkedHashMap<String, List<MucFileBean>> dataMap = new LinkedHashMap<>();
    /**
     * Two files fall in the same group exactly when this format gives the same string for both
     * timestamps.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
    /**
     * Built once by setupBottomSheetDialog and reused for every later delete prompt.
     */
    private BottomSheetDialog deletFileDialog;

    private static final int REQUEST_CODE_SELECT_FILE = 10086;
    private int mAllowUploadFile;// 1：可以上传文件，0：不可以上传文件
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_file_list);
        mRoomId = getIntent().getStringExtra("roomId");
        mRole = getIntent().getIntExtra("role", 3);
        mAllowUploadFile = getIntent().getIntExtra("allowUploadFile", 1);
        // Sent with the share id in delNetFile as the user performing the delete.
        mUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        initActionBar();
        initView();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(InternationalizationHelper.getString("JXRoomMemberVC_ShareFile"));
        ImageView ivTitleRight = (findViewById(R.id.iv_title_right));
        ivTitleRight.setImageResource(R.mipmap.icon_more_black);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllowUploadFile == 1 || mRole == 1 || mRole == 2) {// 1.所有人都可以上传文件，2.群主，管理员
                    Intent intent = new Intent(MucFileListActivity.this, AddMucFileActivity.class);
                    intent.putExtra("roomId", mRoomId);
                    // Handled in onActivityResult, which reloads the list only when the upload
                    // screen returns RESULT_OK.
                    startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
                } else {
                    //提示：群主禁止上传文件
                    ToastUtil.showToast(MucFileListActivity.this, R.string.tip_owner_disable_upload);
                }
            }
        });
    }

    /**
     * Picks a screen from the bean's download state and type: completed images open the preview,
     * completed videos with a local copy play directly, voice always goes to the audio player, and
     * anything else opens the details screen.
     */
    private void previewOrDownloadFile(View v, MucFileBean data) {
        // Writes into the bean held by the list, so the row keeps this path afterwards.
        if (TextUtils.isEmpty(data.getFilePath())) {// 路径为空时使用文件名
            data.setFilePath(data.getName());
        }
        Intent intent;
        // image
        if (data.getState() == 5 && data.getType() == 1) {
            intent = new Intent(this, MucFilePreviewActivity.class);
            intent.putExtra("data", data);
        } else {
            // The local copy is looked up by file name inside the download directory, not by the
            // bean's path.
            File localFile = new File(DownloadManager.getFileDir() + File.separator + data.getName());
            // Needs both a completed download and a path that resolves inside the download
            // directory; a completed video failing the check falls through to the details screen.
            if (data.getState() == 5 && data.getType() == 3 && isInDownloadDir(localFile)) {// 视频预览
                ChatVideoPreviewActivity.startChatVideoPreviewActivity(this, localFile.getAbsolutePath());
                return;
            } else if (data.getType() == 2) {// 语音
                AudioPlayActivity.startAudioPlayActivity(mContext, data.getUrl(), data.getName(), data.getSize());
                return;
            } else {
                // 跳转至文件详情界面
                intent = new Intent(this, MucFileDetailsActivity.class);
                intent.putExtra("data", data);
            }
        }
        startActivity(intent);
    }

    /**
     * Compares canonical paths, so any ".." segments or links in the name are resolved before the
     * check, and any IOException counts as outside.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            String base = new File(String.valueOf(DownloadManager.getFileDir())).getCanonicalPath();
            // Appending the separator rejects siblings sharing a prefix: with base /d/dl,
            // /d/dl/a.mp4 passes but /d/dl2/a.mp4 does not.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    private void initView() {
        ((TextView) findViewById(R.id.tv_empty)).setText("暂无群共享文件");
        RecyclerView recyclerView = (findViewById(R.id.recyclerview));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mucFileListAdapter = new MucFileListAdapter(data);
        mucFileListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Remembers the tapped row so the delete dialog's buttons, which run later, act on the
            // same position.
            int pos;

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                pos = position;
                // Local name shadows the field; the field is reached as
                // MucFileListActivity.this.data.
                MultiItemEntity data = MucFileListActivity.this.data.get(position);
                if (data instanceof MucFileBean) {
                    int id = view.getId();
                    if (id == R.id.iv_doc_type_icon || id == R.id.tv_doc_name
                            || id == R.id.tv_doc_size || id == R.id.tv_bg) {
                        previewOrDownloadFile(view, (MucFileBean) data);
                    } else if (id == R.id.iv_download || id == R.id.progressBar) {
                        MucFileBean md = (MucFileBean) data;
                        // Tapping the download control toggles: state 1 pauses, state 2 starts the
                        // download, any other state does nothing.
                        if (md.getState() == 1) {// 暂停
                            DownloadManager.instance().pause(md);
                        } else if (md.getState() == 2) {// 开始
                            DownloadManager.instance().download(md);
                        }
                    } else if (id == R.id.iv_delete) {
                        View contentView = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_dialog_delete_muc_file, null);
                        contentView.findViewById(R.id.tv_delete_muc_file).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-reads the row at click time through pos, which every tap
                                // updates, so the dialog's first content view stays correct for
                                // later rows.
                                MucFileBean data = (MucFileBean) MucFileListActivity.this.data.get(pos);
                                delNetFile(data, pos);
                                deletFileDialog.dismiss();
                            }
                        });
                        contentView.findViewById(R.id.tv_delete_local_file).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MucFileBean data = (MucFileBean) MucFileListActivity.this.data.get(pos);
                                deleteLocalFile(data, pos);
                                deletFileDialog.dismiss();
                            }
                        });
                        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletFileDialog.dismiss();
                            }
                        });
                        // Only the first call attaches contentView; on later calls the dialog
                        // keeps showing the view inflated on the first tap.
                        setupBottomSheetDialog(contentView);
                        deletFileDialog.show();
                    } else if (id == R.id.iv_avatar || id == R.id.tv_name) {
                        MucFileBean data2 = (MucFileBean) MucFileListActivity.this.data.get(pos);
                        // Opens the uploader's profile through the router path, passing the bean's
                        // user id.
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "1")
                                .withString("KEY_FROM_ADD_TYPE", "3")
                                .withString("userId", data2.getUserId()).navigation();
                    }
                }
            }
        });
        recyclerView.setAdapter(mucFileListAdapter);

        refreshLayout = (findViewById(R.id.refreshLayout));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                isRefresh = false;
                // Load-more requests the next page; a failure in getFileList steps page back so a
                // retry asks for the same page again.
                page++;
                getFileList(page, pageSize);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                isRefresh = true;
                // Refresh starts over at page 0, and getFileList then clears every month group.
                page = 0;
                getFileList(page, pageSize);
            }
        });
        // Triggers onRefresh, which performs the initial load.
        refreshLayout.autoRefresh();
    }

    private void setupBottomSheetDialog(View contentView) {
        // The behaviour and dismiss listener are set up once together with the dialog.
        if (deletFileDialog == null) {
            deletFileDialog = new BottomSheetDialog(mContext, R.style.bottomDialogNoBg);
            deletFileDialog.setCancelable(true);
            deletFileDialog.setCanceledOnTouchOutside(true);
            deletFileDialog.setContentView(contentView);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
            // With a 176dp peek height the collapsed sheet shows that much of the delete menu.
            bottomSheetBehavior.setPeekHeight(ScreenUtil.dp2px(mContext, 176));
            deletFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 4：折叠状态
                    bottomSheetBehavior.setState(4);
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    public void getFileList(int page, int pageSize) {
        // Both callbacks stop the refresh and load-more spinners first so neither stays running
        // after a reply or an error.
        BaseHttpManager.getMucAllFile(mRoomId, page, pageSize).subscribe(
                result -> {
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // This local shadows the field; inside the lambdas this.data still means the
                    // activity's list because lambdas keep the outer this.
                    List<MucFileBean> data = result.getData();
                    // The flat list is always rebuilt from dataMap, so it is emptied even on
                    // load-more; only a refresh also drops the month groups.
                    MucFileListActivity.this.data.clear();
                    if (isRefresh) {// 进行的是刷新操作，这时清除掉现有的列表
                        dataMap.clear();
                    }
                    Date date = new Date();
                    date.setTime(System.currentTimeMillis());
                    // Current month key; any file in the same month is grouped under the "本月"
                    // label instead of its year-month text.
                    String dateStr1 = sdf.format(date);
                    for (int i = 0; i < data.size(); i++) {
                        // Server time is in seconds, hence the factor of 1000 before formatting.
                        date.setTime(data.get(i).getTime() * 1000L);
                        String dateStr = sdf.format(date);
                        if (dateStr.equals(dateStr1)) {
                            dateStr = "本月";
                        }
                        List<MucFileBean> list = dataMap.get(dateStr);
                        if (list == null) {
                            list = new ArrayList<>();
                            dataMap.put(dateStr, list);
                        }
                        // 判断是否已经下载
                        DownBean downBean = DownloadManager.instance().getDownloadState(data.get(i));
                        data.get(i).setState(downBean.state);
                        data.get(i).setProgress(downBean.cur);
                        list.add(data.get(i));
                    }

                    this.data.addAll(map2List());
                    mucFileListAdapter.notifyDataSetChanged();
                    // Expands every header so the files are visible without tapping a month.
                    mucFileListAdapter.expandAll();
                    if (this.data.size() == 0) {
                        adjustEmpty(true);
                    } else {
                        adjustEmpty(false);
                    }
                    // An empty page means no more data; the footer spinner is hidden and load-more
                    // is marked finished.
                    if (data.size() == 0) {
                        refreshLayout.getRefreshFooter().getView().findViewById(R.id.srl_classics_progress).setVisibility(View.INVISIBLE);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);// 使上拉没更多数据时，上拉控件还在
                    }
                }, throwable -> {
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // Only a failed load-more steps back; page 0 is never decremented. Example: a
                    // failure while loading page 2 leaves page at 1.
                    if (!isRefresh && MucFileListActivity.this.page > 0) {
                        MucFileListActivity.this.page--;
                    }
                });
    }

    /**
     * Emits one DateBean header per month in dataMap order, holding that month's files in
     * insertion order.
     */
    private List<MultiItemEntity> map2List() {
        List<MultiItemEntity> list = new ArrayList<>();
        for (Iterator<Map.Entry<String, List<MucFileBean>>> iterator = dataMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, List<MucFileBean>> item = iterator.next();
            String time = item.getKey();
            List<MucFileBean> list1 = item.getValue();
            DateBean dateBean = new DateBean();
            dateBean.setDate(time);
            for (int i = 0; i < list1.size(); i++) {
                dateBean.addSubItem(list1.get(i));
            }
            list.add(dateBean);
        }
        return list;
    }


    @SuppressLint("CheckResult")
    private void delNetFile(MucFileBean data, int position) {
        // Local state changes only after the server reports CODE_SUCCESS; any other code or an
        // error shows a toast and leaves the list as it is.
        BaseHttpManager.deleteMucFile(mRoomId, mUserId, data.getShareId())
                .subscribe(result -> {
                    if (result.getResultCode() != Result.CODE_SUCCESS) {
                        ToastUtil.showToast(MucFileListActivity.this, R.string.delete_failed);
                        return;
                    }
                    // Read before removal, while the bean is still in the flat list under its
                    // header.
                    int parentPos = mucFileListAdapter.getParentPosition(data);
                    this.data.remove(data);
                    Date date = new Date();
                    date.setTime(data.getTime() * 1000L);
                    String dateStr = sdf.format(date);
                    date.setTime(System.currentTimeMillis());
                    String loadMore = sdf.format(date);
                    // Uses the same month and "本月" rule as getFileList to find the bucket; if no
                    // bucket matches, only the flat list changes and no notify is sent.
                    if (dateStr.equals(loadMore)) {
                        dateStr = "本月";
                    }
                    List<MucFileBean> mucFileBeanList = dataMap.get(dateStr);
                    if (mucFileBeanList != null) {
                        mucFileBeanList.remove(data);
                        //如果父节点的子节点为0 移除父节点
                        if (mucFileBeanList.size() == 0) {
                            dataMap.remove(dateStr);
                            //移除父节点
                            this.data.remove(parentPos);
                            // The header precedes its last child, so the child is removed first
                            // and parentPos still points at the header; the notified range of 2
                            // covers both rows.
                            mucFileListAdapter.notifyItemRangeRemoved(parentPos, 2);
                        } else {
                            mucFileListAdapter.notifyItemRemoved(position);
                        }
                    }
                    if (this.data.size() == 0) {
                        adjustEmpty(true);
                    } else {
                        adjustEmpty(false);
                    }
                }, throwable -> {
                    ToastUtil.showToast(MucFileListActivity.this, R.string.delete_failed);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-queries from page 0 with a page size that covers every page loaded so far, so after
        // one upload the list keeps its length. Example: page 2 gives (2 + 1) * 10 = 30 items, and
        // page itself is left unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_FILE) {
            isRefresh = true;
            getFileList(0, (page + 1) * 10);
        }
    }

    private void deleteLocalFile(MucFileBean data, int position) {
        // Removes the downloaded copy, then reads back the manager's state and progress so the row
        // shows the file as not downloaded.
        DownloadManager.instance().detele(data);
        DownBean downBean = DownloadManager.instance().getDownloadState(data);
        data.setProgress(downBean.cur);
        data.setState(downBean.state);
        mucFileListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed only in onDestroy, so updates keep arriving while
        // the activity is paused.
        DownloadManager.instance().addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DownloadManager.instance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onDownLoadInfoChange(DownBean data) {
        // Matches rows by URL, so every row with that URL is updated and the adapter is notified
        // once per match.
        for (int i = 0; i < this.data.size(); i++) {
            MultiItemEntity up = this.data.get(i);
            if (up instanceof MucFileBean) {
                MucFileBean md = (MucFileBean) up;
                if (md.getUrl().equals(data.url)) {
                    // Progress is still copied for completed rows; only their state is kept.
                    if (md.getState() != 5) {// 只有不是下载完成的时候才去改变当前的数据源
                        md.setState(data.state);
                    }
                    md.setProgress(data.cur);
                    mucFileListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Toggles the empty-state layout; callers pass true when the flat list has no headers or
     * files.
     */
    private void adjustEmpty(boolean isEmpty) {// isEmpty 是否显示数据为空的ui
        if (isEmpty) {
            findViewById(R.id.ll_layout_search_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_layout_search_empty).setVisibility(View.GONE);
        }
    }
}
