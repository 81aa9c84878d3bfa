/*
 * Forwards each lifecycle, new-intent, activity-result and permission-result callback of the main
 * game activity to the UniIndeSDK singleton, passing the activity along. In every override the
 * superclass handler runs first, so the SDK sees each event after the base activity has handled
 * it.
 */
package com.galnotra.sdk.inde.base;

import android.content.Intent;
import android.os.Bundle;

import com.garrifen.isoland2.UnityPlayerActivity;
import com.galnotra.sdk.uni.inde.UniIndeSDK;

/**
 * Extends the player activity, so the game itself runs unchanged while the SDK hooks in through
 * these overrides.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UniIndeSDK.getInstance().onMainActivityNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UniIndeSDK.getInstance().onMainActivityResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state bundle is handed on unchanged, so the SDK can restore its own state on
        // re-creation.
        UniIndeSDK.getInstance().onMainActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UniIndeSDK.getInstance().onMainActivityRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are passed through untouched; the SDK must ignore codes it did
        // not start.
        UniIndeSDK.getInstance().onMainActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UniIndeSDK.getInstance().onMainActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UniIndeSDK.getInstance().onMainActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UniIndeSDK.getInstance().onMainActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction reaches the SDK only after the base activity's own teardown has run.
        UniIndeSDK.getInstance().onMainActivityDestroy(this);
    }

}
