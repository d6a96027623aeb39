/*
 * Holder for list adapters: get either inflates a new item layout and tags that view with a new
 * holder, or returns the holder already stored in a recycled view's tag. getView caches child
 * lookups by id.
 */
package com.evrinia.yueliao.module_base.base.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {
    // 拿到一个SparseArray来存放View;
    private final SparseArray<View> mViews;
    private View mConvertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mViews = new SparseArray<>();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.mConvertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                       int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        }
        // The recycled view must have been created here, since its tag is cast straight to
        // CommonViewHolder.
        return (CommonViewHolder) convertView.getTag();
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id that is not found stores null, so the next call for it searches the view
            // again.
            mViews.put(viewId, view);
        }
        return ((T) view);
    }

    public View getConvertView() {
        return mConvertView;
    }
}
