// Stand-in for the Unity Ads SDK (ad services are not rebuilt here): only what the app calls.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
    private final String type;

    public PlacementContent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
