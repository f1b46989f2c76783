package com.wellalor.rappermikewest;

import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.bridge;
import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    static final long HOUR = 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final Application application = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));

    WellaLorAndroidMain.JavaScriptInterface startWithRefresh(String hours) {
        WellaLorAndroidMain.JavaScriptInterface bridge =
                bridge(Robolectric.buildActivity(WellaLorAndroidMain.class).setup().get());
        bridge.savePref("PREF_REFRESH_CONTENT", hours);
        shadowOf(application).clearStartedServices();
        bridge.startPushService();
        return bridge;
    }

    @Test
    public void firstRunRegistersAndPollsDaily() {
        startWithRefresh("-1");
        Intent register = shadowOf(application).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals(application.getString(R.string.GCM_SenderID), register.getStringExtra("sender"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(24 * HOUR, alarm.interval);
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pollsAtTheChosenHoursAndStops() {
        WellaLorAndroidMain.JavaScriptInterface bridge = startWithRefresh("6");
        assertEquals(6 * HOUR, alarms.peekNextScheduledAlarm().interval);
        assertNull(shadowOf(application).getNextStartedService());
        bridge.stopPushService();
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void neverPollsNorStaysRegisteredOnZero() {
        WellaLorAndroidMain.JavaScriptInterface bridge = startWithRefresh("0");
        assertNull(alarms.peekNextScheduledAlarm());
        bridge.stopPushService();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(application).getNextStartedService().getAction());
    }

    ShadowNotificationManager poll(String feed) throws Exception {
        Path data = folder.getRoot().toPath();
        Files.writeString(data.resolve("rappermikewest.json"), feed);
        HttpServer server = ContentServer.start(8765, data);
        try {
            Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent());
        } finally {
            server.stop(0);
        }
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static final String FEED = "{\"blogs\": [{\"id\": \"2\", \"title\": \"New single\", \"date\": \"\", \"body\": \"\"},"
            + " {\"id\": \"1\", \"title\": \"Welcome\", \"date\": \"\", \"body\": \"\"}]}";

    @Test
    public void newPostIsNotifiedOnce() throws Exception {
        preferences().edit().putString("LastBlogID", "1").commit();
        Notification notification = poll(FEED).getAllNotifications().get(0);
        assertEquals("New single", notification.tickerText.toString());
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals("2", preferences().getString("LastBlogID", ""));
        assertEquals(1, poll(FEED).size());
    }

    @Test
    public void noServerNotifiesNothing() {
        Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent());
        assertEquals(0, shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("", preferences().getString("LastBlogID", ""));
    }
}
