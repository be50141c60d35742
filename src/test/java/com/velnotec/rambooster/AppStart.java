/*
 * A single Robolectric test that scripts a session and prints what it sees instead of asserting.
 * start configures the shadow package manager, memory, app ops and overlay permission, builds
 * MainActivity, and then walks the steps. The helpers find views across the activity window and
 * any shown dialogs, topmost first, and tap them. They advance the paused main looper in fixed
 * slices while drawing the window, so frame-driven work keeps moving. They also dump texts and
 * check states. Output goes to standard out and to target/screen.png, which every dump overwrites.
 */
package com.velnotec.rambooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would: Robolectric launches MainActivity through the manifest, on a
 * device made from the properties below, then does the steps of -Dsteps one by one and prints
 * what the screen shows after each, saving a picture of the window as target/screen.png.
 * -Dapps=com.example.game:Game:game,com.example.mail:Mail (package, label, "game" for a game)
 * -Dmemory=1000/4000 (MB used of total), -Dgrant=usage,overlay (what the user allowed),
 * -Dsteps=text,#view_id,page2,back,drawer,wait (tap a view by its text or id, swipe to the second
 * page, press Back, open the drawer, let two seconds pass).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // With the Choreographer paused and a 16 ms frame delay, frames are tied to the looper
        // clock, so each idleFor also runs the frames that fall within it, which drives
        // ServiceManager's FPS counter.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.isEmpty()) {
                // Appending "::" and splitting with limit -1 always gives at least three parts.
                // "com.example.mail:Mail" yields a third part that is empty, so the app is not a
                // game, and a bare package name gets an empty label, which is replaced by the
                // package.
                String[] parts = (app + "::").split(":", -1);
                install(parts[0], parts[1].isEmpty() ? parts[0] : parts[1], parts[2].equals("game"));
            }
        }
        String[] memory = System.getProperty("memory", "1000/4000").split("/");
        // The property gives used/total, but the shadow expects available memory, so 1000/4000
        // sets 3000 MB available out of 4000.
        setMemory(Long.parseLong(memory[1]) - Long.parseLong(memory[0]), Long.parseLong(memory[1]));
        String grant = System.getProperty("grant", "");
        grantUsageAccess(grant.contains("usage"));
        // Plain substring tests: an empty grant leaves both usage access and overlays denied.
        ShadowSettings.setCanDrawOverlays(grant.contains("overlay"));

        // setup runs create, start, resume and makes the activity visible, so the window is
        // attached before settle draws it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of 400 ms, eight seconds of virtual time, let the startup work finish
        // before the first dump.
        settle(activity);
        show(activity, "start");
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            } else if (step.equals("back")) {
                // If Back finishes the activity, the isFinishing check after the dump ends the
                // loop.
                activity.onBackPressed();
            } else if (step.equals("drawer")) {
                ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
            } else if (step.equals("page2")) {
                activity.viewPager.setCurrentItem(1);
            } else if (step.equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            } else if (!tap(activity, step)) {
                System.out.println("No view shows \"" + step + "\"");
                // A step that matches nothing is reported and skipped without settling or dumping.
                continue;
            }
            settle(activity, 3);
            show(activity, step);
            if (activity.isFinishing()) {
                System.out.println("The app closed.");
                break;
            }
        }
    }

    public static void install(String packageName, String label, boolean game) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so this string is the name the app's
        // lists show.
        info.applicationInfo.nonLocalizedLabel = label;
        // CATEGORY_GAME makes Utils.isGame true without any stored mark.
        info.applicationInfo.category = game ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_UNDEFINED;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static void setMemory(long availMb, long totalMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // MemoryInfo holds bytes: 3000 MB becomes 3 145 728 000.
        info.availMem = availMb * 1024 * 1024;
        info.totalMem = totalMb * 1024 * 1024;
        Context context = RuntimeEnvironment.getApplication();
        // Sets what getMemoryInfo reports, which is where BoostManager takes its before and after
        // readings.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    public static void grantUsageAccess(boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        // MODE_IGNORED is not MODE_ALLOWED, so Utils.hasUsageAccess reports access as missing.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /**
     * Runs the main thread, drawing the window as frames go by, until the app's background work
     * (licence check, app loading) and its animations are done.
     */
    public static void settle(MainActivity activity) throws InterruptedException {
        settle(activity, 20);
    }

    /** As settle, for rounds of 400 ms; after a step three, so that a short Snackbar still shows. */
    public static void settle(MainActivity activity, int rounds) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height, which the window has before layout.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            root.draw(new Canvas(frame));
            // This real pause gives background threads, such as BoostManager's package loader,
            // wall-clock time to run between rounds of virtual time.
            Thread.sleep(20);
        }
    }

    /** The windows on screen, the topmost last: the activity's, then each dialog shown. */
    public static java.util.List<View> windows(MainActivity activity) {
        java.util.List<View> roots = new java.util.ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        // Copied into a LinkedHashSet so that a dialog recorded more than once appears once, in
        // the order shown; dismissed dialogs are dropped by isShowing.
        for (Dialog dialog : new java.util.LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** Taps the view that shows this text, or has this id ("#id"), and runs what the tap posts. */
    public static boolean tap(MainActivity activity, String what) {
        View view = find(activity, what);
        // An item of an AdapterView, such as a drawer list, is tapped through performItemClick,
        // because its click goes to the list's item listener rather than to the item view.
        if (view != null && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view != null) {
            // Climbs to the nearest clickable ancestor, so text inside a button or tile taps that
            // container; if none is clickable, the climb ends at the window's root.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        // a moment passes, so that what the tap posts runs, also where frames wait for the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view != null;
    }

    /** The view that shows this text or content description, or has this id ("#id"), topmost window first. */
    public static View find(MainActivity activity, String what) {
        java.util.List<View> roots = windows(activity);
        // Starts with the last window, the topmost, so a dialog's button is chosen over a view
        // with the same text beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), what, activity);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String what, Context context) {
        // A hidden or off-screen view is pruned together with its whole subtree.
        if (!onScreen(view)) {
            return null;
        }
        // For "#name" the id is looked up in the app's package, and an unknown name yields 0.
        // Otherwise a TextView must match its exact text and any other view its content
        // description, and a null description never matches.
        if (what.startsWith("#") ? view.getId() == context.getResources().getIdentifier(what.substring(1), "id", context.getPackageName())
                : what.equals(view instanceof TextView ? ((TextView) view).getText().toString() : view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what, context);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shown, and not on a page swiped aside; what is below the bottom counts, as a user scrolls to it. */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // On a 1080 px wide window, a pager page at x 1080 or at x -1080 is excluded and one at x
        // 0 is kept; y is never tested.
        return view.isShown() && at[0] >= 0 && at[0] < view.getRootView().getWidth();
    }

    /** Every text on screen, window by window. */
    public static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        for (View root : windows(activity)) {
            out.append(root == activity.getWindow().getDecorView() ? "[window]\n" : "[dialog]\n");
            texts(root, out);
        }
        // Only the latest toast is reported, and it stays reported in later dumps after the step
        // that showed it.
        if (ShadowToast.getLatestToast() != null) {
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) {
            // A compound button appends its check state, so a grid tile prints as "Mail [on]"; one
            // without text prints only the state.
            String state = view instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            out.append("  ").append(text.toString().trim().replace("\n", " ")).append(state).append('\n');
        } else if (view instanceof android.widget.CompoundButton) {
            out.append("  ").append(((android.widget.CompoundButton) view).isChecked() ? "[on]" : "[off]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(MainActivity activity, String step) throws Exception {
        System.out.println("=== after " + step + " ===\n" + screen(activity));
        // Drains every activity started since the last dump, such as the store page or the usage
        // access settings, printing each intent as a URI.
        for (android.content.Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("[opened] " + opened.toUri(0) + "\n");
        }
        View root = activity.getWindow().getDecorView();
        // Skipped while the window has no size, since createBitmap needs positive dimensions.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist; each dump replaces the file, leaving the last step's screen.
            try (FileOutputStream file = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
        }
    }
}
