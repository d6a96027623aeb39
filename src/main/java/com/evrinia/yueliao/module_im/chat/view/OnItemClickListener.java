/*
 * Callback interface that delivers a single clicked item of type T.
 */
package com.evrinia.yueliao.module_im.chat.view;

interface OnItemClickListener<T> {
    void onItemClick(T item);
}
