/*
 * Serializable theme record held as strings: an id that rows also show as its name, preview and
 * gif URLs, and a use count kept as text.
 */
package com.calvofen.screen.theme.bean;

import java.io.Serializable;

public class Theme implements Serializable{


    String id;
    String preview;
    String gif;
    String usecount;

    public String getId() {
        return id;
    }

    public String getPreview() {
        return preview;
    }

    public String getGif() {
        return gif;
    }

    public String getUsecount() {
        return usecount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public void setUsecount(String usecount) {
        this.usecount = usecount;
    }

    /**
     * Returns a new object on each call, with usecount left null; the id "Melt" is the one the
     * view code matches to use the bundled gif.
     */
    public static Theme defaultTheme() {
        Theme theme = new Theme();
        theme.setId("Melt");
        theme.setGif("https://themes.example/gif/Melt.gif");
        theme.setPreview("https://themes.example/preview/melt.jpg");

        return theme;
    }


}
