/*
 * Date helpers for the age and play-time rules, on a clock that the server's Date header corrects.
 */
package com.galnotra.sdk.uni.inde.base;

import android.util.Log;

import com.galnotra.sdk.uni.inde.network.WrapHttpsHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdentifyHelp {
    /** The server's clock less the device's, in ms; 0 until the server has answered. */
    private static volatile long timeDifference = 0;

    public static void getTimeFromServer() {
        new Thread(() -> {
            try {
                // Runs on its own thread, and a failed request leaves the old difference, so
                // getTime stays on device time until the first answer.
                timeDifference = WrapHttpsHelper.getInstance().requestServerTime() - System.currentTimeMillis();
            } catch (IOException e) {
                Log.w("IdentifyHelp", "getTimeFromServer: " + e);
            }
        }).start();
    }

    public static long getTime() {
        return System.currentTimeMillis() + timeDifference;
    }

    /** Whether someone born on born (yyyyMMdd) has reached age on now (yyyyMMdd). */
    public static boolean hasReachedAge(int age, String born, String now) {
        // Compares yyyyMMdd as numbers, where adding age*10000 moves the year. For born 20080316
        // at age 18 the sum is 20260316, which is above 20260315, so the age is not yet reached; a
        // non-numeric string throws NumberFormatException.
        return Integer.parseInt(born) + age * 10000 <= Integer.parseInt(now);
    }

    public static boolean isSameMonth(long first, long second) {
        // Equal yyyyMMdd-style text, here yyyyMM in the default time zone, means the same month,
        // so a change of year always gives a different month.
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        return month.format(new Date(first)).equals(month.format(new Date(second)));
    }
}
