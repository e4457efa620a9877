// Stand-in for the Unity Ads SDK (ad services are not rebuilt here): only what the app calls.
// A shown ad counts in shown, then starts and finishes at once.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
    public int shown;

    public ShowAdPlacementContent() {
        super("SHOW_AD");
    }

    public void show(Activity activity, IShowAdListener listener) {
        shown++;
        if (listener != null) {
            // Always names "video"; Unity names the content's own placement.
            listener.onAdStarted("video");
            listener.onAdFinished("video", UnityAds.FinishState.COMPLETED);
        }
    }
}
