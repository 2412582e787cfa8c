/*
 * Intercepts touches on a RecyclerView and feeds them to a GestureDetector. A single tap is
 * reported from onInterceptTouchEvent and a long press from the detector's onLongPress callback,
 * each as the row under the finger with its adapter position. Both paths share the recyclerView
 * field, which every intercepted event refreshes, so the long-press lookup uses the list that last
 * delivered touches.
 */
package com.minotec.logisticsclient.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Turns a tap or a long press on a list row into its adapter position. */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final OnItemClickListener listener;
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks the event as a completed tap, which is what
                // onInterceptTouchEvent checks before it reports a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = RecyclerItemClickListener.this.recyclerView == null ? null
                        : RecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, RecyclerItemClickListener.this.recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        recyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the touch stream with the list, so scrolling still works.
        return false;
    }
}
