// Stand-in for Google's AdMob SDK (ad services are not rebuilt here): only what the app calls.
// No ad server is here, so loadAd loads nothing unless a test has called serve(true); a shown ad
// counts in shown, is no longer loaded, and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private static boolean served;
    public static int shown;

    private boolean loaded;
    private AdListener listener = new AdListener();

    public static void serve(boolean fill) {
        served = fill;
    }

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Takes effect at once; the real SDK loads asynchronously and reports the result through
        // the listener.
        loaded = served;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown++;
            listener.onAdClosed();
        }
    }
}
