package com.evrinia.yueliao.module_game.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinia.yueliao.module_base.base.holder.BaseRecViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of beans. Subclasses build a holder in onCreateHolder (with
 * getViewByRes for its item view) and bind one bean to it in onHolder.
 */
public abstract class BaseRecAdapter<T, K extends BaseRecViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * The list's context, set when the first holder is created.
     */
    protected Context context;

    private List<T> list = new ArrayList<>();

    /**
     * The list the holders are created for, so getViewByRes can give item views its layout
     * params.
     */
    private ViewGroup parent;

    /**
     * Keeps the list itself, not a copy, so later changes to it are shown after a notify.
     */
    public void setNewData(List<T> list) {
        this.list = list;
    }

    public abstract void onHolder(K holder, T bean, int position);

    public abstract K onCreateHolder();

    /**
     * Inflates an item view for the list without attaching it.
     */
    protected View getViewByRes(@LayoutRes int res) {
        return LayoutInflater.from(context).inflate(res, parent, false);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        this.parent = parent;
        return onCreateHolder();
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        onHolder(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
