/*
 * Holds the helpers the other test classes import: the activity's WebView, its bridge bound as
 * "Android", the default preferences and a temporary ContentServer. It also tests the activity
 * itself: the page it loads, the page calls its life cycle sends, menu items driven by the bridge,
 * the first-start push setting, and how the ad zone from the server decides whether an ad is
 * shown.
 */
package com.wellalor.rappermikewest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WellaLorAndroidMainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static ShadowWebView page(WellaLorAndroidMain activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    static WellaLorAndroidMain.JavaScriptInterface bridge(WellaLorAndroidMain activity) {
        return (WellaLorAndroidMain.JavaScriptInterface) page(activity).getJavascriptInterface("Android");
    }

    static SharedPreferences preferences() {
        // The same default preferences that AlarmService reads, so tests can seed or check
        // "LastBlogID" and other keys.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the content server on a folder holding the given file, runs the job, and stops the server. */
    static void withServer(TemporaryFolder folder, String file, String content, Runnable job) throws Exception {
        Path data = folder.getRoot().toPath();
        // The file is written before the server starts, and the server is stopped in finally, so a
        // failing job never leaves port 8765 bound for the next test.
        Files.writeString(data.resolve(file), content);
        HttpServer server = ContentServer.start(8765, data);
        try {
            job.run();
        } finally {
            server.stop(0);
        }
    }

    static WellaLorAndroidMain start() {
        // setup runs create, start, postCreate, resume and visible, leaving the activity fully
        // shown.
        return Robolectric.buildActivity(WellaLorAndroidMain.class).setup().get();
    }

    @Test
    public void startsOnThePageWithTheBridgeBound() {
        // Only create runs, so the last URL is still the start page; after setup it would be the
        // foreground call.
        WellaLorAndroidMain activity = Robolectric.buildActivity(WellaLorAndroidMain.class).create().get();
        assertEquals("file:///android_asset/www/index.html", page(activity).getLastLoadedUrl());
        assertTrue(bridge(activity) != null);
    }

    @Test
    public void lifeCycleSendsThePageItsCalls() {
        ActivityController<WellaLorAndroidMain> controller = Robolectric.buildActivity(WellaLorAndroidMain.class).setup();
        ShadowWebView page = page(controller.get());
        assertEquals("javascript:Device_executeFOREGROUND();", page.getLastLoadedUrl());
        controller.get().onBackPressed();
        assertEquals("javascript:Device_executeKEYBACK();", page.getLastLoadedUrl());
        controller.pause();
        assertEquals("javascript:setForegroundGlobal(false);", page.getLastLoadedUrl());
        controller.stop().destroy();
        assertEquals("javascript:Device_executeEXIT();", page.getLastLoadedUrl());
    }

    static Menu menu(WellaLorAndroidMain activity) {
        Menu menu = new RoboMenu(activity);
        // Only onPrepareOptionsMenu runs on the empty menu, so the items checked are those it adds
        // and makes visible.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void optionsMenuFollowsTheBridge() {
        WellaLorAndroidMain activity = start();
        WellaLorAndroidMain.JavaScriptInterface bridge = bridge(activity);
        bridge.setCurrPage("divOptionsPage");
        assertTrue(menu(activity).findItem(R.id.save) != null);
        bridge.setCurrPage("divBlogs");
        // An empty phone number hides the call item; a number, as set below, shows it.
        bridge.setHasPhone("");
        assertFalse(menu(activity).findItem(R.id.phoneCall).isVisible());
        bridge.setHasPhone("5550100");
        bridge.setHasText("5550100");
        bridge.setHasStreamLink("radio.example.com");
        bridge.setHasPhotosLink("example.com/photos");
        bridge.setHasVideosLink("example.com/videos");
        Menu menu = menu(activity);
        for (int id : new int[] {R.id.phoneCall, R.id.phoneText, R.id.stream, R.id.photos, R.id.videos})
            assertTrue(menu.findItem(id).isVisible());
    }

    @Test
    public void menuItemSendsItsPageFunction() {
        WellaLorAndroidMain activity = start();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.stream)));
        assertEquals("javascript:launchListenLive();", page(activity).getLastLoadedUrl());
    }

    @Test
    public void firstStartTurnsPushOnUnlessTheUserTurnedItOff() {
        // The first start saves "-1"; once the user has saved "0", another start keeps it.
        start();
        assertEquals("-1", preferences().getString("PREF_REFRESH_CONTENT", ""));
        preferences().edit().putString("PREF_REFRESH_CONTENT", "0").commit();
        start();
        assertEquals("0", preferences().getString("PREF_REFRESH_CONTENT", ""));
    }

    int adsWithZone(String zone) throws Exception {
        // A one-element array lets the lambda hand the ad container back, since a lambda can't
        // assign a local variable.
        LinearLayout[] admob = new LinearLayout[1];
        withServer(folder, "publishers.properties", "rappermikewest=" + zone, () -> admob[0] = start().findViewById(R.id.admob));
        return admob[0].getChildCount();
    }

    @Test
    public void zoneIdShowsAnAdAndIsSaved() throws Exception {
        // A real zone id adds one child view to the ad container and is saved under
        // "AdPublisherID".
        assertEquals(1, adsWithZone("a14f2c9e7b5d3a1"));
        assertEquals("a14f2c9e7b5d3a1", preferences().getString("AdPublisherID", ""));
    }

    @Test
    public void zoneZeroShowsNoAd() throws Exception {
        assertEquals(0, adsWithZone("0"));
    }

    @Test
    public void errorAnswerFallsBackToTheSavedZone() throws Exception {
        preferences().edit().putString("AdPublisherID", "saved").commit();
        // An HTML error body is not taken as a zone: the saved zone is kept and still shows an ad.
        assertEquals(1, adsWithZone("<html>Internal Server Error</html>"));
        assertEquals("saved", preferences().getString("AdPublisherID", ""));
    }

    @Test
    public void noServerStartsWithoutAnAd() {
        // With no server running and no zone set in this test, start adds no view to the ad
        // container.
        assertEquals(0, ((LinearLayout) start().findViewById(R.id.admob)).getChildCount());
    }
}
