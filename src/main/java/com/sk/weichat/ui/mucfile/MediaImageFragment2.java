/*
 * Shows the device's images grouped by parent folder in a collapsible list and lets the user tick
 * images for sending. Files come either from the scanner's cached image list in loadData or from a
 * rescan started by pulling the list, which calls back into onFilesLoaded; both paths end in
 * showFileGroups. buildGroups turns the files into a header, a file list and a divider adapter per
 * folder in items, and each header's click listener empties or refills the list adapter right
 * after it. expandedStates and checkedPaths are keyed by folder and by absolute path and are not
 * cleared on rebuild, so open folders and ticks survive a rescan.
 */
package com.sk.weichat.ui.mucfile;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.LazyFragment;
import com.sk.weichat.ui.mucfile.adapter.DividerAdapter;
import com.sk.weichat.ui.mucfile.adapter.EmptyAdapter;
import com.sk.weichat.ui.mucfile.adapter.FileListAdapter;
import com.sk.weichat.ui.mucfile.adapter.FolderHeaderAdapter;
import com.sk.weichat.ui.mucfile.bean.FileBean;
import com.sk.weichat.util.FileScanner;

import io.reactivex.ab;
import io.reactivex.ac;
import io.reactivex.z;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 图片
 */

public class MediaImageFragment2 extends LazyFragment implements FileScanner.ScanCallback {
    private SmartRefreshLayout refreshLayout;
    private DelegateAdapter adapter;

