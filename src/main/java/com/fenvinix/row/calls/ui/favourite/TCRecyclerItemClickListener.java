/*
 * Turns raw touches on a RecyclerView into tap and long-press callbacks that carry the touched row
 * view and its adapter position. A GestureDetector classifies the events: a completed single tap
 * is reported from onInterceptTouchEvent, while a long press is reported from inside the
 * detector's onLongPress.
 */
package com.fenvinix.row.calls.ui.favourite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TCRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    @Nullable
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    public TCRecyclerItemClickListener(Context context, @NonNull final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only for the finger-up of a single tap is what lets
                // onInterceptTouchEvent tell a tap from a drag or scroll.
                return true;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent event) {
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null && mListener != null) {
                    mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Thanks to short-circuiting, the detector only sees events that land on a row while a
        // listener is set; returning true for a tap consumes it so the RecyclerView does not
        // handle that touch itself.
        if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent ( boolean disallowIntercept){ }
}
