/*
 * Stand-in for the ad service's listener, which is not rebuilt here: only the callbacks the app
 * overrides. a() is loaded, b() opened, c() closed, d() left the app.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
