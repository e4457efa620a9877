/*
 * Runs a calibration screen that sits between the launch screen and the thermometer. A first tap
 * on the button shows a spinner for a random 5 to 9 seconds. The button then comes back
 * relabelled, so a second tap opens ThermometerActivity and closes this screen, and an
 * interstitial is tried when it reappears. onCreate sets up the ad and analytics SDKs with keys
 * from OpenActivity. The back key plays a ready ad before finishing.
 */
package us.QuateNor.Thermometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.util.Random;

public class CalibratinActivity extends Activity {

    ProgressBar progress;
    private SharedPreferences prefs;
    private TextView back;

    private Context c = this;
    private InterstitialAd mInterstitialAd;

    /**
     * Shows an interstitial only once the current time passes OpenActivity.adsStartTime. A loaded
     * AdMob ad is shown first. Otherwise a ready Unity "video" placement of type SHOW_AD is shown.
     * If neither is ready, nothing appears.
     */
    private void ads() {
        if (System.currentTimeMillis() > OpenActivity.adsStartTime) {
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
    public void onBackPressed() {
        // When an AdMob ad is ready, its listener is swapped so that closing the ad finishes the
        // screen. This replaces the listener from onCreate, so no reload follows that close.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    CalibratinActivity.this.finish();
                }
            });
            mInterstitialAd.show();

        } else {
            if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    // The Unity path finishes the screen in onAdFinished whatever the finish
                    // state, so a skipped or failed video also leaves.
                    ad.show(this, new IShowAdListener() {
                        @Override
                        public void onAdStarted(String s) {

                        }

                        @Override
                        public void onAdFinished(String s, UnityAds.FinishState finishState) {
                            CalibratinActivity.this.finish();
                        }
                    });
                }
            } else {
                // Default back handling runs only when neither network has a ready ad.
                super.onBackPressed();
            }

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);


        // Both window calls come before setContentView, since requestWindowFeature throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.second_activity);



        MobileAds.initialize(this, OpenActivity.admobID);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(OpenActivity.admobApp);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener reloads after every close, so a later ads() call or back press can find a
        // loaded interstitial again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

        });

        UnityMonetization.initialize(this,OpenActivity.unity,null, false);

        new FlurryAgent.Builder()
                .withLogEnabled(true)  // Enable Logging
                .withCaptureUncaughtExceptions(true)
                .build(this, OpenActivity.flurry);




        progress = findViewById(R.id.progressBar);
        back = findViewById(R.id.back);
        // The first tap only starts calibrating. startCalibrating replaces this listener, so later
        // taps open the thermometer instead.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCalibrating();

            }
        });


        // The spinner stays hidden until a tap starts calibration.
        progress.setVisibility(View.INVISIBLE);


    }

    private void startCalibrating() {
        progress.setVisibility(View.VISIBLE);
        // Hiding the button during the wait keeps its new OPEN listener out of reach until the
        // delay ends.
        back.setVisibility(View.INVISIBLE);
        back.setText("OPEN");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ThermometerActivity.class);

                startActivity(intent);
                finish();
            }
        });

        // new Handler() binds to the main looper because this runs from a click callback. The
        // posted Runnable is therefore already on the UI thread, and runOnUiThread runs its body
        // at once.
        Handler handler = new Handler();
        // The delay is nextInt(4000) + 5000, which gives 5000 to 8999 ms. For example, a draw of
        // 1200 waits 6.2 s.
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.INVISIBLE);
                        back.setVisibility(View.VISIBLE);
                        // The interstitial is tried as the OPEN button reappears, still subject to
                        // the time gate in ads().
                        ads();

                    }
                });
            }
        }, new Random().nextInt(4000) + 5000);


    }
}
