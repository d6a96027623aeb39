/*
 * Lists the device's video and audio files, as returned by MediaHelper, in a collapsible
 * two-section list whose items can be checked and reported through a local broadcast. On lazy load
 * it reuses MediaHelper's cached query results or starts a pull-to-refresh, which clears the bean
 * lists and runs both queries; their callbacks pool files in tempFiles, and only the second
 * callback passes them on. onDataSuccess sorts the files into videoBeans and audioBeans on an io
 * thread via fillData. Then, on the main thread, addAapter rebuilds the header, item and divider
 * adapters handed to the DelegateAdapter. expandMap and checkedMap keep each section's open state
 * and each file's checked state across rebuilds.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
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
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaVideoAndAudioFragment extends LazyFragment implements MediaHelper.OnQueryListener {
    EmptyData emptyData = new EmptyData("该分类暂无内容");
    SmartRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    private List<FileBean> videoBeans = new ArrayList<>();
    private List<FileBean> audioBeans = new ArrayList<>();
    private FileAdapter videoAdapter;
    private FileAdapter audioAdapter;
    private TypeAdapter videoTypeAdapter;
    private TypeAdapter audioTypeAdapter;
    /**
     * Number of query callbacks, success or failure, received since the last refresh began;
     * onRefresh resets it to 0, and onSuccess and onFailed compare it against 2.
     */
    private AtomicInteger count = new AtomicInteger();

    /**
     * Set on the first data delivery so the video section is expanded by default just once; later
     * rebuilds follow expandMap.
     */
    private boolean once;

    /**
     * Keyed by section header name; addAapter treats a missing key as collapsed.
     */
    Map<String, Boolean> expandMap = new HashMap<>();

    /**
     * Keyed by absolute file path, so a file's checked state survives refreshes, which build new
     * FileBean objects.
     */
    Map<String, Boolean> checkedMap = new HashMap<>();

    /**
     * Collects files from both the video and the audio query of one refresh, so they reach
     * onDataSuccess together.
     */
    private List<File> tempFiles = new ArrayList<>();

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected int getLayoutRes() {
        return R.layout.fragment_media_video_and_audio;
    }

    /**
     * Each cache that is present is fed to onDataSuccess on its own; fillData appends, so the two
     * calls add up in the bean lists. A missing cache starts a refresh instead, which queries both
     * media kinds.
     */
    @Override protected void loadData() {
        if (MediaHelper.getInstance().getAudioQueryCache() != null) {
            onDataSuccess(MediaHelper.getInstance().getAudioQueryCache());
        } else {
            refreshLayout.autoRefresh();
        }

        if (MediaHelper.getInstance().getVideoQueryCache() != null) {
            onDataSuccess(MediaHelper.getInstance().getVideoQueryCache());
        } else {
            refreshLayout.autoRefresh();
        }
    }

    @Override protected void initView(View root) {
        refreshLayout = root.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resets the callback counter before both queries start, so the check against 2
                // applies to this refresh only.
                count.set(0);
                realLoadData();
            }
        });

        // 提供VirtualView 滚动信息
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        RecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(virtualLayoutManager);

        // 支持对不同的View做处理，如设置ViewHolder
        delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        initAdapter();
    }

    private void initAdapter() {
        // Both item adapters start empty; addAapter or a header click fills them from the bean
        // lists.
        videoAdapter = new FileAdapter(mContext, new ArrayList<>());
        videoAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean fileBean, int pos) {
                // Toggles the bean in place and redraws only that row.
                selectItem(fileBean);
                videoAdapter.notifyItemChanged(pos);
            }
        });

        audioAdapter = new FileAdapter(mContext, new ArrayList<>());
        audioAdapter.setOnFileBeanClickListener(new FileAdapter.OnFileBeanClickListener() {
            @Override
            public void onClick(FileBean fileBean, int pos) {
                selectItem(fileBean);
                audioAdapter.notifyItemChanged(pos);
            }
        });

        // Each header adapter holds a single FileBean used for its name and expanded flag, which
        // is why the click handlers read index 0.
        List<FileBean> afb = new ArrayList<>();
        FileBean typeBeanAudio = new FileBean();
        typeBeanAudio.setType(1);
        typeBeanAudio.setTypeName("音频");
        afb.add(typeBeanAudio);
        audioTypeAdapter = new TypeAdapter(mContext, afb);
        audioTypeAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileBean fileBean = audioTypeAdapter.getData().get(0);
                // Collapsing empties the item adapter's list but keeps audioBeans, so a later
                // expand can re-add them; the removal range is sized by audioBeans, the source the
                // list was filled from.
                if (fileBean.isExpand()) {
                    fileBean.setExpand(false);
                    expandMap.put(fileBean.getTypeName(), false);
                    audioAdapter.getData().clear();

                    audioAdapter.notifyItemRangeRemoved(0, audioBeans.size());
                } else {
                    try {
                        fileBean.setExpand(true);
                        // Recording the state in expandMap lets addAapter refill this section on
                        // later rebuilds instead of leaving it empty.
                        expandMap.put(fileBean.getTypeName(), true);
                        audioAdapter.getData().addAll(audioBeans);

                        audioAdapter.notifyItemRangeInserted(0, audioBeans.size());
                    } catch (Exception e) {

                    }
                }

                // Redraws the header so it shows the new expanded state.
                audioTypeAdapter.notifyItemChanged(0);
            }
        });

        List<FileBean> vfb = new ArrayList<>();
        FileBean typeBeanVideo = new FileBean();
        typeBeanVideo.setType(1);
        typeBeanVideo.setTypeName("视频");
        vfb.add(typeBeanVideo);
        videoTypeAdapter = new TypeAdapter(mContext, vfb);
        videoTypeAdapter.setOnTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the audio header, applied to the video section and videoBeans.
                FileBean fileBean = videoTypeAdapter.getData().get(0);
                if (fileBean.isExpand()) {
                    fileBean.setExpand(false);

                    expandMap.put(fileBean.getTypeName(), false);

                    videoAdapter.getData().clear();

                    videoAdapter.notifyItemRangeRemoved(0, videoBeans.size());
                } else {
                    fileBean.setExpand(true);
                    expandMap.put(fileBean.getTypeName(), true);
                    videoAdapter.getData().addAll(videoBeans);

                    videoAdapter.notifyItemRangeInserted(0, videoBeans.size());
                }

                videoTypeAdapter.notifyItemChanged(0);
            }
        });
    }

    private void selectItem(FileBean fileBean) {
        // A check is allowed only while AddMucFileActivity permits more selections, but an already
        // checked item can always be unchecked. The toggled bean is sent as a local broadcast with
        // action AddMucFileActivity_ACTION_CLICK and extra FileBean_Key.
        if (AddMucFileActivity.isAllowToSelect() || fileBean.isChecked()) {
            fileBean.setChecked(!fileBean.isChecked());
            Intent intent = new Intent();
            intent.setAction("AddMucFileActivity_ACTION_CLICK");
            intent.putExtra("FileBean_Key", fileBean);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            // When selection is not allowed, a toast is built with 9 as the placeholder argument
            // and the bean's checked flag stays unchanged.
            Toast.makeText(mContext, mContext.getString(R.string.select_file_count_place_holder, 9), Toast.LENGTH_SHORT).show();
        }

        // Stored in both branches, keyed by absolute path, so fillData can restore it after a
        // refresh.
        checkedMap.put(fileBean.getFile().getAbsolutePath(), fileBean.isChecked());
    }

    private void onDataSuccess(List<File> data) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    // fillData runs on an io thread because of subscribeOn, and shares the
                    // fragment's lock with addAapter and the clearing in realLoadData.
                    fillData(data);
                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object list) throws Exception {
                        // 设置默认展开
                        if (!once) {
                            once = true;
                            // Only the video section opens by default; audio stays collapsed until
                            // its header is clicked.
                            videoTypeAdapter.getData().get(0).setExpand(true);
                            expandMap.put(videoTypeAdapter.getData().get(0).getTypeName(), true);
                        }

                        addAapter();

                        // The DelegateAdapter is cleared, given the freshly built adapterList and
                        // fully redrawn, since whole sections may have appeared or vanished.
                        delegateAdapter.clear();
                        delegateAdapter.setAdapters(adapterList);
                        delegateAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {

                    }
                });
    }

    /**
     * This is synchronized so that it does not read the bean lists while fillData is appending
     * to them.
     */
    private synchronized void addAapter() {
        // Built from scratch each time: for every non-empty category a header, its items and a
        // divider, video first and then audio.
        adapterList.clear();

        if (videoBeans.size() > 0) {
            // The null check comes first because unboxing a missing Boolean would throw; expanded
            // sections get their item list replaced with the current beans.
            if (expandMap.get(videoTypeAdapter.getData().get(0).getTypeName()) != null && expandMap.get(videoTypeAdapter.getData().get(0).getTypeName())) {
                videoAdapter.getData().clear();
                videoAdapter.getData().addAll(videoBeans);
            }

            adapterList.add(videoTypeAdapter);
            adapterList.add(videoAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }

        if (audioBeans.size() > 0) {
            if (expandMap.get(audioTypeAdapter.getData().get(0).getTypeName()) != null && expandMap.get(audioTypeAdapter.getData().get(0).getTypeName())) {
                audioAdapter.getData().clear();
                audioAdapter.getData().addAll(audioBeans);
            }

            adapterList.add(audioTypeAdapter);
            adapterList.add(audioAdapter);
            adapterList.add(new DividerAdapter(mContext));
        }

        // With no file in either category, the list holds only the empty placeholder.
        if (videoBeans.size() == 0 && audioBeans.size() == 0) {
            adapterList.add(new EmptyAdapter(mContext));
        }

    }

    private synchronized void fillData(List<File> data) {
        for (int i = 0; i < data.size(); i++) {
            try {
                File file = data.get(i);
                // The suffix is everything after the last dot, so /sdcard/a.MP4 gives MP4; a path
                // without a dot yields the whole path, which then matches none of the extensions.
                String suffix = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1, file.getAbsolutePath().length());

                FileBean fileBean = new FileBean();
                fileBean.setFile(file);
                // New beans take their checked flag from checkedMap, defaulting to false for files
                // never clicked.
                fileBean.setChecked(checkedMap.get(file.getAbsolutePath()) != null ? checkedMap.get(file.getAbsolutePath()) : false);
                fileBean.setFileName(file.getName());

                // 只收录小于100MB的文件
                if ((suffix.equalsIgnoreCase("mp4") || suffix.equalsIgnoreCase("avi")) && file.length() < 104857600L) {
                    fileBean.setType(7);
                    videoBeans.add(fileBean);
                }

                if ((suffix.equalsIgnoreCase("mp3") || suffix.equalsIgnoreCase("amr")) && file.length() < 104857600L) {
                    fileBean.setType(9);
                    audioBeans.add(fileBean);
                }
            } catch (Exception e) {

            }
        }
    }

    private void realLoadData() {
        // Clearing under the fragment's lock keeps it from interleaving with fillData or addAapter
        // on another thread.
        synchronized (this) {
            videoBeans.clear();
            audioBeans.clear();
            tempFiles.clear();
        }
        // Both queries report back to this fragment through onSuccess or onFailed.
        MediaHelper.getInstance().getMediaVideo(getActivity().getContentResolver(), this);
        MediaHelper.getInstance().getMediaAudio(getActivity().getContentResolver(), this);
    }

    @Override public void onSuccess(List<File> result) {
        // Runs on each callback, so the refresh indicator stops as soon as the first query
        // returns.
        refreshLayout.finishRefresh();

        tempFiles.addAll(result);

        // 等视频和音频两次查询都返回后再处理
        if (count.incrementAndGet() < 2) {
            return;
        }

        onDataSuccess(tempFiles);
    }

    @Override public void onFailed(String reson) {
        refreshLayout.finishRefresh();

        // A failure still counts toward the two callbacks, so files from the other query are still
        // shown.
        if (count.incrementAndGet() < 2) {
            return;
        }

        onDataSuccess(tempFiles);
    }
}
