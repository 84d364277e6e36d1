/*
 * Application base whose onCreate only calls the platform Application.
 */
package com.privera.android.horque;

import android.app.Application;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
