/*
 * Provides typed getters and setters over one private SharedPreferences file named settings, with
 * a default used whenever a key is absent. The constructor assigns the static preferences field,
 * so static readers such as isMarkedGame and DontShowRateClickListener need an AppSettings built
 * first; RAMBooster.onCreate does this. Per-app flags use a prefix joined to the package name as
 * the key. All writes go through apply.
 */
package app.booster.core;

import android.content.Context;
import android.content.SharedPreferences;

import billing.PlayBilling;

/**
 * The app's settings, kept in one SharedPreferences file. Making them sets the static
 * preferences that MainActivity also reads and writes under the same keys.
 */
public class AppSettings {

    /**
     * Shared by every instance and by the static helpers; each construction reassigns it to the
     * same settings file.
     */
    public static SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isSmartBoostEnabled() {
        return preferences.getBoolean("KEY_SMARTT31_BOOST_ONOFF23", false);
    }

    public boolean isRamPercentageBoostEnabled() {
        return preferences.getBoolean("KEY_RAM_2424NTAGE_BOOST_ONOFF34", false);
    }

    public boolean isTimelyBoostEnabled() {
        return preferences.getBoolean("KEY_INT75h_BOOST_ONOFF212", false);
    }

    public boolean isScreenBoostEnabled() {
        return preferences.getBoolean("KEY_Ssew43_BOOST_ONOFF543", false);
    }

    public boolean isGameLaunchBoostEnabled() {
        return preferences.getBoolean("KEY_GAME_adCH_BOOST865", false);
    }

    public boolean isFpsOverlayEnabled() {
        return preferences.getBoolean("KEY_FP35ERLAY24", false);
    }

    public void setFpsOverlayEnabled(boolean enabled) {
        preferences.edit().putBoolean("KEY_FP35ERLAY24", enabled).apply();
    }

    public int getRamPercentageLevel() {
        return preferences.getInt("KEY_RAM_PERCEN46gOST_LVL86", 0);
    }

    public int getTimelyInterval() {
        return preferences.getInt("KEY_87hvh_BOOST_INTRVLy80", 0);
    }

    public int getScreenEvent() {
        return preferences.getInt("KEY_S242_BOOST_EVNT87", 0);
    }

    /** The memory freed by all boosts so far, in whole MB. */
    public String getFreedUpSize() {
        // Stored as a long of whole megabytes and returned as decimal text, which is "0" before
        // any boost has been recorded.
        return Long.toString(preferences.getLong("KEY_FREED_UP_MB", 0));
    }

    public void addFreedUp(long megabytes) {
        // Adds to the running total: a stored 120 followed by addFreedUp(35) leaves 155.
        preferences.edit().putLong("KEY_FREED_UP_MB", preferences.getLong("KEY_FREED_UP_MB", 0) + megabytes).apply();
    }

    public void setWhitelisted(String packageName, boolean whitelisted) {
        preferences.edit().putBoolean("KEY_WHITELIST_" + packageName, whitelisted).apply();
    }

    /** Whitelisted apps are not shown in the grid and never boosted. */
    public boolean isAppVisible(String packageName) {
        // Inverts the whitelist flag, so an app that was never whitelisted counts as visible.
        return !preferences.getBoolean("KEY_WHITELIST_" + packageName, false);
    }

    /** Whether the app is picked for boosting in the grid; every app is at first. */
    public boolean isAppChecked(String packageName) {
        return preferences.getBoolean("KEY_CHECKED_" + packageName, true);
    }

    public void setAppChecked(String packageName, boolean checked) {
        preferences.edit().putBoolean("KEY_CHECKED_" + packageName, checked).apply();
    }

    /** Whether the user marked the app as a game in AddGameActivity. */
    public static boolean isMarkedGame(String packageName) {
        // Static so that Utils.isGame can call it without an instance; it works only after a
        // constructor has set preferences.
        return preferences.getBoolean("KEY_GAME_" + packageName, false);
    }

    public void setMarkedGame(String packageName, boolean game) {
        preferences.edit().putBoolean("KEY_GAME_" + packageName, game).apply();
    }

    public boolean isSubscribed() {
        // Delegates to PlayBilling; nothing here is read from the preferences file.
        return PlayBilling.isSubscribed();
    }
}
