/*
 * Calls the page bridge's methods directly on a freshly set-up activity. Through Robolectric
 * shadows it checks what each one causes: started intents, dialogs whose clicks call back into the
 * page, notifications, saved preferences and task state.
 */
package com.wellalor.rappermikewest;

import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.bridge;
import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.page;
import static com.wellalor.rappermikewest.WellaLorAndroidMainTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own set-up activity and
     * bridge.
     */
    final WellaLorAndroidMain activity = start();
    final WellaLorAndroidMain.JavaScriptInterface bridge = bridge(activity);

    /**
     * Each call takes the next intent from the started queue, so successive calls return intents
     * in the order they were started.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchURLAddsTheSchemeOnlyWhenMissing() {
        bridge.launchURL("example.com/live");
        assertEquals("http://example.com/live", started().getDataString());
        bridge.launchURL("https://example.com");
        assertEquals("https://example.com", started().getDataString());
    }

    @Test
    public void sendEmailWithAndWithoutRecipient() {
        bridge.sendEmail("mike@example.com", "Hi", "Body");
        // The started intent carries the email intent in EXTRA_INTENT, so the recipients and body
        // are read from that inner intent.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"mike@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));
        bridge.sendEmail("", "Hi", "Body");
        // With no recipient, EXTRA_EMAIL is read back as a string, not as an array as in the case
        // above.
        assertEquals("", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void smsAndCallOpenTheirApps() {
        bridge.sendSMS("5550100", "Hello");
        Intent sms = started();
        assertEquals("sms:5550100", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        bridge.callPhone("5550100");
        assertEquals("tel:5550100", started().getDataString());
    }

    /**
     * Shows a confirm dialog with the given buttons and clicks one. It then idles the main looper
     * so any queued page call runs, and returns the page's last loaded URL.
     */
    String press(int button, String callback, String... buttons) {
        bridge.showConfirm("Exit?", buttons, 0, false, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page(activity).getLastLoadedUrl();
    }

    @Test
    public void showConfirmSendsThePressedButton() {
        // Each case pairs a button count with the pressed button and the index sent: one button,
        // positive, 0; two, negative, 1; three, neutral, 2.
        assertEquals("javascript:onExit('0');", press(AlertDialog.BUTTON_POSITIVE, "onExit", "OK"));
        assertEquals("javascript:onExit('1');", press(AlertDialog.BUTTON_NEGATIVE, "onExit", "Upgrade", "Later"));
        assertEquals("javascript:onExit('2');", press(AlertDialog.BUTTON_NEUTRAL, "onExit", "Exit", "Back", "Cancel"));
        // An empty callback leaves the last URL at the three-button case's, so no call reaches the
        // page.
        assertEquals("javascript:onExit('2');", press(AlertDialog.BUTTON_POSITIVE, "", "OK"));
    }

    @Test
    public void showAlertSendsTheChosenItem() {
        bridge.showAlert("Refresh", new String[] {"Never", "Hourly"}, 0, false, "onRefresh");
        // Item 1 is "Hourly"; its index, not its label, is passed to onRefresh.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onRefresh('1');", page(activity).getLastLoadedUrl());
    }

    @Test
    public void notifyUserThenClearNotifications() {
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        bridge.notifyUser(1, true, false, "New post", "App", "New post");
        bridge.notifyUser(2, false, true, "New post", "App", "New post");
        // The two flags choose the defaults: the first call asks only for vibration, the second
        // only for lights.
        assertEquals(Notification.DEFAULT_VIBRATE, notifications.getNotification(1).defaults);
        assertEquals(Notification.DEFAULT_LIGHTS, notifications.getNotification(2).defaults);
        bridge.clearNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void getPrefGivesTheSavedValueOrTheDefault() {
        assertEquals("none", bridge.getPref("LastBlogID", "none"));
        bridge.savePref("LastBlogID", "3");
        assertEquals("3", bridge.getPref("LastBlogID", "none"));
    }

    @Test
    public void exitAppFinishesAndRequestBackgroundMovesBack() {
        bridge.requestBackground();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        bridge.exitApp();
        assertTrue(activity.isFinishing());
    }
}
