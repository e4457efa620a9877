/*
 * Gives every test fresh ad state, its own house-ad server and one background thread for AsyncTask
 * work. launch starts the launcher activity, finishDownload waits on that thread and then runs
 * what it posted to the main looper, and next builds the screen the app last asked for. The server
 * and the thread are torn down after each test.
 */
package us.QuateNor.Thermometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.services.monetization.UnityMonetization;

import houseads.HouseAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Each test starts with no ad loaded or ready and a house-ad server serving an empty folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder adsFolder = new TemporaryFolder();

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One thread only, so a task submitted after the download can run only once the download is
     * done; finishDownload relies on this.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private HttpServer adServer;

    @Before
    public void setUpAds() throws Exception {
        InterstitialAd.serve(false);
        // shown is static in the stub, so without this reset counts would carry over between
        // tests.
        InterstitialAd.shown = 0;
        UnityMonetization.serve("video", null);
        // Also points http.proxyHost and http.proxyPort at this server, so the app's HTTP requests
        // reach the temporary folder.
        adServer = HouseAdServer.start(adsFolder.getRoot());
        // AsyncTask work now runs on background instead of Robolectric's paused executor, so
        // finishDownload can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopAds() {
        adServer.stop(0);
        // JUnit makes a new instance per test and so a new executor; shutting it down keeps the
        // thread from outliving the test.
        background.shutdownNow();
    }

    /** Starts the activity that the launcher intent names, as a phone does. */
    Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is on show and
        // takes clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the house-ad download, then runs its onPostExecute. */
    void finishDownload() throws Exception {
        // The empty task queues behind the download, so get returns once it has finished; a
        // download longer than 10 seconds fails with TimeoutException.
        background.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the app asked for last. */
    <T extends Activity> T next(Class<T> screen) {
        // getNextStartedActivity consumes the intent; if the app started nothing it gives null and
        // the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
