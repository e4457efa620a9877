// Stand-in for Google's AdMob SDK (ad services are not rebuilt here): only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing; AdMob's initialize starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
