/*
 * Checks what the thermometer view draws and when. drawn renders the content view's first child
 * onto a bitmap canvas and reads back each drawn text with its size through Robolectric's canvas
 * shadow. Readings come from an ambient-temperature sensor the test registers, or from battery
 * broadcasts when none is registered. In both cases they stop changing the drawing after pause. A
 * tap swaps units and tries only a Unity ad, and with no network a dialog closes the screen.
 */
package us.QuateNor.Thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class ThermometerTest extends AppTestBase {

    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    private static View surface(ThermometerActivity thermometer) {
        // android.R.id.content holds what the activity set as its content; its first child is the
        // view drawn and tapped here.
        return ((ViewGroup) thermometer.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The texts that the thermometer view draws, large first, each with its text size. */
    private static String drawn(ThermometerActivity thermometer) {
        // The size is arbitrary: the shadow records drawText calls whether or not the text fits.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        surface(thermometer).draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = shadow.getDrawnTextEvent(i);
            // The size is cast to int, so a 48.0 text size reads as 48.
            texts.append(text.text).append(' ').append((int) text.paint.getTextSize()).append(' ');
        }
        return texts.toString().trim();
    }

    private void sendReading(float celsius) {
        Sensor ambient = sensors.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        // values[0] carries the temperature in degrees Celsius, as the ambient sensor reports it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[] {celsius}).build());
    }

    private ActivityController<ThermometerActivity> withAmbientSensor() {
        // Added before the activity is built, so the sensor exists whenever the activity looks it
        // up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE));
        return Robolectric.buildActivity(ThermometerActivity.class).setup();
    }

    @Test
    public void anAmbientReadingShowsCelsiusLargeAndFahrenheitSmallUntilPaused() {
        ActivityController<ThermometerActivity> thermometer = withAmbientSensor();
        sendReading(23.46f);
        // 23.46 shows as 23.5°C and 74.3°F; 74.3 equals 23.5 × 1.8 + 32, whereas 23.46 × 1.8 + 32
        // is 74.228.
        assertEquals("23.5°C 48 74.3°F 24", drawn(thermometer.get()));
        thermometer.pause();
        // A 30°C reading after pause leaves the drawing unchanged, so paused readings no longer
        // reach the view.
        sendReading(30f);
        assertEquals("23.5°C 48 74.3°F 24", drawn(thermometer.get()));
    }

    @Test
    public void withoutTheSensorTheBatteryTemperatureShowsUntilPaused() {
        // Sticky, so the activity receives it when it registers its receiver during setup;
        // EXTRA_TEMPERATURE is in tenths of a degree.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 347));
        ActivityController<ThermometerActivity> thermometer = Robolectric.buildActivity(ThermometerActivity.class).setup();
        // Runs the broadcast delivery that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The shown pair is consistent: 29.0 × 1.8 + 32 = 84.2.
        assertEquals("29.0°C 48 84.2°F 24", drawn(thermometer.get()));
        thermometer.pause();
        // Not sticky, and sent after pause; the unchanged drawing shows it was not applied.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 400));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("29.0°C 48 84.2°F 24", drawn(thermometer.get()));
    }

    @Test
    public void aTapSwapsTheUnitsOfTheLastReadingAndTriesOnlyAUnityAd() {
        // Both ad kinds are available, so a zero interstitial count means the tap never tries
        // AdMob.
        InterstitialAd.serve(true);
        ShowAdPlacementContent video = new ShowAdPlacementContent();
        UnityMonetization.serve("video", video);
        ThermometerActivity thermometer = withAmbientSensor().get();
        sendReading(23.46f);
        surface(thermometer).performClick();
        // Same last reading, units swapped: Fahrenheit now at size 48 and Celsius at 24.
        assertEquals("74.3°F 48 23.5°C 24", drawn(thermometer));
        assertEquals(1, video.shown);
        assertEquals(0, InterstitialAd.shown);
    }

    @Test
    public void withNoNetworkTheNoInternetDialogClosesTheScreen() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ThermometerActivity thermometer = Robolectric.buildActivity(ThermometerActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        // The button's listener runs through a message posted to the main looper, so the looper is
        // idled before checking.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(thermometer.isFinishing());
    }
}
