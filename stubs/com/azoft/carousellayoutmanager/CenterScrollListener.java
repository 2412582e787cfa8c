// Stand-in for azoft's CenterScrollListener (not served here): when a list stops scrolling, it
// scrolls the row nearest the centre into the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getChildCount() == 0) {
            return;
        }
        int middle = recyclerView.getWidth() / 2, best = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int offset = (child.getLeft() + child.getRight()) / 2 - middle;
            if (Math.abs(offset) < Math.abs(best)) {
                best = offset;
            }
        }
        if (best != 0) {
            recyclerView.smoothScrollBy(best, 0);
        }
    }
}
