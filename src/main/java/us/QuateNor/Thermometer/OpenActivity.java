/*
 * Drives the launch screen and decides what to show on each start. onCreate sets up the ad and
 * analytics SDKs, then uses two stored flags to choose between house ads and a one-time rating
 * dialog. A house ad is fetched in ShowFullscreenHouseAds: a text response names a package, and an
 * image is downloaded only if that package is not installed. A five-second timer and the task's
 * result both fall back to showOfflineAds, which shows at most one interstitial while the screen
 * is resumed. Tapping the card opens CalibratinActivity.
 */
package us.QuateNor.Thermometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class OpenActivity extends Activity {

    /**
     * These keys and ad unit IDs are also read by the other two activities when they set up the
     * SDKs.
     */
    public static final String flurry = "YOUR_FLURRY_API_KEY";
    public static final String privacyPolicy = "https://privacy.example/policy";

    public static final String admobApp = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String admobID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static final String unity = "YOUR_UNITY_GAME_ID";

    // Ads are only shown after this point in time (epoch millis)
    public static final long adsStartTime = 1555164000000L;

    /**
     * Set in onPause and cleared in onResume; showOfflineAds reads it.
     */
    private boolean paused = false;
    private SharedPreferences prefs;
    /**
     * Set by showFullscreen, so the five-second timer in showMyAds skips the interstitial fallback
     * once a house ad is up.
     */
    private boolean showedFromInternet = false;
    private Context c = this;

    private ImageView closeAds;
    private ImageView houseAds;
    private InterstitialAd mInterstitialAd;


    /**
     * Same gating and order as in the other activities: after adsStartTime, AdMob if loaded, else a
     * ready Unity SHOW_AD placement, else nothing.
     */
    private void ads() {
        if (System.currentTimeMillis() > adsStartTime) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                if (UnityMonetization.isReady("video")) {
                    PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                    if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                        ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                        ad.show(this, null);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MobileAds.initialize(this, admobID);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admobApp);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading after each close keeps an interstitial available for the next ads() call or
        // back press.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

        });


        UnityMonetization.initialize(this, unity, null, false);

        new FlurryAgent.Builder()
                .withLogEnabled(true)  // Enable Logging
                .withCaptureUncaughtExceptions(true)
                .build(this, flurry);

        setContentView(R.layout.first_activity);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // "second" defaults to true and flips on every launch below. After adsStartTime, house ads
        // are tried on every other launch, starting with the first.
        if (System.currentTimeMillis() > adsStartTime && prefs.getBoolean("second", true)) {
            showMyAds();
        } else {
            // Trace from a fresh install after adsStartTime. Launch 1 reads second as true and
            // tries house ads. Launch 2 lands here, shows the rating dialog and stores rated. From
            // launch 3 on, both branches call showMyAds, so house ads are tried on every launch.
            // Before adsStartTime, every launch comes here.
            if (!prefs.getBoolean("rated", false)) {
                // Only the feedback-form callback is hooked, and it tries an interstitial once the
                // form is submitted.
                RatingDialog ratingDialog = new RatingDialog.Builder(this)
                        .threshold(3)
                        .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                            @Override
                            public void onFormSubmitted(String feedback) {
                                ads();
                            }
                        }).build();
                ratingDialog.show();
            } else
                showMyAds();
            // rated is stored straight after the dialog is shown, whether or not the user rates,
            // so the dialog appears on at most one launch.
            prefs.edit().putBoolean("rated", true).commit();

        }

        // The flag is toggled after the read above, using the same default, so the first launch
        // stores false and each later launch alternates it.
        prefs.edit().putBoolean("second", !prefs.getBoolean("second", true)).commit();


        ImageView card = findViewById(R.id.firstCard);
        // This activity is not finished here, so it stays beneath the calibration screen.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CalibratinActivity.class));
            }
        });


    }

    private void showMyAds() {
        // The views are looked up here rather than in onCreate, and showFullscreen and
        // onBackPressed rely on these fields being set.
        closeAds = findViewById(R.id.closeAds);
        houseAds = findViewById(R.id.houseAds);
        // The download runs off the main thread, while the timer below gives it five seconds
        // before falling back.
        new ShowFullscreenHouseAds().execute("");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Offline users get a hint toast, and the fallback check below runs either way.
                if (!isNetworkAvailable()) {
                    Toast.makeText(c, "Turn on the Internet to enjoy all features of the app", Toast.LENGTH_LONG).show();
                }

                if (!showedFromInternet) {
                    showOfflineAds();
                }


            }
        }, 5000);
    }

    /**
     * Set once, so the timer and onPostExecute together call ads() at most once per activity.
     * Nothing is shown while this screen is paused, so no interstitial covers the next screen.
     */
    boolean showedOffline = false;

    /**
     * Both the timer and onPostExecute can reach this; only the first arrival while resumed shows
     * an ad.
     */
    private void showOfflineAds() {
        if (!showedOffline && !paused) {
            showedOffline = true;
            ads();
        }
    }

    /**
     * Only a connected network counts, and a connecting one reads as offline, unlike
     * ThermometerActivity.isOnline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * Fetches the house ad text and image in doInBackground, then on the main thread either shows
     * the image or falls back. It reaches the outer activity through c.
     */
    public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean> {


        private Bitmap houseAdBitmap;
        private String packageName;


        /**
         * Any exception, not only NameNotFoundException, reads as not installed.
         */
        private boolean isPackageInstalled(String packagename) {
            try {
                c.getPackageManager().getPackageInfo(packagename, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }


        // Returns true when no house ad should be shown
        @Override
        protected Boolean doInBackground(String... str) {
            // toReturn starts true, so every early exit or caught failure means no house ad.
            // notDownloaded records whether the text fetch succeeded.
            boolean toReturn = true;
            boolean notDownloaded = true;

            String urlAsString = null;
            try {
                URL url = new URL("http://ads.example/fullscreenad.html");
                urlAsString = downloadUrl(url);
                notDownloaded = false;
            } catch (Exception e) {
            }


            // The catch takes Error as well as Exception, so a failure such as running out of
            // memory while decoding ends as no house ad instead of escaping the task.
            try {
                // The package name is the text before the first question mark: a response of
                // com.example.game?src=1 gives com.example.game. A failed download leaves
                // urlAsString null, so this split throws and toReturn stays true.
                packageName = urlAsString.split("\\?")[0];

                // An installed package leaves toReturn true, so an app already on the device is
                // never advertised.
                if (!isPackageInstalled(packageName)) {
                    if (!((Activity) c).isFinishing()) {
                        if (urlAsString != null) {
                            if (!((Activity) c).isFinishing()) {
                                houseAdBitmap = getBitmapFromURL("http://ads.example/fullscreenad.jpg");
                            }
                        }
                        // A decoded image makes the result false, which onPostExecute treats as
                        // the signal to show the house ad.
                        toReturn = houseAdBitmap == null;
                    } else {
                        // When the activity is finishing, the result falls to notDownloaded.
                        // onPostExecute then checks isFinishing again and shows nothing.
                        toReturn = notDownloaded;
                    }
                }
            } catch (Exception | Error e) {}


            return toReturn;
        }

        /**
         * Runs on the main thread. Both branches are skipped while the activity is finishing, so
         * the views of a closing screen are not touched.
         */
        @Override
        protected void onPostExecute(Boolean noHouseAd) {
            super.onPostExecute(noHouseAd);

            if (!noHouseAd) {
                if (!((Activity) c).isFinishing()) {
                    showFullscreen(houseAdBitmap, packageName, 0);
                }
            } else {
                if (!((Activity) c).isFinishing()) {
                    // With no house ad, an interstitial is tried instead; showedOffline stops the
                    // timer from showing a second one.
                    showOfflineAds();
                }
            }
        }

        /**
         * Returns null on any failure. doInBackground then returns true, so no blank house ad is
         * shown and onPostExecute goes to the offline fallback.
         */
        public Bitmap getBitmapFromURL(String srcc) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(srcc);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        /**
         * Lines are joined with no separator, so a response of abc followed by def becomes abcdef.
         * The reader is closed even when reading fails.
         */
        private String downloadUrl(URL toDownload) throws IOException {
            BufferedReader in = new BufferedReader(new InputStreamReader(toDownload.openStream()));
            String line, finalString = "";
            try {
                while ((line = in.readLine()) != null) {
                    finalString += line;
                }
            } finally {
                in.close();
            }
            return finalString;
        }
    }

    /**
     * logoId is used only when bitmap is null. Setting showedFromInternet first stops the pending
     * timer from adding an interstitial on top.
     */
    private void showFullscreen(Bitmap bitmap, String packageN, int logoId) {
        showedFromInternet = true;
        closeAds.setVisibility(View.VISIBLE);
        houseAds.setVisibility(View.VISIBLE);

        if (bitmap != null)
            houseAds.setImageBitmap(bitmap);
        else
            houseAds.setImageResource(logoId);

        houseAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Opens the store page for the fetched package. If no app handles market
                    // links, startActivity throws and an interstitial is tried instead.
                    i.setData(Uri.parse("market://details?id=" + packageN));
                    startActivity(i);
                } catch (Exception e) {
                    ads();
                }

                // Either way, the overlay is hidden after the tap.
                houseAds.setVisibility(View.INVISIBLE);
                closeAds.setVisibility(View.INVISIBLE);
            }
        });

        closeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                houseAds.setVisibility(View.INVISIBLE);
                closeAds.setVisibility(View.INVISIBLE);

            }
        });

    }

    @Override
    public void onBackPressed() {
        // A visible house ad takes the first back press, which only hides it. houseAds is still
        // null on launches where showMyAds never ran, hence the null check.
        if (houseAds != null && houseAds.getVisibility() == View.VISIBLE) {
            houseAds.setVisibility(View.INVISIBLE);
            closeAds.setVisibility(View.INVISIBLE);
        } else {


            // Otherwise the same ad-then-finish flow runs as on the other screens.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        OpenActivity.this.finish();
                    }
                });
                mInterstitialAd.show();

            } else {
                if (UnityMonetization.isReady("video")) {
                    PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                    if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                        ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                        ad.show(this, new IShowAdListener() {
                            @Override
                            public void onAdStarted(String s) {

                            }

                            @Override
                            public void onAdFinished(String s, UnityAds.FinishState finishState) {
                                OpenActivity.this.finish();
                            }
                        });
                    }
                } else {
                    super.onBackPressed();
                }
            }


        }
    }


}
