/*
 * Shows Theme items in a RecyclerView and reports taps on them to a single OnThemeClickListener.
 * setThemes replaces the list contents and redraws every row. onBindViewHolder stores each row's
 * adapter position in its view tag, and the shared onClick reads that tag back to find the tapped
 * Theme. Subclasses reuse the themes list, the tag scheme and this click handler.
 */
package com.calvofen.screen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.theme.bean.Theme;
import com.calvofen.screen.theme.bean.ThemeBindingHolder;
import com.calvofen.screen.theme.flash.call.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
    public interface OnThemeClickListener
    {
        void onThemeClick(Theme theme);
    }

    /**
     * Package-private so subclasses can bind from it. The list object is never replaced; only its
     * contents change.
     */
    List<Theme> themes = new ArrayList<>();
    private OnThemeClickListener listener;

    public void setThemes(List<Theme> list)
    {
        // The items are copied, so later edits to the caller's list do not show here. Clearing
        // first keeps old themes from piling up.
        themes.clear();
        themes.addAll(list);

        notifyDataSetChanged();
    }

    public void setOnThemeClickListener(OnThemeClickListener callback)
    {
        this.listener = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ColorLog.error("w:" + parent.getWidth() + " h:" + parent.getHeight());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_recycler_item_layout, parent, false);
        view.setOnClickListener(this);
        return new ThemeBindingHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((ThemeBindingHolder) holder).bind(themes.get(position));
        // onClick reads this tag, so it must hold the position as an Integer.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount()
    {
        return themes.size();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null && listener != null)
        {
            int position = (Integer) v.getTag();
            // The tag can be older than the current list, for example if the list shrank before a
            // redraw. A tag at or past the size drops the tap instead of throwing.
            if (position < themes.size())
                listener.onThemeClick(themes.get(position));
        }
    }

}
