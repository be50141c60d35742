/*
 * Each update method first tears down what it started before, then rebuilds from the current
 * settings, so it can be called again after any settings change. The FPS view and the screen
 * receiver are kept in fields for that teardown. The game monitor reposts itself every second on a
 * main-looper Handler and reads the usage events since its last run. Every automatic boost goes
 * through boost, which uses the BoostManager for the application context. The receiver, the frame
 * callback and the monitor all run on the main thread.
 */
package com.velnotec.rambooster;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import app.booster.core.AppSettings;
import app.booster.core.BoostManager;
import app.booster.core.Utils;

/**
 * Runs the automatic boosters in the app's process, each by its saved setting: the floating
 * booster service, the FPS overlay, the screen event receiver and the game launch monitor.
 */
public class ServiceManager {

    /**
     * Indexed by the stored position value, so that value must be 0 to 3; the default 0 is top
     * right.
     */
    public static final int[] FPS_GRAVITY = {Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.RIGHT,
            Gravity.TOP | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT};
    /**
     * Indexed by getScreenEvent: 0 boosts when the screen turns off, 1 when it turns on, and 2
     * when the user unlocks.
     */
    public static final String[] SCREEN_EVENTS = {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON,
            Intent.ACTION_USER_PRESENT};

    public final RAMBooster app;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView fpsView;
    public BroadcastReceiver screenReceiver;
    /**
     * Start of the next usage-event window, in wall-clock milliseconds.
     */
    public long lastEventCheck;

    public ServiceManager(RAMBooster app) {
        this.app = app;
    }

    /** Runs a boost and returns its message. */
    public String boost() {
        // prepare is true, so the first boost in a process starts loading the package list in the
        // background, while that same boost still lists packages itself.
        return BoostManager.getInstance(app, (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE), true)
                .boost(app.getPackageName());
    }

    public void updateFloatingService() {
        Intent intent = new Intent(app, FloatingService.class);
        // This flag is read directly from the preferences; AppSettings has no getter for it.
        if (AppSettings.preferences.getBoolean("KEY_FLO24sfG_BOOSTER87587", false)) {
            app.startService(intent);
        } else {
            app.stopService(intent);
        }
    }

    /** Shows the FPS overlay at the saved position, size and colour, or removes it. */
    public void updateFpsService() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Removing the previous overlay first means repeated calls never stack two counters, and
        // clearing fpsView also ends the old view's frame callback.
        if (fpsView != null) {
            windowManager.removeView(fpsView);
            fpsView = null;
        }
        if (!app.getSettings().isFpsOverlayEnabled()) {
            return;
        }
        final TextView view = new TextView(app);
        // setTextSize takes scaled pixels, so the stored value is in sp, 14 by default.
        view.setTextSize(AppSettings.preferences.getInt("KEY_FPS_SadqZE", 14));
        int[] colors = {Color.WHITE, app.getResources().getColor(R.color.accent), Color.RED};
        // The stored colour index picks white, the accent colour or red, so it must be 0 to 2; 0
        // is the default.
        view.setTextColor(colors[AppSettings.preferences.getInt("KEY_FPS_adsq2edOR", 0)]);
        // FLAG_NOT_TOUCHABLE lets touches pass through the counter to the app underneath, and
        // FLAG_NOT_FOCUSABLE leaves key input there too.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = FPS_GRAVITY[AppSettings.preferences.getInt("KEY_FPS_POSdweTION", 0)];
        windowManager.addView(view, params);
        fpsView = view;
        // counts the frames drawn and shows the count once a second, while this view is shown
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            long second;
            int frames;

            @Override
            public void doFrame(long frameTimeNanos) {
                // Each overlay has its own callback chain; once a later call replaces or removes
                // this view, the chain stops reposting and ends.
                if (fpsView != view) {
                    return;
                }
                frames++;
                // The first frame only opens the window and counts once. At 60 Hz the first
                // reading is 61, and later readings are 60, because the frame that triggers a
                // reset is not counted in the next window.
                if (second == 0) {
                    second = frameTimeNanos;
                } else if (frameTimeNanos - second >= 1_000_000_000L) {
                    view.setText(app.getString(R.string.fps_value, frames));
                    frames = 0;
                    second = frameTimeNanos;
                }
                // A Choreographer callback fires only once, so it reposts itself every frame to
                // keep counting.
                Choreographer.getInstance().postFrameCallback(this);
            }
        });
    }

    /** Registers a receiver that boosts on the chosen screen event, or drops it. */
    public void updateScreenService() {
        // The old receiver is unregistered first, so choosing a different event replaces it rather
        // than adding a second boost trigger.
        if (screenReceiver != null) {
            app.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (app.getSettings().isScreenBoostEnabled()) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Runs on the main thread, since the receiver is registered without a handler,
                    // so the boost and its kills happen there.
                    boost();
                }
            };
            // Screen on and off broadcasts reach only receivers registered at runtime like this
            // one, which then lives as long as the process.
            app.registerReceiver(screenReceiver, new IntentFilter(SCREEN_EVENTS[app.getSettings().getScreenEvent()]));
        }
    }

    /** Starts or stops watching which app comes to the front, to boost when it is a game. */
    public void updateGameLaunchService() {
        // Any pending run is removed first, so enabling twice never leaves two loops posting side
        // by side.
        stopMonitoring();
        if (app.getSettings().isGameLaunchBoostEnabled()) {
            // The window starts now, so games brought forward before enabling never trigger a
            // boost.
            lastEventCheck = System.currentTimeMillis();
            handler.post(gameMonitor);
        }
    }

    public void stopMonitoring() {
        handler.removeCallbacks(gameMonitor);
    }

    public final Runnable gameMonitor = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            UsageEvents events = ((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                    .queryEvents(lastEventCheck, now);
            // Moves the window forward, so each event is read by one poll only.
            lastEventCheck = now;
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.getNextEvent(event)) {
                // Every move of a game to the front boosts, including a return to a game already
                // running, and several such events in one poll boost several times.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && isGame(event.getPackageName())) {
                    boost();
                }
            }
            // Polls again after one second; stopMonitoring removes exactly this pending post.
            handler.postDelayed(this, 1000);
        }
    };

    public boolean isGame(String packageName) {
        try {
            return Utils.isGame(app.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
