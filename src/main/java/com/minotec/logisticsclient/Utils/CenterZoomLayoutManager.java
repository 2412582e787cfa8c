/*
 * A LinearLayoutManager that scales each visible child by its distance from the list's horizontal
 * centre. Scaling is redone after every layout pass and after every horizontal scroll, so sizes
 * follow the scroll position.
 */
package com.minotec.logisticsclient.Utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A horizontal list whose rows shrink as they leave the centre. */
public class CenterZoomLayoutManager extends LinearLayoutManager {
    /**
     * The largest shrink: a child at or beyond the edge is drawn at 85% of its size.
     */
    private static final float SHRINK = 0.15f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Children are rescaled after the scroll has moved them, and the scrolled amount is
        // returned unchanged.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    /**
     * setScaleX and setScaleY change only how a child is drawn, not its layout bounds, so spacing
     * between items stays the same.
     */
    private void scaleChildren() {
        float middle = getWidth() / 2f;
        // The floor of 1 avoids a division by zero when the width is still 0 before the first
        // layout.
        float far = Math.max(middle, 1);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMiddle = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            // With a width of 1000 (middle 500): a child centred at 500 gets 1.0, one at 750 gets
            // 1 - 0.15 × 0.5 = 0.925, and one at 1000 or beyond gets 0.85.
            float scale = 1f - SHRINK * Math.min(1f, Math.abs(middle - childMiddle) / far);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
