/*
 * Runs the app's main screen: a navigation drawer plus a two-page ViewPager whose first page shows
 * memory use, a boost button and a grid of installed apps, and whose second page holds the
 * automatic boost, FPS overlay, game launch and floating booster settings. onCreate sets up the
 * toolbar and drawer, marks two packages as whitelisted, counts launches in shared preferences to
 * decide when to offer a rating dialog, and starts a license check unless an earlier allow result
 * was stored. License results come back through LicenseCallback, which posts its messages and
 * dialogs to the activity's Handler. Both fragments read and write the static
 * AppSettings.preferences and reach services through the RAMBooster application object.
 */
package com.velnotec.rambooster;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.booster.core.AppEntry;
import app.booster.core.AppListUpdateRunnable;
import app.booster.core.AppNameComparator;
import app.booster.core.AppPriorityComparator;
import app.booster.core.AppSettings;
import app.booster.core.BoostDontShowClickListener;
import app.booster.core.BoostManager;
import app.booster.core.BoostRateClickListener;
import app.booster.core.DontShowRateClickListener;
import app.booster.core.FpsDefaultClickListener;
import app.booster.core.FpsSaveClickListener;
import app.booster.core.LicenseDialogRunnable;
import app.booster.core.RateClickListener;
import app.booster.core.ShowMessageRunnable;
import app.booster.core.SubscribeClickListener;
import app.booster.core.Utils;
import c.c.a.d.a.k;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the drawer, the pager and the license check; the two page fragments below are nested
 * classes that reach this activity only through getActivity().
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created once in onCreate. checkLicense and onDestroy both lock on this object, so a check
     * and the teardown never run at the same time.
     */
    public c.c.a.d.a.c_2 licenseChecker;
    /**
     * The LicenseCallback built in onCreate. checkLicense either passes it to the validator it
     * creates or calls its a(256) directly.
     */
    public c.c.a.d.a.e_2 licenseCallback;

    // Generate 20 random bytes, and put them here.
    public static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * The pager adapter that provides the fragment for each page.
     */
    public MainPagerAdapter pagerAdapter;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the activity. showMessage and LicenseCallback post through it, so their toasts and
     * dialogs run on that thread whichever thread calls them.
     */
    public Handler handler = new Handler();

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public ViewPager viewPager;

    /**
     * Fetched from the RAMBooster application in onCreate; here it only supplies the freed-up size
     * for the drawer header.
     */
    public AppSettings appSettings;

    /**
     * Setup order matters: the layout must be set before any findViewById, the toggle needs the
     * toolbar and drawer, and the launch counter is read for the rating check before it is
     * incremented, so the check sees the count stored by the previous launch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                        }
                    });
        }

        // Every findViewById below depends on this layout being set first; called earlier, they
        // would return null.
        setContentView(R.layout.activity_main2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title TextView inside the toolbar gets the roboto1 font; the toolbar's own title is
        // cleared next, so only this TextView is meant to carry text.
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(ResourcesCompat.getFont(this, R.font.roboto1));
        // Sets the Toolbar's built-in title to an empty string.
        toolbar.setTitle("");

        Utils.setToolbarFont(toolbar, ResourcesCompat.getFont(this, R.font.roboto1));

        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // change general title style
        Menu menu = navigationView.getMenu();
        // Each span covers the whole title, from 0 to its length with no flags, so the entire
        // group heading uses NavTitleTextAppearance.
        MenuItem navItem = menu.findItem(R.id.general);
        SpannableString spanString = new SpannableString(navItem.getTitle());
        spanString.setSpan(new TextAppearanceSpan(this, R.style.NavTitleTextAppearance), 0, spanString.length(), 0);
        navItem.setTitle(spanString);

        // The same styling is repeated for the our_apps group heading; the navItem and spanString
        // variables are reused.
        navItem = menu.findItem(R.id.our_apps);
        spanString = new SpannableString(navItem.getTitle());
        spanString.setSpan(new TextAppearanceSpan(this, R.style.NavTitleTextAppearance), 0, spanString.length(), 0);
        navItem.setTitle(spanString);

        // The two string resources are the accessibility descriptions announced when the drawer
        // opens and closes.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // register the drawer toggle and sync its indicator with the drawer state
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state once
        // the toggle has been registered as a listener.
        toggle.syncState();
        // Every drawer item selection goes to onNavigationItemSelected below, which only closes
        // the drawer.
        navigationView.setNavigationItemSelectedListener(this);

        // The application object is cast to RAMBooster, so this activity only runs inside that
        // application class.
        appSettings = ((RAMBooster) getApplication()).getSettings();

        // set nav header texts
        TextView tvVer = navigationView.getHeaderView(0).findViewById(R.id.version);
        TextView tvRam = navigationView.getHeaderView(0).findViewById(R.id.cleared);

        // The version label is built from a literal rather than from package info, so it has to be
        // changed by hand along with the app version.
        tvVer.setText(getString(R.string.version) + ": 2.1.24");
        // freed_up is a format string whose single argument is the value from getFreedUpSize.
        tvRam.setText(getResources().getString(R.string.freed_up, appSettings.getFreedUpSize()));

        // add apps to whitelist
        RAMBooster app = (RAMBooster) getApplicationContext();
        // These two whitelist calls run on every onCreate, including recreation after rotation,
        // not only on the first launch.
        app.getSettings().setWhitelisted("com.google.android.gms", true);
        app.getSettings().setWhitelisted("com.android.chrome", true);

        // Create the adapter that will return a fragment for each page.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.app_bar_main2).findViewById(R.id.container);
        // Both fragments come from MainPagerAdapter, which returns a new fragment only for
        // positions 0 and 1.
        viewPager.setAdapter(pagerAdapter);
        // With two pages and a limit of one, the page next to the visible one is also kept alive,
        // so both fragments stay created while the pager is shown.
        viewPager.setOffscreenPageLimit(1);

        // on first launch
        if (!AppSettings.preferences.getBoolean("KEY_ABO24OWN6", false)) {
            // The flag is written before Utils.askForUsageAccess runs, so if that call throws it is not
            // attempted again on the next launch.
            AppSettings.preferences.edit().putBoolean("KEY_ABO24OWN6", true).apply();
            // The activity is passed twice, presumably once as Context and once as Activity,
            // matching the askForUsageAccess signature.
            Utils.askForUsageAccess(this, this);
        }

        // ask for a rating on every seventh launch
        if (AppSettings.preferences.getInt("KEY_NU42R_OF_LAUNCHES09", 1) % 7 == 6) {
            // Launch trace: the counter defaults to 1 and is stored plus one after this check, so
            // launch n reads n; 6 % 7 == 6 makes launches 6, 13, 20 and so on eligible. The dialog
            // is skipped when KEY_RA24D09 is already true or the activity is finishing.
            if (!AppSettings.preferences.getBoolean("KEY_RA24D09", false) && !isFinishing()) {
                try {
                    String boostSize = ((RAMBooster) getApplication()).getSettings().getFreedUpSize();
                    // No rating prompt is shown when nothing has been freed yet: a null size or
                    // the string "0" (compared ignoring case) skips it.
                    if (boostSize != null && !boostSize.equalsIgnoreCase("0")) {
                        // The leading newline adds a blank line between the dialog title and the
                        // message body.
                        String popupMessage = "\n" + getString(R.string.rate_summary, boostSize);
                        SpannableString rateString = new SpannableString(popupMessage);
                        rateString.setSpan(new TextAppearanceSpan(this, R.style.NavMessageTextAppearance), 0, rateString.length(), 0);
                        // Go back has a null listener and just dismisses; don't show and rate hand
                        // the activity to their listener classes. Any exception while building or
                        // showing the dialog is swallowed, so a failed prompt never stops
                        // onCreate.
                        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.rate_title)
                                .setMessage(rateString)
                                .setNegativeButton(R.string.rate_go_back, null)
                                .setNeutralButton(R.string.rate_dont_show, new DontShowRateClickListener(this))
                                .setPositiveButton(R.string.rate_button, new RateClickListener(this, this)).show();
                    }
                } catch (Exception e) {

                }
            }
        }
        // Increments after the rating check so the check used the previous value; get and put are
        // separate calls, and apply writes asynchronously.
        AppSettings.preferences.edit().putInt("KEY_NU42R_OF_LAUNCHES09",
                AppSettings.preferences.getInt("KEY_NU42R_OF_LAUNCHES09", 1) + 1).apply();

        // The device's ANDROID_ID is read here and passed, together with SALT and the package
        // name, into the chain of constructors that builds licenseChecker.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The callback must exist before checkLicense runs, because checkLicense reads
        // licenseCallback without a null check.
        licenseCallback = new LicenseCallback();
        // The checker receives the activity, the object built from SALT, package name and device
        // id, and a key string; it is created on every onCreate even when the stored flag skips
        // the check.
        licenseChecker = new c.c.a.d.a.c_2(this, new k(this,
                new c.c.a.d.a.a_2(
                        SALT,
                        getPackageName(),
                        deviceId
                )
        ),
                "YOUR_BASE64_PUBLIC_KEY"
        );

        // Once LicenseCallback.a has stored licens24zhkd_ as true, later launches never call
        // checkLicense again.
        if (!AppSettings.preferences.getBoolean("licens24zhkd_", false)) {
            checkLicense();
        }
    }

    /**
     * Teardown runs under the same lock as checkLicense. Any Throwable, including one from a
     * checker that was never fully set up, is caught and ignored, so destroy always completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Copied to a local so the lock and the calls use the same object even if the field
            // were reassigned meanwhile.
            c.c.a.d.a.c_2 checker = licenseChecker;
            synchronized (checker) {
                // After b() the Looper of the checker's e member is quit, which stops any message
                // loop on that Looper from handling further work.
                checker.b();
                checker.e.getLooper().quit();
            }
        } catch (Throwable err) {
        }
    }

    /**
     * Starts a license check. Under the checker's lock it either reports an immediate allow
     * through callback.a(256), or creates a validator and queues it after binding to the Play
     * Store licensing service, or queues it on an existing connection.
     */
    public final void checkLicense(){

        // Shows the legacy indeterminate progress indicator in the window title area while the
        // check runs.
        setProgressBarIndeterminateVisibility(true);
        // The toast is skipped while finishing, and any failure to show it is ignored so the check
        // still proceeds.
        if (!isFinishing())
            try {
                Toast.makeText(this, R.string.checking_license, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }

        // Local copies keep the lock target and the callback fixed for the whole synchronized
        // block.
        c.c.a.d.a.c_2 checker = licenseChecker;
        c.c.a.d.a.e_2 callback = licenseCallback;
        synchronized (checker) {
            // When d.a() returns true, no service call happens; the log marks this as a cached
            // response and callback.a(256) takes the allow path at once.
            if (checker.d.a()) {
                Log.i("LicenseChecker", "Using cached license response");
                callback.a(256);
            } else {
                // A new validator is made for each check from the checker's d, f and g members, a
                // new c.c.a.d.a.g, the callback and a fresh value from c_2.j.nextInt().
                c.c.a.d.a.f_2 validator = new c.c.a.d.a.f_2(checker.d, new c.c.a.d.a.g(), callback,
                        c.c.a.d.a.c_2.j.nextInt(), checker.f, checker.g);
                // A null a member sends the check down the binding path; a non-null one means the
                // validator is queued and d() is called instead.
                if (checker.a == null) {
                    Log.i("LicenseChecker", "Binding to licensing service.");
                    try {
                        // The intent's action comes from c.c.a.d.a.m.a_2.a applied to an encoded
                        // constant, and setPackage limits the target to com.android.vending. The
                        // checker itself is passed as the ServiceConnection, and flag 1 is
                        // Context.BIND_AUTO_CREATE.
                        if (checker.c_4.bindService(new Intent(new String(c.c.a.d.a.m.a_2.a("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=")))
                                .setPackage("com.android.vending"), checker, 1)) {
                            // When bindService returns true, the validator waits in the i queue
                            // for the connection.
                            checker.i.offer(validator);
                        } else {
                            Log.e("LicenseChecker", "Could not bind to service.");
                            // When binding fails, the validator is handed to c() instead of being
                            // queued.
                            checker.c(validator);
                        }
                    } catch (SecurityException e) {
                        // A SecurityException from binding reports code 6 to b(); since 6 is not
                        // 1, 2 or 3, only the error message is shown and no unlicensed dialog
                        // follows.
                        callback.b(6);
                    } catch (c.c.a.d.a.m.b_2 e) {
                        // For this exception only the stack trace is printed and no callback
                        // method runs, so the user sees nothing beyond the earlier toast.
                        e.printStackTrace();
                    }
                } else {
                    checker.i.offer(validator);
                    checker.d();
                }
            }
        }
    }

    /**
     * Receives the three license outcomes. Every visible effect is posted through the activity's
     * handler, so the methods can be called from any thread; each returns early when the activity
     * is finishing.
     */
    public class LicenseCallback implements c.c.a.d.a.e_2 {

        /**
         * Allow path: the response code is not used. The stored flag is written before the
         * isFinishing check, so the result is kept even if the activity is closing.
         */
        @Override
        public void a(int i) {

            RAMBooster app = ((RAMBooster) getApplication());
            app.getSettings();
            // This is the flag onCreate reads to skip later license checks.
            AppSettings.preferences.edit().putBoolean("licens24zhkd_", true).apply();
            // Only the allow message depends on the activity still being open.
            if (isFinishing()) return;

            MainActivity.showMessage(MainActivity.this, getString(R.string.allow));
        }

        /**
         * Error path: the code is formatted into the application_error string, e.g. code 6 is
         * shown inside that template; codes 1, 2 and 3 also bring up the unlicensed dialog without
         * a retry option.
         */
        @Override
        public void b(final int i) {

            if (isFinishing()) return;

            String displayResult = String.format(MainActivity.this.getString(R.string.application_error), i);

            MainActivity.showMessage(MainActivity.this, displayResult);

            // show the unlicensed dialog for these error codes
            if (i == 3 || i == 1 || i == 2) {
                // LicenseDialogRunnable receives false, so no retry is offered for these codes.
                handler.post(new LicenseDialogRunnable(MainActivity.this, false));
            }
        }

        /**
         * Deny path: the dont_allow message is always shown and the unlicensed dialog always
         * follows.
         */
        @Override
        public void c(final int i) {

            if (isFinishing())
                return;

            // Unlike b(), the response code is not included in the message text.
            String message = MainActivity.this.getString(R.string.dont_allow);

            MainActivity.showMessage(MainActivity.this, message);

            // offer a retry only for response code 291
            MainActivity.this.handler.post(new LicenseDialogRunnable(MainActivity.this, i == 291));
        }
    }

    /**
     * Static helper that only posts a ShowMessageRunnable to the activity's handler, so it can be
     * called from any thread; the message appears when that Looper processes the post.
     */
    public static void showMessage(MainActivity context, String message) {
        context.handler.post(new ShowMessageRunnable(context, message));
    }

    @Override
    public void onBackPressed() {
        // The drawer is looked up on every back press rather than kept in a field.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer is open, it is closed instead of the default back action.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the unlicensed dialog. Id 1 gives the retry variant, and any other id gives the buy
     * variant. setCancelable(false) means back and outside taps do nothing, so the user must
     * choose a button.
     */
    @Override
    public Dialog onCreateDialog(int id) {

        // Only id 1 selects retry; ids 0, 2 and so on all produce the buy dialog.
        boolean bRetry = id == 1;

        // The body text, the positive button label and the positive action all follow bRetry.
        return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                .setCancelable(false)
                .setMessage(bRetry ? R.string.unlicensed_dialog_retry_body :
                        R.string.unlicensed_dialog_body).setPositiveButton(
                        bRetry ? R.string.retry_button : R.string.buy_button,
                        new DialogInterface.OnClickListener() {

                            // Holds the retry choice inside the listener, so onClick does not read
                            // the enclosing method's local.
                            public boolean retry;

                            {
                                // The instance initializer copies bRetry once, when the listener
                                // is created.
                                retry = bRetry;
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (retry) {
                                    // Retry runs the whole check again, including the toast and
                                    // the binding logic.
                                    checkLicense();
                                } else {

                                    // The buy path opens the market details URL for this package
                                    // name and then closes the activity.
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                                    startActivity(marketIntent);
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.quit_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Quit closes the activity whichever variant of the dialog is
                                // shown.
                                finish();
                            }
                        }).create();
    }

    /**
     * Every drawer item only closes the drawer; returning true marks the item as handled and
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns true without adding any items, so the options menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stops monitoring through the service manager whenever the activity leaves the screen; any
     * exception, such as from a missing service manager, is ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            ((RAMBooster)getApplication()).getServiceManager().stopMonitoring();
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The boost page. It polls until boostManager is ready, shows memory use in a SeekArc and a
     * percentage label, lists the installed apps in a grid and handles the boost button.
     */
    public static class RamBoosterFragment extends Fragment {

        /**
         * Static gate for progressUpdater shared by every instance of this fragment: each run that
         * finds it true refreshes once and clears it, so it must be set true again before every
         * post that should refresh.
         */
        public static boolean refreshEnabled = true;
        /**
         * Static flag read in onResume: when true, onResume clears it and starts a new
         * AppLoadTask; onPreExecute also clears it.
         */
        public static boolean pendingLoad = false;
        public SeekArc seekArc;
        public TextView percentText;
        public Button boostButton;
        /**
         * Number of grid columns for the app list; a value of 1 or less switches to a vertical
         * linear list.
         */
        public int columnCount = 4;
        public RecyclerView appList;
        /**
         * The fragment's own Handler; progressUpdater, readyChecker and boostFinisher are all
         * posted and removed through it.
         */
        public final Handler handler = new Handler();
        /**
         * Obtained with getInstance in onCreateView; its ready field gates the boost button and
         * its boost method does the work on click.
         */
        public BoostManager boostManager;

        public RamBoosterFragment() {
        }

        /**
         * Inflates the page, disables the boost button until boostManager reports ready, wires the
         * boost click, shows memory use once and, when the list view is a RecyclerView, sets its
         * layout, the add-game button and starts the app load.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_ram_booster, container, false);
            seekArc = rootView.findViewById(R.id.seekArc);
            percentText = rootView.findViewById(R.id.tv_progress);
            // The arc is drawn in a software layer instead of a hardware-accelerated one.
            seekArc.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            boostButton = rootView.findViewById(R.id.button_ram_boost);
            boostManager = BoostManager.getInstance(getActivity(),(ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE), true);

            // The button stays disabled with the getting-ready text until readyChecker sees
            // boostManager.ready.
            boostButton.setEnabled(false);
            boostButton.setText(R.string.button_getting_ready);
            // The first readyChecker run is posted right away; onResume posts another after one
            // second, and either chain stops the other once ready.
            handler.post(readyChecker);

            // Boost click: onClick runs on the main thread, so the runOnUiThread call below
            // executes its Runnable immediately, inside this call.
            boostButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boostButton.setText(R.string.button_boosting);
                    // Fallback after 2 seconds that re-enables the button and restores its text;
                    // it is cancelled at the end of the Runnable below.
                    handler.postDelayed(boostFinisher, 2000);

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The boost result is a string that becomes part of the rating popup
                            // or the Snackbar text.
                            String boostSize = boostManager.boost(getActivity().getPackageName());

                            // The gate is set before each post because progressUpdater clears it
                            // on every run; without this the posted update would do nothing.
                            refreshEnabled = true;
                            handler.post(progressUpdater);
                            refreshEnabled = true;
                            // Both posts target the same Runnable; a later run that finds the gate
                            // false removes every pending post of progressUpdater.
                            handler.postDelayed(progressUpdater, 1000);

                            // ask for popup rating
                            Context context = getContext();
                            Activity activity = getActivity();

                            // When the activity is finishing, neither the rating popup nor the
                            // Snackbar is shown, but the button is still restored below.
                            if (!activity.isFinishing())
                                try {
                                    AppSettings settings = ((RAMBooster)activity.getApplication()).getSettings();
                                    // Users who have not rated or chosen don't show get the rating
                                    // popup after every boost; the rest get a short Snackbar with
                                    // the boost text.
                                    if (!AppSettings.preferences.getBoolean("KEY_RA24D09", false)) {
                                        // The message is a newline, then the boost string, then
                                        // rate_popup_message1 formatted with the total freed size
                                        // from the settings.
                                        String popupMessage = "\n" + boostSize + context.getString(R.string.rate_popup_message1, settings.getFreedUpSize());
                                        SpannableString spanString = new SpannableString(popupMessage);
                                        spanString.setSpan(new TextAppearanceSpan(context, R.style.NavMessageTextAppearance), 0, spanString.length(), 0);
                                        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                                                .setIcon(R.mipmap.ic_launcher)
                                                // Set Dialog Title
                                                .setTitle(R.string.boost_popup_title)
                                                // Set Dialog Message
                                                .setMessage(spanString)
                                                .setPositiveButton(R.string.rate_button, new BoostRateClickListener(activity, context))
                                                .setNegativeButton(R.string.rate_go_back, null)
                                                .setNeutralButton(R.string.rate_dont_show, new BoostDontShowClickListener(activity)).show();
                                    } else {
                                        // The Snackbar is anchored to the app_bar_main2 view of
                                        // the activity.
                                        Snackbar.make(activity.findViewById(R.id.app_bar_main2), boostSize, Snackbar.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }
                            // Restores the label right after the boost finishes in this same call.
                            boostButton.setText(R.string.button_boost);
                            // Removes the 2-second fallback posted above, so boostFinisher only
                            // acts when this Runnable never reaches this line.
                            handler.removeCallbacks(boostFinisher);
                        }
                    });
                }
            });

            // Shows the current memory use once, before any progressUpdater run.
            refreshMemoryUsage();

            View listView = rootView.findViewById(R.id.list);
            // List setup, the add-game button and the app load happen only when the list view is a
            // RecyclerView; otherwise none of them is set up.
            if (listView instanceof RecyclerView) {

                Context context = listView.getContext();
                RecyclerView recyclerView = (RecyclerView) listView;
                appList = recyclerView;
                if (columnCount <= 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    // With the default columnCount of 4, the apps are shown four per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
                }

                // The floating action button opens AddGameActivity.
                FloatingActionButton fab = rootView.findViewById(R.id.fab);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().startActivity(new Intent(getActivity(), AddGameActivity.class));
                    }
                });

                try {
                    // AsyncTask.execute must be called on the main thread; any exception from
                    // starting the task is printed and the page is still returned.
                    new AppLoadTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

        }

        @Override
        public void onDetach() {
            super.onDetach();

        }
        
        /**
         * Cancels both loops; onResume starts them again after one second.
         */
        @Override
        public void onPause() {
            // Both Runnables are removed here so neither keeps posting while the page is paused.
            super.onPause();

            // Removing by Runnable clears every pending post of it, delayed ones included.
            handler.removeCallbacks(progressUpdater);
            handler.removeCallbacks(readyChecker);
        }

        /**
         * Restarts the loops that onPause cancels and runs a deferred app load when pendingLoad is set.
         */
        @Override
        public void onResume() {
            super.onResume();

            // The gate is reopened so the delayed progressUpdater run actually refreshes.
            refreshEnabled = true;
            handler.postDelayed(progressUpdater, 1000);
            handler.postDelayed(readyChecker, 1000);

            // The flag is cleared before the task starts, so a second onResume does not start
            // another load unless something sets it true again.
            if (pendingLoad) {
                pendingLoad = false;
                try {
                    new AppLoadTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Self-rescheduling refresh. Trace after onResume: at 1 s it finds the gate true, clears
         * it, refreshes and reposts itself; at 2 s it finds the gate false and removes all of its
         * pending posts, ending the chain.
         */
        public Runnable progressUpdater = new Runnable() {

            @Override
            public void run() {
                // A run that finds the gate closed does not refresh.
                if (refreshEnabled) {
                    refreshEnabled = false;
                    refreshMemoryUsage();
                    // Reposts itself one second later; the next run refreshes again only if
                    // something has reopened the gate meanwhile.
                    handler.postDelayed(progressUpdater, 1000);
                } else
                    handler.removeCallbacks(progressUpdater);
            }
        };

        /**
         * Polls boostManager.ready every 300 ms; once ready it enables the button and removes any
         * other pending posts of itself, such as the second chain started by onResume.
         */
        public Runnable readyChecker = new Runnable() {

            @Override
            public void run() {

                // Until ready, the button stays disabled with the getting-ready text.
                if (!boostManager.ready) {
                    handler.postDelayed(readyChecker, 300);
                } else {
                    boostButton.setEnabled(true);
                    boostButton.setText(R.string.button_boost);
                    // Removes a still-pending duplicate chain so it does not run again.
                    handler.removeCallbacks(readyChecker);
                }
            }
        };

        /**
         * Fallback that puts the boost button back to enabled with the boost text.
         */
        public Runnable boostFinisher = new Runnable() {

            @Override
            public void run() {

                boostButton.setEnabled(true);
                boostButton.setText(R.string.button_boost);
                handler.removeCallbacks(boostFinisher);
            }
        };

        /**
         * Sets the arc and label to used*100/(available+used), where used is totalMem minus availMem.
         * For example, available 3000 and used 1000 give 100000/4000 = 25. Float division by zero
         * does not throw: 0/0 gives NaN, and (int) turns that into 0. When getActivity() is null,
         * used stays 0.
         * Any Throwable is dropped and the previous display stays.
         */
        public final void refreshMemoryUsage() {
            // Throwable is caught, so even errors from views that are not set up leave the arc and
            // label unchanged.
            try {
                float available = Utils.getAvailableMemory(getActivity());
                float used = 0;
                if (getActivity() == null)
                    used = 0;
                else {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    ActivityManager activityManager = (ActivityManager) getActivity()
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.getMemoryInfo(memoryInfo);
                    // MemoryInfo.totalMem and availMem are byte counts; their difference is stored
                    // in a float.
                    used = (memoryInfo.totalMem - memoryInfo.availMem);
                }
                float progress = (used * 100) / (available + used);
                // The cast truncates toward zero, e.g. 25.9 becomes 25; the arc and the label
                // always show the same integer.
                seekArc.setProgress((int) progress);
                percentText.setText(Integer.toString((int) progress));
            } catch (Throwable e) {
            }
        }

        /**
         * Runs in AppLoadTask.doInBackground, off the main thread. It builds one AppEntry for each
         * installed package that is not this app and that the settings mark as visible, sorts
         * them, and returns a single placeholder entry when none qualify.
         */
        public static ArrayList<AppEntry> loadInstalledApps(RamBoosterFragment fragment) {

            ArrayList<AppEntry> apps = new ArrayList<AppEntry>();

            List<PackageInfo> packs =
                    fragment.getActivity().getPackageManager().getInstalledPackages(0);

            // A Throwable from any single package only skips that package; the loop continues with
            // the next one.
            for (int i = 0; i < packs.size(); i++) {

                try {

                    PackageInfo p = packs.get(i);
                    // This app's own package never appears in the list.
                    if (!p.packageName.equals(fragment.getActivity().getPackageName())) {
                        String appName = p.applicationInfo.loadLabel(fragment.getActivity().getPackageManager()).toString();
                        String packages = p.packageName;
                        // Packages whose visibility check returns false are left out entirely, so
                        // their icons and checked state are never loaded.
                        boolean isVisible = ((RAMBooster) fragment.getActivity().getApplication()).getSettings().isAppVisible(packages);

                        if (isVisible) {

                            Drawable icon;
                            // If loading the app icon throws, the platform's default app icon is
                            // used instead.
                            try {
                                icon = p.applicationInfo.loadIcon(fragment.getActivity().getPackageManager());
                            } catch (Throwable ex) {
                                icon = fragment.getActivity().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                            }
                            boolean checked = ((RAMBooster) fragment.getActivity().getApplication()).getSettings().isAppChecked(packages);

                            apps.add(new AppEntry(fragment.getActivity(), packages, appName, icon, checked, Utils.isGame(p) , isVisible));
                        }
                    }
                } catch (Throwable ex) {
                }
            }

            // Sorting is skipped when there is nothing to sort; a sort failure is ignored and
            // leaves the list in its current order.
            if (!apps.isEmpty()) {
                try {
                    // Name order is applied first.
                    Collections.sort(apps, new AppNameComparator(fragment));
                    // Collections.sort is stable, so after this priority sort, apps of equal
                    // priority keep the name order from the previous sort.
                    Collections.sort(apps, new AppPriorityComparator(fragment));
                } catch (Throwable e) {

                }
            } else {
                // The placeholder has an empty package and name, a null icon and every flag false,
                // so the returned list is never empty.
                apps.add(new AppEntry(fragment.getActivity(), "", "", null, false, false, false));
            }

            return apps;
        }

        /**
         * Loads the app list in the background: a non-cancelable progress dialog is shown before
         * the load, the result is handed to AppListUpdateRunnable on the UI thread, and the dialog
         * is dismissed in onPostExecute.
         */
        public class AppLoadTask extends AsyncTask<Void, Void, Void> {

            public ProgressDialog progressDialog;

            public ArrayList<AppEntry> apps = new ArrayList<>();

            /**
             * Points at the enclosing fragment.
             */
            public RamBoosterFragment fragment = RamBoosterFragment.this;

            /**
             * Runs on the main thread before doInBackground.
             */
            @Override
            public void onPreExecute() {
                super.onPreExecute();

                // Clears the deferred-load flag so onResume does not start a second load while
                // this one runs.
                pendingLoad = false;
                // The dialog cannot be dismissed by back or by touching outside, so it stays up
                // until onPostExecute dismisses it.
                progressDialog = new ProgressDialog(getActivity());

                progressDialog.setMessage(getString(R.string.loading_apps));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                // The dialog is only shown while the activity is not finishing; a failure to show
                // it is ignored.
                if (!getActivity().isFinishing())
                    try {
                        progressDialog.show();
                    } catch (Exception e) {

                    }
            }

            /**
             * Runs on a background thread. Any Throwable, for example from getActivity() being
             * null after the fragment is detached, ends the load without a list update, and
             * onPostExecute still dismisses the dialog.
             */
            @Override
            public Void doInBackground(Void... params) {

                apps.clear();

                try {
                    // The field is replaced with the new list before the update Runnable is
                    // posted, so that Runnable sees the loaded apps.
                    apps = loadInstalledApps(RamBoosterFragment.this);

                    // runOnUiThread called from this background thread posts the update to the
                    // main thread.
                    getActivity().runOnUiThread(new AppListUpdateRunnable(this));
                } catch (Throwable ex) {

                }

                return null;
            }

            /**
             * Runs on the main thread after doInBackground returns; dismissing a dialog that was
             * never shown, or failing to dismiss it, is ignored.
             */
            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                try {
                    // The null check only guards the case where onPreExecute did not create the
                    // dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Throwable ex) {

                }
            }
        }

    }

    /**
     * The settings page. Each switch mirrors a preference key; switches that need a permission or
     * a subscription are turned off and explained with a dialog when the requirement is missing,
     * and the ignore flags keep those forced changes from being handled as user actions.
     */
    public static class AutomaticFragment extends Fragment {

        public AppSettings appSettings;
        public TextView ramPercentageSummary;
        public TextView timelySummary;
        public TextView screenSummary;
        public Switch gameLaunchSwitch;
        public Switch fpsSwitch;
        public Switch floatingSwitch;

        /**
         * Each flag is set true around a programmatic setChecked(false). If the state really
         * changes, the listener runs at once, sees the flag, takes its else branch and clears it;
         * if the switch was already off, no listener runs and the line after setChecked clears it.
         */
        public boolean ignoreGameChange = false;
        public boolean ignoreFloatingChange = false;
        public boolean ignoreFpsChange = false;

        public Switch intelligentSwitch;
        public TextView ramPercentageHeader;
        public Switch ramPercentageSwitch;
        public TextView timelyHeader;
        public Switch timelySwitch;
        public TextView screenHeader;
        public Switch screenSwitch;
        public Switch notifySwitch;

        public CardView whitelistCard;

        /**
         * Maps the radio button ids from the FPS dialog to stored values: position 0 to 3, text
         * size 14, 18 or 22, and color 0 to 2. An id matching no case, such as -1 when nothing is
         * checked, keeps the defaults 0, 14 and 0. The FPS dialog in onCreateView maps them back
         * the same way.
         */
        public static void saveFpsSettings(AutomaticFragment parent, int positionId, int sizeId, int colorId) {

            int pos = 0;
            // Position mapping: top right 0, bottom right 1, top left 2, bottom left 3.
            switch (positionId) {

                case R.id.rb_fps_pos_top_right:
                    pos = 0;
                    break;
                case R.id.rb_fps_pos_bottom_right:
                    pos = 1;
                    break;
                case R.id.rb_fps_pos_top_left:
                    pos = 2;
                    break;
                case R.id.rb_fps_pos_bottom_left:
                    pos = 3;
                    break;
            }

            // Each of the three values is written with its own edit and apply.
            AppSettings.preferences.edit().putInt("KEY_FPS_POSdweTION", pos).apply();

            // Sizes are kept as the numbers themselves, which the FPS dialog compares against 14,
            // 18 and 22.
            int size = 14;
            switch (sizeId) {

                case R.id.rb_fps_size_small:
                    size = 14;
                    break;
                case R.id.rb_fps_size_medium:
                    size = 18;
                    break;
                case R.id.rb_fps_size_large:
                    size = 22;
                    break;
            }

            AppSettings.preferences.edit().putInt("KEY_FPS_SadqZE", size).apply();

            // Color mapping: white 0, accent 1, red 2.
            int color = 0;
            switch (colorId) {

                case R.id.rb_fps_color_white:
                    color = 0;
                    break;
                case R.id.rb_fps_color_accent:
                    color = 1;
                    break;
                case R.id.rb_fps_color_red:
                    color = 2;
                    break;
            }

            AppSettings.preferences.edit().putInt("KEY_FPS_adsq2edOR", color).apply();
        }

        /**
         * Finds the views, loads each switch from the settings before attaching its listener, sets
         * the summaries and click handlers, checks that saved on states for FPS, game launch and
         * floating are still allowed, and then attaches their listeners.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_automatic, container, false);

            // The whitelist card opens WhitelistActivity when tapped.
            whitelistCard = rootView.findViewById(R.id.cv_whitelist);

            // find all texts and switches
            TextView whitelistHeader = rootView.findViewById(R.id.auto_intelligent_header);
            TextView whitelistSummary = rootView.findViewById(R.id.auto_intelligent_summary);
            ramPercentageHeader = rootView.findViewById(R.id.auto_ram_percentage_header);
            ramPercentageSummary = rootView.findViewById(R.id.auto_ram_percentage_summary);
            timelyHeader = rootView.findViewById(R.id.auto_timely_header);
            timelySummary = rootView.findViewById(R.id.auto_timely_summary);
            screenHeader = rootView.findViewById(R.id.auto_screen_header);
            screenSummary = rootView.findViewById(R.id.auto_screen_summary);
            TextView notifyHeader = rootView.findViewById(R.id.auto_notify_header);
            TextView notifySummary = rootView.findViewById(R.id.auto_notify_summary);
            intelligentSwitch = rootView.findViewById(R.id.auto_intelligent_switch);
            ramPercentageSwitch = rootView.findViewById(R.id.auto_ram_percentage_switch);
            timelySwitch = rootView.findViewById(R.id.auto_timely_switch);
            screenSwitch = rootView.findViewById(R.id.auto_screen_switch);
            notifySwitch = rootView.findViewById(R.id.auto_notify_switch);

            // set states for switches
            appSettings = ((RAMBooster)getActivity().getApplication()).getSettings();
            // Switches are loaded before any listener is attached, so these setChecked calls do
            // not write back to the preferences.
            intelligentSwitch.setChecked(appSettings.isSmartBoostEnabled());
            ramPercentageSwitch.setChecked(appSettings.isRamPercentageBoostEnabled());
            timelySwitch.setChecked(appSettings.isTimelyBoostEnabled());
            screenSwitch.setChecked(appSettings.isScreenBoostEnabled());
            // Notification boost defaults to on when its key has never been written.
            notifySwitch.setChecked(AppSettings.preferences.getBoolean("KEY_NO42Y_BOOST987h", true));

            // set switch behaviors
            intelligentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // automatic intelligent boosting changed
                    AppSettings.preferences.edit().putBoolean("KEY_SMARTT31_BOOST_ONOFF23", isChecked).apply();
                }
            });

            // Each of these switches writes straight to its own key; only the screen switch also
            // updates a service.
            ramPercentageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // automatic ram percentage boosting changed
                    AppSettings.preferences.edit().putBoolean("KEY_RAM_2424NTAGE_BOOST_ONOFF34", isChecked).apply();
                }
            });

            timelySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // automatic timely boosting changed
                    AppSettings.preferences.edit().putBoolean("KEY_INT75h_BOOST_ONOFF212", isChecked).apply();
                }
            });

            // The screen service is updated right after the key is written so it follows the new
            // value.
            screenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // automatic screen boosting changed
                    AppSettings.preferences.edit().putBoolean("KEY_Ssew43_BOOST_ONOFF543", isChecked).apply();
                    ((RAMBooster)getActivity().getApplication()).getServiceManager().updateScreenService();
                }
            });

            notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // notification boosting changed
                    AppSettings.preferences.edit().putBoolean("KEY_NO42Y_BOOST987h", isChecked).apply();
                }
            });

            // set summary texts
            updateSummaries();

            // set actions for texts
            ramPercentageHeader.setOnClickListener(new View.OnClickListener() {
                // Header and summary of the same row open the same dialog: 0 for RAM percentage, 1
                // for timely and 2 for screen. Dialogs are not shown while the activity is
                // finishing, and errors while showing are ignored.
                @Override
                public void onClick(View v) {

                    // popup for ram percentage
                    if (!getActivity().isFinishing())
                        try {
                            createAutoDialog(0).show();
                        } catch (Exception e) {

                        }
                }
            });

            ramPercentageSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // popup for ram percentage
                    if (!getActivity().isFinishing())
                        try {
                            createAutoDialog(0).show();
                        } catch (Exception e) {

                        }
                }
            });

            timelyHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // popup for timely
                    if (!getActivity().isFinishing())
                        try {
                            createAutoDialog(1).show();
                        } catch (Exception e) {

                        }
                }
            });

            timelySummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // popup for timely
                    if (!getActivity().isFinishing())
                        try {
                            createAutoDialog(1).show();
                        } catch (Exception e) {

                        }
                }
            });

            screenHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // popup for screen event
                    if (!getActivity().isFinishing())
                        try {
                            createAutoDialog(2).show();
                        } catch (Exception e) {

                        }
                }
            });

            screenSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // popup for screen event
                    if (!getActivity().isFinishing())
                        try {
                            createAutoDialog(2).show();
                        } catch (Exception e) {

                        }
                }
            });

            // WhitelistActivity is started from the fragment; a failure to start it is ignored.
            whitelistCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!getActivity().isFinishing())
                        try {
                            startActivity(new Intent(getActivity(), WhitelistActivity.class));
                        } catch (Exception e) {

                        }
                }
            });

            // fps overlay

            TextView fpsHeader = rootView.findViewById(R.id.fps_header);
            TextView fpsSummary = rootView.findViewById(R.id.fps_summary);
            fpsSwitch = rootView.findViewById(R.id.fps_switch);

            ((RAMBooster)getActivity().getApplication()).getSettings();
            // The FPS overlay defaults to off.
            fpsSwitch.setChecked(AppSettings.preferences.getBoolean("KEY_FP35ERLAY24", false));

            // A saved on state survives only when overlay permission is granted and the user is
            // subscribed. No listener is attached yet, so the reset here does not trigger the FPS
            // listener.
            if (fpsSwitch.isChecked()) {

                // Either missing requirement turns the overlay off in the settings and updates the
                // FPS service.
                if (!hasOverlayPermission() || !appSettings.isSubscribed()) {

                    fpsSwitch.setChecked(false);
                    ((RAMBooster)getActivity().getApplication()).getSettings().setFpsOverlayEnabled(false);
                    ((RAMBooster)getActivity().getApplication()).getServiceManager().updateFpsService();
                }
            }

            // When overlay permission and subscription are both present, turning on opens the
            // customization dialog without writing the setting here, and turning off disables the
            // overlay and updates the service. Otherwise the switch is forced off and a dialog
            // explains what is missing.
            fpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // A change made by the forced setChecked(false) below lands in the else branch
                    // at the end, which only clears the flag.
                    if (!ignoreFpsChange) {

                        // Both requirements must hold; without them, even turning the switch off
                        // takes the denied path.
                        if (hasOverlayPermission() && appSettings.isSubscribed()) {

                            // Nothing is shown while the activity is finishing.
                            if (isChecked) {

                                if (!getActivity().isFinishing()) {

                                    View dialogView = LayoutInflater.from(getActivity())
                                            .inflate(R.layout.fps_customization, null);

                                    // set selection for fps position
                                    RadioGroup rbPosition = dialogView.findViewById(R.id.rg_fps_pos);
                                    // The group is cleared first, so exactly the one button chosen
                                    // below is checked.
                                    rbPosition.clearCheck();

                                    // Stored position values other than 0 to 3 fall back to top
                                    // right.
                                    int currPos = AppSettings.preferences.getInt("KEY_FPS_POSdweTION", 0);
                                    switch (currPos) {

                                        case 0:
                                            rbPosition.check(R.id.rb_fps_pos_top_right);
                                            break;
                                        case 1:
                                            rbPosition.check(R.id.rb_fps_pos_bottom_right);
                                            break;
                                        case 2:
                                            rbPosition.check(R.id.rb_fps_pos_top_left);
                                            break;
                                        case 3:
                                            rbPosition.check(R.id.rb_fps_pos_bottom_left);
                                            break;
                                        default:
                                            rbPosition.check(R.id.rb_fps_pos_top_right);
                                            break;
                                    }

                                    // set selection for fps size
                                    RadioGroup rbSize = dialogView.findViewById(R.id.rg_fps_size);
                                    rbSize.clearCheck();
                                    // Unknown sizes fall back to small, the same as 14.
                                    int currSize = AppSettings.preferences.getInt("KEY_FPS_SadqZE", 14);
                                    switch (currSize) {

                                        case 14:
                                            rbSize.check(R.id.rb_fps_size_small);
                                            break;
                                        case 18:
                                            rbSize.check(R.id.rb_fps_size_medium);
                                            break;
                                        case 22:
                                            rbSize.check(R.id.rb_fps_size_large);
                                            break;
                                        default:
                                            rbSize.check(R.id.rb_fps_size_small);
                                            break;
                                    }

                                    // set selection for fps color
                                    RadioGroup rbColor = dialogView.findViewById(R.id.rg_fps_color);
                                    rbColor.clearCheck();
                                    // Unknown colors fall back to white.
                                    int currColor = AppSettings.preferences.getInt("KEY_FPS_adsq2edOR", 0);
                                    switch (currColor) {

                                        case 0:
                                            rbColor.check(R.id.rb_fps_color_white);
                                            break;
                                        case 1:
                                            rbColor.check(R.id.rb_fps_color_accent);
                                            break;
                                        case 2:
                                            rbColor.check(R.id.rb_fps_color_red);
                                            break;
                                        default:
                                            rbColor.check(R.id.rb_fps_color_white);
                                            break;
                                    }

                                    // Save goes to FpsSaveClickListener with the dialog view, and
                                    // Default goes to FpsDefaultClickListener.
                                    androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                    dialog.setTitle(R.string.fps_customization);
                                    dialog.setView(dialogView);
                                    dialog.setPositiveButton(R.string.button_save, new FpsSaveClickListener(AutomaticFragment.this, dialogView));
                                    dialog.setNegativeButton(R.string.button_default, new FpsDefaultClickListener(AutomaticFragment.this));
                                    dialog.show();
                                }

                            } else {

                                ((RAMBooster) getActivity().getApplication()).getSettings().setFpsOverlayEnabled(false);
                                ((RAMBooster) getActivity().getApplication()).getServiceManager().updateFpsService();
                            }

                            // Returns after the allowed branch so the denied handling below is
                            // skipped.
                            return;
                        } else {

                            // Forces the switch back off without the change being treated as a
                            // user action.
                            ignoreFpsChange = true;
                            fpsSwitch.setChecked(false);
                            ignoreFpsChange = false;

                            // request overlay settings
                            if (!getActivity().isFinishing()) {

                                // A missing subscription is handled before overlay permission, so
                                // a user lacking both sees only the subscription dialog.
                                if (!appSettings.isSubscribed()) {

                                    MainActivity activity = (MainActivity) getActivity();
                                    if (!activity.isFinishing()) {

                                        // purchase dialog
                                        int summary = R.string.fps_subs_message;
                                        int pos = R.string.button_subscribe_free;

                                        // check if users subscription have ended
                                        if (AppSettings.preferences.getBoolean("KEY_objug6hgvERf67f7", false)) {

                                            summary = R.string.fps_subs_message_subs_ended;
                                            pos = R.string.button_subscribe;
                                        }

                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                                        builder.setTitle(R.string.fps_subs_title);
                                        builder.setMessage(summary);
                                        // The subscribe button hands the activity to
                                        // SubscribeClickListener; back only closes the dialog.
                                        builder.setPositiveButton(pos, new SubscribeClickListener(activity));
                                        builder.setNegativeButton(R.string.back, null);
                                        builder.show();
                                    }

                                } else if (!hasOverlayPermission()) {

                                    // take user to settings
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                    // Shown only to subscribed users who lack overlay permission.
                                    builder.setTitle(R.string.overlay_permission_title);
                                    builder.setMessage(R.string.overlay_permission_summary);
                                    builder.setPositiveButton(R.string.overlay_settings, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                // Opens the overlay permission screen for this
                                                // package; if starting it throws, for example when
                                                // no activity handles that action, the general
                                                // settings screen opens instead.
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                        Uri.parse("package:" + getActivity().getPackageName()));
                                                // Request code 1123 is sent through the activity's
                                                // startActivityForResult, and this fragment's
                                                // onActivityResult has an empty body.
                                                getActivity().startActivityForResult(intent, 1123);
                                            } catch (Exception e) {
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                getActivity().startActivityForResult(intent, 1123);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(R.string.back, null);
                                    builder.show();
                                }
                            }
                        }
                    } else ignoreFpsChange = false;
                }
            });

            // game launch boost

            TextView gameLaunchHeader = rootView.findViewById(R.id.game_launch_boost_header);
            TextView gameLaunchSummary = rootView.findViewById(R.id.game_launch_boost_summary);
            gameLaunchSwitch = rootView.findViewById(R.id.game_launch_boost_switch);

            // Loaded from the settings before the listener is attached, so the reset below does
            // not trigger it.
            gameLaunchSwitch.setChecked(((RAMBooster) getActivity().getApplication()).getSettings().isGameLaunchBoostEnabled());

            // Same rule as the FPS switch: a saved on state survives only while
            // Utils.hasUsageAccess still passes.
            if (gameLaunchSwitch.isChecked()) {

                // Without usage access, the saved on state is cleared and the game launch service
                // is updated.
                if (!Utils.hasUsageAccess(getActivity())) {

                    gameLaunchSwitch.setChecked(false);
                    ((RAMBooster)getActivity().getApplication()).getSettings();
                    // Writes the key directly; the listener below writes the same key.
                    AppSettings.preferences.edit().putBoolean("KEY_GAME_adCH_BOOST865", false).apply();
                    ((RAMBooster)getActivity().getApplication()).getServiceManager().updateGameLaunchService();
                }
            }

            // With usage access, the switch's new value is saved and the service is updated.
            // Without it, the switch is forced off and a dialog links to the usage access
            // settings.
            gameLaunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (!ignoreGameChange) {

                        // The saved value follows the switch only while Utils.hasUsageAccess passes.
                        // Otherwise the switch is forced off and a settings prompt is shown.
                        if (Utils.hasUsageAccess(getActivity())) {

                            // game launch boosting changed
                            ((RAMBooster) getActivity().getApplication()).getSettings();
                            AppSettings.preferences.edit().putBoolean("KEY_GAME_adCH_BOOST865", isChecked).apply();
                            ((RAMBooster) getActivity().getApplication()).getServiceManager().updateGameLaunchService();
                        } else {

                            // Forces the switch off without the change being handled as a user
                            // action.
                            ignoreGameChange = true;
                            gameLaunchSwitch.setChecked(false);
                            ignoreGameChange = false;

                            // request usage permission
                            if (!getActivity().isFinishing()) {

                                // take user to settings
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                builder.setTitle(R.string.usage_access_permission_title);
                                builder.setMessage(R.string.usage_access_permission_summary);
                                builder.setPositiveButton(R.string.usage_access_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The settings screen is opened through the Utils helper.
                                        Utils.openUsageAccessSettings(getActivity());
                                    }
                                });

                                builder.setNegativeButton(R.string.back, null);
                                builder.show();
                            }
                        }
                    } else ignoreGameChange = false;
                }
            });

            // floating app booster

            TextView floatingHeader = rootView.findViewById(R.id.floating_header);
            TextView floatingSummary = rootView.findViewById(R.id.floating_summary);
            floatingSwitch = rootView.findViewById(R.id.floating_switch);

            ((RAMBooster)getActivity().getApplication()).getSettings();
            // The floating booster defaults to off.
            floatingSwitch.setChecked(AppSettings.preferences.getBoolean("KEY_FLO24sfG_BOOSTER87587", false));

            // the saved state stays only while the floating service is running
            boolean bGood = false;
            // Trace: with the switch off, or on with both permissions granted, the result depends
            // on whether FloatingService is running; on with a missing permission gives false. So
            // a saved on state with permissions but no running service is still reset to off.
            if (!floatingSwitch.isChecked() || (Utils.hasUsageAccess(getActivity()) && hasOverlayPermission())) {

                // Scans the running services for FloatingService by class name.
                boolean serviceRunning = false;
                ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                // Integer.MAX_VALUE puts no limit on how many running services are returned.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (FloatingService.class.getName().equals(service.service.getClassName())) {
                        serviceRunning = true;
                        break;
                    }
                }

                // Permissions alone are not enough; the service must also be running for the state
                // to be kept.
                bGood = serviceRunning;
            }

            // Reset happens before the listener is attached, so no dialog is triggered; the key is
            // set false and the floating service is updated.
            if (!bGood) {

                floatingSwitch.setChecked(false);
                ((RAMBooster)getActivity().getApplication()).getSettings();
                AppSettings.preferences.edit().putBoolean("KEY_FLO24sfG_BOOSTER87587", false).apply();
                ((RAMBooster)getActivity().getApplication()).getServiceManager().updateFloatingService();
            }

            // Needs both usage access and overlay permission. Usage access is requested first; the
            // overlay dialog appears only once usage access is granted.
            floatingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (!ignoreFloatingChange) {

                        // With both permissions, the new switch value is saved and the service is
                        // updated.
                        if (Utils.hasUsageAccess(getActivity()) && hasOverlayPermission()) {

                            // floating app booster changed
                            ((RAMBooster) getActivity().getApplication()).getSettings();
                            AppSettings.preferences.edit().putBoolean("KEY_FLO24sfG_BOOSTER87587", isChecked).apply();
                            ((RAMBooster) getActivity().getApplication()).getServiceManager().updateFloatingService();
                        } else {

                            // Same forced-off pattern as the other two switches.
                            ignoreFloatingChange = true;
                            floatingSwitch.setChecked(false);
                            ignoreFloatingChange = false;

                            // request usage permission
                            if (!Utils.hasUsageAccess(getActivity())) {

                                // request usage permission
                                if (!getActivity().isFinishing()) {

                                    // take user to settings
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                    // The usage access dialog takes priority when both permissions
                                    // are missing.
                                    builder.setTitle(R.string.usage_access_permission_title);
                                    builder.setMessage(R.string.usage_access_permission_summary);
                                    builder.setPositiveButton(R.string.usage_access_settings, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Utils.openUsageAccessSettings(getActivity());
                                        }
                                    });

                                    builder.setNegativeButton(R.string.back, null);
                                    builder.show();
                                }

                            } else if (!hasOverlayPermission()) {

                                // request overlay settings
                                if (!getActivity().isFinishing()) {

                                    // take user to settings
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                    // Shown when usage access is granted but overlay permission is
                                    // not; it uses the same intent and 1123 fallback as the FPS
                                    // switch.
                                    builder.setTitle(R.string.overlay_permission_title);
                                    builder.setMessage(R.string.overlay_permission_summary);
                                    builder.setPositiveButton(R.string.overlay_settings, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                        Uri.parse("package:" + getActivity().getPackageName()));
                                                getActivity().startActivityForResult(intent, 1123);
                                            } catch (Exception e) {
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                getActivity().startActivityForResult(intent, 1123);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(R.string.back, null);
                                    builder.show();
                                }
                            }
                        }
                    } else ignoreFloatingChange = false;
                }
            });

            return rootView;
        }

        @Override
        @TargetApi(23)
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /**
         * Stops monitoring whenever this page stops. Unlike the activity's onStop, exceptions here
         * are not caught.
         */
        @Override
        public void onStop() {

            super.onStop();

            ((RAMBooster)getActivity().getApplication()).getServiceManager().stopMonitoring();
        }

        /**
         * Below Android 6.0 (API 23) there is no runtime overlay check, so the method returns
         * true; from API 23 it returns Settings.canDrawOverlays for the activity.
         */
        public boolean hasOverlayPermission() {
            boolean canDraw = true;
            // Settings.canDrawOverlays exists only from API 23, so it is called only inside this
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {

                    canDraw = false;
                }
            }

            return canDraw;
        }

        /**
         * Builds an unshown single-choice dialog for one option: 0 RAM percentage, 1 timely
         * interval, 2 screen event, and any other value falls back to RAM percentage. Choosing an
         * item stores its index and refreshes the summaries.
         */
        public androidx.appcompat.app.AlertDialog.Builder createAutoDialog(int whichOption) {

            androidx.appcompat.app.AlertDialog.Builder builder;
            DialogInterface.OnClickListener mItemOnChosen;
            // Defaults to the RAM percentage array; only cases 1 and 2 replace it.
            int items = R.array.ram_percentage_options;
            int checkedItem;

            // checkedItem is set in every case, so it is always assigned before
            // setSingleChoiceItems uses it.
            switch (whichOption) {

                case 0:
                    builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.auto_ram_percentage_value);
                    checkedItem = appSettings.getRamPercentageLevel();

                    mItemOnChosen = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }

                            // Stores the chosen index, not the label; updateSummaries uses it to
                            // index the same string array.
                            AppSettings.preferences.edit().putInt("KEY_RAM_PERCEN46gOST_LVL86", which).apply();
                            AutomaticFragment.this.updateSummaries();
                        }
                    };

                    break;
                case 1:
                    builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.auto_timely_interval);
                    // Timely uses its own array and the KEY_87hvh_BOOST_INTRVLy80 key.
                    items = R.array.timely_options;
                    checkedItem = appSettings.getTimelyInterval();

                    mItemOnChosen = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }

                            AppSettings.preferences.edit().putInt("KEY_87hvh_BOOST_INTRVLy80", which).apply();
                            updateSummaries();
                        }
                    };

                    break;
                case 2:
                    builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.auto_screen_event);
                    items = R.array.screen_options;
                    checkedItem = appSettings.getScreenEvent();

                    mItemOnChosen = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }

                            AppSettings.preferences.edit().putInt("KEY_S242_BOOST_EVNT87", which).apply();
                            updateSummaries();
                        }
                    };

                    break;
                // Unknown option values behave exactly like 0.
                default:
                    builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.auto_ram_percentage_value);
                    checkedItem = appSettings.getRamPercentageLevel();

                    mItemOnChosen = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }

                            AppSettings.preferences.edit().putInt("KEY_RAM_PERCEN46gOST_LVL86", which).apply();
                            updateSummaries();
                        }
                    };

                    break;
            }

            // A tap stores the choice at once and the click handler dismisses the dialog; there is
            // no confirm button.
            builder.setSingleChoiceItems(items, checkedItem, mItemOnChosen);

            return builder;
        }

        /**
         * Each summary indexes its string array with the value from the settings, e.g. level 2
         * picks the third entry of ram_percentage_options. A stored index outside the array would
         * throw ArrayIndexOutOfBoundsException.
         */
        public void updateSummaries() {

            // The chosen label is passed as the format argument of the summary string.
            ramPercentageSummary.setText(getActivity().getString(R.string.auto_ram_percentage_summary,
                    getResources().getStringArray(R.array.ram_percentage_options)[appSettings.getRamPercentageLevel()]));
            timelySummary.setText(getActivity().getString(R.string.auto_timely_summary,
                    getResources().getStringArray(R.array.timely_options)[appSettings.getTimelyInterval()]));
            screenSummary.setText(getActivity().getString(R.string.auto_screen_summary,
                    getResources().getStringArray(R.array.screen_options)[appSettings.getScreenEvent()]));
        }
    }

    /**
     * An adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter keeps created pages in the FragmentManager and calls getItem only
         * for a position that has no fragment yet.
         */
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the boost page; any other position gets the settings page.
            return position == 0 ? new RamBoosterFragment() : new AutomaticFragment();
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two branches of getItem.
            return 2;
        }

    }
}
