/*
 * Lists local office documents in four collapsible sections (word, pdf, ppt, excel) inside one
 * RecyclerView built from a chain of vlayout sub-adapters, and lets the user tick files to pick
 * them. loadData shows the MediaHelper query cache when it exists; otherwise it starts a
 * pull-to-refresh, whose listener calls realLoadData, and the result comes back through onSuccess
 * or onFailed. onDataSuccess then runs fillData to sort files by extension, addAdapter to rebuild
 * the section order, and resets the DelegateAdapter on the main thread. expandMap and checkedMap
 * keep open sections and ticked files across reloads, because each reload creates new FileBean
 * objects. loadData relies on refreshLayout and the adapters that initView creates.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.FileBean;
import com.evrinia.yueliao.module_base.base.util.media.MediaHelper;
import com.evrinia.yueliao.module_base.base.view.fragment.LazyFragment;
import com.evrinia.yueliao.module_im.chat.file.adapter.DividerAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.EmptyAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.FileAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.TypeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 本地/文件目录列表
 */
public class MediaFileFragment extends LazyFragment implements MediaHelper.OnQueryListener {
    /**
     * Set on the first data delivery, so the word section opens by default only once and later
     * reloads keep the user's open or closed choice.
     */
    boolean once;
    SmartRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    /**
     * Rebuilt by addAdapter on every load as header, file rows and divider for each non-empty
     * type, then handed to delegateAdapter.
     */
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();

    /**
     * Keyed by each header's type name ("word", "pdf", "ppt", "excel"); a missing key counts as
     * collapsed.
     */
    Map<String, Boolean> expandMap = new HashMap<>();
    /**
     * Keyed by absolute file path, so the tick state survives reloads that create fresh FileBeans.
     */
    Map<String, Boolean> checkedMap = new HashMap<>();


    /**
     * These adapters hold only the rows on screen, which is nothing while a section is collapsed.
     */
    FileAdapter wordfileAdapter;
    FileAdapter pdffileAdapter;
    FileAdapter pptfileAdapter;
    FileAdapter excelfileAdapter;

    TypeAdapter wordAdapter;
    TypeAdapter pdfAdapter;
    TypeAdapter pptAdapter;
    TypeAdapter excelAdapter;

