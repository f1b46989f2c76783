package com.wellalor.rappermikewest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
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
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startsOnThePageWithTheBridgeBound() {
        WellaLorAndroidMain activity = Robolectric.buildActivity(WellaLorAndroidMain.class).create().get();
        assertEquals("file:///android_asset/www/index.html", page(activity).getLastLoadedUrl());
        assertTrue(page(activity).getJavascriptInterface("Android") instanceof WellaLorAndroidMain.JavaScriptInterface);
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
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void optionsMenuFollowsTheBridge() {
        WellaLorAndroidMain activity = Robolectric.buildActivity(WellaLorAndroidMain.class).setup().get();
        WellaLorAndroidMain.JavaScriptInterface bridge = bridge(activity);
        assertEquals(13, menu(activity).size());
        bridge.setCurrPage("divBlogPage");
        assertTrue(menu(activity).findItem(R.id.share) != null);
        bridge.setCurrPage("divOptionsPage");
        assertTrue(menu(activity).findItem(R.id.save) != null);
        bridge.setCurrPage("divAboutPage");
        assertEquals(1, menu(activity).size());
        bridge.setCurrPage("divBlogs");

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
    public void menuItemsSendTheirPageFunctions() {
        WellaLorAndroidMain activity = Robolectric.buildActivity(WellaLorAndroidMain.class).setup().get();
        String[] calls = {"refresh:getBlogs", "recommend:sendRecommend", "site:launchSite", "photos:launchPhotos",
                "videos:launchVideos", "phoneCall:phoneCall", "phoneText:phoneText", "stream:launchListenLive",
                "upgrade:CheckUpgradeMenu", "feedback:sendFeedack", "rate:rateThisApp", "options:PAGE_OptionsPage",
                "about:PAGE_AboutPage", "back:ReturnToMainPage", "share:ShareBlog", "save:SaveOptions"};
        for (String call : calls) {
            String[] idAndFunction = call.split(":");
            int id = activity.getResources().getIdentifier(idAndFunction[0], "id", activity.getPackageName());
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(id)));
            assertEquals("javascript:" + idAndFunction[1] + "();", page(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void firstStartRegistersForPushUnlessTurnedOff() {
        Robolectric.buildActivity(WellaLorAndroidMain.class).setup();
        assertEquals("-1", preferences().getString("PREF_REFRESH_CONTENT", ""));
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());

        preferences().edit().putString("PREF_REFRESH_CONTENT", "0").commit();
        Robolectric.buildActivity(WellaLorAndroidMain.class).setup();
        assertEquals("0", preferences().getString("PREF_REFRESH_CONTENT", ""));
    }

    LinearLayout startWithZone(String zone) throws Exception {
        Path data = folder.getRoot().toPath();
        Files.writeString(data.resolve("publishers.properties"), "rappermikewest=" + zone + "\n");
        HttpServer server = ContentServer.start(8765, data);
        try {
            return Robolectric.buildActivity(WellaLorAndroidMain.class).setup().get().findViewById(R.id.admob);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void zoneIdShowsAnAdAndIsSaved() throws Exception {
        assertTrue(startWithZone("a14f2c9e7b5d3a1").getChildAt(0) instanceof AdView);
        assertEquals("a14f2c9e7b5d3a1", preferences().getString("AdPublisherID", ""));
    }

    @Test
    public void zoneZeroShowsNoAd() throws Exception {
        assertEquals(0, startWithZone("0").getChildCount());
        assertEquals("0", preferences().getString("AdPublisherID", ""));
    }

    @Test
    public void errorAnswerFallsBackToTheSavedZone() throws Exception {
        preferences().edit().putString("AdPublisherID", "saved").commit();
        assertEquals(1, startWithZone("<html>Internal Server Error</html>").getChildCount());
        assertEquals("saved", preferences().getString("AdPublisherID", ""));
    }

    @Test
    public void noServerStartsWithoutAnAd() {
        WellaLorAndroidMain activity = Robolectric.buildActivity(WellaLorAndroidMain.class).setup().get();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.admob)).getChildCount());
        assertEquals("", preferences().getString("AdPublisherID", ""));
    }
}
