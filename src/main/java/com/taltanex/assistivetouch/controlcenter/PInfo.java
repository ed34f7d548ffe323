/*
 * Carries one installed app's label, package name, version and icon as a plain bean; only the
 * package name and icon can be read back, and the favourites test finds an app in the grid by its
 * package name.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the favourites grid shows it.
 */
public class PInfo {
    private String appname;
    private String pname;
    private String versionName;
    private int versionCode;
    private Drawable icon;

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
