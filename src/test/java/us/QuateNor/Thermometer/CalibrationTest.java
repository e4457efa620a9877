/*
 * Drives the calibration screen. Its button hides behind a progress bar, and the test steps the
 * main looper's clock to bound when it comes back as OPEN, which opens the thermometer. The second
 * test fixes the ad order after calibration: a loaded interstitial before a ready Unity video. A
 * placement of another type shows nothing.
 */
package us.QuateNor.Thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class CalibrationTest extends AppTestBase {

    /**
     * Runs 9 seconds of the main looper, the upper bound the first test pins down, so calibration
     * has finished by return.
     */
    private static void waitForCalibration(CalibratinActivity calibration) {
        calibration.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    }

    @Test
    public void calibratingHidesTheButtonForFiveToNineSecondsThenOpensTheThermometer() throws Exception {
        launch().findViewById(R.id.firstCard).performClick();
        CalibratinActivity calibration = next(CalibratinActivity.class);
        TextView button = calibration.findViewById(R.id.back);
        button.performClick();
        assertTrue(calibration.findViewById(R.id.progressBar).isShown());
        assertFalse(button.isShown());
        // 4999 ms, then 4 seconds more for 8999 ms in all: hidden just before 5 seconds, shown
        // again before 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(button.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(button.isShown());
        assertFalse(calibration.findViewById(R.id.progressBar).isShown());
        assertEquals("OPEN", button.getText().toString());

        // A second press on the same button, now labelled OPEN, starts the thermometer and
        // finishes calibration.
        button.performClick();
        next(ThermometerActivity.class);
        assertTrue(calibration.isFinishing());
    }

    @Test
    public void adsShowALoadedInterstitialFirstThenAReadyShowAdPlacement() {
        ShowAdPlacementContent video = new ShowAdPlacementContent();
        UnityMonetization.serve("video", video);
        InterstitialAd.serve(true);
        CalibratinActivity calibration = Robolectric.buildActivity(CalibratinActivity.class).setup().get();
        waitForCalibration(calibration);
        // The video stays at 0 although ready, because the interstitial is tried first.
        assertEquals(1, InterstitialAd.shown);
        assertEquals(0, video.shown);
        // the closed interstitial loaded the next one
        calibration.onBackPressed();
        // The stub's show clears loaded, so a second interstitial proves one was loaded again
        // after the first closed.
        assertEquals(2, InterstitialAd.shown);

        // From here loadAd loads nothing, so the ready video is the only ad left.
        InterstitialAd.serve(false);
        waitForCalibration(Robolectric.buildActivity(CalibratinActivity.class).setup().get());
        assertEquals(1, video.shown);

        // isReady is true for this content, yet the counts stay at 2 and 1: neither it nor an
        // interstitial is shown.
        UnityMonetization.serve("video", new PlacementContent("PROMO_AD"));
        waitForCalibration(Robolectric.buildActivity(CalibratinActivity.class).setup().get());
        assertEquals(2, InterstitialAd.shown);
        assertEquals(1, video.shown);
    }
}
