/*
 * Turns the two-callback RecyclerItemClickListener into a single tap callback. The nested
 * interface has only onItemClick, and the constructor forwards taps to it while dropping long
 * presses.
 */
package com.minotec.logisticsclient.Listener;

import android.content.Context;
import android.view.View;

import com.minotec.logisticsclient.Utils.RecyclerItemClickListener;

/** A RecyclerItemClickListener for lists that only take taps. */
public class RecyclerListener extends RecyclerItemClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The listener is captured by the anonymous class and called on every tap, so a null listener
     * fails on the first tap rather than here.
     */
    public RecyclerListener(Context context, final OnItemClickListener listener) {
        super(context, null, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }

            // Long presses are swallowed, so a list using this class shows no reaction to them.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }
}
