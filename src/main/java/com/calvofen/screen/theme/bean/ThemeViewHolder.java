/*
 * Binds one Theme to a RecyclerView row. The id goes to the name text, and the preview image loads
 * through Glide over a randomly tinted placeholder. The currently applied theme instead shows its
 * animated gif with a selected mark. That gif comes from a bundled raw resource for "Melt" and
 * otherwise from the file path ThemeGifDownloader gives for the id.
 */
package com.calvofen.screen.theme.bean;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.calvofen.screen.CallApplication;
import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.theme.data.ThemeGifDownloader;
import com.calvofen.screen.theme.flash.call.R;

import java.io.File;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ThemeViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private ImageView previewView;
    private ImageView selectedIcon;
    private GifImageView gifView;
    /**
     * Color resource ids, not color values; bind resolves the chosen one with getColor.
     */
    private int[] placeholderColors = new int[]{
            R.color.default_placeholder_color,
            R.color.default_placeholder_green_color,
            R.color.default_placeholder_blue_color,
            R.color.default_placeholder_orange_color,
            R.color.default_placeholder_pink_color,
    };

    private Random random = new Random();

    public ThemeViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.themeName);
        previewView = itemView.findViewById(R.id.theme_preview);
        selectedIcon = itemView.findViewById(R.id.selected_IV);
        gifView = itemView.findViewById(R.id.gif_preview);
    }

    public void bind(Theme theme){
        nameView.setText(theme.getId());
        // The cast needs default_place_holder to be a shape drawable, or it throws
        // ClassCastException. Mutated, so each row's color leaves the shared drawable alone.
        GradientDrawable placeholder = (GradientDrawable) CallApplication.getInstance().getResources().getDrawable(R.drawable.default_place_holder).mutate();


        // nextInt(5) gives 0 to 4, so any of the five colors can come up, and a row may get a
        // different color each time it is rebound.
        int i = random.nextInt(placeholderColors.length);
        placeholder.setColor(CallApplication.getInstance().getResources().getColor(placeholderColors[i]));

        // Loads the preview URL center-cropped; RGB_565 decoding uses two bytes per pixel instead
        // of four.
        Glide.with(CallApplication.getInstance()).load(theme.getPreview())
                .apply(new RequestOptions().centerCrop().placeholder(placeholder).format(DecodeFormat.PREFER_RGB_565))
                .into(previewView);

        // Compares the applied theme id with this row's id; getAppliedTheme must not return null
        // here, or equals throws.
        if(ThemeManager.getInstance().getAppliedTheme().equals(theme.getId())){
            selectedIcon.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            try {
                GifDrawable drawable;
                // the default theme's gif ships with the app
                if ("Melt".equals(theme.getId())) {
                    drawable = new GifDrawable(CallApplication.getInstance().getResources(), R.raw.melt);
                } else {
                    // The path is read whether or not the gif was downloaded; a missing or
                    // unreadable file makes the constructor throw, and the catch below logs it and
                    // leaves the gif view's drawable unchanged.
                    File file = new File(ThemeGifDownloader.getInstance().getGifPath(theme.getId()));
                    drawable = new GifDrawable(file);
                }
                gifView.setImageDrawable(drawable);
            } catch (Exception e){
                ColorLog.error("drawble error");
            }

        } else {
            // Non-applied rows reset all three views, undoing what an earlier bind of the applied
            // theme set on this recycled holder.
            previewView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            selectedIcon.setVisibility(View.GONE);
        }
    }

}
