package com.calvofen.screen.theme.data;

import com.calvofen.screen.CallApplication;
import com.calvofen.screen.theme.bean.Theme;
import com.calvofen.screen.theme.download.RingtoneDownloadManager;

import java.io.File;

/**
 * Keeps each theme's gif under the app's files dir and downloads the missing ones.
 */
public class ThemeGifDownloader {

    private static ThemeGifDownloader instance;

    public static synchronized ThemeGifDownloader getInstance() {
        if (instance == null) {
            instance = new ThemeGifDownloader();
        }
        return instance;
    }

    public String getGifPath(String themeId) {
        return new File(new File(CallApplication.getInstance().getFilesDir(), "gif"), themeId + ".gif").getPath();
    }

    /**
     * Melt's gif ships with the app, so it always counts as downloaded.
     */
    public boolean isDownloaded(String themeId) {
        return "Melt".equals(themeId) || new File(getGifPath(themeId)).isFile();
    }

    public void download(Theme theme, RingtoneDownloadManager.DownloadListener listener) {
        RingtoneDownloadManager.getInstance().download(theme.getGif(), new File(getGifPath(theme.getId())), listener);
    }
}
