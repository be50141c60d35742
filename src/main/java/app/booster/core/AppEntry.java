/*
 * Holds one installed app's package name, label, icon and flags for display. Only checked is
 * mutable, so a grid tap can flip it in place while everything else stays as it was loaded.
 */
package app.booster.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One installed app as the grid and the lists show it.
 */
public class AppEntry {

    public final Context context;
    public final String packageName;
    public final String name;
    public final Drawable icon;
    public boolean checked;
    public final boolean game;
    public final boolean visible;

    public AppEntry(Context context, String packageName, String name, Drawable icon, boolean checked,
                    boolean game, boolean visible) {
        this.context = context;
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.checked = checked;
        this.game = game;
        this.visible = visible;
    }
}
