/*
 * Stand-in for the online-config service's agent. It keeps what its server sent in the app's
 * SharedPreferences "online_config"; there is no server here, so nothing is fetched.
 */
package com.analytics.online.config;

import android.content.Context;

public class OnlineConfigAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void startSession(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static String getConfigParam(Context context, String name) {
        return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(name, null);
    }
}
