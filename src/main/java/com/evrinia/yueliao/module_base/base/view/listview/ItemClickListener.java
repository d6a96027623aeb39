/*
 * Touch listener that a RecyclerView consults before its own handling. Each event is fed to a
 * GestureDetector, which finds the child under the finger and reports a tap or long press on an
 * item with its adapter position, or a tap that lands on no item. It never takes events from the
 * list, so scrolling and item views work as usual.
 */
package com.evrinia.yueliao.module_base.base.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a RecyclerView that reports taps and long presses on items, and taps on the
 * list outside any item.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onRecyclerViewClick();
    }

    private final GestureDetector mGestureDetector;
    private final OnItemClickListener mListener;
    /**
     * Set from each intercepted event, so the gesture callbacks look up children in the list that
     * last sent an event; null until then.
     */
    private RecyclerView mRecyclerView;

    public ItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The position comes from getChildAdapterPosition, which can be
                // RecyclerView.NO_POSITION for a child whose item is being removed.
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    mListener.onItemClick(child, mRecyclerView.getChildAdapterPosition(child));
                } else {
                    // A tap on empty list space is reported separately from item taps.
                    mListener.onRecyclerViewClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    mListener.onItemLongClick(child, mRecyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        mRecyclerView = rv;
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves every event to the RecyclerView, so this listener only watches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
