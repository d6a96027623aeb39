/*
 * Lists the document files that FileScanner finds in four fixed sections: doc/docx, pdf, ppt/pptx
 * and xls/xlsx. Each section is a collapsible header followed by a child list, and the user ticks
 * files in those lists. initView calls buildAdapters, which creates the eight section adapters
 * once. loadFiles then has classifyFiles sort the files into docFiles, pdfFiles, pptFiles and
 * excelFiles, and rebuildItems places the non-empty sections into items. Header clicks copy a
 * section's full list into its child adapter or clear the child. expandStates, keyed by header
 * name, and checkedStates, keyed by absolute path, keep open sections and ticks across rescans,
 * and toggleChecked broadcasts each change.
 */
package com.sk.weichat.ui.mucfile;

import android.content.Context;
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
 * 群文件选择界面用的
 * 多项数据，展示下列文件格式：
 * |----文档相关
 * |     |-----docx
 * |     |-----pdf
 * |     |-----pptx
 * |     |-----xls
 * |----END
 */
public class MediaFileFragment2 extends LazyFragment implements FileScanner.ScanCallback {
    /**
     * Pull-to-refresh container: pulling it calls refreshFiles, and both scan callbacks call c()
     * on it, as does loadFiles' first Consumer.
     */
    SmartRefreshLayout refreshLayout;

    private DelegateAdapter recyclerAdapter;
    /**
     * Rebuilt from scratch by rebuildItems; each present section adds its header, its child and a
     * new divider, in that order.
     */
    private LinkedList<DelegateAdapter.Adapter> items = new LinkedList<>();
    /**
     * Created once in buildAdapters and reused on every load, so their header beans and click
     * listeners last across reloads.
     */
    FolderHeaderAdapter docAdapter, pdfAdapter, pptAdapter, excelAdapter;
    /**
     * Hold only the rows on screen; classifyFiles and collapsing clear them, and expanding refills
     * them from the matching full list.
     */
    ChildAdapter docChildAdapter, pdfChildAdapter, pptChildAdapter, excelChildAdapter;
    /**
     * Starts false, and loadFiles sets it on the first load, so the doc section is forced open
     * only once.
     */
    boolean firstDirExpanded;

    /**
     * Keyed by the header typeNames "word", "pdf", "ppt" and "excel"; a null or false value means
     * the section is collapsed when files are classified.
     */
    Map<String, Boolean> expandStates = new HashMap<>();// 全局展开数据
    Map<String, Boolean> checkedStates = new HashMap<>();// 全局勾选数据

