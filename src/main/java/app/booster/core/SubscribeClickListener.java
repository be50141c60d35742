/*
 * PlayBilling.subscribe reports with a boolean whether the request went through. Only false shows
 * the failure toast over the activity; on success nothing is shown here.
 */
package app.booster.core;

import android.content.DialogInterface;
import android.widget.Toast;

import com.velnotec.rambooster.MainActivity;
import com.velnotec.rambooster.R;

import billing.PlayBilling;

/**
 * The subscribe button of the FPS overlay's subscription dialog: asks the store to subscribe and
 * says so when that did not go through.
 */
public class SubscribeClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public SubscribeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!PlayBilling.subscribe()) {
            Toast.makeText(activity, R.string.subscription_failed, Toast.LENGTH_LONG).show();
        }
    }
}
