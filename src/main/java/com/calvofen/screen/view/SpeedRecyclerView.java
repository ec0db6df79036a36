/*
 * RecyclerView that limits fling speed. Each axis's velocity is clamped to 8000 pixels per second
 * in either direction before the normal fling runs.
 */
package com.calvofen.screen.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SpeedRecyclerView extends RecyclerView {

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = clampFlingVelocity(velocityX);
        velocityY = clampFlingVelocity(velocityY);
        return super.fling(velocityX, velocityY);
    }

    /**
     * Keeps the sign and caps the size: 12000 becomes 8000, -9500 becomes -8000, and 0 or 3000
     * pass through unchanged.
     */
    private int clampFlingVelocity(int velocity) {
        int MAX_FLING_VELOCITY = 8000;
        if (velocity > 0) {
            return Math.min(velocity, MAX_FLING_VELOCITY);
        } else {
            return Math.max(velocity, -MAX_FLING_VELOCITY);
        }
    }

}