    /**
     * Flat section list in display order: for each folder a header, its file list and a divider,
     * or a single empty adapter when there are no files. The header click handler relies on this
     * order to find its list at the next index.
     */
    private LinkedList<DelegateAdapter.Adapter> items = new LinkedList<>();
    /**
     * Expanded flag per folder path; a missing entry means collapsed.
     */
    private Map<String, Boolean> expandedStates = new HashMap<>();
    /**
     * Tick state per absolute file path, kept outside the beans because collapsing a folder
     * discards its beans and buildFileBeans recreates them from this map.
     */
    private Map<String, Boolean> checkedPaths = new HashMap<>();
    /**
     * Raw files per folder path, so a collapsed folder can be rebuilt when its header is clicked.
     */
    private Map<String, List<File>> filesByDir = new HashMap<>();
    /**
     * Set by the first buildGroups call and never reset, so only the first build auto-expands a
     * folder; later builds follow expandedStates.
     */
    private boolean firstGroupExpanded = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_media_image;
    }

    @Override
    protected void loadData() {
        // A null list means the scanner holds no result yet; an empty list still goes through
        // showFileGroups and ends up as the empty adapter.
        List<File> cachedFiles = FileScanner.getInstance().getImageFiles();
        if (cachedFiles != null) {
            showFileGroups(cachedFiles);
        } else {
            refreshLayout.h();
        }
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.b(false);
        // Pulling the list starts a fresh image scan whose result arrives in onFilesLoaded or
        // onError.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshFiles();
            }
        });

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

        // The shared pool keeps up to 20 spare views for each of view types 0, 1 and 2, so rows
        // can be reused across sections while scrolling.
        recycledViewPool.setMaxRecycledViews(0, 20);
        recycledViewPool.setMaxRecycledViews(1, 20);
        recycledViewPool.setMaxRecycledViews(2, 20);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(recycledViewPool);

        adapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(adapter);
    }

    private void refreshFiles() {
        FileScanner.getInstance().scanImages(getActivity().getContentResolver(), MediaImageFragment2.this);
    }

    private void showFileGroups(List<File> files) {
        // 显示当前分类下的文件, 顶级收缩分类名字
        z.a(new ac<Object>() {
            @Override
            public void a(ab<Object> e) throws Exception {
                try {
                    // Both collections are rebuilt from scratch so sections from an earlier scan
                    // do not linger, while expandedStates and checkedPaths are left as they are.
                    items.clear();
                    filesByDir.clear();
                    if (files.size() > 0) {
                        buildGroups(files);
                    } else {
                        items.add(new EmptyAdapter(mContext));
                    }
                } catch (Exception ex) {
                    e.a(ex);
                }
                e.a(new Object());
                e.I_();
            }
        }).c(io.reactivex.android.b.a_2.a())
                .a(io.reactivex.android.b.a_2.a())
                .b(new io.reactivex.b.g<Object>() {
                       public void accept(Object result) {
                           // Runs once items has been rebuilt; a full data change is signalled
                           // because every section's position may have moved.
                           adapter.c();
                           adapter.c(items);
                           adapter.notifyDataSetChanged();
                       }
                   },
                        new io.reactivex.b.g() {
                            public void accept(Object result) {
                                handleError((Throwable) result);
                            }

                            public void handleError(Throwable e) {
                                Log.e("jdoe", "throwable:" + e.getMessage());
                            }
                        });
    }

    /**
     * 对所有图片分类, 为每个分类工厂Adapter放入Adapter, 默认展开第一组, 其余默认收缩
     */
    private void buildGroups(List<File> files) {
        // Groups by parent path, e.g. /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg both land under
        // /sdcard/DCIM. A HashMap gives no fixed order, so folder order, and which folder counts
        // as first, can vary.
        Map<String, List<File>> groupedFiles = new HashMap<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String fileDir = file.getParent();
            if (groupedFiles.get(fileDir) == null) {
                List<File> typedFiles = new ArrayList<>();
                typedFiles.add(file);
                groupedFiles.put(fileDir, typedFiles);
            } else {
                groupedFiles.get(fileDir).add(file);
            }
        }
        Iterator<Map.Entry<String, List<File>>> iterator = groupedFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<File>> entry = iterator.next();
            String key = entry.getKey();
            FolderHeaderAdapter adapter = createGroupHeader(key);
            items.add(adapter);
            List<File> images = entry.getValue();
            final List<FileBean> fileBeans = new ArrayList<>();
            // The list adapter shares fileBeans, which stays empty for a collapsed folder and is
            // filled below only when the folder is open.
            FileListAdapter fileListAdapter = new FileListAdapter(mContext, fileBeans);
            fileListAdapter.setOnFileClickListener(new FileListAdapter.OnFileClickListener() {
                @Override
                public void onClick(FileBean bean) {
                    // Unticking is always allowed; ticking is refused with a toast, formatted with
                    // 9, once AddMucFileActivity2 reports no more room.
                    if (!AddMucFileActivity2.canSelectMore() && !bean.isChecked()) {
                        Toast.makeText(mContext, mContext.getString(R.string.select_file_count_place_holder, 9), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bean.setChecked(!bean.isChecked());
                    // Recording the new state by path keeps the tick when the folder is collapsed
                    // and reopened or the files are rescanned.
                    checkedPaths.put(bean.getFile().getAbsolutePath(), bean.isChecked());
                    fileListAdapter.notifyItemChanged(fileListAdapter.getItems().indexOf(bean));

                    // The tick change is broadcast within the app under the action and extra key
                    // below, carrying the whole bean.
                    Intent data = new Intent();
                    data.setAction("AddMucFileActivity_ACTION_CLICK");
                    data.putExtra("FileBean_Key", bean);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
                }
            });
            items.add(fileListAdapter);
            items.add(new DividerAdapter(mContext));
            // The first folder iterated on the very first build is forced open and recorded in
            // expandedStates; any other folder gets beans only if expandedStates marks it open
            // from an earlier toggle.
            filesByDir.put(key, images);
            // 自动展开第一组
            if (!firstGroupExpanded) {
                ((FileBean) adapter.getItems().get(0)).setExpand(true);
                firstGroupExpanded = true;
                expandedStates.put(key, true);
                fileBeans.addAll(buildFileBeans(key, images));
            } else {
                if (expandedStates.get(key) != null && expandedStates.get(key)) {
                    fileBeans.addAll(buildFileBeans(key, images));
                }
            }
        }
    }

    /**
     * Builds a one-item header for a folder, starting open or closed from expandedStates, and
     * wires its click to toggle the list adapter at the next position in items.
     */
    private FolderHeaderAdapter createGroupHeader(String key) {
        FileBean fileBean = new FileBean();
        fileBean.setType(1);
        fileBean.setTypeName(key);
        List<FileBean> fileBeans = new ArrayList<>();
        fileBeans.add(fileBean);
        final FolderHeaderAdapter header = new FolderHeaderAdapter(mContext, fileBeans);
        ((FileBean) header.getItems().get(0)).setExpand(expandedStates.get(key) == null ? false : expandedStates.get(key));
        header.setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBean aBean = (FileBean) header.getItems().get(0);
                // Collapsing empties the shared bean list and reports the range using the count
                // taken before clearing, e.g. 5 beans gives notifyItemRangeRemoved(0, 5).
                if (aBean.isExpand()) {
                    expandedStates.put(aBean.getTypeName(), false);
                    aBean.setExpand(false);
                    // The cast holds because buildGroups always adds a FileListAdapter right after
                    // each header.
                    int headerPosition = items.indexOf(header);
                    DelegateAdapter.Adapter adapter = items.get(headerPosition + 1);
                    FileListAdapter listAdapter = (FileListAdapter) adapter;
                    List<FileBean> fileBeans = listAdapter.getItems();
                    if (fileBeans != null) {
                        int itemCount = fileBeans.size();
                        fileBeans.clear();
                        listAdapter.notifyItemRangeRemoved(0, itemCount);
                    }
                } else {
                    // Expanding recreates the beans from filesByDir, restoring ticks from
                    // checkedPaths, and reports them as inserted from position 0.
                    expandedStates.put(aBean.getTypeName(), true);
                    aBean.setExpand(true);
                    int headerPosition = items.indexOf(header);
                    DelegateAdapter.Adapter adapter = items.get(headerPosition + 1);
                    FileListAdapter listAdapter = (FileListAdapter) adapter;
                    List<FileBean> fileBeans = listAdapter.getItems();
                    if (fileBeans != null) {
                        fileBeans.clear();
                        fileBeans.addAll(buildFileBeans(aBean.getTypeName(), filesByDir.get(aBean.getTypeName())));
                        listAdapter.notifyItemRangeInserted(0, fileBeans.size());
                    }
                }
                // Redraws the header so its look follows the new expand flag.
                header.notifyDataSetChanged();
            }
        });
        return header;
    }

    /**
     * Makes one bean per file in input order; a file is ticked only if checkedPaths holds true for
     * its absolute path, so a false or absent entry leaves it unticked.
     */
    private List<FileBean> buildFileBeans(String typeName, List<File> files) {
        List<FileBean> fileBeans = new ArrayList<>();
        for (int j = 0; j < files.size(); j++) {
            FileBean bean = new FileBean();
            if (checkedPaths.get(files.get(j).getAbsolutePath()) != null && checkedPaths.get(files.get(j).getAbsolutePath())) {
                bean.setChecked(true);
            }
            bean.setType(2);
            bean.setFile(files.get(j));
            fileBeans.add(bean);
        }
        return fileBeans;
    }

    @Override
    public void onFilesLoaded(List<File> files) {
        // A finished scan first calls c() on the refresh layout, then rebuilds the groups from the
        // new files.
        refreshLayout.c();
        showFileGroups(files);
    }

    @Override
    public void onError(String error) {
        // On failure only c() is called on the refresh layout; the current list stays as it was.
        refreshLayout.c();
    }

}
