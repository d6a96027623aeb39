/*
 * Lists non-media documents from the scanner in three fixed, collapsible categories (zip or rar
 * archives, txt or rtf text, and files ending in cad) and lets the user tick them for sending.
 * initAdapters, run from initView, builds a header and a child adapter per category; each scan
 * result, cached in loadData or from a pull-to-refresh rescan in onFilesLoaded, goes through
 * showFileList, where classifyFiles sorts the files into zipFiles, txtFiles and cadFiles and
 * updateSections lays out only the non-empty categories. The full lists hold the beans while each
 * child adapter holds only what an open header shows, so toggling a header copies beans between
 * them.
 */
package com.sk.weichat.ui.mucfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import io.reactivex.z;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他文件
 */

public class MediaOtherFragment2 extends LazyFragment implements FileScanner.ScanCallback {

    SmartRefreshLayout refreshLayout;

    private DelegateAdapter adapter;

    /**
     * Each header holds a single bean whose expand flag decides whether the child adapter below it
     * shows files.
     */
    private FolderHeaderAdapter zipHeader;
    private FolderHeaderAdapter txtHeader;
    private FolderHeaderAdapter cadHeader;

    /**
     * Child adapters hold only the visible beans: the full category list when open, nothing when
     * closed.
     */
    private ChildAdapter zipAdapter;
    private ChildAdapter txtAdapter;
    private ChildAdapter cadAdapter;

