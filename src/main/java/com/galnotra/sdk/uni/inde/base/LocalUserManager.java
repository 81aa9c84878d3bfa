/*
 * Hands out LocalUser views on the application context, so no activity is held.
 */
package com.galnotra.sdk.uni.inde.base;

import android.content.Context;

public class LocalUserManager {
    public static LocalUser getLocalUserInstance(Context context) {
        return new LocalUser(context.getApplicationContext());
    }
}
