/*
 * Starts MainActivity under Robolectric and checks what a launch produces: toolbar, drawer header,
 * pager, default hidden apps, the launch counter, licence outcomes, Back handling and the rating
 * prompt. start builds and sets up the activity, then calls settle, and the other page tests reuse
 * start and launch. Several tests seed AppSettings.preferences before launching, so the launch
 * counter or the freed total already holds the value a branch needs.
 */
package com.velnotec.rambooster;

import static com.velnotec.rambooster.AppStart.tap;
import static com.velnotec.rambooster.AppStart.screen;
import static com.velnotec.rambooster.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.booster.core.AppSettings;

/** Launch, licence, Back and the rating prompt at launch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static ActivityController<MainActivity> start() throws InterruptedException {
        // setup runs create, start and resume. settle is called before returning so callers see
        // the activity after its start-up work.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    static MainActivity launch() throws InterruptedException {
        // For tests that never pause or stop the activity and need no controller.
        return start().get();
    }

    @Test
    public void launchShowsToolbarDrawerAndBothPages() throws Exception {
        // With usage access withheld, the first launch must show the usage-access dialog.
        AppStart.grantUsageAccess(false);
        MainActivity activity = launch();
        assertEquals("RAM Booster", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Version: 2.1.24", ((TextView) nav.getHeaderView(0).findViewById(R.id.version)).getText().toString());
        assertEquals("Freed up: 0 MB", ((TextView) nav.getHeaderView(0).findViewById(R.id.cleared)).getText().toString());
        Spanned general = (Spanned) nav.getMenu().findItem(R.id.general).getTitle();
        // The General menu title must carry exactly one TextAppearanceSpan, meaning it is styled
        // rather than plain text.
        assertEquals(1, general.getSpans(0, general.length(), TextAppearanceSpan.class).length);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        // These two packages are hidden from the grid by default.
        assertFalse(activity.appSettings.isAppVisible("com.google.android.gms"));
        assertFalse(activity.appSettings.isAppVisible("com.android.chrome"));
        assertTrue(screen(activity).contains("Usage access"));
        // The counter reads 2 after this launch, and the next launch must raise it to 3.
        assertEquals(2, AppSettings.preferences.getInt("KEY_NU42R_OF_LAUNCHES09", 0));

        // the second launch neither asks for usage access again nor loses count
        activity.finish();
        MainActivity second = launch();
        assertEquals(3, AppSettings.preferences.getInt("KEY_NU42R_OF_LAUNCHES09", 0));
        // count finds a single occurrence, so the second launch did not add another usage-access
        // dialog.
        assertEquals(1, count(screen(second), "Usage access"));
    }

    @Test
    public void refusedLicenceShowsMessageAndBuyOpensStoreAndCloses() throws Exception {
        MainActivity activity = launch();
        // In these tests the licence check refuses. The toast, the not-licensed dialog and the
        // false stored licence flag all follow from that.
        assertEquals("This app is not allowed on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity).contains("Application not licensed"));
        assertFalse(AppSettings.preferences.getBoolean("licens24zhkd_", false));
        // Buy opens the store page with ACTION_VIEW and finishes the activity.
        tap(activity, "Buy");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://market.android.com/details?id=com.velnotec.rambooster", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitCloses() throws Exception {
        MainActivity activity = launch();
        // Quit finishes the activity without starting anything else.
        tap(activity, "Quit");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unboundServiceOffersRetryWhichChecksAgain() throws Exception {
        // Binding to a service for this action now fails, so the launch must end in the
        // could-not-check message.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=");
        MainActivity activity = launch();
        assertTrue(screen(activity).contains("The license could not be checked."));
        // Retry checks again instead of finishing. Binding still fails, so the same message comes
        // back.
        tap(activity, "Retry");
        settle(activity);
        assertFalse(activity.isFinishing());
        assertTrue(screen(activity).contains("The license could not be checked."));
    }

    @Test
    public void applicationErrorsOneToThreeShowTheDialog() throws Exception {
        MainActivity activity = launch();
        // The launch dialog is dismissed first, so the counts below start from zero.
        ShadowDialog.getLatestDialog().dismiss();
        // Code 6 only raises the "Application error: 6" toast and no dialog. Code 3 brings back
        // the not-licensed dialog.
        activity.licenseCallback.b(6);
        settle(activity);
        assertEquals("Application error: 6", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(screen(activity), "Application not licensed"));
        activity.licenseCallback.b(3);
        settle(activity);
        assertEquals(1, count(screen(activity), "Application not licensed"));
    }

    static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so n occurrences give n+1 pieces.
        // For example, "a-b-" split on "-" gives 3 pieces, so the count is 2, and empty text gives
        // 0. part is read as a regex, so callers pass plain words.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void backClosesTheOpenDrawerElseLeaves() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the open drawer; the second, with the drawer shut, finishes
        // the activity.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptOnEverySeventhLaunchUntilRated() throws Exception {
        new AppSettings(RuntimeEnvironment.getApplication()).addFreedUp(300);
        // Seeding 6 makes the coming launch the seventh, which shows the prompt with the freed
        // total of 300 MB.
        AppSettings.preferences.edit().putInt("KEY_NU42R_OF_LAUNCHES09", 6).apply();
        MainActivity activity = launch();
        assertTrue(screen(activity).contains("It has freed up 300 MB so far."));
        tap(activity, "Rate");
        assertEquals("http://market.android.com/details?id=com.velnotec.rambooster",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Rate opens the store and stores the rated flag.
        assertTrue(AppSettings.preferences.getBoolean("KEY_RA24D09", false));

        // Seeding 13 makes the next launch the fourteenth, also a multiple of seven, so a missing
        // prompt shows that the rated flag suppresses it.
        AppSettings.preferences.edit().putInt("KEY_NU42R_OF_LAUNCHES09", 13).apply();
        assertFalse(screen(launch()).contains("Enjoying"));
    }

    @Test
    public void dontShowAgainStopsThePrompt() throws Exception {
        new AppSettings(RuntimeEnvironment.getApplication()).addFreedUp(300);
        AppSettings.preferences.edit().putInt("KEY_NU42R_OF_LAUNCHES09", 6).apply();
        MainActivity activity = launch();
        // "Don't show again" sets the same rated flag but must not open the store.
        tap(activity, "Don't show again");
        assertTrue(AppSettings.preferences.getBoolean("KEY_RA24D09", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
