/*
 * Shows the files from a MediaHelper query as up to three collapsible groups (archives, e-books
 * and a further group) in one vlayout RecyclerView, and lets the user tick files. Data comes
 * either from MediaHelper's cache in loadData or from a pull-to-refresh that calls getMediaFiles
 * with this fragment as listener. The cache path and onSuccess both go through onDataSuccess,
 * which runs fillData, then addAdapter, then swaps the rebuilt adapter list into the
 * DelegateAdapter. Each group pairs a one-item TypeAdapter header with a FileAdapter, and the full
 * bean lists are kept apart from what the adapters show so headers can collapse and re-expand.
 * expandMap and checkedMap keep expansion by group name and ticks by file path across reloads.
 * initView must run before loadData, since loading relies on refreshLayout and on the adapters
 * initView creates.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.evrinia.yueliao.module_im.bean.EmptyData;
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
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体库
 */

public class MediaOtherFragment extends LazyFragment implements MediaHelper.OnQueryListener{


    SmartRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    /**
     * Rebuilt by addAdapter on each load and handed to delegateAdapter; its order is the on-screen
     * order of sections.
     */
    private List<DelegateAdapter.Adapter> adapterList = new ArrayList<>();
    private FileAdapter zipAdapter;
    private FileAdapter otherAdapter;
    private TypeAdapter zipTypeAdapter;
    private TypeAdapter otherTypeAdapter;
    private FileAdapter txtAdapter;
    private TypeAdapter txtTypeAdapter;

    EmptyData emptyData = new EmptyData("该分类暂无内容");

