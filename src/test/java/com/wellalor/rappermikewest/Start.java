/*
 * Drives the activity through its life cycle under Robolectric and prints the page's last loaded
 * URL after each step. It also prints whether an ad view was added and which menu titles are
 * visible. The menu ids to select come from the "menu" system property.
 */
package com.wellalor.rappermikewest;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

/** The start: does the host's part for WellaLorAndroidMain under Robolectric and prints what the page is sent.
 *  Run by: mvn -q test -Dtest=Start -Dmenu=refresh,about */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        // Only create runs first, so the first printed URL is the one loaded during onCreate.
        ActivityController<WellaLorAndroidMain> controller = Robolectric.buildActivity(WellaLorAndroidMain.class).create();
        WellaLorAndroidMain activity = controller.get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webView));
        System.out.println("Page: " + page.getLastLoadedUrl());
        controller.start().postCreate(null).resume().visible();
        System.out.println("Ad added: " + (((LinearLayout) activity.findViewById(R.id.admob)).getChildCount() > 0));
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Both menu callbacks run, as on a device, before the visible titles are collected.
        activity.onPrepareOptionsMenu(menu);
        StringBuilder titles = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                titles.append(" ").append(menu.getItem(i).getTitle());
        System.out.println(titles);
        // Splitting an unset property gives one empty name, which the check below skips. Each
        // other name, such as "refresh", is looked up as an id resource by name.
        for (String name : System.getProperty("menu", "").split(",")) {
            if (name.isEmpty())
                continue;
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            activity.onOptionsItemSelected(new RoboMenuItem(id));
            System.out.println("Menu " + name + ": " + page.getLastLoadedUrl());
        }
        // Back, pause, and stop with destroy each print what the page was last sent at that step.
        activity.onBackPressed();
        System.out.println("Back: " + page.getLastLoadedUrl());
        controller.pause();
        System.out.println("Pause: " + page.getLastLoadedUrl());
        controller.stop().destroy();
        System.out.println("Destroy: " + page.getLastLoadedUrl());
    }
}
