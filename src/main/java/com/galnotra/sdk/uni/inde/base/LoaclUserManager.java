package com.galnotra.sdk.uni.inde.base;

import android.content.Context;

public class LoaclUserManager {
    public static LoaclUser getLoaclUserInstance(Context context) {
        return new LoaclUser(context.getApplicationContext());
    }
}
