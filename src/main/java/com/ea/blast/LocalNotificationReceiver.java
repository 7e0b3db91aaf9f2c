package com.ea.blast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the alarms set by NotificationAndroid.ScheduleLocalNotification. Like C2DMReceiver's
 * messages, each fired notification is queued in one of two static lists and posted as an OS
 * notification.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	public static final String LOCAL_NOTIFICATION_STARTUP_TAG = "local-notification-startup-tag";
	public static final String LOCAL_NOTIFICATION_BACKGROUND_TAG = "local-notification-background-tag";

	private static List<Intent> sUnhandledStartupNotifications = new ArrayList<Intent>();
	private static List<Intent> sUnhandledBackgroundNotifications = new ArrayList<Intent>();

	public static LocalNotificationReceiver instance;

	public LocalNotificationReceiver()
	{
		instance = this;
	}

	public void ClearPendingStartupMessages()
	{
		sUnhandledStartupNotifications.clear();
	}

	public void ClearPendingBackgroundMessages()
	{
		sUnhandledBackgroundNotifications.clear();
	}

	public void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr)
	{
		for (Intent intent : sUnhandledStartupNotifications)
		{
			// These fired while there was no MainActivity to reach the schedule through.
			NotificationAndroid.RemovePendingNotificationIdFromSchedule(GetNotificationId(intent));
			NativeOnPendingMessage(intent, GetAlertBody(intent), srcModulePtr, listenerPtr);
		}
	}

	public void NotifyPendingBackgroundLocalNotifications()
	{
		for (Intent intent : sUnhandledBackgroundNotifications)
		{
			NativeOnMessage(intent, GetAlertBody(intent));
		}
	}

	/**
	 * With no MainActivity the notification goes to the startup list; otherwise its id leaves the
	 * schedule and it goes to the background list.
	 */
	public void onReceive(Context context, Intent intent)
	{
		if (MainActivity.instance == null)
		{
			sUnhandledStartupNotifications.add(intent);
			C2DMReceiver.GenerateNotification(context, GetAlertBody(intent), sUnhandledStartupNotifications.size(), LOCAL_NOTIFICATION_STARTUP_TAG);
		}
		else
		{
			NotificationAndroid.RemovePendingNotificationIdFromSchedule(GetNotificationId(intent));
			sUnhandledBackgroundNotifications.add(intent);
			C2DMReceiver.GenerateNotification(context, GetAlertBody(intent), sUnhandledBackgroundNotifications.size(), LOCAL_NOTIFICATION_BACKGROUND_TAG);
		}
	}

	public void ClearOSNotificationBarStartup(Context context)
	{
		C2DMReceiver.CancelNotifications(context, LOCAL_NOTIFICATION_STARTUP_TAG, sUnhandledStartupNotifications.size());
	}

	public void ClearOSNotificationBarBackground(Context context)
	{
		C2DMReceiver.CancelNotifications(context, LOCAL_NOTIFICATION_BACKGROUND_TAG, sUnhandledBackgroundNotifications.size());
	}

	private static String GetAlertBody(Intent intent)
	{
		return intent.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY);
	}

	private static int GetNotificationId(Intent intent)
	{
		return intent.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, 0);
	}

	private static native void NativeOnPendingMessage(Intent intent, String alertBody, int srcModulePtr, int listenerPtr);
	private static native void NativeOnMessage(Intent intent, String alertBody);
}
