/*
 * Lists the APK files that FileScanner finds, with one collapsible header for each parent
 * directory, so the user can tick files. lazyLoad shows a list FileScanner already holds; if it
 * holds none, lazyLoad calls refreshLayout.h() instead. A pull on refreshLayout starts a new scan,
 * and the result comes back through onScanSuccess or onScanFailed. loadApkFiles has groupApkFiles
 * rebuild items as header, child and divider adapters and then hands items to recyclerAdapter.
 * expandStates and checkedStates survive every rebuild, so open folders and ticked files carry
 * over to a rescan, and toggleChecked broadcasts each tick change.
 */
package com.sk.weichat.ui.mucfile;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.EmptyData;
import com.sk.weichat.ui.base.LazyFragment;
import com.sk.weichat.ui.mucfile.adapter.ChildAdapter;
import com.sk.weichat.ui.mucfile.adapter.DividerAdapter;
import com.sk.weichat.ui.mucfile.adapter.EmptyAdapter;
import com.sk.weichat.ui.mucfile.adapter.FolderHeaderAdapter;
import com.sk.weichat.ui.mucfile.bean.FileBean;
import com.sk.weichat.util.FileScanner;

import io.reactivex.ab;
import io.reactivex.ac;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.z;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 可勾选的，群文件选择界面用的
 * 单项数据展示，展示下列文件格式：
 * |----APK相关
 * |     |-----.apk // 搜索
 * |----END
 */
public class MediaApkFragment2 extends LazyFragment implements FileScanner.ScanCallback {
    /**
     * Pull-to-refresh container: pulling it calls refreshFiles, and both scan callbacks call c()
     * on it.
     */
    SmartRefreshLayout refreshLayout;

    EmptyData emptyData = new EmptyData("该分类暂无内容");

    /**
     * Keyed by directory path and never cleared here, so a folder the user opened or closed keeps
     * that state across reloads; a missing key counts as collapsed.
     */
    Map<String, Boolean> expandStates = new HashMap<>();// 全局展开数据
    /**
     * Keyed by absolute file path and written by toggleChecked; groupApkFiles reads it when it
     * builds fresh FileBean objects, so ticks carry over to a rescan.
     */
    Map<String, Boolean> checkedStates = new HashMap<>();// 全局勾选数据


    /**
     * Holds every qualifying file of each directory, whether or not its folder is expanded;
     * expanding a header copies that directory's list from here into its child adapter.
     */
    Map<String, List<FileBean>> filesByDir = new HashMap<>();// 以目录路径为key的文件map

    private DelegateAdapter recyclerAdapter;
    /**
     * For each directory it holds a FolderHeaderAdapter, then its ChildAdapter right after it,
     * then a DividerAdapter; the header click handler relies on this order through indexOf(header)
     * + 1.
     */
    private LinkedList<DelegateAdapter.Adapter> items = new LinkedList<>();

