/*
 * Exposes the application object as a static context, set in attachBaseContext so it exists before
 * onCreate; getContext returns null until then.
 */
package com.ralbetec.jalnoren.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

@SuppressLint("Registered")
public class CommonApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }
}