    /**
     * Full per-category lists that ignore expansion; header clicks copy from them and use their
     * sizes as the notify ranges.
     */
    List<FileBean> docFiles = new ArrayList<>();
    List<FileBean> pdfFiles = new ArrayList<>();
    List<FileBean> pptFiles = new ArrayList<>();
    List<FileBean> excelFiles = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_file;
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

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(recyclerAdapter);
        // loadFiles, classifyFiles and rebuildItems all use the adapters built here, so these
        // adapters must exist before the first load.
        buildAdapters(context);
    }

    @Override
    protected void lazyLoad() {
        // A non-null list held by FileScanner is shown at once without a new scan; a null list
        // takes the refreshLayout.h() branch instead.
        List<File> files = FileScanner.getInstance().getDocFiles();
        if (files != null) {
            loadFiles(files);
        } else {
            refreshLayout.h();
        }
    }

    private void refreshFiles() {
        // The fragment passes itself as the ScanCallback, so the scan result arrives in
        // onScanSuccess or onScanFailed.
        FileScanner.getInstance().scanDocFiles(getActivity().getContentResolver(), this);
    }

    @Override
    public void onScanSuccess(final List<File> files) {
        // loadFiles' Consumer calls c() again after the swap, which also covers the path where
        // lazyLoad loads a held list.
        refreshLayout.c();
        loadFiles(files);
    }

    @Override
    public void onScanFailed(String msg) {
        refreshLayout.c();
    }

    // 初始化所有 Adapters
    private void buildAdapters(Context ctx) {
        // Child Adapters
        // Word
        docChildAdapter = new ChildAdapter(ctx, new ArrayList<FileBean>());
        // Each child starts with an empty list; a row click goes through toggleChecked and redraws
        // that row, so a refused tick is shown unchanged.
        docChildAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                toggleChecked(fileBean);

                docChildAdapter.notifyItemChanged(position);
            }
        });
        // PDF
        pdfChildAdapter = new ChildAdapter(ctx, new ArrayList<FileBean>());
        // Same row handling as the doc child, for PDF rows.
        pdfChildAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                toggleChecked(fileBean);

                pdfChildAdapter.notifyItemChanged(position);
            }
        });
        // PPT
        pptChildAdapter = new ChildAdapter(ctx, new ArrayList<FileBean>());
        // Same row handling as the doc child, for ppt rows.
        pptChildAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                toggleChecked(fileBean);

                pptChildAdapter.notifyItemChanged(position);
            }
        });
        // Excel
        excelChildAdapter = new ChildAdapter(ctx, new ArrayList<FileBean>());
        // Same row handling as the doc child, for xls rows.
        excelChildAdapter.setOnItemClickListener(new ChildAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                toggleChecked(fileBean);

                excelChildAdapter.notifyItemChanged(position);
            }
        });

        // Folder Headers
        // Word Header
        List<FileBean> docFileType = new ArrayList<>();
        // Each header's data is a single FileBean of type 1 whose typeName is that section's key
        // in expandStates; the doc section uses "word".
        FileBean docHeaderBean = new FileBean();
        docHeaderBean.setType(1);
        docHeaderBean.setTypeName("word");
        docFileType.add(docHeaderBean);
        docAdapter = new FolderHeaderAdapter(ctx, docFileType);
        docAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBean headerBean = (FileBean) docAdapter.getData().get(0);
                // Collapsing clears the child and reports docFiles.size() rows as removed; this
                // matches because an expanded doc child holds the same beans as docFiles.
                if (headerBean.isExpand()) {
                    headerBean.setExpand(false);
                    expandStates.put(headerBean.getTypeName(), false);
                    docChildAdapter.getData().clear();

                    docChildAdapter.notifyItemRangeRemoved(0, docFiles.size());
                } else {
                    headerBean.setExpand(true);
                    expandStates.put(headerBean.getTypeName(), true);
                    // Expanding appends all of docFiles to the empty child; with 4 doc files, rows
                    // 0 to 3 are reported inserted, and the header is then redrawn.
                    docChildAdapter.getData().addAll(docFiles);

                    docChildAdapter.notifyItemRangeInserted(0, docFiles.size());
                }
                docAdapter.notifyItemChanged(0);
            }
        });
        // PDF Header
        List<FileBean> pdfFileType = new ArrayList<>();
        FileBean pdfHeaderBean = new FileBean();
        pdfHeaderBean.setType(1);
        pdfHeaderBean.setTypeName("pdf");
        pdfFileType.add(pdfHeaderBean);
        pdfAdapter = new FolderHeaderAdapter(ctx, pdfFileType);
        pdfAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the doc header, using pdfFiles, pdfChildAdapter and the "pdf"
                // key.
                FileBean headerBean = (FileBean) pdfAdapter.getData().get(0);
                if (headerBean.isExpand()) {
                    headerBean.setExpand(false);
                    expandStates.put(headerBean.getTypeName(), false);
                    pdfChildAdapter.getData().clear();

                    pdfChildAdapter.notifyItemRangeRemoved(0, pdfFiles.size());
                } else {
                    headerBean.setExpand(true);
                    expandStates.put(headerBean.getTypeName(), true);
                    pdfChildAdapter.getData().addAll(pdfFiles);

                    pdfChildAdapter.notifyItemRangeInserted(0, pdfFiles.size());
                }
                pdfAdapter.notifyItemChanged(0);
            }
        });
        // PPT Header
        List<FileBean> pptFileType = new ArrayList<>();
        FileBean pptHeaderBean = new FileBean();
        pptHeaderBean.setType(1);
        pptHeaderBean.setTypeName("ppt");
        pptFileType.add(pptHeaderBean);
        pptAdapter = new FolderHeaderAdapter(ctx, pptFileType);
        pptAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the doc header, using pptFiles, pptChildAdapter and the "ppt"
                // key.
                FileBean headerBean = (FileBean) pptAdapter.getData().get(0);
                if (headerBean.isExpand()) {
                    headerBean.setExpand(false);
                    expandStates.put(headerBean.getTypeName(), false);
                    pptChildAdapter.getData().clear();

                    pptChildAdapter.notifyItemRangeRemoved(0, pptFiles.size());
                } else {
                    headerBean.setExpand(true);
                    expandStates.put(headerBean.getTypeName(), true);
                    pptChildAdapter.getData().addAll(pptFiles);

                    pptChildAdapter.notifyItemRangeInserted(0, pptFiles.size());
                }
                pptAdapter.notifyItemChanged(0);
            }
        });
        // Excel Header
        List<FileBean> excelFileType = new ArrayList<>();
        FileBean excelHeaderBean = new FileBean();
        excelHeaderBean.setType(1);
        excelHeaderBean.setTypeName("excel");
        excelFileType.add(excelHeaderBean);
        excelAdapter = new FolderHeaderAdapter(ctx, excelFileType);
        excelAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the doc header, using excelFiles, excelChildAdapter and the
                // "excel" key.
                FileBean headerBean = (FileBean) excelAdapter.getData().get(0);
                if (headerBean.isExpand()) {
                    headerBean.setExpand(false);
                    expandStates.put(headerBean.getTypeName(), false);
                    excelChildAdapter.getData().clear();

                    excelChildAdapter.notifyItemRangeRemoved(0, excelFiles.size());
                } else {
                    headerBean.setExpand(true);
                    expandStates.put(headerBean.getTypeName(), true);
                    excelChildAdapter.getData().addAll(excelFiles);

                    excelChildAdapter.notifyItemRangeInserted(0, excelFiles.size());
                }
                excelAdapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * When AddMucFileActivity2.canSelectMore() is false, ticking is refused with a toast formatted
     * with 9, while unticking still works. An allowed change flips the flag and sends the bean in
     * a local broadcast with action "AddMucFileActivity_ACTION_CLICK" under the key
     * "FileBean_Key".
     */
    private void toggleChecked(FileBean fileBean) {
        // 如果已经达到选择上限，并且是要进行勾选操作的，拦截
        if (!AddMucFileActivity2.canSelectMore() && !fileBean.isChecked()) {
            Toast.makeText(context, context.getString(R.string.select_file_count_place_holder, 9), Toast.LENGTH_SHORT).show();
        } else {
            fileBean.setChecked(!fileBean.isChecked());
            // notify 外层改一下总数
            Intent intent = new Intent();
            intent.setAction("AddMucFileActivity_ACTION_CLICK");
            intent.putExtra("FileBean_Key", fileBean);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // This runs after either branch, so a refused tick stores the bean's unchanged false value
        // under its path.
        checkedStates.put(fileBean.getFile().getAbsolutePath(), fileBean.isChecked());
    }

    /**
     * The doc header is forced open on the first call. Then classifyFiles refills the lists,
     * rebuildItems orders the sections, and the first Consumer ends the refresh and swaps items
     * into recyclerAdapter. Both scheduler arguments are AndroidSchedulers.mainThread().
     */
    private void loadFiles(final List<File> files) {
        z.a(new ac<Object>() {
            @Override
            public void a(ab<Object> e) throws Exception {
                try {
                    // This must come before classifyFiles, which reads expandStates to decide
                    // whether doc beans also go into docChildAdapter.
                    if (!firstDirExpanded) {
                        firstDirExpanded = true;
                        ((FileBean) docAdapter.getData().get(0)).setExpand(true);
                        expandStates.put(((FileBean) docAdapter.getData().get(0)).getTypeName(), true);
                    }
                    classifyFiles(files);
                    rebuildItems();
                } catch (Exception e1) {
                    e.a(e1);
                }

                e.a(new Object());
                e.I_();
            }
        }).c(AndroidSchedulers.mainThread())
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        refreshLayout.c();
                        Log.e("MediaFileFragment2", "onSuccess");
                        // recyclerAdapter is cleared and given the rebuilt items, then fully
                        // redrawn, because sections can appear or disappear between loads.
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

    // 上面操作保证了四个 folder header 和 child 的数据都是完整的，按顺序重新排序展示一次即可
    private void rebuildItems() {
        // Sections come in the fixed order doc, pdf, ppt, excel, and a section appears only when
        // its full list is non-empty. For example, only pdf and xlsx files give pdf header, child,
        // divider, then excel header, child, divider. When all four lists are empty, items holds a
        // single EmptyAdapter.
        items.clear();
        if (docFiles.size() > 0) {
            items.add(docAdapter);
            items.add(docChildAdapter);
            items.add(new DividerAdapter(context));
        }

        if (pdfFiles.size() > 0) {
            items.add(pdfAdapter);
            items.add(pdfChildAdapter);
            items.add(new DividerAdapter(context));
        }

        if (pptFiles.size() > 0) {
            items.add(pptAdapter);
            items.add(pptChildAdapter);
            items.add(new DividerAdapter(context));
        }

        if (excelFiles.size() > 0) {
            items.add(excelAdapter);
            items.add(excelChildAdapter);
            items.add(new DividerAdapter(context));
        }
        if (docFiles.size() == 0 && pdfFiles.size() == 0 && pptFiles.size() == 0 && excelFiles.size() == 0) {
            items.add(new EmptyAdapter(context));
        }
    }

    private void classifyFiles(List<File> files) {
        // All four full lists and all four child lists are cleared first, so a reload does not
        // duplicate beans.
        docFiles.clear();
        pdfFiles.clear();
        pptFiles.clear();
        excelFiles.clear();
        docChildAdapter.getData().clear();
        pdfChildAdapter.getData().clear();
        pptChildAdapter.getData().clear();
        excelChildAdapter.getData().clear();
        for (int i = 0; i < files.size(); i++) {
            final File temp = files.get(i);
            // The extension is the text after the last dot of the absolute path, so "report.PDF"
            // gives "PDF", which equalsIgnoreCase accepts.
            String tempFileExt = temp.getAbsolutePath().substring(temp.getAbsolutePath().lastIndexOf(".") + 1, temp.getAbsolutePath().length());

            // The bean is built before the type test; a file with any other extension, or of 1024
            // bytes or less, falls through every branch and is dropped.
            FileBean fileBean = new FileBean();
            fileBean.setFile(temp);
            // The tick is restored by absolute path, and a missing entry means unticked.
            boolean fileChecked = checkedStates.get(temp.getAbsolutePath()) != null ? checkedStates.get(temp.getAbsolutePath()) : false;
            fileBean.setChecked(fileChecked);
            fileBean.setFileName(temp.getName());

            // 只显示 len > 1k 的文件
            if ((tempFileExt.equalsIgnoreCase("doc") || tempFileExt.equalsIgnoreCase("docx")) && temp.length() > 1 * 1024) {
                fileBean.setType(4);
                // The bean joins the visible child only when the section's expandStates value is
                // true, where null counts as collapsed. It always joins docFiles, so a later
                // expand can show it.
                if (expandStates.get(((FileBean) docAdapter.getData().get(0)).getTypeName()) != null && expandStates.get(((FileBean) docAdapter.getData().get(0)).getTypeName())) {
                    docChildAdapter.getData().add(fileBean);
                }
                docFiles.add(fileBean);
            } else if (tempFileExt.equalsIgnoreCase("pdf") && temp.length() > 1 * 1024) {
                fileBean.setType(3);
                // Same rule for pdf: added to the child only if "pdf" is open, and always added to
                // pdfFiles.
                if (expandStates.get(((FileBean) pdfAdapter.getData().get(0)).getTypeName()) != null && expandStates.get(((FileBean) pdfAdapter.getData().get(0)).getTypeName())) {
                    pdfChildAdapter.getData().add(fileBean);
                }
                pdfFiles.add(fileBean);
            } else if ((tempFileExt.equalsIgnoreCase("ppt") || tempFileExt.equalsIgnoreCase("pptx")) && temp.length() > 1 * 1024) {
                fileBean.setType(6);
                // Same rule for ppt and pptx, keyed by "ppt".
                if (expandStates.get(((FileBean) pptAdapter.getData().get(0)).getTypeName()) != null && expandStates.get(((FileBean) pptAdapter.getData().get(0)).getTypeName())) {
                    pptChildAdapter.getData().add(fileBean);
                }
                pptFiles.add(fileBean);
            } else if ((tempFileExt.equalsIgnoreCase("xls") || tempFileExt.equalsIgnoreCase("xlsx")) && temp.length() > 1 * 1024) {
                fileBean.setType(5);
                // Same rule for xls and xlsx, keyed by "excel".
                if (expandStates.get(((FileBean) excelAdapter.getData().get(0)).getTypeName()) != null && expandStates.get(((FileBean) excelAdapter.getData().get(0)).getTypeName())) {
                    excelChildAdapter.getData().add(fileBean);
                }
                excelFiles.add(fileBean);
            }
        }
    }

}
