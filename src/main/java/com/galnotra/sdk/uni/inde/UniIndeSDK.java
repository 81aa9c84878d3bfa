/*
 * Process-wide entry point that owns the application and its one proxy, and forwards every host
 * callback to that proxy. onApplicationCreate must run first, from UniIndeApplication. Until it
 * does, mProxy is null, so every forwarding method and addObserver throws NullPointerException.
 * The proxy is always a UniInappTapTap, and other classes reach it through getProxy for meta-data
 * and requests.
 */
package com.galnotra.sdk.uni.inde;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.uni.in.app.taptap.UniInappTapTap;
import com.galnotra.sdk.uni.in.app.wechatAlipay.BaseUniWechatAlipayProxy;

import java.util.Observer;

/** Hands the proxy each callback; the game's scripts use getProxy() and addObserver. */
public class UniIndeSDK {
    private static final UniIndeSDK INSTANCE = new UniIndeSDK();
    private Application mApplication;
    private BaseUniWechatAlipayProxy mProxy;

    public static UniIndeSDK getInstance() {
        return INSTANCE;
    }

    public void onApplicationCreate(Application application) {
        mApplication = application;
        // Each call builds a new proxy, and with it a new observable, so observers added to the
        // old one no longer hear anything.
        mProxy = new UniInappTapTap();
        mProxy.onApplicationCreate(application);
    }

    public Application getApplication() {
        return mApplication;
    }

    public BaseUniWechatAlipayProxy getProxy() {
        return mProxy;
    }

    public void addObserver(Observer observer) {
        // Observers hear every notifyObservers call the proxy makes; the tests read each notice as
        // an Object[].
        mProxy.mObservable.addObserver(observer);
    }

    /**
     * Each of these passes the callback straight on to the proxy, whose default does nothing.
     */
    public void onMainActivityCreate(Activity activity, Bundle savedInstanceState) {
        mProxy.onMainActivityCreate(activity, savedInstanceState);
    }

    public void onMainActivityNewIntent(Activity activity, Intent intent) {
        mProxy.onMainActivityNewIntent(activity, intent);
    }

    public void onMainActivityResume(Activity activity) {
        mProxy.onMainActivityResume(activity);
    }

    public void onMainActivityRestart(Activity activity) {
        mProxy.onMainActivityRestart(activity);
    }

    public void onMainActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mProxy.onMainActivityResult(activity, requestCode, resultCode, data);
    }

    public void onMainActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mProxy.onMainActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onMainActivityStop(Activity activity) {
        mProxy.onMainActivityStop(activity);
    }

    public void onMainActivityPause(Activity activity) {
        mProxy.onMainActivityPause(activity);
    }

    public void onMainActivityDestroy(Activity activity) {
        mProxy.onMainActivityDestroy(activity);
    }
}
