/*
 * getInstance keeps one manager per application context and replaces it when a different one
 * arrives. When asked, it also starts a thread that fills packages and then sets ready. boost
 * reads available memory, kills background processes of each eligible package, reads memory again,
 * and reports and stores the gain.
 */
package app.booster.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.velnotec.rambooster.R;
import com.velnotec.rambooster.RAMBooster;

import java.util.ArrayList;
import java.util.List;

/**
 * Boosts memory: kills the background processes of the installed apps that are visible (not
 * whitelisted) and checked in the grid, never the app's own, and measures what that freed.
 * There is one instance for the application; it prepares the list of installed apps off the
 * main thread, and ready turns true once that is done.
 */
public class BoostManager {

    private static BoostManager instance;

    public final Context context;
    public final ActivityManager activityManager;
    /**
     * Volatile, like ready: the loader thread writes packages before ready, so any reader that
     * sees ready as true also sees the full list.
     */
    public volatile List<String> packages;
    public volatile boolean ready = false;

    public BoostManager(Context context, ActivityManager activityManager) {
        this.context = context;
        this.activityManager = activityManager;
    }

    public static synchronized BoostManager getInstance(Context context, ActivityManager activityManager, boolean prepare) {
        // Compares by identity with the application context, because instances only ever store
        // that context, never the one passed in.
        if (instance == null || instance.context != context.getApplicationContext()) {
            final BoostManager manager = new BoostManager(context.getApplicationContext(), activityManager);
            instance = manager;
            if (prepare) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        manager.packages = manager.installedPackages();
                        manager.ready = true;
                    }
                }).start();
            }
        }
        return instance;
    }

    public List<String> installedPackages() {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Runs a boost and returns the message to show, such as "123 MB freed". */
    public String boost(String ownPackage) {
        AppSettings settings = ((RAMBooster) context).getSettings();
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(before);
        // Uses the prepared list once ready, and otherwise queries the package manager on the
        // calling thread, so a boost that runs before preparation ends still covers every app.
        for (String packageName : ready ? packages : installedPackages()) {
            if (!packageName.equals(ownPackage) && settings.isAppVisible(packageName)
                    && settings.isAppChecked(packageName)) {
                activityManager.killBackgroundProcesses(packageName);
            }
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(after);
        // A drop in available memory counts as zero, and bytes are cut down to whole MB: 150 000
        // 000 bytes freed gives 143.
        long freed = Math.max(0, after.availMem - before.availMem) / (1024 * 1024);
        settings.addFreedUp(freed);
        return context.getString(R.string.boost_freed, freed);
    }
}
