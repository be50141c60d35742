/*
 * Reuses AddGameActivity's listing of installed apps and changes only what a check means: the box
 * mirrors the inverse of isAppVisible and stores whitelisting, again flagging the grid for reload.
 */
package com.velnotec.rambooster;

import app.booster.core.AppEntry;

/**
 * The installed apps, each with a check box; a checked app is whitelisted: it leaves the grid
 * and no boost closes it.
 */
public class WhitelistActivity extends AddGameActivity {

    @Override
    public boolean isChecked(AppEntry app) {
        return !settings.isAppVisible(app.packageName);
    }

    @Override
    public void setChecked(AppEntry app, boolean checked) {
        settings.setWhitelisted(app.packageName, checked);
        MainActivity.RamBoosterFragment.pendingLoad = true;
    }
}
