/*
 * Stateless static helpers used across the app. The memory query fills a MemoryInfo from
 * ActivityManager. The game test combines the user's stored mark with the manifest category. Usage
 * access is checked through AppOpsManager; when it is missing, a dialog whose positive button
 * opens the system settings screen asks for it.
 */
package app.booster.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velnotec.rambooster.R;

/**
 * The app's own helpers: toolbar font, available memory, games, and usage access.
 */
public class Utils {

    /** Sets the font on every text view of the toolbar. */
    public static void setToolbarFont(Toolbar toolbar, Typeface typeface) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Only direct children are visited: the toolbar's title and subtitle views are
            // matched, while text nested deeper inside child groups keeps its font.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /** The available memory in bytes. */
    public static float getAvailableMemory(Activity activity) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /** Whether the app is a game: marked so in AddGameActivity, or by the system. */
    public static boolean isGame(PackageInfo info) {
        // The stored mark wins, so a user can add a game the system does not classify. Clearing
        // the mark does not demote an app whose category is CATEGORY_GAME.
        if (AppSettings.isMarkedGame(info.packageName)) {
            return true;
        }
        // A PackageInfo without applicationInfo counts as not a game, not as an error.
        return info.applicationInfo != null && info.applicationInfo.category == ApplicationInfo.CATEGORY_GAME;
    }

    /** Whether the user granted usage access. */
    public static boolean hasUsageAccess(Activity activity) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Any mode other than MODE_ALLOWED, including MODE_DEFAULT when the user never decided,
        // counts as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the usage access settings. */
    public static void openUsageAccessSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /** On first launch: asks for usage access unless it is granted. */
    public static void askForUsageAccess(final Activity activity, Context context) {
        // Returns without a dialog once access is granted, so calling it again after the user
        // allowed access shows nothing.
        if (hasUsageAccess(activity)) {
            return;
        }
        // The dialog is themed from context, while the settings screen is started from activity.
        // The back button has a null listener, so it only dismisses.
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(R.string.usage_access_permission_title)
                .setMessage(R.string.usage_access_permission_summary)
                .setPositiveButton(R.string.usage_access_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUsageAccessSettings(activity);
                    }
                })
                .setNegativeButton(R.string.back, null)
                .show();
    }
}
