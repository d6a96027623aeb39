/*
 * Tracks which video row of a list is active by setting the isActive flag on DynamicBean entries
 * and asking the adapter to redraw the changed rows. The scroll callbacks inherited from
 * AbsScrollListener deactivate a row leaving the top or bottom limit. When scrolling stops, they
 * activate either an edge row or the first inactive video in the middle range. setActiveItem
 * clears every other active entry first and reports each change to
 * OnActiveVideoItemChangeListener. activeItemPosition keeps the active entry as an index into
 * datas, which the detach hook and the lifecycle methods use to pause or restore that row.
 */
package com.evrinia.yueliao.module_dynamic.listener;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_dynamic.R;

import java.util.List;

public class DynamicVideoScrollListener extends AbsScrollListener implements RecyclerView.OnChildAttachStateChangeListener {
    private static final String TAG = "DynamicScrollListener";
    /**
     * Index into datas, not an adapter position; -1 means none, both initially and after the
     * active row's view detaches.
     */
    private int activeItemPosition = -1;
    private RecyclerView recyclerView;

    /**
     * Receives isActive plus an index into datas, never an adapter position; each caller checks
     * for a null listener first.
     */
    public interface OnActiveVideoItemChangeListener {
        void onActiveVideoItemChange(boolean isActive, int position);
    }
    OnActiveVideoItemChangeListener onActiveVideoItemChangeListener;

    public void setOnActiveVideoItemChangeListener(OnActiveVideoItemChangeListener onActiveVideoItemChangeListener) {
        this.onActiveVideoItemChangeListener = onActiveVideoItemChangeListener;
    }

    /**
     * Leading adapter positions not backed by datas: adapter position = data index + headerCount,
     * so with headerCount 1 adapter row 3 is datas[2].
     */
    private int headerCount;
    private List<DynamicBean>  datas;
    private RecyclerView.Adapter adapter;
    /**
     * x is the top limit and y the bottom limit, read by getLimitTop, getLimitBottom and
     * isViewOnActiveRange.
     */
    private Point point;

