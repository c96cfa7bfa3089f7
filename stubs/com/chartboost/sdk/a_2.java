/*
 * Stand-in for the Chartboost ad network; no ads are fetched. Starting it begins with nothing
 * cached. Caching a location posts its cached callback; showing a cached location posts its closed
 * callback, and the location stays cached, its next ad ready at once.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class a_2 {

    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> moreApps = new HashSet<String>();
    private static b_2 listener;

    public static void a(Activity activity, String appId, String signature) {
        interstitials.clear();
        moreApps.clear();
    }

    public static void a(Activity activity) {
    }

    public static void a(b_2 delegate) {
        listener = delegate;
    }

    public static boolean a(String location) {
        return interstitials.contains(location);
    }

    public static void b(String location) {
        interstitials.add(location);
        post(() -> listener.a());
    }

    public static void c(String location) {
        if (interstitials.contains(location)) post(() -> listener.c());
    }

    public static boolean d(String location) {
        return moreApps.contains(location);
    }

    public static void e(String location) {
        moreApps.add(location);
        post(() -> listener.d());
    }

    public static void f(String location) {
        if (moreApps.contains(location)) post(() -> listener.f());
    }

    public static void b(Activity activity) {
    }

    public static void d(Activity activity) {
    }

    public static void e(Activity activity) {
    }

    public static void f(Activity activity) {
    }

    public static void g(Activity activity) {
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
