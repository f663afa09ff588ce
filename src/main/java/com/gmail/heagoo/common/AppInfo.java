package com.gmail.heagoo.common;

import android.graphics.drawable.Drawable;

/**
 * Application info
 *
 */
public final class AppInfo
{
    // APK package name
    public String packageName;
    
    // The selected flag(for choosing apps)
    public boolean selected;
    
    // Application icon
    public Drawable icon;
    
    // Application name
    public String name;
}
