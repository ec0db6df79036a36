/*
 * Plain holder for one ring. The id, url and package name come from the ring list, and three flags
 * carry the playback and download state that RingtoneAdapter shows in the row.
 */
package com.calvofen.screen.ring;

/**
 * One ring of the list. A ring with a package name promotes that app instead of being set.
 */
public class Ring {
    /**
     * Also the text shown in the row, and compared with the saved ringtone id to mark the selected
     * row.
     */
    private String id;
    private String url;
    private String packageName;
    private boolean playing;
    /**
     * True while the player prepares; like downloading, it makes the row show its progress view.
     */
    private boolean prepareing;
    private boolean downloading;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPrepareing() {
        return prepareing;
    }

    public void setPrepareing(boolean prepareing) {
        this.prepareing = prepareing;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
