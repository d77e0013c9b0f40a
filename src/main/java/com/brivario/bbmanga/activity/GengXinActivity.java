/*
 * Shows an update prompt with two choices. Update now reads the stored app URL from preferences,
 * opens it with a VIEW intent and closes the screen. Update later posts a notification that can
 * reopen this screen, then closes it. Both choices log an "_update" analytics event naming the
 * choice, and an analytics session runs from each onStart to the matching onStop.
 */
package com.brivario.bbmanga.activity;

import static com.brivario.bbmanga.Strings.APP_SECTION;
import static com.brivario.bbmanga.Strings.APP_URL;

import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.brivario.bbmanga.R;

import java.util.HashMap;
import java.util.Map;

public class GengXinActivity extends ListActivity {

	private static final int NOTIFICATION_UPDATE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		// The event is logged after gotoDownload even though that method calls finish, because
		// finish only schedules the close.
		findViewById(R.id.update_now).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoDownload();
						Map<String, String> params=new HashMap<String,String>();
						params.put("choose", "now");
						FlurryAgent.logEvent("_update", params);
					}
				});
		findViewById(R.id.update_later).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						notifyUpdateApp();
						Map<String, String> params=new HashMap<String,String>();
						params.put("choose", "later");
						FlurryAgent.logEvent("_update", params);
						finish();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Ten minutes: 1000*60*10 = 600000 ms.
		FlurryAgent.setContinueSessionMillis(1000*60*10);
	}

	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

	private void gotoDownload() {

		SharedPreferences app = getSharedPreferences(APP_SECTION, MODE_PRIVATE);
		// An empty string is the fallback when no URL was stored.
		String appUrl = app.getString(APP_URL, "");
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(appUrl));
		startActivity(intent);
		finish();

	}

	private void notifyUpdateApp() {
		// Copies the launching intent, so the extra is set only on the copy; tapping the
		// notification reopens this screen with need_update set.
		Intent intent = new Intent(getIntent());
		intent.putExtra("need_update", true);
		// With the fixed id NOTIFICATION_UPDATE (2), a repeated "later" choice replaces the
		// earlier notification. FLAG_ONE_SHOT lets the tap fire only once, and auto-cancel removes
		// the notification when it is tapped.
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setTicker(getString(R.string.app_update_notifycation_title))
				.setContentTitle(
						getString(R.string.app_update_notifycation_title))
				.setContentText(
						getString(R.string.app_update_notifycation_content))
				.setContentIntent(
						PendingIntent.getActivity(this, 0, intent,
								PendingIntent.FLAG_ONE_SHOT)).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
				NOTIFICATION_UPDATE, notification);

	}
}
