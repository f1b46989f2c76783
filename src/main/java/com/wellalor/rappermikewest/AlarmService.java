/*
 * Fetches the blog feed, takes the first entry of its "blogs" array, and posts a notification only
 * when that entry's id differs from the one saved under "LastBlogID". It then saves the id, so
 * later polls of the same feed stay silent.
 */
package com.wellalor.rappermikewest;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Polling service, started by the alarm that startPushService sets: notifies the user of a new post.
public class AlarmService extends IntentService
{
	public AlarmService()
	{
		super("AlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String sFeed = WellaLorAndroidMain.sendRequest(this, getResources().getString(R.string.url_blogs));
		try {
			JSONArray aBlogs = new JSONObject(sFeed).getJSONArray("blogs");
			// Without this check, getJSONObject(0) would throw on an empty feed.
			if (aBlogs.length() == 0)
				return;
			JSONObject oBlog = aBlogs.getJSONObject(0);
			String sID = oBlog.getString("id");
			String sTitle = oBlog.getString("title");

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			if (sID.equals(preferences.getString("LastBlogID", "")))
				return;

			Notification notification = new Notification(R.drawable.ic_launcher, sTitle, System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, WellaLorAndroidMain.class), 0);
			notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), sTitle, contentIntent);
			// Auto-cancel removes the notification when it is tapped. It is posted under the fixed
			// id 1, so a newer post replaces one still shown.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);

			// The id is saved only after notifying, so a failure earlier leaves it unchanged and
			// the next poll tries again.
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("LastBlogID", sID);
			edit.commit();
		}
		catch (JSONException e) {
			Log.i(getClass().getSimpleName(), "No post: " + e.getMessage());
		}
	}
}
