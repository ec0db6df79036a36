package com.calvofen.screen.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Subclass of LinearSnapHelper whose snapping can be disabled and re-enabled through the
 * public snapDisabled field, without having to go through the effort of attaching/detaching
 * to a RecyclerView.
 */
public class DisableableSnapHelper extends LinearSnapHelper {

    /**
     * Read on every snap calculation, so a change takes effect on the next scroll without
     * detaching the helper.
     */
    public boolean snapDisabled = false;

    /**
     * Overriding this method provides the ability to disable snapping entirely
     * @return snap calculations, or no-op
     */
    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView) {

        // A zero distance adds no extra scroll toward a snap position, so the list stays where
        // scrolling leaves it.
        if (snapDisabled) {
            // don't snap, just scroll
            return new int[] { 0, 0 };
        }

        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
