// Stand-in for the Unity Ads SDK (ad services are not rebuilt here): only what the app calls.
// No ad server is here, so no placement is ready unless a test has served one.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.HashMap;
import java.util.Map;

public class UnityMonetization {
    private static final Map<String, PlacementContent> placements = new HashMap<>();

    public static void serve(String placementId, PlacementContent content) {
        placements.put(placementId, content);
    }

    /**
     * Ignores its arguments; Unity's initialize starts the SDK and reports ready placements to the
     * listener.
     */
    public static void initialize(Activity activity, String gameId, Object listener, boolean testMode) {
    }

    public static boolean isReady(String placementId) {
        return placements.get(placementId) != null;
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return placements.get(placementId);
    }
}
