/*
 * Lists APK files from the shared media query, grouped by parent directory into collapsible
 * sections of a virtual-layout RecyclerView, and broadcasts each selection toggle. loadData reuses
 * the cached query result or starts a pull-to-refresh that runs the MediaHelper query, whose
 * onSuccess and onFailed callbacks end the refresh. onDataSuccess rebuilds the adapter chain on an
 * io thread through fillData and installs it on the main thread. Both threads and the header click
 * handlers lock the fragment because they share adapterList and typeBeans. expandMap and
 * checkedMap are never cleared, so expand and check state carry over each rebuild.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.FileBean;
import com.evrinia.yueliao.module_base.base.util.media.MediaHelper;
import com.evrinia.yueliao.module_base.base.view.fragment.LazyFragment;
import com.evrinia.yueliao.module_im.bean.EmptyData;
import com.evrinia.yueliao.module_im.chat.file.adapter.DividerAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.EmptyAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.FileAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.TypeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MediaApkFragment extends LazyFragment implements MediaHelper.OnQueryListener {
    SmartRefreshLayout refreshLayout;

    EmptyData emptyData = new EmptyData("该分类暂无内容");
    /**
     * Expanded state per parent directory path, read when a header is rebuilt.
     */
    Map<String, Boolean> expandMap = new HashMap<>();
    /**
     * Checked state per absolute file path, written on each toggle and read back when beans are
     * rebuilt.
     */
    Map<String, Boolean> checkedMap = new HashMap<>();

    /**
     * Every qualifying APK bean per directory, whether or not its section is shown; expanding a
     * section copies this list into its FileAdapter.
     */
    Map<String, List<FileBean>> typeBeans = new HashMap<>();
    private DelegateAdapter delegateAdapter;
    /**
     * Adapter chain in display order. Each directory adds a TypeAdapter, FileAdapter and
     * DividerAdapter in that order, so a header's file list sits at the header's index plus one.
     */
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    /**
     * Set when the first header is built and never reset, so only the first directory of the first
     * load is forced open; later loads rely on expandMap.
     */
    boolean once = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_media_apk;
    }

    @Override
    protected void loadData() {
        // A cached result is shown without querying again; with none, autoRefresh triggers the
        // refresh listener, which starts the query.
        List<File> cache = MediaHelper.getInstance().getFilesQueryCache();
        if (cache != null) {
            onDataSuccess(cache);
        } else
            refreshLayout.autoRefresh();

    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                realLoadData();
            }
        });

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);


        delegateAdapter = new DelegateAdapter(layoutManager, false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(delegateAdapter);

    }

    /**
     * Toggles the bean only if the activity still allows another selection or the bean is already
     * checked, so unchecking is always possible. Otherwise a toast shows the limit, 9.
     */
    private void selectItem(FileBean bean) {
        if (AddMucFileActivity.isAllowToSelect() || bean.isChecked()){
        bean.setChecked(!bean.isChecked());
        // Records the new state so a later rebuild restores it, then sends the bean in a local
        // broadcast.
        checkedMap.put(bean.getFile().getAbsolutePath(), bean.isChecked());
        Intent intent = new Intent();
        intent.setAction("AddMucFileActivity_ACTION_CLICK");
        intent.putExtra("FileBean_Key", bean);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.select_file_count_place_holder, 9), Toast.LENGTH_SHORT).show();

        }

    }

    private void realLoadData() {
        // MediaHelper reports back through onSuccess or onFailed of this fragment.
        MediaHelper.getInstance().getMediaFiles(getActivity().getContentResolver(), this);
    }

    private void onDataSuccess(final List<File> files) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The io-thread build and the main-thread header clicks touch the same lists,
                // hence the lock on the fragment.
                synchronized (MediaApkFragment.this) {
                try {
                    // Both collections are rebuilt from scratch on each load.
                    adapterList.clear();
                    typeBeans.clear();
                    if (files.size() > 0) {
                        fillData(files);
                    } else {
                        adapterList.add(new EmptyAdapter(mContext));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
                }
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                synchronized (MediaApkFragment.this) {
                    // The whole chain is swapped under the same lock, so a concurrent rebuild
                    // cannot change adapterList during the swap.
                    delegateAdapter.clear();
                    delegateAdapter.setAdapters(adapterList);
                    delegateAdapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

    }

    /**
     * Walks the files once and keeps only .apk files larger than 1024 bytes. typeMap maps a
     * directory to its header for this pass only. A new directory gets a header, file list and
     * divider; a known one gets the bean appended to typeBeans and, if open, to the FileAdapter
     * found at header index plus one. An exception on one file skips only that file.
     */
    private void fillData(List<File> files) {
        Map<String, DelegateAdapter.Adapter> typeMap = new HashMap<>();

        for (int i = 0; i < files.size(); i++) {
            try {
                final File file = files.get(i);
                // Takes the text after the last dot of the full path: for /sdcard/Download/app.APK
                // it is APK, which passes the case-insensitive check. With no dot, lastIndexOf
                // gives -1, so the whole path is taken and rejected.
                String type = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1, file.getAbsolutePath().length());
                if (!"apk".equalsIgnoreCase(type) || file.length() <= 1024) {
                    continue;
                }
                final String parent = file.getParent();
                if (typeMap.get(parent) == null) {
                    List<FileBean> typeBeanList = new ArrayList<>();
                    FileBean typeBean = new FileBean();
                    typeBean.setType(FileBean.DIR);
                    typeBean.setTypeName(parent);
                    // Restores the directory's earlier expand state, defaulting to collapsed.
                    typeBean.setExpand(expandMap.get(parent) == null ? false : expandMap.get(parent));
                    //处理第一个目录默认展开
                    if (!once) {
                        once = true;
                        typeBean.setExpand(true);
                        expandMap.put(parent, true);
                    }
                    typeBeanList.add(typeBean);
                    final TypeAdapter typeAdapter = new TypeAdapter(mContext, typeBeanList);
                    typeAdapter.setOnTypeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            synchronized (MediaApkFragment.this) {
                            // The header adapter holds exactly one bean, the directory itself.
                            FileBean bean = typeAdapter.getData().get(0);
                            // Collapsing empties the visible FileAdapter but keeps typeBeans
                            // intact, so expanding can refill it. Both branches look up the
                            // header's current index, since the chain is rebuilt on each load.
                            if (bean.isExpand()) {
                                bean.setExpand(false);
                                expandMap.put(parent, false);
                                int index = adapterList.indexOf(typeAdapter);
                                int fileIndex = index + 1;
                                if (adapterList.get(fileIndex) instanceof FileAdapter) {
                                    FileAdapter fileAdapter = (FileAdapter) adapterList.get(fileIndex);
                                    int removeCount = fileAdapter.getData().size();
                                    fileAdapter.getData().clear();
                                    fileAdapter.notifyItemRangeRemoved(0, removeCount);
                                }
                            } else {
                                bean.setExpand(true);
                                expandMap.put(parent, true);
                                int index = adapterList.indexOf(typeAdapter);
                                int fileIndex = index + 1;
                                if (adapterList.get(fileIndex) instanceof FileAdapter) {
                                    FileAdapter fileAdapter = (FileAdapter) adapterList.get(fileIndex);
                                    // typeName is the parent path, which is the typeBeans key.
                                    List<FileBean> beans = typeBeans.get(bean.getTypeName());
                                    fileAdapter.getData().addAll(beans);
                                    fileAdapter.notifyItemRangeInserted(0, beans.size());
                                }

                            }
                            // Redraws the header so it shows the new expand state.
                            typeAdapter.notifyItemChanged(0);
                            }
                        }
                    });
                    adapterList.add(typeAdapter);
                    typeMap.put(parent, typeAdapter);
                    // The FileAdapter starts empty and only holds beans while its section is
                    // expanded.
                    final FileAdapter fileAdapter = new FileAdapter(mContext, new ArrayList<FileBean>());
                    fileAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
                        @Override
                        public void onClick(FileBean item, int position) {
                            selectItem(item);
                            // position is the row within this FileAdapter, so only the clicked row
                            // is redrawn.
                            fileAdapter.notifyItemChanged(position);
                        }
                    });
                    FileBean fileBean = new FileBean();
                    fileBean.setFileName(file.getName());
                    fileBean.setFile(file);
                    fileBean.setType(FileBean.APK);
                    fileBean.setChecked(checkedMap.get(file.getAbsolutePath()) == null ? false : checkedMap.get(file.getAbsolutePath()));
                    // Only an open section shows its first file now; typeBeans keeps it either
                    // way.
                    if (typeBean.isExpand()) {
                        fileAdapter.getData().add(fileBean);
                    }
                    List<FileBean> list = new ArrayList<>();
                    list.add(fileBean);
                    typeBeans.put(parent, list);
                    adapterList.add(fileAdapter);

                    DividerAdapter dividerAdapter = new DividerAdapter(mContext);
                    adapterList.add(dividerAdapter);

                } else {//已经存在的type
                    DelegateAdapter.Adapter typeAdapter = typeMap.get(parent);
                    int index = adapterList.indexOf(typeAdapter);
                    int fileIndex = index + 1;
                    FileBean fileBean = new FileBean();
                    fileBean.setFile(file);
                    fileBean.setType(FileBean.APK);
                    fileBean.setFileName(file.getName());
                    fileBean.setChecked(checkedMap.get(file.getAbsolutePath()) == null ? false : checkedMap.get(file.getAbsolutePath()));
                    // The header's typeName equals parent, so this appends to the same list
                    // created for this directory.
                    typeBeans.get(((TypeAdapter) typeAdapter).getData().get(0).getTypeName()).add(fileBean);
                    // The slot after a header is always its FileAdapter, since both are added
                    // together.
                    DelegateAdapter.Adapter fileAdapter = adapterList.get(fileIndex);
                    if (fileAdapter instanceof FileAdapter) {
                        boolean expand = ((TypeAdapter) typeAdapter).getData().get(0).isExpand();
                        if (expand) {
                            ((FileAdapter) fileAdapter).getData().add(fileBean);
                        }
                    }

                }
            } catch (Exception e) {

            }

        }


    }

    @Override
    public void onSuccess(List<File> files) {
        // The spinner is stopped before the rebuild, whether or not the rebuild succeeds.
        refreshLayout.finishRefresh();
        onDataSuccess(files);
    }

    @Override
    public void onFailed(String message) {
        // On failure only the refresh indicator stops; the current list stays as shown.
        refreshLayout.finishRefresh();
    }
}
