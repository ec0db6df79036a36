package com.calvofen.screen.ring;

public class RingItemCallbacks {

    /**
     * What a row's buttons ask of the screen, by adapter position.
     */
    public interface RingItemListener {
        void onPlay(int position);

        void onStop(int position);

        void onSet(int position);
    }
}
