/*
 * Presses Back on the launch, calibration and thermometer screens under three ad setups in turn:
 * an interstitial served, only a Unity video ready, and no ad at all. Each time the screen must
 * finish, and the first two must each show exactly one ad.
 */
package us.QuateNor.Thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class BackTest extends AppTestBase {

    /** Starts screen and lets the launch screen's house-ad fallback, which may show an ad, run first. */
    private Activity started(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        finishDownload();
        InterstitialAd.shown = 0;
        return activity;
    }

    @Test
    public void backShowsAnAdAndFinishesWhenItEndsOnEveryScreen() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(OpenActivity.class, CalibratinActivity.class, ThermometerActivity.class)) {
            // Served before the screen is built, so an interstitial the screen loads on creation
            // gets filled.
            InterstitialAd.serve(true);
            Activity activity = started(screen);
            activity.onBackPressed();
            assertEquals(screen.getName(), 1, InterstitialAd.shown);
            assertTrue(screen.getName(), activity.isFinishing());

            InterstitialAd.serve(false);
            // A new video object per pass, so its count starts from zero for each screen.
            ShowAdPlacementContent video = new ShowAdPlacementContent();
            UnityMonetization.serve("video", video);
            activity = started(screen);
            // started resets only the interstitial count, so any video shown during the fallback
            // is cleared here.
            video.shown = 0;
            activity.onBackPressed();
            assertEquals(screen.getName(), 1, video.shown);
            assertTrue(screen.getName(), activity.isFinishing());

            // A null placement makes isReady false in the stub, so no ad can show; only finishing
            // is checked.
            UnityMonetization.serve("video", null);
            activity = started(screen);
            activity.onBackPressed();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
