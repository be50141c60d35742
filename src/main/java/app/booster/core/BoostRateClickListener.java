/*
 * Only passes both arguments on to RateClickListener; the click behaviour is inherited unchanged.
 */
package app.booster.core;

import android.app.Activity;
import android.content.Context;

/**
 * "Rate" on the rating prompt after a boost; the same as on the launch prompt.
 */
public class BoostRateClickListener extends RateClickListener {

    public BoostRateClickListener(Activity activity, Context context) {
        super(activity, context);
    }
}
