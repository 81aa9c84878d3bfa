/*
 * Typed reads and writes of the user's state in the prefs file "loacl_user", each falling back to
 * a default when unset.
 */
package com.galnotra.sdk.uni.inde.base;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one user, kept in SharedPreferences so that it lasts from one start to the next. */
public class LocalUser {
    private final SharedPreferences sp;

    /**
     * Package-private, so instances come from LocalUserManager; all of them share one prefs file,
     * so a write through one is seen by the others.
     */
    LocalUser(Context context) {
        sp = context.getSharedPreferences("loacl_user", Context.MODE_PRIVATE);
    }

    public boolean isIdentify() {
        return sp.getBoolean("idenfity", false);
    }

    public void setIdentify(boolean identify) {
        // apply() updates memory at once and writes to disk later, so a read right after sees the
        // new value.
        sp.edit().putBoolean("idenfity", identify).apply();
    }

    public String getBirthday() {
        // Holds the eight-digit yyyyMMdd date that the ID form stores, or "" when unset.
        return sp.getString("born_year", "");
    }

    public void setBirthday(String birthday) {
        sp.edit().putString("born_year", birthday).apply();
    }

    public boolean isAdult() {
        return sp.getBoolean("big_man", false);
    }

    public void setAdult(boolean adult) {
        sp.edit().putBoolean("big_man", adult).apply();
    }

    public int getMoney() {
        return sp.getInt("money", 0);
    }

    public void setMoney(int money) {
        sp.edit().putInt("money", money).apply();
    }

    public long getLastLoginTime() {
        return sp.getLong("last_login_time", 0);
    }

    public void setLastLoginTime(long lastLoginTime) {
        sp.edit().putLong("last_login_time", lastLoginTime).apply();
    }
}
