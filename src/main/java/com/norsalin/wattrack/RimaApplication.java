package com.norsalin.wattrack;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that are not handed one.
 */
public class RimaApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }
}
