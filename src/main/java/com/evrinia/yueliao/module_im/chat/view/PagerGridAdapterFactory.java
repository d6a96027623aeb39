/*
 * Factory the pager uses to build each page's grid adapter.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.widget.ListAdapter;

import java.util.List;

interface PagerGridAdapterFactory<T> {
    ListAdapter createPagerGridAdapter(List<T> data);
}
