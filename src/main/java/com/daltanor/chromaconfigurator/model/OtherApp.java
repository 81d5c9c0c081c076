package com.daltanor.chromaconfigurator.model;

import android.graphics.drawable.Drawable;

/**
 * A launchable installed app offered for notification lighting.
 */
public class OtherApp {
    public String appname = "";
    public String packageName;
    public Drawable drawable;
}
