/*
 * Shows device images in a pull-to-refresh list grouped by parent directory, each group drawn as a
 * collapsible header, an image grid and a divider. Loading starts from MediaHelper's cached query
 * or, when there is none, an automatic refresh whose onSuccess callback feeds the same rebuild
 * path. That path, onDataSuccess, regroups the files through fillData and swaps the new
 * sub-adapters into the DelegateAdapter. Expanded groups, checked images and each group's file
 * list live in three maps that survive header clicks and rebuilds. Tapping an image toggles its
 * check state and broadcasts the bean locally for AddMucFileActivity.
 */
package com.evrinia.yueliao.module_im.chat.file;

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
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.media.MediaHelper;
import com.evrinia.yueliao.module_base.base.view.fragment.LazyFragment;
import com.evrinia.yueliao.module_im.chat.file.adapter.DividerAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.EmptyAdapter;
import com.evrinia.yueliao.module_im.chat.file.adapter.MediaImageAdapter;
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

public class MediaImageFragment extends LazyFragment implements MediaHelper.OnQueryListener {

    /**
     * Sub-adapters in display order; fillData appends them as header, images, divider triples, and
     * header clicks rely on the image adapter sitting right after its header.
     */
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    private SmartRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    /**
     * Directory path to whether its group is expanded; read when headers are rebuilt so expansion
     * survives a refresh.
     */
    private Map<String, Boolean> expandMap = new HashMap<>();
    /**
     * Absolute file path to check state, so a bean recreated on expand or rebuild gets its tick
     * back.
     */
    private Map<String, Boolean> checkedMap = new HashMap<>();
    /**
     * Directory path to its full file list, kept so a collapsed group can be refilled when
     * expanded.
     */
    private Map<String, List<File>> cacheBeans = new HashMap<>();
    /**
     * Set after the first group is auto-expanded and never reset, so later rebuilds expand only
     * the groups recorded in expandMap.
     */
    private boolean once = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_media_image;
    }

    @Override
    protected void loadData() {
        // A non-null cache skips the query; otherwise autoRefresh shows the refresh header and
        // fires onRefresh, which queries through realLoadData.
        List<File> cache = MediaHelper.getInstance().getImageQueryCache();
        if (cache != null) {
            onDataSuccess(cache);
        } else {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                realLoadData();
            }
        });
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // View types 0 to 2 each keep up to 20 recycled views in the pool this list uses.
        viewPool.setMaxRecycledViews(0, 20);
        viewPool.setMaxRecycledViews(1, 20);
        viewPool.setMaxRecycledViews(2, 20);

        RecyclerView rv = view.findViewById(R.id.recyclerview);
        rv.setLayoutManager(layoutManager);
        rv.setRecycledViewPool(viewPool);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        rv.setAdapter(delegateAdapter);
    }

    private void realLoadData() {
        // Results come back through onSuccess or onFailed, and both end the refresh animation.
        MediaHelper.getInstance().getMediaImages(getActivity().getContentResolver(), this);
    }

    /**
     * 数据查找成功
     */
    private void onDataSuccess(final List<File> files) {
        // The rebuild is subscribed on the main thread and trampoline delivers the result on that
        // same thread, so adapterList is fully built before the DelegateAdapter reads it.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                try {
                    // Both collections are rebuilt from scratch for every result; an empty list
                    // yields a single EmptyAdapter instead of any groups.
                    adapterList.clear();
                    cacheBeans.clear();
                    if (files.size() > 0) {
                        fillData(files);
                    } else {
                        EmptyAdapter emptyAdapter = new EmptyAdapter(mContext);
                        adapterList.add(emptyAdapter);
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.trampoline())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Replaces all sub-adapters at once and redraws the whole list.
                        delegateAdapter.clear();
                        delegateAdapter.addAdapters(adapterList);
                        delegateAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e("throwable:" + throwable.getMessage());
                    }
                });
    }


    private void fillData(List<File> dataList) {
        Map<String, List<File>> fileMap = new HashMap<>();
        // Groups by getParent, so /a/x.jpg and /a/y.jpg share the key /a and land in one group.
        for (int i = 0; i < dataList.size(); i++) {
            File file = dataList.get(i);
            String parentPath = file.getParent();
            if (fileMap.get(parentPath) == null) {
                List<File> files = new ArrayList<>();
                files.add(file);
                fileMap.put(parentPath, files);
            } else {
                List<File> temp = fileMap.get(parentPath);
                temp.add(file);
            }
        }
        // HashMap iteration order decides the order of groups on screen, so it does not follow the
        // query order.
        for (Map.Entry<String, List<File>> entry : fileMap.entrySet()) {
            String typeName = entry.getKey();
            TypeAdapter typeAdapter = getTypeAdapter(typeName);
            adapterList.add(typeAdapter);
            List<File> fileList = entry.getValue();
            List<FileBean> fileBeans = new ArrayList<>();
            MediaImageAdapter imageAdapter = new MediaImageAdapter(mContext, fileBeans);
            imageAdapter.setOnImageClickListener(new MediaImageAdapter.OnImageClickListener() {
                @Override
                public void onClick(FileBean bean) {
                    // When isAllowToSelect is false, only an already checked image responds to a
                    // tap, which unchecks it.
                    if (AddMucFileActivity.isAllowToSelect() || bean.isChecked()) {
                        bean.setChecked(!bean.isChecked());
                        checkedMap.put(bean.getFile().getAbsolutePath(), bean.isChecked());
                        // Only this cell is redrawn; its position is found by looking up the bean
                        // in the adapter's data.
                        imageAdapter.notifyItemChanged(imageAdapter.getData().indexOf(bean));
                        //发送消息
                        Intent intent = new Intent();
                        // The receiver gets this action with the bean, carrying its new check
                        // state, under FileBean_Key.
                        intent.setAction("AddMucFileActivity_ACTION_CLICK");
                        intent.putExtra("FileBean_Key", bean);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } else {
                        // Reached when selection is not allowed and the tapped image is unchecked;
                        // nothing changes except the toast.
                        Toast.makeText(mContext, mContext.getString(R.string.select_file_count_place_holder, Integer.valueOf(9)), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            adapterList.add(imageAdapter);
            DividerAdapter dividerAdapter = new DividerAdapter(mContext);
            adapterList.add(dividerAdapter);
            //填充数据,默认展开第一组，剩下的折叠
            cacheBeans.put(typeName, fileList);
            if (!once) {
                // Only the first group visited in the first rebuild is expanded by default; its
                // images are filled now, while collapsed groups start with an empty image adapter.
                typeAdapter.getData().get(0).setExpand(true);
                once = true;
                expandMap.put(typeName, true);
                fileBeans.addAll(fileList2FileBeanList(typeName, fileList));
            } else {
                // A missing entry counts as collapsed.
                if (expandMap.get(typeName) != null && expandMap.get(typeName).booleanValue()) {
                    fileBeans.addAll(fileList2FileBeanList(typeName, fileList));
                }
            }
        }
    }


    private TypeAdapter getTypeAdapter(final String typeName) {
        FileBean bean = new FileBean();
        bean.setType(FileBean.DIR);
        bean.setTypeName(typeName);
        List<FileBean> beanList = new ArrayList<>();
        beanList.add(bean);
        final TypeAdapter adapter = new TypeAdapter(mContext, beanList);
        // The header's expand flag starts from expandMap, defaulting to collapsed when the
        // directory has no entry.
        adapter.getData().get(0)
                .setExpand(expandMap.get(typeName) != null ? expandMap.get(typeName).booleanValue() : false);
        adapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBean b = adapter.getData().get(0);
                // Both branches record the new state in expandMap so it survives the next rebuild.
                if (b.isExpand()) {
                    expandMap.put(b.getTypeName(), false);
                    b.setExpand(false);
                    //收起图片列表,需要找到图片列表的adapter，注意第一个是固定type,第二个才是图片列表
                    int typeIndex = adapterList.indexOf(adapter);
                    MediaImageAdapter mAdapter = (MediaImageAdapter) adapterList.get(typeIndex + 1);
                    List<FileBean> data = mAdapter.getData();
                    //清空data数据
                    if (data != null) {
                        int count = data.size();
                        data.clear();
                        // count is read before clearing because the removed range must use the old
                        // size.
                        mAdapter.notifyItemRangeRemoved(0, count);
                    }
                } else {
                    expandMap.put(b.getTypeName(), true);
                    b.setExpand(true);
                    //展开图片列表,需要找到图片列表的adapter，注意第一个是固定type,第二个才是图片列表
                    int typeIndex = adapterList.indexOf(adapter);
                    MediaImageAdapter mAdapter = (MediaImageAdapter) adapterList.get(typeIndex + 1);
                    List<FileBean> data = mAdapter.getData();
                    if (data != null) {
                        data.clear();
                        // Beans are recreated from cacheBeans and pick up their check marks from
                        // checkedMap.
                        data.addAll(fileList2FileBeanList(b.getTypeName(), cacheBeans.get(b.getTypeName())));
                        mAdapter.notifyItemRangeInserted(0, data.size());
                    }
                }
                // Redraws the header row so it reflects the new expand flag.
                adapter.notifyDataSetChanged();
            }
        });
        return adapter;
    }

    private List<FileBean> fileList2FileBeanList(String typeName, List<File> fileList) {
        List<FileBean> beans = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            FileBean bean = new FileBean();
            // Only a path mapped to true sets the check; absent or false entries leave the bean as
            // constructed.
            if (checkedMap.get(fileList.get(i).getAbsolutePath()) != null && checkedMap.get(fileList.get(i).getAbsolutePath()).booleanValue()) {
                bean.setChecked(true);
            }
            bean.setType(FileBean.IMAGE);
            bean.setFile(fileList.get(i));
            beans.add(bean);
        }
        return beans;
    }

    @Override
    public void onSuccess(List<File> result) {
        // Ends the refresh animation before rebuilding the list from the fresh query.
        refreshLayout.finishRefresh();
        onDataSuccess(result);
    }

    @Override
    public void onFailed(String msg) {
        // The current list stays as it was; only the refresh animation stops.
        refreshLayout.finishRefresh();
    }
}
