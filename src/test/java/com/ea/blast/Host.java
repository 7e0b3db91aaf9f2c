package com.ea.blast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import enginestub.NativeEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Does the host's part for the start and the tests. */
public final class Host
{
	/** Launches MainActivity from the package's launch intent, with a URL as its data when given. */
	public static ActivityController<MainActivity> launch(String url)
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (url != null)
			launchIntent.setData(Uri.parse(url));
		return Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
	}

	/** A new process: the app's static state as it starts, and nothing recorded by the engine. */
	public static void reset()
	{
		NativeEngine.calls.clear();
		MainActivity.instance = null;
		// The test application has just made the manifest's receivers, so their instances are set.
		C2DMReceiver.instance.ClearPendingStartupMessages();
		C2DMReceiver.instance.ClearPendingBackgroundMessages();
		LocalNotificationReceiver.instance.ClearPendingStartupMessages();
		LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
		ReflectionHelpers.setStaticField(NotificationAndroid.class, "mFirstPendingNotificationCheck", true);
	}

	/** Sends a broadcast to the manifest's receivers and lets the main looper deliver it. */
	static void broadcast(Intent intent)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowNotificationManager notificationBar()
	{
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
