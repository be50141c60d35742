/*
 * Adds a single Button to the WindowManager as an overlay in onCreate and removes it in onDestroy,
 * so the button exists exactly as long as the service. The overlay window is not focusable: keys
 * still reach the app underneath, while the button takes touches. A tap runs ServiceManager.boost
 * on the main thread and toasts its message. ServiceManager.updateFloatingService starts and stops
 * this service.
 */
package com.velnotec.rambooster;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

/**
 * The floating booster: a "Boost" button over other apps that runs a boost and shows the result.
 */
public class FloatingService extends Service {

    public Button button;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        button = new Button(this);
        button.setText(R.string.button_boost);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = ((RAMBooster) getApplication()).getServiceManager().boost();
                Toast.makeText(FloatingService.this, message, Toast.LENGTH_LONG).show();
            }
        });
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT));
    }

    @Override
    public void onDestroy() {
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(button);
        super.onDestroy();
    }
}
