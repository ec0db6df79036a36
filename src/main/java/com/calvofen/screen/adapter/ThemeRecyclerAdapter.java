/*
 * Keeps ThemeAdapter's list, listener and tag-based click handling, but inflates a different item
 * layout into ThemeViewHolder. An ItemSpacer sizes each item and spaces it.
 */
package com.calvofen.screen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.screen.theme.bean.ThemeViewHolder;
import com.calvofen.screen.theme.flash.call.R;
import com.calvofen.screen.view.ItemSpacer;

public class ThemeRecyclerAdapter extends ThemeAdapter
{
    /**
     * One spacer serves every item of this adapter.
     */
    private ItemSpacer itemSpacer = new ItemSpacer();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_theme_item_layout, parent, false);
        view.setOnClickListener(this);
        // Width is fixed once, when the view is created, from the parent's size at that moment.
        itemSpacer.setItemWidth(parent, view);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Spacing is redone on each bind because it depends on position and item count, and a
        // recycled view may land at a new position.
        itemSpacer.applyItemSpacing(holder.itemView, position, getItemCount());
        ((ThemeViewHolder) holder).bind(themes.get(position));
        holder.itemView.setTag(position);
    }

}
