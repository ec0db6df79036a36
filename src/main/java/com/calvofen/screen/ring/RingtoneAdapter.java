/*
 * Shows the ring list followed by one footer row. Rows are bound from each Ring's flags and from
 * the id saved in RingtonePreferences. Clicks become play, stop or set calls on the listener, by
 * adapter position, and the listener is left to change the list and the player. The MediaPlayer is
 * only queried here.
 */
package com.calvofen.screen.ring;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.screen.prefs.RingtonePreferences;
import com.calvofen.screen.theme.flash.call.R;

import java.util.List;

/**
 * One row per ring, then the footer. Rows show the ring's state and hand their clicks to the
 * listener by position.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_RING = 0;
    private static final int TYPE_FOOTER = 1;

    private final List<Ring> rings;
    private final RingItemCallbacks.RingItemListener listener;
    private final MediaPlayer mediaPlayer;
    /**
     * Read only when the footer holder is created, so it must be set before the footer is first
     * laid out. A later change does not reach an existing holder.
     */
    private RingFooterHolder.OnFooterClickListener footerClickListener;

    public RingtoneAdapter(List<Ring> rings, RingItemCallbacks.RingItemListener listener, MediaPlayer mediaPlayer) {
        this.rings = rings;
        this.listener = listener;
        this.mediaPlayer = mediaPlayer;
    }

    public void setFooterClickListener(RingFooterHolder.OnFooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; an empty list still shows the footer alone.
        return rings.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position rings.size(): with 3 rings, positions 0 to 2 are rings and 3
        // is the footer.
        return position == rings.size() ? TYPE_FOOTER : TYPE_RING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RingFooterHolder(inflater.inflate(R.layout.ring_footer_layout, parent, false), footerClickListener);
        }
        return new RingHolder(inflater.inflate(R.layout.ring_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (holder instanceof RingHolder) {
            ((RingHolder) holder).bind(rings.get(position));
        }
    }

    private class RingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView playView;
        private final View stateView;
        private final View selectedView;

        RingHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.ring_name_tv);
            playView = itemView.findViewById(R.id.ring_play_iv);
            stateView = itemView.findViewById(R.id.ring_state_pb);
            selectedView = itemView.findViewById(R.id.ring_selected_iv);
            playView.setOnClickListener(this);
            itemView.findViewById(R.id.ring_set_tv).setOnClickListener(this);
        }

        void bind(Ring ring) {
            nameView.setText(ring.getId());
            playView.setSelected(ring.isPlaying());
            stateView.setVisibility(ring.isPrepareing() || ring.isDownloading() ? View.VISIBLE : View.GONE);
            // Reads preferences on every bind; only the row whose id equals the saved id,
            // "bossabossa" by default, shows the mark.
            selectedView.setVisibility(ring.getId().equals(RingtonePreferences.getInstance().getSelectedRingtoneId()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the row is removed or the data has changed and the layout
            // has not caught up; the click is then ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == R.id.ring_set_tv) {
                listener.onSet(position);
            } else if (rings.get(position).isPlaying() && mediaPlayer.isPlaying()) {
                listener.onStop(position);
            } else {
                listener.onPlay(position);
            }
        }
    }
}
