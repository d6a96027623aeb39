/*
 * Static helper that caches child views by id in a SparseArray kept as the parent view's tag, so
 * repeated lookups on a recycled item view skip findViewById.
 */
package com.evrinia.yueliao.module_base.base.holder;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private ViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag must be unset or already this cache.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }
}
