/*
 * Stores the don't-show flag through the superclass first, then starts a view intent for a store
 * URL built from the given context's package name. Once the user chooses to rate, the prompt is
 * not offered again.
 */
package app.booster.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Rate" on the rating prompt: opens this app's store page and remembers that the user rated.
 */
public class RateClickListener extends DontShowRateClickListener {

    public final Context context;

    public RateClickListener(Activity activity, Context context) {
        super(activity);
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://market.android.com/details?id=" + context.getPackageName())));
    }
}