    public DynamicVideoScrollListener(List<DynamicBean> datas, RecyclerView recyclerView,
                                      RecyclerView.Adapter adapter, Point point, int headerCount) {
        this.datas = datas;
        this.adapter = adapter;
        this.point = point; // 顶部和底部屏幕限制参考点
        this.headerCount = headerCount;

        // Registering here lets onChildViewDetachedFromWindow clear the active entry when its row
        // is detached.
        this.recyclerView = recyclerView;
        this.recyclerView.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onUpActiveItemScrollTopOverHalf(int firstVisiableItemPosition) {
        // Exceptions are logged and ignored; for example a header at the top gives a negative
        // index (0 - 1 with headerCount 1), and datas.get throws.
        try {
            LogUtil.i("onUpActiveItemScrollTopOverHalf firstVisiableItemPosition:" + firstVisiableItemPosition);
            if (datas.get(firstVisiableItemPosition - headerCount).isActive()) {
                LogUtil.i("onUpActiveItemScrollTopOverHalf :" + (firstVisiableItemPosition - headerCount));
                datas.get(firstVisiableItemPosition - headerCount).setActive(false);

                // The redraw uses the adapter position, while the listener below gets the data
                // index.
                adapter.notifyItemChanged(firstVisiableItemPosition);
                Log.i("-------顶部视频超一半，暂停播放:",(firstVisiableItemPosition - headerCount)+"");

                if (onActiveVideoItemChangeListener != null) {
                    onActiveVideoItemChangeListener.onActiveVideoItemChange(false, firstVisiableItemPosition - headerCount);
                }
            }
        } catch (Exception e) {
            LogUtil.i("DynamicScrollListener  onUpActiveItemScrollTopOverHalf Exception:" + e.getMessage());
        }
    }

    @Override
    public void onUpActiveItemScrollBottomOverHalf(int lastVisiableItemPosition) {
        try {
            // Only an inactive entry is switched on; setActiveItem deactivates any other active
            // entry first.
            if (!datas.get(lastVisiableItemPosition - headerCount).isActive()) {
                Log.i("-------开始播放3",(lastVisiableItemPosition - headerCount)+"");
                setActiveItem(datas.get(lastVisiableItemPosition - headerCount));
            }
        } catch (Exception e) {
            LogUtil.i("DynamicScrollListener  onUpActiveItemScrollBottomOverHalf Exception:" + e.getMessage());
        }
    }

    @Override
    public void onDownActiveItemScrollTopOverHalf(int firstVisiableItemPosition) {
        // There is no try/catch here, so callers must pass a position of at least headerCount or
        // datas.get throws out of the scroll callback.
        if (!datas.get(firstVisiableItemPosition - headerCount).isActive()) {
            Log.i("-------开始播放2",(firstVisiableItemPosition - headerCount)+"");
            setActiveItem(datas.get(firstVisiableItemPosition - headerCount));
        } else {
            LogUtil.i("手指向下滑 顶部视频超一半:  已经在播放:" + (firstVisiableItemPosition - headerCount));
        }
    }

    @Override
    public void onDownActiveItemScrollBottomOverHalf(int lastVisiableItemPosition) {
        LogUtil.i("onDownActiveItemScrollBottomOverHalf lastVisiableItemPosition:" + lastVisiableItemPosition);
        // Mirror of onUpActiveItemScrollTopOverHalf for the row leaving at the bottom; it has no
        // try/catch either.
        if (datas.get(lastVisiableItemPosition - headerCount).isActive()) {
            LogUtil.i("onDownActiveItemScrollBottomOverHalf lastVisiableItemPosition:" + (lastVisiableItemPosition - headerCount));
            datas.get(lastVisiableItemPosition - headerCount).setActive(false);

            adapter.notifyItemChanged(lastVisiableItemPosition);
            Log.i("-------顶部2222",(lastVisiableItemPosition - headerCount)+"");

            if (onActiveVideoItemChangeListener != null) {
                onActiveVideoItemChangeListener.onActiveVideoItemChange(false, lastVisiableItemPosition - headerCount);
            }
        }
    }

    @Override
    public void onUpActiveItemScrollMiddle(int firstVisiableItemPosition, int lastVisiableItemPosition) {
        LogUtil.i("Up firstVisiableItemPosition:" + firstVisiableItemPosition + "  lastVisiableItemPosition:" + lastVisiableItemPosition);

        // Scans bottom-up, skipping header positions, and activates the first video entry (type or
        // transmitType 4) that is not yet active, then stops. If every video in range is already
        // active, nothing changes. For example, headerCount 1 and range 2..4 check datas[3],
        // datas[2], datas[1].
        for (int i = lastVisiableItemPosition; i >= firstVisiableItemPosition; i--) {
            if (i - headerCount < 0) {  // 排除 下拉刷新 Header
                continue;
            }
            DynamicBean data = datas.get(i - headerCount);
            // 类型 4 为视频
            if ((data.getType() == 4 && !data.isActive()) || (data.getTransmitType() == 4 && !data.isActive())){
                    // Because the entry is marked active before setActiveItem, that call's
                    // clearing loop also reports it once as inactive before reactivating it.
                    data.setActive(true);
                    setActiveItem(data);
                adapter.notifyItemChanged(i);
                return;
            }else{
                LogUtil.i("Down data.getType():" + data.getType() + "   data.getTransmitType():" + data.getTransmitType() + "  data.isActive(): " + data.isActive());
            }
        }
    }

    @Override
    public void onDownActiveItemScrollMiddle(int firstVisiableItemPosition, int lastVisiableItemPosition) {
        LogUtil.i("Down firstVisiableItemPosition:" + firstVisiableItemPosition + "  lastVisiableItemPosition:" + lastVisiableItemPosition);
        // Same selection as the Up version but top-down, so the uppermost inactive video is
        // chosen.
        for (int i = firstVisiableItemPosition; i <= lastVisiableItemPosition; i++) {
            if (i - headerCount < 0) {  // 排除 下拉刷新 Header
                continue;
            }
            DynamicBean data = datas.get(i - headerCount);

            if ((data.getType() == 4 && !data.isActive()) || (data.getTransmitType() == 4 && !data.isActive())){
                    data.setActive(true);
                    setActiveItem(data);

                adapter.notifyItemChanged(i);
                return;
            }else{
                LogUtil.i("Down data.getType():" + data.getType() + "   data.getTransmitType():" + data.getTransmitType() + "  data.isActive(): " + data.isActive());
            }
        }
    }

    // 获得唯一的激活Item,其他改为非激活
    private void setActiveItem( DynamicBean data) {

        if(data == null){
            return ;
        }
        // 清空所有视频item的激活状态
        for (int k = 0; k< datas.size(); k++) {
            if (datas.get(k).isActive()) {
                Log.i("-------","更改item为非活跃状态:"+k);
                // Each deactivation is reported with its data index and redrawn at k +
                // headerCount.
                setUnActiveItemPosition(k);
                datas.get(k).setActive(false);
                adapter.notifyItemChanged(k+headerCount);
            }
        }
        // 重新获取唯一的视频item激活状态
        for (int k = 0; k < datas.size(); k++) {
            // Matches by reference, so an equal but different instance is not activated and every
            // entry is left inactive.
            if (data == datas.get(k)) {
                data.setActive(true);
                Log.i("-------",datas.get(k).getNickName()+"更改item为活跃状态:"+k);
                // setUnActiveItemPosition in the first loop also stored an index;
                // activeItemPosition ends on this entry only when a match is found here.
                setActiveItemPosition(k);
                adapter.notifyItemChanged(k+headerCount);
            }
        }
    }


    /** 坐标,顶部和底部限制值*/

    @Override
    public int getItemViewID() {
        return R.id.iv_mask;
    }

    @Override
    public int getLimitTop() {
        return point.x;
    }

    @Override
    public int getLimitBottom() {
        return point.y;
    }

    /**
     * 激活视频 Item的position
     */
    public int getActiveItemPosition() {
        return activeItemPosition;
    }

    /**
     * Reports the activation before storing the index.
     */
    protected void setActiveItemPosition(int activeItemPosition) {
        if (onActiveVideoItemChangeListener != null) {
            Log.i("showshow1111",activeItemPosition+"");
            onActiveVideoItemChangeListener.onActiveVideoItemChange(true, activeItemPosition);
        }
        this.activeItemPosition = activeItemPosition;
    }

    protected void setUnActiveItemPosition(int activeItemPosition) {
        if (onActiveVideoItemChangeListener != null) {
            Log.i("showshow",activeItemPosition+"");
            onActiveVideoItemChangeListener.onActiveVideoItemChange(false, activeItemPosition);
        }
        // This also overwrites activeItemPosition with the deactivated index; setActiveItem's
        // second loop then sets the final value.
        this.activeItemPosition = activeItemPosition;
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
    }


    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        // Only rows whose videoview_container holds a child are considered. Any exception is
        // swallowed without logging.
        try{
            FrameLayout videoViewContainer = view.findViewById(R.id.videoview_container);
            if (videoViewContainer != null) {
                View videoView = videoViewContainer.getChildAt(0);
                if (videoView != null) {
                    int adapterPosition = recyclerView.getChildAdapterPosition(view);
                    // Compares adapter positions, hence + headerCount. Only the flag and the index
                    // are reset; the adapter is not notified.
                    if (adapterPosition == getActiveItemPosition() + headerCount) {
                        datas.get(activeItemPosition).setActive(false);
                        LogUtil.i("onChildViewDetachedFromWindow activeItemPosition:" + activeItemPosition);
                        this.activeItemPosition = -1;
                    }
                }
            }
        }catch (Exception e){

        }
    }