    /**
     * Full per-type lists, filled whether or not the section is open; expanding a section copies
     * rows from here.
     */
    List<FileBean> wordFiles = new ArrayList<>();
    List<FileBean> pdffiles = new ArrayList<>();
    List<FileBean> pptfiles = new ArrayList<>();
    List<FileBean> excelfiles = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_media_file;
    }

    @Override
    protected void loadData() {

        // A non-null cache, even an empty one, is shown at once with no new query; null starts
        // autoRefresh, which reaches realLoadData through the refresh listener.
        List<File> fileList = MediaHelper.getInstance().getOfficeQueryCache();
        if (fileList != null) {
            onDataSuccess(fileList);
        } else {
            refreshLayout.autoRefresh();
        }
    }

    private void initAdapter(Context mContext) {
        wordfileAdapter = new FileAdapter(mContext, new ArrayList<FileBean>());
        // Toggles the tick, then redraws only that row; position counts within this adapter, not
        // the whole RecyclerView.
        wordfileAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                selectFile(fileBean);
                wordfileAdapter.notifyItemChanged(position);
            }
        });

        pdffileAdapter = new FileAdapter(mContext, new ArrayList<FileBean>());
        pdffileAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                selectFile(fileBean);
                pdffileAdapter.notifyItemChanged(position);
            }
        });

        pptfileAdapter = new FileAdapter(mContext, new ArrayList<FileBean>());
        pptfileAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                selectFile(fileBean);
                pptfileAdapter.notifyItemChanged(position);
            }
        });

        excelfileAdapter = new FileAdapter(mContext, new ArrayList<FileBean>());
        excelfileAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean fileBean, int position) {
                selectFile(fileBean);
                excelfileAdapter.notifyItemChanged(position);
            }
        });

        // Each TypeAdapter holds exactly one FileBean as its header row; its type name is the key
        // into expandMap.
        ArrayList<FileBean> typeList1 = new ArrayList<FileBean>();
        FileBean typeBean1 = new FileBean();
        typeBean1.setType(1);
        typeBean1.setTypeName("word");//作为标识使用
        typeList1.add(typeBean1);
        wordAdapter = new TypeAdapter(mContext, typeList1);
        wordAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse empties the visible rows and reports wordFiles.size() removals; expand
                // copies every word file back. For example, with 3 word files, collapsing removes
                // range 0 to 3. The count is only right because an open section shows all of
                // wordFiles.
                FileBean bean = wordAdapter.getData().get(0);
                if (bean.isExpand()) {
                    bean.setExpand(false);
                    expandMap.put(bean.getTypeName(), false);
                    wordfileAdapter.getData().clear();
                    wordfileAdapter.notifyItemRangeRemoved(0, wordFiles.size());
                } else {
                    bean.setExpand(true);
                    expandMap.put(bean.getTypeName(), true);
                    wordfileAdapter.getData().addAll(wordFiles);
                    wordfileAdapter.notifyItemRangeInserted(0, wordFiles.size());
                }
                // Redraws the header so its expanded state matches the bean just changed.
                wordAdapter.notifyItemChanged(0);
            }
        });

        // Same single-header toggle as the word section, driven by pdffiles.
        ArrayList<FileBean> typeList2 = new ArrayList<FileBean>();
        FileBean typeBean2 = new FileBean();
        typeBean2.setType(1);
        typeBean2.setTypeName("pdf");//作为标识使用
        typeList2.add(typeBean2);
        pdfAdapter = new TypeAdapter(mContext, typeList2);
        pdfAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBean bean = pdfAdapter.getData().get(0);
                if (bean.isExpand()) {
                    bean.setExpand(false);
                    expandMap.put(bean.getTypeName(), false);
                    pdffileAdapter.getData().clear();
                    pdffileAdapter.notifyItemRangeRemoved(0, pdffiles.size());
                } else {
                    bean.setExpand(true);
                    expandMap.put(bean.getTypeName(), true);
                    pdffileAdapter.getData().addAll(pdffiles);
                    pdffileAdapter.notifyItemRangeInserted(0, pdffiles.size());
                }
                pdfAdapter.notifyItemChanged(0);
            }
        });

        // Same single-header toggle, driven by pptfiles.
        ArrayList<FileBean> typeList3 = new ArrayList<FileBean>();
        FileBean typeBean3 = new FileBean();
        typeBean3.setType(1);
        typeBean3.setTypeName("ppt");//作为标识使用
        typeList3.add(typeBean3);
        pptAdapter = new TypeAdapter(mContext, typeList3);
        pptAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBean bean = pptAdapter.getData().get(0);
                if (bean.isExpand()) {
                    bean.setExpand(false);
                    expandMap.put(bean.getTypeName(), false);
                    pptfileAdapter.getData().clear();
                    pptfileAdapter.notifyItemRangeRemoved(0, pptfiles.size());
                } else {
                    bean.setExpand(true);
                    expandMap.put(bean.getTypeName(), true);
                    pptfileAdapter.getData().addAll(pptfiles);
                    pptfileAdapter.notifyItemRangeInserted(0, pptfiles.size());
                }
                pptAdapter.notifyItemChanged(0);
            }
        });

        // Same single-header toggle, driven by excelfiles.
        ArrayList<FileBean> typeList4 = new ArrayList<FileBean>();
        FileBean typeBean4 = new FileBean();
        typeBean4.setType(1);
        typeBean4.setTypeName("excel");//作为标识使用
        typeList4.add(typeBean4);
        excelAdapter = new TypeAdapter(mContext, typeList4);
        excelAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBean bean = excelAdapter.getData().get(0);
                if (bean.isExpand()) {
                    bean.setExpand(false);
                    expandMap.put(bean.getTypeName(), false);
                    excelfileAdapter.getData().clear();
                    excelfileAdapter.notifyItemRangeRemoved(0, excelfiles.size());
                } else {
                    bean.setExpand(true);
                    expandMap.put(bean.getTypeName(), true);
                    excelfileAdapter.getData().addAll(excelfiles);
                    excelfileAdapter.notifyItemRangeInserted(0, excelfiles.size());
                }
                excelAdapter.notifyItemChanged(0);
            }
        });
    }

    private void selectFile(FileBean bean) {
        // A new tick is refused once AddMucFileActivity reports no room, and a toast shows the
        // limit of 9; removing an existing tick is always allowed.
        if (!AddMucFileActivity.isAllowToSelect() && !bean.isChecked()) {
            Toast.makeText(mContext, mContext.getString(R.string.select_file_count_place_holder, Integer.valueOf(9)), Toast.LENGTH_SHORT).show();
        } else {
            // The toggled bean goes to the activity by local broadcast; the receiver must use the
            // same action string and extra key.
            bean.setChecked(!bean.isChecked());
            Intent intent = new Intent();
            intent.setAction("AddMucFileActivity_ACTION_CLICK");
            intent.putExtra("FileBean_Key", bean);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        // Runs in both branches, so a refused tick stores the bean's unchanged unticked state.
        checkedMap.put(bean.getFile().getAbsolutePath(), bean.isChecked());
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Only pull-to-refresh is used, and each pull runs a fresh document query.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                realLoadData();
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(virtualLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        // The sub-adapters are created here but reach the RecyclerView only when onDataSuccess
        // sets the adapter list.
        initAdapter(mContext);
    }

    private void onDataSuccess(final List<File> fileList) {
        // Emits one placeholder item on the io scheduler only to move the update onto the main
        // thread; all real work happens in accept.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Marks the word header and expandMap as open before fillData, so fillData
                        // already puts word rows into wordfileAdapter.
                        if (!once) {
                            once = true;
                            wordAdapter.getData().get(0).setExpand(true);
                            expandMap.put(wordAdapter.getData().get(0).getTypeName(), true);
                        }
                        fillData(fileList);
                        addAdapter();
                        refreshLayout.finishRefresh();
                        // Clearing and then setting adapterList swaps in the whole rebuilt chain,
                        // and notifyDataSetChanged redraws everything.
                        delegateAdapter.clear();
                        delegateAdapter.setAdapters(adapterList);
                        delegateAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Example: with only pdf and excel files the chain is pdf header, pdf rows, divider, excel
     * header, excel rows, divider. Each call creates new DividerAdapters, and with no files at all
     * only an EmptyAdapter is added.
     */
    private void addAdapter() {
        adapterList.clear();
        if (wordFiles.size() > 0) {
            adapterList.add(wordAdapter);
            adapterList.add(wordfileAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }
        if (pdffiles.size() > 0) {
            adapterList.add(pdfAdapter);
            adapterList.add(pdffileAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }
        if (pptfiles.size() > 0) {
            adapterList.add(pptAdapter);
            adapterList.add(pptfileAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }
        if (excelfiles.size() > 0) {
            adapterList.add(excelAdapter);
            adapterList.add(excelfileAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }
        if (wordFiles.size() == 0 && pdffiles.size() == 0
                && pptfiles.size() == 0 && excelfiles.size() == 0) {
            adapterList.add(new EmptyAdapter(mContext));
        }
    }

    /**
     * Clears both the full lists and the visible rows first, so a reload never doubles entries.
     */
    private void fillData(List<File> fileList) {
        wordFiles.clear();
        pdffiles.clear();
        pptfiles.clear();
        excelfiles.clear();
        wordfileAdapter.getData().clear();
        pdffileAdapter.getData().clear();
        pptfileAdapter.getData().clear();
        excelfileAdapter.getData().clear();
        for (int i = 0; i < fileList.size(); i++) {
            File file = fileList.get(i);
            // Takes the text after the last dot of the path, e.g. "/sdcard/a.DOCX" gives "DOCX",
            // compared case-insensitively; a path with no dot yields the whole path, which matches
            // no type.
            String extend = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1, file.getAbsolutePath().length());

            FileBean bean = new FileBean();
            bean.setFile(file);
            // Restores the tick from checkedMap; a path never seen before starts unticked.
            bean.setChecked(checkedMap.get(file.getAbsolutePath()) != null ? checkedMap.get(file.getAbsolutePath()) : false);
            bean.setFileName(file.getName());
            // Files of 1024 bytes or less are skipped for every type, and other extensions are
            // dropped, so they never appear anywhere.
            if ((extend.equalsIgnoreCase("doc") || extend.equalsIgnoreCase("docx")) && file.length() > 1024) {
                bean.setType(FileBean.DOC);
                // The bean goes into the visible rows only when its section is open, but always
                // into the full list used by later expands.
                if (expandMap.get(wordAdapter.getData().get(0).getTypeName()) != null
                        && expandMap.get(wordAdapter.getData().get(0).getTypeName())) {
                    wordfileAdapter.getData().add(bean);
                }
                wordFiles.add(bean);
            } else if (extend.equalsIgnoreCase("pdf") && file.length() > 1024) {
                bean.setType(FileBean.PDF);
                if (expandMap.get(pdfAdapter.getData().get(0).getTypeName()) != null
                        && expandMap.get(pdfAdapter.getData().get(0).getTypeName())) {
                    pdffileAdapter.getData().add(bean);
                }
                pdffiles.add(bean);
            } else if ((extend.equalsIgnoreCase("ppt") || extend.equalsIgnoreCase("pptx")) && file.length() > 1024) {
                bean.setType(FileBean.PPT);
                if (expandMap.get(pptAdapter.getData().get(0).getTypeName()) != null
                        && expandMap.get(pptAdapter.getData().get(0).getTypeName())) {
                    pptfileAdapter.getData().add(bean);
                }
                pptfiles.add(bean);
            } else if ((extend.equalsIgnoreCase("xls") || extend.equalsIgnoreCase("xlsx")) && file.length() > 1024) {
                bean.setType(FileBean.EXCEL);
                if (expandMap.get(excelAdapter.getData().get(0).getTypeName()) != null
                        && expandMap.get(excelAdapter.getData().get(0).getTypeName())) {
                    excelfileAdapter.getData().add(bean);
                }
                excelfiles.add(bean);
            }
        }
    }

    private void realLoadData() {
        // Passes this fragment as the listener, so the query result comes back through onSuccess
        // or onFailed.
        MediaHelper.getInstance().getMediaOfficeDoc(getActivity().getContentResolver(), this);
    }

    @Override
    public void onSuccess(List<File> fileList) {
        // Stops the spinner at once; onDataSuccess also calls finishRefresh once the main-thread
        // update runs.
        refreshLayout.finishRefresh();
        onDataSuccess(fileList);
    }

    @Override
    public void onFailed(String errorMsg) {
        // The error message is ignored and the list already on screen stays as it is.
        refreshLayout.finishRefresh();
    }
}
