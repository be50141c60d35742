/*
 * Lists every installed package except this app, sorted by label, in a RecyclerView built in code,
 * and acts itself as the adapter's Check. A check box shows and writes the per-package game mark
 * in AppSettings. Each change sets RamBoosterFragment.pendingLoad so the grid reloads.
 * WhitelistActivity reuses this listing and overrides only the two Check methods, so the meaning
 * of a check must stay confined to them.
 */
package com.velnotec.rambooster;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.booster.core.AppAdapter;
import app.booster.core.AppEntry;
import app.booster.core.AppNameComparator;
import app.booster.core.AppSettings;
import app.booster.core.Utils;

/**
 * The installed apps, each with a check box; checking one marks it as a game, so the grid lists
 * it first when it reloads.
 */
public class AddGameActivity extends AppCompatActivity implements AppAdapter.Check {

    public AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = ((RAMBooster) getApplication()).getSettings();
        PackageManager packageManager = getPackageManager();
        List<AppEntry> apps = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            // Excludes this app by package name, so it can be neither marked as a game nor
            // whitelisted.
            if (!info.packageName.equals(getPackageName())) {
                // checked is passed as false because this Check never reads the entry's flag;
                // isChecked asks the settings instead.
                apps.add(new AppEntry(this, info.packageName, info.applicationInfo.loadLabel(packageManager).toString(),
                        info.applicationInfo.loadIcon(packageManager), false, Utils.isGame(info), true));
            }
        }
        Collections.sort(apps, new AppNameComparator(this));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AppAdapter(apps, this));
        setContentView(list);
    }

    @Override
    public boolean isChecked(AppEntry app) {
        return AppSettings.isMarkedGame(app.packageName);
    }

    @Override
    public void setChecked(AppEntry app, boolean checked) {
        settings.setMarkedGame(app.packageName, checked);
        MainActivity.RamBoosterFragment.pendingLoad = true;
    }
}
