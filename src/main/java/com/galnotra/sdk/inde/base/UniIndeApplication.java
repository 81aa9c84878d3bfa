/*
 * Starts the SDK as the process starts, so its proxy exists before any activity calls into it.
 */
package com.galnotra.sdk.inde.base;

import android.app.Application;

import com.galnotra.sdk.uni.inde.UniIndeSDK;

public class UniIndeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UniIndeSDK.getInstance().onApplicationCreate(this);
    }
}
