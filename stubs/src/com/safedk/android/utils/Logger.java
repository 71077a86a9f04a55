// Stand-in for SafeDK's Logger, which no reachable registry serves: it writes to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
