/*
 * Checks how startPushService and stopPushService act on the saved "PREF_REFRESH_CONTENT" hours,
 * using the shadow alarm manager and the started-service queue. It also checks how AlarmService
 * polls a feed served by a local ContentServer.
 */
package com.wellalor.rappermikewest;

import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.bridge;
import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.preferences;
import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.start;
import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.withServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * One hour in milliseconds, 3,600,000, the unit of the alarm intervals checked below.
     */
    static final long HOUR = 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final Application application = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
    final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * The hours are saved before startPushService runs, because the interval it schedules follows
     * that preference.
     */
    WellaLorAndroidMain.JavaScriptInterface startPushService(String hours) {
        WellaLorAndroidMain.JavaScriptInterface bridge = bridge(start());
        bridge.savePref("PREF_REFRESH_CONTENT", hours);
        bridge.startPushService();
        return bridge;
    }

    @Test
    public void firstRunRegistersAndPollsDaily() {
        // "-1" is the value a first start writes. It registers for push with the sender id and
        // polls every 24 hours, which is 86,400,000 ms.
        startPushService("-1");
        Intent register = shadowOf(application).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals(application.getString(R.string.GCM_SenderID), register.getStringExtra("sender"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(24 * HOUR, alarm.interval);
        // The alarm's PendingIntent must start AlarmService, the poller.
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pollsAtTheChosenHoursUntilStopped() {
        WellaLorAndroidMain.JavaScriptInterface bridge = startPushService("6");
        assertEquals(6 * HOUR, alarms.peekNextScheduledAlarm().interval);
        bridge.stopPushService();
        // With 6 hours, stopping removes the alarm and starts no unregister intent.
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void zeroNeverPollsAndUnregisters() {
        // "0" schedules no alarm; stopping then sends the UNREGISTER intent, unlike the 6-hour
        // case.
        WellaLorAndroidMain.JavaScriptInterface bridge = startPushService("0");
        assertNull(alarms.peekNextScheduledAlarm());
        bridge.stopPushService();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(application).getNextStartedService().getAction());
    }

    void poll() {
        // onHandleIntent is called directly on the test thread instead of the IntentService worker
        // thread, so each poll is done before the next line runs.
        Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent());
    }

    @Test
    public void newPostIsNotifiedOnce() throws Exception {
        // The saved id is "1" and the feed's first entry is "2". The first poll notifies and saves
        // "2"; the second finds it saved and stays silent.
        preferences().edit().putString("LastBlogID", "1").commit();
        withServer(folder, "rappermikewest.json", "{\"blogs\": [{\"id\": \"2\", \"title\": \"New single\"}, {\"id\": \"1\", \"title\": \"Welcome\"}]}", () -> {
            poll();
            poll();
        });
        assertEquals(1, notifications.size());
        assertEquals("New single", notifications.getAllNotifications().get(0).tickerText.toString());
        assertEquals("2", preferences().getString("LastBlogID", ""));
    }

    @Test
    public void noServerNotifiesNothing() {
        poll();
        assertEquals(0, notifications.size());
    }
}