    /**
     * Adapters in display order: header, child and divider for each non-empty category, or a lone
     * empty adapter.
     */
    private List<DelegateAdapter.Adapter> sections = new ArrayList<>();
    EmptyData emptyData = new EmptyData("该分类暂无内容");
    /**
     * Expanded flag per category name; checkedPaths below holds the tick per absolute file path
     * and is not cleared on rescans.
     */
    Map<String, Boolean> expandedStates = new HashMap<>();
    Map<String, Boolean> checkedPaths = new HashMap<>();
    /**
     * Lets only the archive header be forced open, and only the first time initAdapters runs.
     */
    private boolean defaultExpanded = false;
    /**
     * Full bean list per category, rebuilt by classifyFiles on every scan; the same bean objects
     * go into the child adapters, so a tick survives collapsing and reopening.
     */
    List<FileBean> zipFiles = new ArrayList();
    List<FileBean> txtFiles = new ArrayList<>();
    List<FileBean> cadFiles = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_media_other;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        // A null list means no cached scan yet; an empty list still reaches showFileList and shows
        // the empty adapter.
        List<File> largeFiles = FileScanner.getInstance().getOtherFiles();
        if (largeFiles != null) {
            showFileList(largeFiles);
        } else {
            refreshLayout.h();
        }
    }

    /**
     * Starts a scan of other files; the result comes back through onFilesLoaded or onError.
     */
    private void refreshFiles() {
        FileScanner.getInstance().scanOthers(getActivity().getContentResolver(), MediaOtherFragment2.this);
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.b(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshFiles();
            }
        });

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DelegateAdapter(layoutManager, false);

        recyclerView.setAdapter(adapter);
        // Headers and child adapters must exist before any classifyFiles call, because it reads
        // the header flags and fills the child adapters.
        initAdapters(mContext);
    }


    /**
     * Builds the three category adapters and their click handlers; each header reads its start
     * state from expandedStates, which is empty on first use, so only the archive header, forced
     * open through defaultExpanded, starts expanded.
     */
    private void initAdapters(final Context mContext) {
        zipAdapter = new ChildAdapter(mContext, new ArrayList<FileBean>());
        // Each child click toggles the tick through onFileClicked and then redraws that row, even
        // when the tick was refused.
        zipAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileBean bean, int position) {
                onFileClicked(bean);
                zipAdapter.notifyItemChanged(position);
            }
        });

        txtAdapter = new ChildAdapter(mContext, new ArrayList<FileBean>());
        txtAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileBean bean, int position) {
                onFileClicked(bean);
                txtAdapter.notifyItemChanged(position);
            }
        });

        cadAdapter = new ChildAdapter(mContext, new ArrayList<FileBean>());
        cadAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileBean bean, int position) {
                onFileClicked(bean);
                cadAdapter.notifyItemChanged(position);
            }
        });

        List<FileBean> zipHeaderFiles = new ArrayList<>();
        FileBean zipFileBean = new FileBean();
        zipFileBean.setType(1);
        zipFileBean.setTypeName("压缩文件");
        zipFileBean.setExpand(expandedStates.get(zipFileBean.getTypeName()) == null ? false : expandedStates.get(zipFileBean.getTypeName()));
        if (!defaultExpanded) {
            zipFileBean.setExpand(true);
            defaultExpanded = true;
            expandedStates.put(zipFileBean.getTypeName(), true);
        }
        zipHeaderFiles.add(zipFileBean);
        zipHeader = new FolderHeaderAdapter(mContext, zipHeaderFiles);
        zipHeader.setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing clears the child adapter and reports zipFiles.size() rows removed, which
                // matches because an open child adapter holds the whole list; opening copies every
                // archive bean back. The text and cad headers below repeat these steps with their
                // own lists.
                if (zipHeader.getItems().get(0).isExpand()) {
                    zipHeader.getItems().get(0).setExpand(false);
                    zipHeader.notifyItemChanged(0);
                    expandedStates.put(zipHeader.getItems().get(0).getTypeName(), false);
                    zipAdapter.getItems().clear();
                    zipAdapter.notifyItemRangeRemoved(0, zipFiles.size());
                } else {
                    zipHeader.getItems().get(0).setExpand(true);
                    zipHeader.notifyItemChanged(0);
                    expandedStates.put(zipHeader.getItems().get(0).getTypeName(), true);
                    zipAdapter.getItems().addAll(zipFiles);
                    zipAdapter.notifyItemRangeInserted(0, zipFiles.size());
                }
            }
        });

        List<FileBean> txtHeaderFiles = new ArrayList<>();
        FileBean txtFileBean = new FileBean();
        txtFileBean.setType(1);
        txtFileBean.setTypeName("电子书");
        // The text category has no forced-open step, so it starts closed unless expandedStates
        // already says open.
        txtFileBean.setExpand(expandedStates.get(txtFileBean.getTypeName()) == null ? false : expandedStates.get(txtFileBean.getTypeName()));
        txtHeaderFiles.add(txtFileBean);
        txtHeader = new FolderHeaderAdapter(mContext, txtHeaderFiles);
        txtHeader.setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtHeader.getItems().get(0).isExpand()) {
                    txtHeader.getItems().get(0).setExpand(false);
                    expandedStates.put(txtHeader.getItems().get(0).getTypeName(), false);
                    txtHeader.notifyItemChanged(0);
                    txtAdapter.getItems().clear();
                    txtAdapter.notifyItemRangeRemoved(0, txtFiles.size());
                } else {
                    txtHeader.getItems().get(0).setExpand(true);
                    expandedStates.put(txtHeader.getItems().get(0).getTypeName(), true);
                    txtHeader.notifyItemChanged(0);
                    txtAdapter.getItems().addAll(txtFiles);
                    txtAdapter.notifyItemRangeInserted(0, txtFiles.size());
                }
            }
        });

        List<FileBean> cadHeaderFiles = new ArrayList<>();
        FileBean cadFileBean = new FileBean();
        cadFileBean.setType(1);
        cadFileBean.setTypeName("更多");
        cadFileBean.setExpand(expandedStates.get(cadFileBean.getTypeName()) == null ? false : expandedStates.get(cadFileBean.getTypeName()));
        cadHeaderFiles.add(cadFileBean);
        cadHeader = new FolderHeaderAdapter(mContext, cadHeaderFiles);
        cadHeader.setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cadHeader.getItems().get(0).isExpand()) {
                    cadHeader.getItems().get(0).setExpand(false);
                    expandedStates.put(cadHeader.getItems().get(0).getTypeName(), false);
                    cadHeader.notifyItemChanged(0);
                    cadAdapter.getItems().clear();
                    cadAdapter.notifyItemRangeRemoved(0, cadFiles.size());
                } else {
                    cadHeader.getItems().get(0).setExpand(true);
                    expandedStates.put(cadHeader.getItems().get(0).getTypeName(), true);
                    cadHeader.notifyItemChanged(0);
                    cadAdapter.getItems().addAll(cadFiles);
                    cadAdapter.notifyItemRangeInserted(0, cadFiles.size());
                }
            }
        });
    }

    /**
     * Shared tick handler for all three categories: ticking is refused with a toast formatted with
     * 9 once AddMucFileActivity2 reports no more room, while unticking always goes through.
     */
    private void onFileClicked(FileBean bean) {
        if (!AddMucFileActivity2.canSelectMore() && !bean.isChecked()) {
            Toast.makeText(mContext, mContext.getString(R.string.select_file_count_place_holder, 9), Toast.LENGTH_SHORT).show();
            return;
        }
        bean.setChecked(!bean.isChecked());
        // The new state is stored by path so classifyFiles can restore it on the next scan, then
        // broadcast within the app under the action and extra key below.
        checkedPaths.put(bean.getFile().getAbsolutePath(), bean.isChecked());
        Intent data = new Intent();
        data.setAction("AddMucFileActivity_ACTION_CLICK");
        data.putExtra("FileBean_Key", bean);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
    }

    private void showFileList(List<File> files) {
        // 显示当前分类下的文件, 顶级收缩分类名字
        z.a(new ac<Object>() {
            @Override
            public void a(ab<Object> e) throws Exception {
                // Sorting and section layout both finish before the next callback touches the
                // delegate adapter.
                try {
                    classifyFiles(files);
                    updateSections();
                } catch (Exception ex) {
                    e.a(ex);
                }
                e.a(new Object());
                e.I_();
            }
        }).c(io.reactivex.android.b.a_2.a())
                .a(io.reactivex.android.b.a_2.a())
                .b(new io.reactivex.b.g<Object>() {
                       // Runs after sections has been rebuilt; a full data change is signalled
                       // because categories may appear or vanish.
                       public void accept(Object result) {
                           adapter.c();
                           adapter.b(sections);
                           adapter.notifyDataSetChanged();
                       }
                   },
                        new io.reactivex.b.g() {
                            public void accept(Object result) {
                                handleError((Throwable) result);
                            }

                            // Errors reaching this handler are dropped without logging.
                            public void handleError(Throwable e) {
                            }
                        });

    }

    /**
     * Adds sections in the fixed order archives, text, cad, skipping empty categories, with a
     * fresh divider after each; e.g. 3 archives and no other files give header, child, divider.
     */
    private void updateSections() {
        sections.clear();
        if (zipFiles.size() > 0) {
            sections.add(zipHeader);
            sections.add(zipAdapter);
            sections.add(new DividerAdapter(mContext));

        }
        if (txtFiles.size() > 0) {
            sections.add(txtHeader);
            sections.add(txtAdapter);
            sections.add(new DividerAdapter(mContext));
        }
        if (cadFiles.size() > 0) {
            sections.add(cadHeader);
            sections.add(cadAdapter);
            sections.add(new DividerAdapter(mContext));
        }
        // The empty adapter appears only when all three categories are empty.
        if (zipFiles.size() == 0 && txtFiles.size() == 0 && cadFiles.size() == 0) {
            sections.add(new EmptyAdapter(mContext));
        }
    }

    /**
     * Rebuilds the three category lists from scratch and fills each child adapter only if its
     * header is open, so visible rows match the header state.
     */
    private void classifyFiles(List<File> files) {
        zipFiles.clear();
        txtFiles.clear();
        cadFiles.clear();
        zipAdapter.getItems().clear();
        txtAdapter.getItems().clear();
        cadAdapter.getItems().clear();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String pathName = file.getAbsolutePath();
            // The extension is the text after the last dot, compared ignoring case: /sdcard/a.ZIP
            // gives ZIP, which counts as an archive. A path with no dot yields the whole path,
            // which matches no category.
            String prefix = pathName.substring(pathName.lastIndexOf(".") + 1, pathName.length());
            FileBean bean = new FileBean();
            bean.setFileName(file.getName());
            bean.setFile(file);
            // Ticks are restored from checkedPaths by absolute path; an absent entry means
            // unticked.
            bean.setChecked(checkedPaths.get(file.getAbsolutePath()) == null ? false : checkedPaths.get(file.getAbsolutePath()));
            if (prefix.equalsIgnoreCase("zip") || prefix.equalsIgnoreCase("rar")) {
                // Files of 1024 bytes or less are skipped in every category, and files with any
                // other extension are dropped.
                if (file.length() > 1024) {
                    bean.setType(10);
                    zipFiles.add(bean);
                    // A closed category still keeps the bean in zipFiles, so opening the header
                    // later shows it.
                    if (zipHeader.getItems().get(0).isExpand()) {
                        zipAdapter.getItems().add(bean);
                    }
                }
            } else if (prefix.equalsIgnoreCase("txt") || prefix.equalsIgnoreCase("rtf")) {
                if (file.length() > 1024) {
                    bean.setType(11);
                    txtFiles.add(bean);
                    if (txtHeader.getItems().get(0).isExpand()) {
                        txtAdapter.getItems().add(bean);
                    }
                }
            } else if (prefix.equalsIgnoreCase("cad")) {
                if (file.length() > 1024) {
                    bean.setType(0);
                    cadFiles.add(bean);
                    if (cadHeader.getItems().get(0).isExpand()) {
                        cadAdapter.getItems().add(bean);
                    }
                }
            }
        }
    }

    @Override
    public void onFilesLoaded(List<File> files) {
        // A finished scan first calls c() on the refresh layout, then rebuilds the categories.
        refreshLayout.c();
        showFileList(files);
    }

    @Override
    public void onError(String error) {
        // On failure only c() is called on the refresh layout; the categories shown stay
        // unchanged.
        refreshLayout.c();
    }
}
