/*
 * onCreate builds AppSettings before ServiceManager, so the static preferences exist before
 * anything else reads them. Both objects live as long as the process, and other code reaches them
 * by casting getApplication().
 */
package com.velnotec.rambooster;

import android.app.Application;

import app.booster.core.AppSettings;

/**
 * The application: it makes the settings when it starts, which sets AppSettings.preferences,
 * and holds the one ServiceManager.
 */
public class RAMBooster extends Application {

    private AppSettings settings;
    private ServiceManager serviceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new AppSettings(this);
        serviceManager = new ServiceManager(this);
    }

    public AppSettings getSettings() {
        return settings;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }
}
