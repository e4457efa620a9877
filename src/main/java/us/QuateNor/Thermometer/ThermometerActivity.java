/*
 * Shows a live temperature on a ThermometerSurface that fills the screen. onResume registers the
 * ambient temperature sensor when the device has one, and otherwise a battery broadcast receiver.
 * Both write the latest value into tmp and redraw. onPause removes whichever source battery says
 * was registered. Tapping the surface flips the unit flag and tries a Unity video. onCreate also
 * sets up the ad SDKs and warns, then closes, when offline.
 */
package us.QuateNor.Thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

public class ThermometerActivity extends Activity {

    private ThermometerSurface thermometerSurface;
    private Sensor AmbientTemperatureSensor;
    private SensorManager mySensorManager;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences prefs;

    /**
     * Flipped on each tap and passed along with every reading.
     */
    private boolean isFahrenh = false;

    /**
     * Records which source onResume registered, so onPause unregisters the matching one. It is
     * only ever set to true.
     */
    private boolean battery = false;
    /**
     * The last reading from either source, 0 before any arrives, so a unit tap can redraw without
     * waiting for a new event.
     */
    private float tmp = 0;

    private mBatInfoReceiver myBatInfoReceiver;


    Context c = this;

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

    /**
     * Same ad-then-finish back flow as the other screens: finish after the ad closes, or default
     * handling when no ad is ready.
     */
    @Override
    public void onBackPressed() {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ThermometerActivity.this.finish();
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
                            ThermometerActivity.this.finish();
                        }
                    });
                }
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Taps only try the Unity video, never the AdMob interstitial, under the same time gate as
     * ads().
     */
    private void adsNotAdmob() {
        if (System.currentTimeMillis() > OpenActivity.adsStartTime) {
            if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(this, null);
                }
            }
        }
    }

    /**
     * A network that is still connecting counts as online, unlike OpenActivity.isNetworkAvailable.
     */
    public boolean isOnline() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = mgr.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {

            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keeps the display on while this screen is shown, so the reading stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        MobileAds.initialize(this, OpenActivity.admobID);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(OpenActivity.admobApp);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

        });

        UnityMonetization.initialize(this, OpenActivity.unity, null, false);

        new FlurryAgent.Builder()
                .withLogEnabled(true)  // Enable Logging
                .withCaptureUncaughtExceptions(true)
                .build(this, OpenActivity.flurry);


        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        thermometerSurface = new ThermometerSurface(this);

        // Each tap redraws the last reading in the other unit straight away.
        thermometerSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFahrenh = !isFahrenh;
                thermometerSurface.setValue(tmp, isFahrenh);

                adsNotAdmob();
            }
        });

        setContentView(thermometerSurface);

        // The check runs once, on create. The dialog's only button finishes this screen, and
        // readings keep updating behind it until then.
        if (!isOnline()) {
            new AlertDialog.Builder(c)
                    .setTitle("No Internet")
                    .setMessage("App requires Internet access to work correctly. Please connect to the Internet and open app again!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ThermometerActivity.this.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }

    private final SensorEventListener AmbientTemperatureSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only ambient temperature events update the value; any other sensor type is ignored.
            if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                tmp = event.values[0];
                thermometerSurface.setValue(tmp, isFahrenh);

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        // The source is chosen on every resume. Without the ambient sensor, a fresh battery
        // receiver is created each time, and onPause removes that same instance.
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        AmbientTemperatureSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        if (AmbientTemperatureSensor != null) {
            mySensorManager.registerListener(AmbientTemperatureSensorListener,
                    AmbientTemperatureSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // No ambient sensor: fall back to the battery temperature
            myBatInfoReceiver = new mBatInfoReceiver();
            this.registerReceiver(myBatInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            battery = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (battery)
            unregisterReceiver(myBatInfoReceiver);
        else
            mySensorManager.unregisterListener(AmbientTemperatureSensorListener);
    }


    class mBatInfoReceiver extends BroadcastReceiver {
        /**
         * Starts at -100 and is overwritten by each broadcast before the check.
         */
        private int temp = -100;

        public mBatInfoReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // Only a reported value of exactly -100 is skipped.
            if (temp != -100) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius. Integer division drops the
                // tenths and 5 is subtracted, so 312 gives 31 and then 26. A broadcast without the
                // extra reads 0 and gives -5.
                tmp = temp / 10 - 5;
                thermometerSurface.setValue(tmp, isFahrenh);
            }
        }

    }


}
