/*
 * Runs the launch screen against the house-ad server. serveHouseAd puts a page naming a package,
 * plus an image, in the served folder. launchWithHouseAd clears the app's preferences so the
 * launch behaves as a first one. The tests cover the order of house ads and the rating dialog over
 * four launches, tapping, closing or Back on the house ad, and falling back to a single
 * interstitial. They also cover the no-network toast and the interstitial shown after the rating
 * form.
 */
package us.QuateNor.Thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

public class LaunchScreenTest extends AppTestBase {

    private void serveHouseAd(String packageName) throws Exception {
        // The page holds the package name followed by a query and newline; the market link
        // asserted below carries only the package.
        Files.writeString(new File(adsFolder.getRoot(), "fullscreenad.html").toPath(), packageName + "?from=test\n");
        // REPLACE_EXISTING because a test may serve twice into one folder; the image is read from
        // stubs/houseads relative to the working directory.
        Files.copy(new File("stubs/houseads/fullscreenad.jpg").toPath(),
                new File(adsFolder.getRoot(), "fullscreenad.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A first launch, whose house ad names packageName. */
    private Activity launchWithHouseAd(String packageName) throws Exception {
        serveHouseAd(packageName);
        // commit writes synchronously, so the cleared preferences are on disk before launch reads
        // them.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        Activity open = launch();
        finishDownload();
        return open;
    }

    @Test
    public void launcherShowsTheCardThatOpensCalibration() throws Exception {
        Activity open = launch();
        assertTrue(open instanceof OpenActivity);
        open.findViewById(R.id.firstCard).performClick();
        assertNotNull(next(CalibratinActivity.class).findViewById(R.id.back));
    }

    @Test
    public void launchesAlternateHouseAdsAndTheRatingDialogShownOnce() throws Exception {
        // Preferences are not cleared between the four launches. The expected "ad rating ad ad "
        // means the house ad on launches 1, 3 and 4 and the rating dialog only on launch 2.
        serveHouseAd("com.example.notinstalled");
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Counting dialogs before each launch tells a newly shown rating dialog apart from
            // those of earlier launches.
            int dialogs = ShadowDialog.getShownDialogs().size();
            Activity open = launch();
            finishDownload();
            // isShown needs the view and all its ancestors visible, so a hidden house ad adds
            // nothing.
            shown.append(open.findViewById(R.id.houseAds).isShown() ? "ad " : "");
            shown.append(ShadowDialog.getShownDialogs().size() > dialogs ? "rating " : "");
        }
        assertEquals("ad rating ad ad ", shown.toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void tappingTheHouseAdOpensTheMarketOrElseAnInterstitial() throws Exception {
        Activity open = launchWithHouseAd("com.example.notinstalled");
        ImageView houseAds = open.findViewById(R.id.houseAds);
        View closeAds = open.findViewById(R.id.closeAds);
        assertEquals(View.VISIBLE, houseAds.getVisibility());
        assertEquals(View.VISIBLE, closeAds.getVisibility());
        assertNotNull(houseAds.getDrawable());

        houseAds.performClick();
        // The named package is not installed, so the tap asks for its store page.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.notinstalled", market.getDataString());
        assertEquals(View.INVISIBLE, houseAds.getVisibility());
        assertEquals(View.INVISIBLE, closeAds.getVisibility());

        InterstitialAd.serve(true);
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the market page cannot open and the tap must fall back to an interstitial.
        shadowOf(app).checkActivities(true);
        open = launchWithHouseAd("com.example.notinstalled");
        open.findViewById(R.id.houseAds).performClick();
        assertEquals(1, InterstitialAd.shown);
        assertEquals(View.INVISIBLE, open.findViewById(R.id.houseAds).getVisibility());
    }

    @Test
    public void closeOrBackHidesTheHouseAd() throws Exception {
        Activity open = launchWithHouseAd("com.example.notinstalled");
        open.findViewById(R.id.closeAds).performClick();
        assertEquals(View.INVISIBLE, open.findViewById(R.id.houseAds).getVisibility());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.closeAds).getVisibility());

        open = launchWithHouseAd("com.example.notinstalled");
        // Back while the house ad is up only hides it and leaves the activity running.
        open.onBackPressed();
        assertEquals(View.INVISIBLE, open.findViewById(R.id.houseAds).getVisibility());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.closeAds).getVisibility());
        assertFalse(open.isFinishing());
    }

    @Test
    public void aFailedDownloadOrAnInstalledPackageFallsBackToOneInterstitial() throws Exception {
        // No files are served, so the download fails and the single served interstitial shows; 5
        // more seconds of the main looper show no second one.
        InterstitialAd.serve(true);
        launch();
        finishDownload();
        assertEquals(1, InterstitialAd.shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, InterstitialAd.shown);

        // The page names this app's own package, which is installed, so an interstitial shows
        // instead and the house ad stays hidden.
        Activity open = launchWithHouseAd(app.getPackageName());
        assertEquals(2, InterstitialAd.shown);
        assertEquals(View.INVISIBLE, open.findViewById(R.id.houseAds).getVisibility());
    }

    @Test
    public void withNoNetworkAToastAsksForTheInternetAfterFiveSeconds() throws Exception {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        finishDownload();
        // The toast appears only after 5 seconds of the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Turn on the Internet to enjoy all features of the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittingTheRatingFormShowsAnInterstitial() throws Exception {
        // The second launch is the one with the rating dialog (see the four-launch test). Serving
        // the interstitial only now keeps the first launch's failed-download fallback from
        // counting.
        launch();
        finishDownload();
        InterstitialAd.serve(true);
        launch();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        // A one-star rating with feedback text fills the form that the submit button then sends.
        dialog.getRatingBarView().setRating(1);
        ((EditText) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("Too cold");
        dialog.getFormSumbitTextView().performClick();
        assertEquals(1, InterstitialAd.shown);
    }
}
