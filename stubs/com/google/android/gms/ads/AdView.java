/*
 * Stand-in for the ad service's banner, which is not rebuilt here: an empty view that never
 * serves an ad and tells its listener that loading failed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real loadAd, takes no AdRequest.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
        }
    }
}
