/* Stand-in for the Tapjoy SDK; nothing is sent. connect posts onConnectSuccess. */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    public static void connect(Context context, String sdkKey, Hashtable<String, String> flags, TJConnectListener listener) {
        // Always succeeds, unlike Tapjoy, which may call onConnectFailure.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConnectSuccess());
    }
}
