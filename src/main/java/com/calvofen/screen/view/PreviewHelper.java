package com.calvofen.screen.view;

import android.support.v7.widget.RecyclerView;

/**
 * Puts a DisableableSnapHelper on a horizontal preview list. Mode 0 lets the list scroll freely;
 * any other mode snaps the nearest preview into place.
 */
public class PreviewHelper {

    private final DisableableSnapHelper snapHelper = new DisableableSnapHelper();

    public void attach(RecyclerView recyclerView) {
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public void setMode(int mode) {
        snapHelper.snapDisabled = mode == 0;
    }
}
