/*
 * Play-hour rule, judged by the server-adjusted clock.
 */
package com.galnotra.sdk.uni.inde;

import com.galnotra.sdk.uni.inde.base.IdentifyHelp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /** Minors may play on Friday, Saturday and Sunday from 20:00 to 21:00. */
    public static boolean dateIsValid() {
        // Formats the time as, for example, "Fri 20" in the device time zone, with US day names so
        // the pattern matches in any locale; only hour 20 matches.
        return new SimpleDateFormat("EEE HH", Locale.US).format(new Date(IdentifyHelp.getTime())).matches("(Fri|Sat|Sun) 20");
    }
}
