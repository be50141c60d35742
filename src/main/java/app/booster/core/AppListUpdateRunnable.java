/*
 * Installs a grid adapter over the apps a finished AppLoadTask collected, with a Check that reads
 * each entry's checked flag. Each change is both stored on the entry, so a rebind shows it at
 * once, and saved through AppSettings.setAppChecked under the package name. BoostManager later
 * reads that saved value when it picks what to kill.
 */
package app.booster.core;

import com.velnotec.rambooster.MainActivity;
import com.velnotec.rambooster.RAMBooster;

/**
 * Gives the apps a load task found to its fragment's grid. A tap on a tile picks the app for
 * boosting, or drops it, and saves that.
 */
public class AppListUpdateRunnable implements Runnable {

    public final MainActivity.RamBoosterFragment.AppLoadTask task;

    public AppListUpdateRunnable(MainActivity.RamBoosterFragment.AppLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final AppSettings settings = ((RAMBooster) task.fragment.getActivity().getApplication()).getSettings();
        task.fragment.appList.setAdapter(new AppAdapter(task.apps, new AppAdapter.Check() {
            @Override
            public boolean isChecked(AppEntry app) {
                return app.checked;
            }

            @Override
            public void setChecked(AppEntry app, boolean checked) {
                app.checked = checked;
                settings.setAppChecked(app.packageName, checked);
            }
        }));
    }
}