    // 是否处在活动范围
    private boolean isViewOnActiveRange(View view) {
        // Uses window coordinates and the measured height, with both bounds exclusive. With point
        // (200, 1600), a view at Y 300 that is 400 tall has center 500 and is in range.
        int[] outLocation = new int[2];
        view.getLocationInWindow(outLocation);
        int height = view.getMeasuredHeight();

        int pointY = outLocation[1] + height / 2;
        if (pointY < point.y && pointY > point.x) {
            return true;
        } else {
            return false;
        }
    }

    public boolean onResume() {
        // Returns false when the active row is not laid out or its iv_mask center lies outside the
        // limits; otherwise it returns true and reactivates a paused entry.
        int position = getActiveItemPosition();
        boolean isPlay = true;
        // With no active entry (-1), this looks up adapter position headerCount - 1.
        ViewGroup itemView = (ViewGroup) ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(headerCount + position);
        if (itemView != null) {
            View imageView = itemView.findViewById(R.id.iv_mask);
            if (imageView != null && isViewOnActiveRange(imageView)) {
                if (position >= 0 && position < datas.size()) {
                    DynamicBean data = datas.get(position);
                    if (!data.isActive()) {
                        data.setActive(true);
                        adapter.notifyItemChanged(position + headerCount);
                    }
                }
            } else {
                isPlay = false;
            }
        } else {
            isPlay = false;
        }
        return isPlay;
    }

    public void onPause() {
        // Clears the flag but keeps activeItemPosition, so onResume or setUserVisibleHint(true)
        // can reactivate the same entry.
        int activeItemPosition = getActiveItemPosition();
        Log.i("lzs","onPause  getActiveItemPosition:"+activeItemPosition);
        if (activeItemPosition >= 0 && activeItemPosition < datas.size()) {
            DynamicBean data = datas.get(activeItemPosition);
            if (data.isActive()) {
                data.setActive(false);
                adapter.notifyItemChanged(activeItemPosition + headerCount);
            }
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        int position = getActiveItemPosition();
        // Unlike onResume, this branch reactivates without checking that the row is on screen or
        // within the limits.
        if (isVisibleToUser) {
            if (position >= 0 && position < datas.size()) {
                DynamicBean data = datas.get(position);
                if (!data.isActive()) {
                    LogUtil.i("follower setUserVisibleHint  setActive pos:" + position);
                    data.setActive(true);
                    adapter.notifyItemChanged(position + headerCount);
                }
            }
        } else {
            if (position >= 0 && position < datas.size()) {
                DynamicBean data = datas.get(position);
                if (data.isActive()) {
                    data.setActive(false);
                    adapter.notifyItemChanged(position + headerCount);
                }
            }
        }
    }

    public void onHiddenChanged(boolean hidden) {
        // hidden true counts as not visible and pauses the active entry; false restores it.
        setUserVisibleHint(!hidden);
    }
}
