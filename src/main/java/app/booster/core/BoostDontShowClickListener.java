/*
 * Adds nothing to DontShowRateClickListener; pressing it stores the same flag that hides the
 * rating prompt.
 */
package app.booster.core;

import android.app.Activity;

/**
 * "Don't show again" on the rating prompt after a boost; the same as on the launch prompt.
 */
public class BoostDontShowClickListener extends DontShowRateClickListener {

    public BoostDontShowClickListener(Activity activity) {
        super(activity);
    }
}
