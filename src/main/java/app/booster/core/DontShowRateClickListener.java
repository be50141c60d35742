/*
 * Writes true into AppSettings.preferences under a fixed key and ignores which dialog or button
 * was used. The activity is kept for subclasses such as RateClickListener, which start activities
 * with it.
 */
package app.booster.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Don't show again" on the rating prompt: remembers that the prompt is not wanted.
 */
public class DontShowRateClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public DontShowRateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSettings.preferences.edit().putBoolean("KEY_RA24D09", true).apply();
    }
}
