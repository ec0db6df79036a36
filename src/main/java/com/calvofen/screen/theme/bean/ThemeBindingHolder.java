/*
 * Row holder that adds a lock state on top of ThemeViewHolder. When the theme manager reports the
 * theme locked, the revenue container shows and the accept and reject call icons hide; when
 * unlocked, it is the opposite. The base binding then runs.
 */
package com.calvofen.screen.theme.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.theme.flash.call.R;

public class ThemeBindingHolder extends ThemeViewHolder {


    private ViewGroup revenueContainer;
    private ImageView acceptCallIcon;
    private ImageView rejectCallIcon;

    public ThemeBindingHolder(View itemView) {
        super(itemView);
        revenueContainer = itemView.findViewById(R.id.revenue_container_id);
        acceptCallIcon = itemView.findViewById(R.id.accept_call_iv);
        rejectCallIcon = itemView.findViewById(R.id.reject_call_iv);

    }

    @Override
    public void bind(Theme theme) {
        // Both branches set all three views, since a recycled holder may still carry the previous
        // row's visibility.
        if(ThemeManager.getInstance().isThemeLocked(theme.getId())){
            revenueContainer.setVisibility(View.VISIBLE);
            acceptCallIcon.setVisibility(View.GONE);
            rejectCallIcon.setVisibility(View.GONE);
        } else {
            revenueContainer.setVisibility(View.GONE);
            acceptCallIcon.setVisibility(View.VISIBLE);
            rejectCallIcon.setVisibility(View.VISIBLE);
        }
        super.bind(theme);
    }
}
