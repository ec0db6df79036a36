/*
 * A view holder that forwards a click anywhere on its row to an optional listener.
 */
package com.calvofen.screen.ring;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The last row of the ring list, promoting the ringtone app.
 */
public class RingFooterHolder extends RecyclerView.ViewHolder {

    public interface OnFooterClickListener {
        void onFooterClick();
    }

    public RingFooterHolder(View itemView, final OnFooterClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, since the adapter passes whatever footer listener it
                // held when the holder was created.
                if (listener != null) {
                    listener.onFooterClick();
                }
            }
        });
    }
}