    /**
     * Group name to expanded flag, read when headers are built in initAdapter and written on every
     * header toggle; a missing key counts as collapsed.
     */
    Map<String,Boolean> expandMap = new HashMap<>();
    /**
     * Absolute file path to ticked flag, written by selectItem and read by fillData so ticks
     * survive a reload that builds new FileBean objects.
     */
    Map<String,Boolean> checkedMap = new HashMap<>();
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_media_other;
    }


    /**
     * Lets initAdapter open the archive group by default only the first time it runs in this
     * instance.
     */
    private boolean once = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void loadData() {
        // A non-null cache is shown at once with no query; otherwise autoRefresh shows the spinner
        // and fires the refresh listener, which starts the real query.
        List<File> cache = MediaHelper.getInstance().getFilesQueryCache();
        if(cache != null){
            onDataSuccess(cache);
        }else {
            refreshLayout.autoRefresh();
        }
    }

    private void realLoadData(){
        // The query reports back through onSuccess or onFailed on this fragment.
        MediaHelper.getInstance().getMediaFiles(getActivity().getContentResolver(),this);
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                realLoadData();
            }

        });
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);


        // Change animations are turned off so the notifyItemChanged calls made on ticks and header
        // toggles redraw rows in place.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(delegateAdapter);
        // The adapters must exist before any data arrives, since fillData reads the header
        // adapters' expand flags.
        initAdapter(mContext);
    }

    private void initAdapter(Context context){
        // All three file lists start empty and are filled by fillData and the header toggles; each
        // click listener toggles the tick and redraws only that row.
        zipAdapter = new FileAdapter(context,new ArrayList<>());
        zipAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean file,int position) {
                selectItem(file);
                zipAdapter.notifyItemChanged(position);
            }
        });
        txtAdapter = new FileAdapter(context,new ArrayList<>());
        txtAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean file,int position) {
                selectItem(file);
                txtAdapter.notifyItemChanged(position);
            }
        });
        otherAdapter = new FileAdapter(context,new ArrayList<>());
        otherAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean file,int position) {
                selectItem(file);
                otherAdapter.notifyItemChanged(position);
            }
        });
        List<FileBean> zipTypeData = new ArrayList<>();
        FileBean zipFileBean = new FileBean();
        zipFileBean.setType(1);
        zipFileBean.setTypeName("压缩文件");
        // A group name absent from expandMap opens collapsed.
        zipFileBean.setExpand(expandMap.get(zipFileBean.getTypeName())==null?false:expandMap.get(zipFileBean.getTypeName()));
        // The first build forces the archive group open and stores that in expandMap, so later
        // builds read it back like any other group.
        if(!once){
            once = true;
            zipFileBean.setExpand(true);
            expandMap.put(zipFileBean.getTypeName(),true);
        }
        zipTypeData.add(zipFileBean);
        zipTypeAdapter = new TypeAdapter(context,zipTypeData);
        zipTypeAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing empties the shown list and removes zipBeans.size() rows; expanding
                // re-adds every bean from zipBeans. The counts match because the shown list is
                // always either empty or all of zipBeans, which fillData and this toggle both keep
                // true.
                if(zipTypeAdapter.getData().get(0).isExpand()){
                    zipTypeAdapter.getData().get(0).setExpand(false);
                    zipTypeAdapter.notifyItemChanged(0);
                    expandMap.put(zipTypeAdapter.getData().get(0).getTypeName(),false);
                    zipAdapter.getData().clear();
                    zipAdapter.notifyItemRangeRemoved(0,zipBeans.size());
                }else {
                    zipTypeAdapter.getData().get(0).setExpand(true);
                    zipTypeAdapter.notifyItemChanged(0);
                    expandMap.put(zipTypeAdapter.getData().get(0).getTypeName(),true);
                    zipAdapter.getData().addAll(zipBeans);
                    zipAdapter.notifyItemRangeInserted(0,zipBeans.size());
                }
            }
        });

        List<FileBean> txtTypeData = new ArrayList<>();
        FileBean txtFileBean = new FileBean();
        txtFileBean.setType(1);
        txtFileBean.setTypeName("电子书");
        txtFileBean.setExpand(expandMap.get(txtFileBean.getTypeName())==null?false:expandMap.get(txtFileBean.getTypeName()));
        txtTypeData.add(txtFileBean);
        txtTypeAdapter = new TypeAdapter(context,txtTypeData);
        txtTypeAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the archive header, applied to the e-book group and txtBeans.
                if(txtTypeAdapter.getData().get(0).isExpand()){
                    txtTypeAdapter.getData().get(0).setExpand(false);
                    expandMap.put(txtTypeAdapter.getData().get(0).getTypeName(),false);
                    txtTypeAdapter.notifyItemChanged(0);
                    txtAdapter.getData().clear();
                    txtAdapter.notifyItemRangeRemoved(0,txtBeans.size());
                }else {
                    txtTypeAdapter.getData().get(0).setExpand(true);
                    txtTypeAdapter.notifyItemChanged(0);
                    expandMap.put(txtTypeAdapter.getData().get(0).getTypeName(),true);
                    txtAdapter.getData().addAll(txtBeans);
                    txtAdapter.notifyItemRangeInserted(0,txtBeans.size());
                }
            }
        });
        List<FileBean> otherTypeData = new ArrayList<>();
        FileBean otherFileBean = new FileBean();
        otherFileBean.setType(1);
        otherFileBean.setTypeName("更多");
        otherFileBean.setExpand(expandMap.get(otherFileBean.getTypeName())==null?false:expandMap.get(otherFileBean.getTypeName()));
        otherTypeData.add(otherFileBean);
        otherTypeAdapter = new TypeAdapter(context,otherTypeData);
        otherTypeAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle again for the further group and otherBeans.
                if(otherTypeAdapter.getData().get(0).isExpand()){
                    otherTypeAdapter.getData().get(0).setExpand(false);
                    expandMap.put(otherTypeAdapter.getData().get(0).getTypeName(),false);
                    otherTypeAdapter.notifyItemChanged(0);
                    otherAdapter.getData().clear();
                    otherAdapter.notifyItemRangeRemoved(0,otherBeans.size());
                }else {
                    otherTypeAdapter.getData().get(0).setExpand(true);
                    expandMap.put(otherTypeAdapter.getData().get(0).getTypeName(),true);
                    otherTypeAdapter.notifyItemChanged(0);
                    otherAdapter.getData().addAll(otherBeans);
                    otherAdapter.notifyItemRangeInserted(0,otherBeans.size());
                }
            }
        });

    }

    private void selectItem(FileBean fileBean){
        // Ticking needs AddMucFileActivity.isAllowToSelect() to be true, but un-ticking an already
        // ticked file is always let through. The new state is stored by path, then the bean itself
        // is sent as a local broadcast.
        if(AddMucFileActivity.isAllowToSelect()||fileBean.isChecked()){
            fileBean.setChecked(!fileBean.isChecked());
            checkedMap.put(fileBean.getFile().getAbsolutePath(),fileBean.isChecked());
            Intent intent = new Intent();
            intent.setAction("AddMucFileActivity_ACTION_CLICK");
            intent.putExtra("FileBean_Key",fileBean);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }else {
            // When ticking is refused, a toast shows the select_file_count_place_holder string
            // filled with 9.
            Toast.makeText(mContext,mContext.getString(R.string.select_file_count_place_holder,9)
            ,Toast.LENGTH_SHORT).show();
        }
    }

    private void onDataSuccess(List<File> files){
        // Both the build and the result are scheduled on the main thread, so fillData and
        // addAdapter touch the adapters on the UI thread and always finish before the swap below.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                try {
                    fillData(files);
                    addAdapter();
                } catch (Exception e1) {
                    e.onError(e1);
                }
                e.onNext(new Object());
                e.onComplete();

            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The old adapters are dropped and the rebuilt list installed, then a full
                        // refresh redraws every section.
                        delegateAdapter.clear();
                        delegateAdapter.setAdapters(adapterList);
                        delegateAdapter.notifyDataSetChanged();
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void addAdapter(){
        // Sections go in a fixed order of archives, e-books, then the further group, and a group
        // with no beans gets no header, list or divider. For example, 2 archives and nothing else
        // yield only the archive header, list and divider.
        adapterList.clear();
        if(zipBeans != null&&zipBeans.size()>0){
            adapterList.add(zipTypeAdapter);
            adapterList.add(zipAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }
        if(txtBeans != null&&txtBeans.size()>0){
            adapterList.add(txtTypeAdapter);
            adapterList.add(txtAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }
        if(otherBeans != null&&otherBeans.size()>0){
            adapterList.add(otherTypeAdapter);
            adapterList.add(otherAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }
        // The empty view appears only when all three groups are empty, and then it is the sole
        // section.
        if(zipBeans.size()==0&&txtBeans.size()==0&&otherBeans.size()==0){
            adapterList.add(new EmptyAdapter(mContext));//显示空视图
        }
    }

    /**
     * Full per-group results of the last fillData; a FileAdapter holds these beans only while its
     * group is expanded, and the header toggles copy from here.
     */
    List<FileBean> zipBeans = new ArrayList<>();
    List<FileBean> txtBeans = new ArrayList<>();
    List<FileBean> otherBeans = new ArrayList<>();
    private void fillData(List<File> files){
        // Both the full lists and the shown lists are cleared first, so a reload replaces the
        // groups rather than appending to them.
        zipBeans.clear();
        txtBeans.clear();
        otherBeans.clear();
        zipAdapter.getData().clear();
        txtAdapter.getData().clear();
        otherAdapter.getData().clear();
        for (int i=0;i<files.size();i++){
            File file = files.get(i);
            // The type is the text after the last dot of the path; with no dot, lastIndexOf gives
            // -1, so the whole path is used. For example /sdcard/a.ZIP gives ZIP, which matches
            // zip ignoring case.
            String type = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1,file.getAbsolutePath().length());
            FileBean fileBean = new FileBean();
            fileBean.setFileName(file.getName());
            fileBean.setFile(file);
            // A tick is carried over by path from checkedMap; unknown paths start unticked.
            fileBean.setChecked(checkedMap.get(file.getAbsolutePath())==null?false:checkedMap.get(file.getAbsolutePath()));
            // Checks run archive, then e-book, then cad, and each needs the file to be over 1024
            // bytes. A 2048-byte a.rar lands in the archive group, while a 1024-byte a.zip passes
            // none of the three and is left out of every group.
            if((!type.equalsIgnoreCase("zip")&&!type.equalsIgnoreCase("rar"))||file.length() <= 1024){
                if((!type.equalsIgnoreCase("txt")&&!type.equalsIgnoreCase("rtf"))||file.length() <= 1024){
                    // Only a cad file over 1024 bytes reaches the further group; a file matching
                    // no group is not shown at all.
                    if(type.equalsIgnoreCase("cad")&&file.length() > 1024){
                        fileBean.setType(0);
                        otherBeans.add(fileBean);
                        // A bean joins the shown list only while its header is expanded, but it
                        // stays in the full list either way so a later expand shows it.
                        if(otherTypeAdapter.getData().get(0).isExpand()){
                            otherAdapter.getData().add(fileBean);
                        }
                    }

                }else {
                    fileBean.setType(FileBean.TXT);
                    txtBeans.add(fileBean);
                    if(txtTypeAdapter.getData().get(0).isExpand()){
                        txtAdapter.getData().add(fileBean);
                    }
                }
            }else {
                fileBean.setType(FileBean.ZIP);
                zipBeans.add(fileBean);
                if(zipTypeAdapter.getData().get(0).isExpand()){
                    zipAdapter.getData().add(fileBean);
                }
            }

        }
    }


    @Override
    public void onSuccess(List<File> files) {
        // The spinner is stopped before the lists are rebuilt.
        refreshLayout.finishRefresh();
        onDataSuccess(files);
    }

    @Override
    public void onFailed(String error) {
        // A failed query only stops the spinner, leaving the lists as they were.
        refreshLayout.finishRefresh();
    }
}
