/*
 * Checks the first pager page: the memory arc, the boost button and its result dialog, the app
 * grid and the Add game flow. Apps are installed through AppStart before launch. A boost's outcome
 * is read from ShadowActivityManager, whose background package records the last app that was
 * killed. grid turns the adapter's list into one string so order and checked state are compared in
 * a single assertion. activityManager and grid are shared with AutomaticPageTest.
 */
package com.velnotec.rambooster;

import static com.velnotec.rambooster.AppStart.install;
import static com.velnotec.rambooster.AppStart.screen;
import static com.velnotec.rambooster.AppStart.settle;
import static com.velnotec.rambooster.AppStart.tap;
import static com.velnotec.rambooster.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import app.booster.core.AppAdapter;
import app.booster.core.AppEntry;
import app.booster.core.AppSettings;

/** The RAM booster page: memory, boost, the app grid and Add game. */
@RunWith(RobolectricTestRunner.class)
public class RamBoosterPageTest {

    static ShadowActivityManager activityManager() {
        // Shadow of the application's ActivityManager; its background package is the last one
        // passed to a background kill.
        return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
    }

    /**
     * Each entry becomes its name followed by "+" if checked or "-" if not, joined by spaces. For
     * example, a checked Racer and an unchecked zoo give "Racer+ zoo-".
     */
    static String grid(MainActivity activity) {
        AppAdapter adapter = (AppAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (AppEntry app : adapter.apps) {
            names.append(app.name).append(app.checked ? "+" : "-").append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void memoryArcShowsThePercentageInUseAndRefreshesOnResume() throws Exception {
        // 3000 free out of 4000 leaves 1000 in use, which is 25%. After the later setMemory(1000,
        // 4000), 3000 are in use, so the arc reads 75.
        AppStart.setMemory(3000, 4000);
        ActivityController<MainActivity> controller = MainActivityTest.start();
        MainActivity activity = controller.get();
        TextView percent = activity.findViewById(R.id.tv_progress);
        assertEquals("25", percent.getText().toString());
        assertEquals(25, ((android.widget.ProgressBar) activity.findViewById(R.id.seekArc)).getProgress());

        AppStart.setMemory(1000, 4000);
        // The arc is expected to pick up the new figures on resume.
        controller.pause().resume();
        settle(activity);
        assertEquals("75", percent.getText().toString());
    }

    @Test
    public void boostKillsCheckedVisibleAppsThenAsksForRatingUntilRated() throws Exception {
        install("com.example.racer", "Racer", true);
        // Racer is a game; the other package is hidden by default and must never be closed.
        install("com.android.chrome", "Chrome", false);
        MainActivity activity = launch();
        Button boost = activity.findViewById(R.id.button_ram_boost);
        // enabled once the boost manager is ready
        assertTrue(boost.isEnabled());

        // With Racer unchecked, the boost has nothing it may close.
        activity.appSettings.setAppChecked("com.example.racer", false);
        tap(activity, "#button_ram_boost");
        // neither this app, nor an unchecked one, nor a whitelisted one is closed
        assertNull(activityManager().getBackgroundPackage());
        assertTrue(screen(activity).contains("Boost finished"));
        assertTrue(screen(activity).contains("0 MB freed"));

        // Racer is checked again, so the second boost closes it and then offers the rating.
        activity.appSettings.setAppChecked("com.example.racer", true);
        tap(activity, "Go back");
        tap(activity, "#button_ram_boost");
        assertEquals("com.example.racer", activityManager().getBackgroundPackage());
        tap(activity, "Rate");
        assertEquals("http://market.android.com/details?id=com.velnotec.rambooster",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once rated, a further boost must show only the freed text after 500 ms, with no Boost
        // finished dialog.
        tap(activity, "#button_ram_boost");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(screen(activity).contains("0 MB freed"));
        assertFalse(screen(activity).contains("Boost finished"));
    }

    @Test
    public void gridListsVisibleAppsGamesFirstThenByNameAndTapToggles() throws Exception {
        install("com.example.zoo", "zoo", false);
        install("com.example.racer", "Racer", true);
        install("com.example.alpha", "Alpha", false);
        // This package is hidden by default, so Services never appears in the grid.
        install("com.google.android.gms", "Services", false);
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        settings.setAppChecked("com.example.zoo", false);
        MainActivity activity = launch();
        // Racer leads as the only game, followed by the rest by name. zoo shows unchecked because
        // of the setting made before launch.
        assertEquals("Racer+ Alpha+ zoo-", grid(activity));
        assertFalse(screen(activity).contains("Loading apps"));

        // Tapping an entry toggles both the stored setting and its mark in the grid.
        tap(activity, "Alpha");
        assertFalse(settings.isAppChecked("com.example.alpha"));
        assertEquals("Racer+ Alpha- zoo-", grid(activity));
    }

    @Test
    public void gridWithNoAppsHoldsOnePlaceholder() throws Exception {
        MainActivity activity = launch();
        // Even with no apps installed, the grid holds one entry, which renders as a bare "-".
        assertEquals("-", grid(activity));
    }

    @Test
    public void addGameMarksAGameAndTheGridReordersOnReturn() throws Exception {
        install("com.example.alpha", "Alpha", false);
        install("com.example.chess", "Chess", false);
        ActivityController<MainActivity> controller = MainActivityTest.start();
        MainActivity activity = controller.get();
        assertEquals("Alpha+ Chess+", grid(activity));
        // Add game is expected to start AddGameActivity.
        AppStart.find(activity, "Add game").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), intent.getComponent().getClassName());

        AddGameActivity addGame = Robolectric.buildActivity(AddGameActivity.class, intent).setup().get();
        // The list is found from a row's name view, two parents up, through the root view.
        RecyclerView list = (RecyclerView) addGame.findViewById(android.R.id.content).getRootView()
                .findViewById(R.id.name).getParent().getParent();
        // Position 1 is Chess, which becomes a marked game.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppSettings.isMarkedGame("com.example.chess"));

        controller.pause().resume();
        settle(activity);
        // On return Chess moves ahead of Alpha, because games sort first.
        assertEquals("Chess+ Alpha+", grid(activity));
    }
}
