/*
 * Carries a context and a text so that a long Toast can be shown later, on whichever looper thread
 * runs the posted runnable.
 */
package app.booster.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a Toast; MainActivity posts it to its handler.
 */
public class ShowMessageRunnable implements Runnable {

    public final Context context;
    public final String message;

    public ShowMessageRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