    /**
     * It is only ever set to true, so only the first directory created since the fragment was made
     * is forced open; later loads take expansion from expandStates.
     */
    boolean firstDirExpanded = false;// 第一个目录默认展开

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_apk;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.b(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshFiles();
            }
        });

        // DelegateAdapter needs a VirtualLayoutManager, and it stacks each section adapter from
        // items one after another in this RecyclerView.
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(virtualLayoutManager);
        recyclerAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    protected void lazyLoad() {
        // A non-null list held by FileScanner is shown at once without a new scan; a null list
        // takes the refreshLayout.h() branch instead.
        List<File> files = FileScanner.getInstance().getApkFiles();
        if (files != null) {
            loadApkFiles(files);
        } else {
            refreshLayout.h();
        }
    }

    private void refreshFiles() {
        // The fragment passes itself as the ScanCallback, so the scan result arrives in
        // onScanSuccess or onScanFailed.
        FileScanner.getInstance().scanApkFiles(getActivity().getContentResolver(), this);
    }

    @Override
    public void onScanSuccess(final List<File> files) {
        // Both callbacks call refreshLayout.c() first; only the success path then reloads the
        // list.
        refreshLayout.c();
        loadApkFiles(files);
    }

    @Override
    public void onScanFailed(String msg) {
        refreshLayout.c();
    }

    /**
     * Rebuilds items and filesByDir from the given files, then the first Consumer gives the new
     * items to recyclerAdapter. Both scheduler arguments are AndroidSchedulers.mainThread().
     */
    private void loadApkFiles(final List<File> files) {
        ac<Object> onSubscribe = new ac<Object>() {
            @Override
            public void a(ab<Object> e) throws Exception {
                try {
                    // items and filesByDir are cleared so that a reload replaces the sections
                    // instead of adding to them; expandStates and checkedStates are left as they
                    // are.
                    items.clear();
                    filesByDir.clear();
                    if (files.size() > 0) {
                        groupApkFiles(files);
                    } else {
                        // An empty file list gives a single EmptyAdapter in place of any sections.
                        items.add(new EmptyAdapter(context));
                    }
                } catch (Exception e1) {
                    e.a(e1);
                }

                e.a(new Object());
                e.I_();
            }
        };

        z.a(onSubscribe)
                .c(AndroidSchedulers.mainThread())
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // recyclerAdapter is cleared and given the rebuilt items, then fully
                        // redrawn, because the number and order of sections can change between
                        // loads.
                        recyclerAdapter.c();
                        recyclerAdapter.b(items);
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
    }

    // 以所属目录对 apk 文件进行分组显示
    private void groupApkFiles(List<File> files) {
        // Maps directory path to header for this call only. The first file of a directory creates
        // its header, child and divider, and later files join that child. Example: a/x.apk,
        // b/y.apk, a/z.apk give header(a), child(a), divider, header(b), child(b), divider, and
        // z.apk is added to a's filesByDir list.
        Map<String, DelegateAdapter.Adapter> headerAdapters = new HashMap<>();
        for (int i = 0; i < files.size(); i++) {
            // Each file is handled in its own try, so an exception on one file is caught and the
            // loop goes on with the next.
            try {
                final File temp = files.get(i);
                // The extension is the text after the last dot of the absolute path, so
                // "/sdcard/app.APK" gives "APK", which equalsIgnoreCase accepts. Files of 1024
                // bytes or less are skipped.
                String tempFileExt = temp.getAbsolutePath().substring(temp.getAbsolutePath().lastIndexOf(".") + 1, temp.getAbsolutePath().length());
                // len < 1k 的过滤掉
                if (tempFileExt.equalsIgnoreCase("apk") && temp.length() > 1 * 1024) {
                    final String dirPath = temp.getParent();
                    if (headerAdapters.get(dirPath) == null) {// 不存在当前文件所属 dir adapter，需要新建 header 和 默认的 child
                        List<FileBean> docFileType = new ArrayList<>();
                        final FileBean headerFileBean = new FileBean();
                        headerFileBean.setType(1);
                        headerFileBean.setTypeName(dirPath);
                        // 设置默认展开数据
                        headerFileBean.setExpand(expandStates.get(dirPath) != null ? expandStates.get(dirPath) : false);
                        if (!firstDirExpanded) {
                            firstDirExpanded = true;
                            headerFileBean.setExpand(true);
                            expandStates.put(dirPath, true);
                        }
                        docFileType.add(headerFileBean);
                        final FolderHeaderAdapter header = new FolderHeaderAdapter(context, docFileType);
                        header.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The header's single data item is its FileBean; it is read on
                                // each click so the toggle acts on the current expand flag.
                                FileBean headerBean = (FileBean) header.getData().get(0);
                                if (headerBean.isExpand()) {
                                    headerBean.setExpand(false);
                                    expandStates.put(dirPath, false);
                                    // header 对应的 child 只有一个,因此直接找出来操作就好了
                                    int indexOfChild = items.indexOf(header) + 1;
                                    if (items.get(indexOfChild) instanceof ChildAdapter) {
                                        ChildAdapter adapter = (ChildAdapter) items.get(indexOfChild);
                                        int size = adapter.getData().size();
                                        // size is taken before clear() so that
                                        // notifyItemRangeRemoved can report how many rows were
                                        // removed.
                                        adapter.getData().clear();
                                        adapter.notifyItemRangeRemoved(0, size);
                                    }
                                } else {
                                    headerBean.setExpand(true);
                                    expandStates.put(dirPath, true);
                                    int indexOfChild = items.indexOf(header) + 1;// header 对应的 child 默认排在 header 后面
                                    if (items.get(indexOfChild) instanceof ChildAdapter) {
                                        ChildAdapter adapter = (ChildAdapter) items.get(indexOfChild);
                                        // The header's typeName equals dirPath, so this is the
                                        // directory's full list; with 3 files, rows 0 to 2 are
                                        // reported inserted into the empty child.
                                        List<FileBean> files = filesByDir.get(headerBean.getTypeName());
                                        adapter.getData().addAll(files);
                                        adapter.notifyItemRangeInserted(0, files.size());
                                    }
                                }
                                // The header row is redrawn so that it picks up the changed expand
                                // flag.
                                header.notifyItemChanged(0);
                            }
                        });
                        items.add(header);
                        headerAdapters.put(dirPath, header);
                        // 默认情况用一个 child 来显示其内部所有文件元素,对应该 header
                        final ChildAdapter childAdapter = new ChildAdapter(context, new ArrayList<FileBean>());
                        childAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(FileBean fileBean, int position) {
                                // toggleChecked may refuse the change, and the row at this
                                // position is redrawn in either case.
                                toggleChecked(fileBean);

                                childAdapter.notifyItemChanged(position);
                            }
                        });
                        FileBean fileBean = new FileBean();
                        fileBean.setFileName(temp.getName());
                        fileBean.setFile(temp);
                        fileBean.setType(12);
                        // The tick is looked up by absolute path, and a missing entry means
                        // unticked.
                        boolean fileChecked = checkedStates.get(temp.getAbsolutePath()) != null ? checkedStates.get(temp.getAbsolutePath()) : false;
                        fileBean.setChecked(fileChecked);
                        // Only an expanded folder's child gets the bean now; a collapsed child
                        // stays empty until its header is clicked.
                        if (headerFileBean.isExpand()) {
                            childAdapter.getData().add(fileBean);
                        }
                        // 保存文件以及父目录关联,方便后面展开时展示
                        List<FileBean> fileBeans = new ArrayList<>();
                        fileBeans.add(fileBean);
                        // A new list is started for this directory, and later files from it are
                        // appended to the same list in the else branch.
                        filesByDir.put(dirPath, fileBeans);

                        items.add(childAdapter);
                        items.add(new DividerAdapter(context));
                    } else {// 已经有了 dir adapter，只需要在其 child 中添加元素即可，包括 items 也要添加一下
                        DelegateAdapter.Adapter folderHeader = headerAdapters.get(dirPath);
                        // 找到 child，添加 bean 为元素
                        int index = items.indexOf(folderHeader) + 1;
                        FileBean fileBean = new FileBean();
                        fileBean.setFile(temp);
                        fileBean.setType(12);
                        fileBean.setFileName(temp.getName());
                        boolean fileChecked = checkedStates.get(temp.getAbsolutePath()) != null ? checkedStates.get(temp.getAbsolutePath()) : false;
                        fileBean.setChecked(fileChecked);
                        // The header bean's typeName is dirPath, so this fetches the list created
                        // with the header.
                        List<FileBean> existedFiles = filesByDir.get(((FileBean) ((FolderHeaderAdapter) folderHeader).getData().get(0)).getTypeName());
                        existedFiles.add(fileBean);

                        DelegateAdapter.Adapter childAdapter = items.get(index);
                        if (childAdapter instanceof ChildAdapter) {
                            // 只有当前 header Adapter 是展开状态时才设置其对应的中 child 中的元素
                            if (((FileBean) ((FolderHeaderAdapter) folderHeader).getData().get(0)).isExpand()) {
                                ((ChildAdapter) childAdapter).getData().add(fileBean);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * When AddMucFileActivity2.canSelectMore() is false, only unticking is allowed; an attempt to
     * tick shows a toast formatted with 9 and leaves the bean and checkedStates unchanged.
     * Otherwise the flag is flipped, stored by path, and the bean is sent in a local broadcast
     * with action "AddMucFileActivity_ACTION_CLICK" under the key "FileBean_Key".
     */
    private void toggleChecked(FileBean fileBean) {
        // 如果已经达到选择上限，并且是要进行勾选操作的，拦截
        if (!AddMucFileActivity2.canSelectMore() && !fileBean.isChecked()) {
            Toast.makeText(context, context.getString(R.string.select_file_count_place_holder, 9), Toast.LENGTH_SHORT).show();
            return;
        }
        fileBean.setChecked(!fileBean.isChecked());
        checkedStates.put(fileBean.getFile().getAbsolutePath(), fileBean.isChecked());
        // notify 外层改一下总数
        Intent intent = new Intent();
        intent.setAction("AddMucFileActivity_ACTION_CLICK");
        intent.putExtra("FileBean_Key", fileBean);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
