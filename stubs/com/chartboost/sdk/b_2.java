/*
 * Stand-in for the Chartboost ad network's listener: a() interstitial cached, b() interstitial
 * failed, c() interstitial closed, d() more-apps cached, e() more-apps failed, f() more-apps closed.
 */
package com.chartboost.sdk;

public abstract class b_2 {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
