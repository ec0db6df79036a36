/*
 * Mutable holder for one caller's number, display name and optional photo bitmap; every field
 * starts null until its setter runs, and nothing here checks the values.
 */
package com.calvofen.screen.theme.bean;

import android.graphics.Bitmap;

public class CallInfo {
    private String number;
    private String name;
    private Bitmap icon;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
