/*
 * Drives the second pager page of MainActivity under Robolectric. Each test taps its switches and
 * dialogs through the AppStart helpers, then checks saved preferences, started intents, shadow
 * services and the fields of the shared ServiceManager. Every test builds a fresh activity with
 * MainActivityTest.start and moves the pager to item 1. It waits for that page to settle before
 * the first tap. Subscription state is a static PlayBilling flag that the @After hook turns off
 * again. Overlay permission and usage access are switched through ShadowSettings or AppStart at
 * the point a test needs them.
 */
package com.velnotec.rambooster;

import static com.velnotec.rambooster.AppStart.install;
import static com.velnotec.rambooster.AppStart.screen;
import static com.velnotec.rambooster.AppStart.settle;
import static com.velnotec.rambooster.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.booster.core.AppSettings;
import billing.PlayBilling;

/** The Automatic page: settings, whitelist, FPS overlay, game launch, floating booster, screen event. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticPageTest {

    @After
    public void unpaid() {
        // The flag is static, so it is cleared after every test; a test that subscribes would
        // otherwise carry that state into whichever test runs next.
        PlayBilling.setSubscribed(false);
    }

    /**
     * Takes a controller the caller already holds, so the same activity can later be paused,
     * resumed or stopped. The pager is set to item 1 and settle is called before the activity is
     * handed back.
     */
    static MainActivity openPage(ActivityController<MainActivity> controller) throws InterruptedException {
        MainActivity activity = controller.get();
        activity.viewPager.setCurrentItem(1);
        settle(activity);
        return activity;
    }

    /**
     * Shorter form for tests that never need the controller again.
     */
    static MainActivity openPage() throws InterruptedException {
        return openPage(MainActivityTest.start());
    }

    /**
     * The RAMBooster application owns this ServiceManager, whose fpsView and screenReceiver fields
     * tell whether an overlay or a receiver is still registered.
     */
    static ServiceManager services() {
        return ((RAMBooster) RuntimeEnvironment.getApplication()).getServiceManager();
    }

    @Test
    public void switchesSaveAndChoiceDialogsSaveALevelAndUpdateTheSummary() throws Exception {
        MainActivity activity = openPage();
        // One tap per switch; afterwards the first three boost modes must be enabled.
        tap(activity, "#auto_intelligent_switch");
        tap(activity, "#auto_ram_percentage_switch");
        tap(activity, "#auto_timely_switch");
        tap(activity, "#auto_notify_switch");
        AppSettings settings = activity.appSettings;
        assertTrue(settings.isSmartBoostEnabled() && settings.isRamPercentageBoostEnabled() && settings.isTimelyBoostEnabled());
        // The fourth switch must have stored false; the default true passed to getBoolean makes
        // the assertion fail if nothing was written at all.
        assertFalse(AppSettings.preferences.getBoolean("KEY_NO42Y_BOOST987h", true));

        // Choosing "hour" in the summary's choice dialog must both store level 2 and rewrite the
        // summary text from that level.
        tap(activity, "#auto_timely_summary");
        tap(activity, "hour");
        assertEquals(2, settings.getTimelyInterval());
        assertEquals("Boost every hour", ((TextView) activity.findViewById(R.id.auto_timely_summary)).getText().toString());
    }

    @Test
    public void fpsSettingsMapEachButtonAndFallBackOnUnknownIds() throws Exception {
        // Built only for its side effect: no activity is started here, and the assertions read the
        // static AppSettings.preferences.
        new AppSettings(RuntimeEnvironment.getApplication());
        // A null first argument is accepted; these three radio ids must be stored as position 3,
        // size 22 and colour 2.
        MainActivity.AutomaticFragment.saveFpsSettings(null, R.id.rb_fps_pos_bottom_left, R.id.rb_fps_size_large, R.id.rb_fps_color_red);
        assertEquals(3, AppSettings.preferences.getInt("KEY_FPS_POSdweTION", -1));
        assertEquals(22, AppSettings.preferences.getInt("KEY_FPS_SadqZE", -1));
        assertEquals(2, AppSettings.preferences.getInt("KEY_FPS_adsq2edOR", -1));
        // Ids that match no button, here -1, fall back to position 0, size 14 and colour 0.
        MainActivity.AutomaticFragment.saveFpsSettings(null, -1, -1, -1);
        assertEquals(0, AppSettings.preferences.getInt("KEY_FPS_POSdweTION", -1));
        assertEquals(14, AppSettings.preferences.getInt("KEY_FPS_SadqZE", -1));
        assertEquals(0, AppSettings.preferences.getInt("KEY_FPS_adsq2edOR", -1));
    }

    @Test
    public void whitelistedAppLeavesTheGrid() throws Exception {
        install("com.example.alpha", "Alpha", false);
        install("com.example.mail", "Mail", false);
        ActivityController<MainActivity> controller = MainActivityTest.start();
        MainActivity activity = openPage(controller);
        // The Whitelist entry is expected to start WhitelistActivity rather than open a dialog on
        // this page.
        tap(activity, "Whitelist");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhitelistActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is replayed into a real WhitelistActivity so the rows it builds can
        // be clicked.
        WhitelistActivity whitelist = Robolectric.buildActivity(WhitelistActivity.class, intent).setup().get();
        // The RecyclerView is reached from a row's name view: name sits inside the row, and the
        // row's parent is the list.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView)
                whitelist.findViewById(R.id.name).getParent().getParent();
        // Position 1 is Mail, as the assertion below confirms, and clicking that row hides it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(activity.appSettings.isAppVisible("com.example.mail"));

        // The grid is expected to reflect the whitelist only after a pause and resume, leaving
        // Alpha alone and still checked.
        controller.pause().resume();
        settle(activity);
        assertEquals("Alpha+", RamBoosterPageTest.grid(activity));
    }

    @Test
    public void fpsSwitchAsksForSubscriptionWhichTheStoreRefuses() throws Exception {
        MainActivity activity = openPage();
        // Without a subscription, turning the switch on offers the free trial instead of enabling
        // the overlay.
        tap(activity, "#fps_switch");
        assertTrue(screen(activity).contains("Try it free"));
        tap(activity, "Back");

        // With this flag set, the same tap shows the ended-subscription message instead of the
        // trial offer.
        AppSettings.preferences.edit().putBoolean("KEY_objug6hgvERf67f7", true).apply();
        tap(activity, "#fps_switch");
        assertTrue(screen(activity).contains("Your subscription has ended."));
        // The test store refuses the purchase, so the switch must spring back off and the overlay
        // setting must stay false.
        tap(activity, "Subscribe");
        assertEquals("The subscription did not go through", ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.fps_switch)).isChecked());
        assertFalse(activity.appSettings.isFpsOverlayEnabled());
    }

    @Test
    public void fpsSwitchWithoutOverlayPermissionOpensItsSettings() throws Exception {
        // Subscribed but with no overlay permission, the switch must stop at the permission
        // dialog.
        PlayBilling.setSubscribed(true);
        MainActivity activity = openPage();
        tap(activity, "#fps_switch");
        assertTrue(screen(activity).contains("Draw over other apps"));
        tap(activity, "Settings");
        // The settings screen is opened with startActivityForResult, so the call is looked up
        // among results-expecting starts.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void fpsCustomisationSavesAndShowsTheOverlayAndOffRemovesIt() throws Exception {
        PlayBilling.setSubscribed(true);
        // With permission granted, the tap goes straight to the customisation dialog.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = openPage();
        tap(activity, "#fps_switch");
        tap(activity, "Bottom left");
        tap(activity, "Large");
        tap(activity, "Red");
        // the overlay counts frames as they come; here they come as the clock is moved on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        tap(activity, "Save");
        assertTrue(activity.appSettings.isFpsOverlayEnabled());
        TextView overlay = services().fpsView;
        // Bottom left must become BOTTOM|LEFT gravity and Red must become opaque 0xFFFF0000 text
        // on the overlay view.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
        assertEquals(0xFFFF0000, overlay.getCurrentTextColor());
        // 150 steps of 16 ms move the clock about 2.4 s, long enough for the overlay to publish a
        // count. Only the "<digits> FPS" shape is checked, never the value.
        for (int frame = 0; frame < 150; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(overlay.getText().toString().matches("\\d+ FPS"));

        // Turning the switch off clears the setting and sets ServiceManager.fpsView back to null.
        tap(activity, "#fps_switch");
        assertFalse(activity.appSettings.isFpsOverlayEnabled());
        assertNull(services().fpsView);

        // Turning it on again and picking Default must reset the stored position to 0, which
        // places the overlay top right.
        tap(activity, "#fps_switch");
        tap(activity, "Default");
        assertEquals(0, AppSettings.preferences.getInt("KEY_FPS_POSdweTION", -1));
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) services().fpsView.getLayoutParams()).gravity);
    }

    @Test
    public void gameLaunchNeedsUsageAccessThenBoostsWhenAGameComesToTheFront() throws Exception {
        install("com.example.racer", "Racer", true);
        // With usage access withheld, the switch refuses to stay on and offers a Settings button
        // for the usage-access screen.
        AppStart.grantUsageAccess(false);
        ActivityController<MainActivity> controller = MainActivityTest.start();
        MainActivity activity = openPage(controller);
        tap(activity, "#game_launch_boost_switch");
        assertFalse(activity.appSettings.isGameLaunchBoostEnabled());
        tap(activity, "Settings");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        AppStart.grantUsageAccess(true);
        tap(activity, "#game_launch_boost_switch");
        assertTrue(activity.appSettings.isGameLaunchBoostEnabled());
        UsageStatsManager usage = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        // A foreground event for a package installed as a game is fed to the shadow usage stats.
        // Two seconds of looper time let the monitor see it and boost, which ShadowActivityManager
        // records as the last background-killed package.
        shadowOf(usage).addEvent("com.example.racer", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("com.example.racer", RamBoosterPageTest.activityManager().getBackgroundPackage());

        // once the activity stops, nothing is monitored
        controller.pause().stop();
        // Chess is a game too, so only the stopped monitor explains why it is not boosted.
        install("com.example.chess", "Chess", true);
        shadowOf(usage).addEvent("com.example.chess", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The record still names Racer, proving that no boost ran after stop.
        assertEquals("com.example.racer", RamBoosterPageTest.activityManager().getBackgroundPackage());
    }

    @Test
    public void floatingBoosterNeedsOverlayPermissionThenRunsTheService() throws Exception {
        MainActivity activity = openPage();
        // Without overlay permission the switch shows the permission dialog and the
        // floating-booster preference stays false.
        tap(activity, "#floating_switch");
        assertTrue(screen(activity).contains("Draw over other apps"));
        assertFalse(AppSettings.preferences.getBoolean("KEY_FLO24sfG_BOOSTER87587", false));

        ShadowSettings.setCanDrawOverlays(true);
        tap(activity, "#floating_switch");
        assertTrue(AppSettings.preferences.getBoolean("KEY_FLO24sfG_BOOSTER87587", false));
        // Index 0 holds a service started before this tap, so the floating one is the second in
        // the list.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().get(1);
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());

        // The service is created from the captured intent so its button can be clicked directly.
        FloatingService service = Robolectric.buildService(FloatingService.class, started).create().get();
        assertEquals("Boost", service.button.getText().toString());
        service.button.performClick();
        // No other app is installed in this test, so the boost reports 0 MB freed.
        assertEquals("0 MB freed", ShadowToast.getTextOfLatestToast());

        // Switching off must stop the same service class that was started.
        tap(activity, "#floating_switch");
        assertEquals(FloatingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenSwitchRegistersAReceiverThatBoostsOnTheChosenEvent() throws Exception {
        install("com.example.racer", "Racer", false);
        MainActivity activity = openPage();
        tap(activity, "#auto_screen_summary");
        // Choosing "unlock" ties the boost to ACTION_USER_PRESENT, so the screen-off broadcast
        // below must not close Racer.
        tap(activity, "unlock");
        tap(activity, "#auto_screen_switch");
        assertTrue(activity.appSettings.isScreenBoostEnabled());
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RamBoosterPageTest.activityManager().getBackgroundPackage());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.racer", RamBoosterPageTest.activityManager().getBackgroundPackage());

        // Switching off must unregister the receiver and clear ServiceManager.screenReceiver.
        tap(activity, "#auto_screen_switch");
        assertNull(services().screenReceiver);
    }
}
