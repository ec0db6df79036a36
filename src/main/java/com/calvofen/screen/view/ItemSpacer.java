/*
 * Sizes and spaces RecyclerView items. setItemWidth narrows an item by twice the padding plus the
 * margin. applyItemSpacing pads both sides of an item and adds the large margin only before the
 * first item and after the last.
 */
package com.calvofen.screen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.screen.core.AppHelper;

public class ItemSpacer {
    private int paddingDp = 7;
    private int marginDp = 85;

    public void setItemWidth(ViewGroup parent, View view) {


        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // With 7 dp padding and 85 dp margin, the item is the parent width minus 184 dp, converted
        // to pixels.
        layoutParams.width = parent.getWidth() - AppHelper.dpToPx(view.getContext(), 2 * (paddingDp +  marginDp));
        view.setLayoutParams(layoutParams);
    }


    public void applyItemSpacing(View view, int position, int count) {
        Context context = view.getContext();
        int spacingPX = AppHelper.dpToPx(context, paddingDp);


        view.setPadding(spacingPX, 0, spacingPX, 0);


        int marginStart = 0;
        int marginEnd = 0;


        if (position == 0) {
            marginStart =  AppHelper.dpToPx(view.getContext(), marginDp) +
                    spacingPX;
        }

        // With a single item, position 0 is also count - 1, so it gets both outer margins.
        if (position == count - 1) {

            marginEnd = spacingPX +
                    AppHelper.dpToPx(view.getContext(), marginDp);

        }

        setMargins(view, marginStart, 0, marginEnd, 0);
    }

    private void setMargins (View view, int left, int top, int right, int bottom) {
        final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // Skips setLayoutParams when nothing changed, so no extra layout is requested on each
        // bind.
        if(p.leftMargin == left
                && p.topMargin == top
                && p.rightMargin == right
                && p.bottomMargin == bottom) {
            return;
        } else {
            p.setMargins(left, top, right, bottom);
            view.setLayoutParams(p);
        }
    }


}
