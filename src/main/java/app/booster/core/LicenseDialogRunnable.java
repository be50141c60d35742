/*
 * Calls Activity.showDialog with id 1 when retry is set and 0 otherwise, and does nothing once the
 * activity is finishing, so no dialog is opened over a window that is closing.
 */
package app.booster.core;

import android.app.Activity;

/**
 * Shows the unlicensed dialog: dialog 1 offers a retry, dialog 0 the purchase.
 */
public class LicenseDialogRunnable implements Runnable {

    public final Activity activity;
    public final boolean retry;

    public LicenseDialogRunnable(Activity activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.showDialog(retry ? 1 : 0);
        }
    }
}
