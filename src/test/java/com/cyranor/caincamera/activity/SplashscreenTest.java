/*
 * Drives the splash activity through its config fetch under Robolectric. Each test writes a JSON
 * config into a temporary folder that a local AdConfigServer serves, then starts the activity. It
 * runs the queued background request by hand with fetchConfig, then checks which screen starts
 * next and which ad dialog shows. splashscreen keeps its state in static fields, so setUp resets
 * them before every test. MainActivity reads those same statics when back is pressed.
 */
package com.cyranor.caincamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cyranor.caincamera.R;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import adconfig.AdConfigServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the splash screen against the config server stand-in and the ad stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every AsyncTask the activity executes is appended here instead of being run; fetchConfig
     * takes the tasks in order.
     */
    private final List<Runnable> configTasks = new ArrayList<>();
    private HttpServer server;
    private JSONObject config;

    @Before
    public void setUp() throws Exception {
        // Swaps the AsyncTask executor for configTasks::add, so no request runs until a test calls
        // fetchConfig.
        ShadowPausedAsyncTask.overrideExecutor(configTasks::add);
        // These fields are static and outlive the activity, so values left by an earlier test
        // would change which ad path is taken.
        splashscreen.ads_bool = true;
        splashscreen.interstitialAd = null;
        splashscreen.ginterstitialAd = null;
        // The path is relative to the working directory. Tests edit this JSON and then call serve,
        // so each test starts from the same base config.
        config = new JSONObject(Files.readString(Paths.get("stubs/adconfig/com.cyranor.caincamera.json")));
        // Port 0 lets the system pick a free port; the port actually bound is read back on the
        // next line.
        server = AdConfigServer.start(0, folder.getRoot().toPath());
        // The URL's path matches the only context the server answers, so with the real port filled
        // in, the POST reaches this server.
        System.setProperty("adconfig.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/addmob_admin/api.php");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Until this runs the folder is empty and the server answers 404 with plain text. Calling it
     * again overwrites the file with the current config.
     */
    private void serve() throws Exception {
        Path file = folder.getRoot().toPath().resolve("com.cyranor.caincamera.json");
        Files.writeString(file, config.toString());
    }

    /** Runs the config request (the POST to the stand-in) and what it posts to the main thread. */
    private void fetchConfig() {
        // remove(0) throws if the activity queued no request. The idle then runs what the task
        // posted back, together with the ad load callbacks that the ad classes post to the main
        // looper.
        configTasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking the positive button dismisses the dialog. The idle then runs the dismiss listener,
     * which reaches the activity's ad listener.
     */
    private static void close(Dialog ad) {
        ((AlertDialog) ad).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(splashscreen activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one,
        // and null once none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void pressBackOnMainScreen() {
        // A fresh MainActivity is enough, because the rr preference and the interstitial it shows
        // both live outside the instance.
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
    }

    @Test
    public void withoutNetworkRetryChecksAgainAndFetchesTheConfig() throws Exception {
        serve();
        ActivityController<splashscreen> controller = Robolectric.buildActivity(splashscreen.class);
        ConnectivityManager manager = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before setup, so the network check made while the activity starts finds no active
        // network.
        shadowOf(manager).setActiveNetworkInfo(null);
        splashscreen activity = controller.setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals("Please check your internet connection.", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // No network means no request was queued.
        assertTrue(configTasks.isEmpty());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The positive button re-runs the check; now that a network is connected, the request is
        // queued and fetchConfig can run it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fetchConfig();
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void facebookAdShowsOverMainScreenAndBackLeadsToExit() throws Exception {
        serve();
        splashscreen activity = Robolectric.buildActivity(splashscreen.class).setup().get();
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spin_kit).getVisibility());
        // Until the config arrives, the spinner shows and the window ignores touches.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        fetchConfig();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        close(ad); // rr is 0: the ad reloads, and neither screen opens again
        assertNull(nextStarted(activity));
        // Back sets rr to 1 and shows the ad that reloaded after the first close; closing that ad
        // now opens exit.
        pressBackOnMainScreen();
        Dialog reloaded = ShadowDialog.getLatestDialog();
        assertTrue(reloaded != ad && reloaded.isShowing());
        close(reloaded);
        assertEquals(exit.class.getName(), nextStarted(activity));
    }

    @Test
    public void adMobAdShowsOverMainScreenAndClosingItWithRr1OpensExit() throws Exception {
        // The config's "ad mob" value is read as adtype "admob", as asserted below.
        config.put("adtype", "ad mob");
        serve();
        splashscreen activity = Robolectric.buildActivity(splashscreen.class).setup().get();
        fetchConfig();
        assertEquals("admob", splashscreen.adtype);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        // Back sets rr to 1 while the first ad is still showing, so closing it opens exit.
        pressBackOnMainScreen();
        close(ad);
        assertEquals(exit.class.getName(), nextStarted(activity));
    }

    @Test
    public void emptyAdtypeIsFacebookAndAnEmptyPlacementOpensMainScreenWithoutAds() throws Exception {
        // An empty adtype falls back to facebook. The empty placement makes loadAd report an
        // error, so ads ends false and no dialog opens.
        config.put("adtype", "").put("fb_interstitial", "");
        serve();
        splashscreen activity = Robolectric.buildActivity(splashscreen.class).setup().get();
        fetchConfig();
        assertEquals("facebook", splashscreen.adtype);
        assertFalse(splashscreen.ads);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    private void opensMainScreenWithoutAds() {
        // Both flags start true, so the asserts below show that the fetch itself cleared ads and
        // left both interstitials null.
        splashscreen.ads_bool = true;
        splashscreen.ads = true;
        splashscreen activity = Robolectric.buildActivity(splashscreen.class).setup().get();
        fetchConfig();
        assertFalse(splashscreen.ads);
        assertNull(splashscreen.interstitialAd);
        assertNull(splashscreen.ginterstitialAd);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void aFailedRequestOrAnUnusableConfigOpensMainScreenWithoutAds() throws Exception {
        opensMainScreenWithoutAds(); // unknown package: the reply is not JSON
        // An adtype that is neither facebook nor ad mob.
        config.put("adtype", "unity");
        serve();
        opensMainScreenWithoutAds();
        // A config missing the tc key.
        config.remove("tc");
        serve();
        opensMainScreenWithoutAds();
        splashscreen.adtype = null; // first start, and the request fails
        // With the server stopped, the POST fails outright and no reply arrives.
        server.stop(0);
        opensMainScreenWithoutAds();
    }
}
