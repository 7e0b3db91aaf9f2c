/*
 * Receives Google C2DM broadcasts and connects them to native code and to the OS notification bar.
 * Registration results go straight to native callbacks. Each incoming message is checked by
 * OnNotification, and its payload is taken from the first "body" extra and URL-decoded. The
 * message is then queued in one of two static lists and posted as a notification whose id is the
 * list's new size, under that list's tag. Native code later replays the queued intents through the
 * NotifyPending methods and clears the lists and notifications through the Clear methods.
 */
package com.ea.blast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class C2DMReceiver extends BroadcastReceiver
{

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	
	public static final String C2DM_NOTIFICATION_STARTUP_TAG = "c2dm-notification-startup-tag";
	public static final String C2DM_NOTIFICATION_BACKGROUND_TAG = "c2dm-notification-background-tag";
	
	/**
	 * Static so queued intents outlive each receiver object; the platform can create a new
	 * receiver for every broadcast.
	 */
	private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
	private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();

	private static final String LOG_TAG = "EAMCore/C2DMReceiver";
	private static final boolean LOG_INFO_ENABLED = true;
	private static final boolean LOG_ERROR_ENABLED = true;
	
	/**
	 * Points to the most recently constructed receiver, so callers outside a broadcast can reach
	 * the shared lists.
	 */
	public static C2DMReceiver instance;

	public C2DMReceiver()
	{
		C2DMReceiver.LogInfo("C2DMReceiver Constructor");
		instance = this;
	}

	public void ClearPendingStartupMessages()
	{
		sUnhandledStartupMessages.clear();
	}

	public void ClearPendingBackgroundMessages()
	{
		sUnhandledBackgroundMessages.clear();
	}

	/**
	 * The two pointers are passed to native code unchanged with every queued startup intent.
	 */
	public void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
	{
		for (Intent intent : sUnhandledStartupMessages)
			NativeOnPendingMessage(intent, ExtractPayload(intent), srcModulePtr, listenerPtr);
	}

	public void NotifyPendingBackgroundPushNotifications()
	{
		for (Intent intent : sUnhandledBackgroundMessages)
			NativeOnMessage(intent, ExtractPayload(intent));
	}
	
	public void onReceive(Context context, Intent intent)
	{
		C2DMReceiver.LogInfo("onReceive() - " + intent.getAction());

		String action = intent.getAction();

		// Matching is by exact action string, so any other action is only logged.
		if (action.equals(ACTION_REGISTRATION)) {
			HandleRegistration(context, intent);
		} else if (action.equals(ACTION_RECEIVE)) {
			HandleMessage(context, intent);
		} else {
			LogError("Unexpected action: " + action);
		}
	}

	/**
	 * Hook for subclasses: returning false drops the message, so nothing is queued and no
	 * notification is posted; the default accepts every message.
	 */
	protected boolean OnNotification(Context context, Intent intent)
	{
		return true;
	}

	/**
	 * Returns "" when no key starts with "body" or when decoding throws. URLDecoder also maps '+'
	 * to a space, so "a%20b+c" becomes "a b c". If several keys start with "body", the one used
	 * depends on the bundle's key order.
	 */
	protected String ExtractPayload(Intent notificationIntent)
	{
		String payload = "";

		Bundle notificationBundle = notificationIntent.getExtras();

		for (String key : notificationBundle.keySet())
		{
			// The bundle may hold more than one key; only data whose key begins with "body" is used.
			if (!key.startsWith("body"))
				continue;

			try
			{
				payload = URLDecoder.decode(notificationBundle.getString(key), "UTF-8");
			}
			catch (Exception e) { }
			
			break;
		}
		
		return payload;
	}

	/**
	 * Titles the notification with the application label and uses the package's launch intent. Any
	 * failure is logged and no notification is posted. listSize becomes the notification id, so
	 * the third queued startup message is posted as id 3 under the startup tag and stays separate
	 * from ids 1 and 2.
	 */
	protected static void GenerateNotification(Context context, String message, int listSize, String listTag)
	{
		try
		{
			// get the package name;
			String mainActivityPackageName = context.getPackageName(); // this should get the fully qualified
																		// package name
			// generate a title from the application label
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(mainActivityPackageName, 0);
			String title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

			Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(mainActivityPackageName);
			// SINGLE_TOP with CLEAR_TOP brings a running launch activity to the front instead of
			// stacking a new copy.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			ResolveInfo info = context.getPackageManager().queryIntentActivities(mainIntent, 0).get(0);

			GenerateNotification(context, title, message, mainIntent, listSize, listTag);
		}
		catch (Exception e)
		{
			LogError("Failed to generate OS notification: " + e.toString());
		}	
	}
	
	protected static void GenerateNotification(Context context, String title, String message, Intent intent, int notificationId, String notificationTag)
	{
		C2DMReceiver.LogInfo("GenerateNotification title=" + title + " message=" + message + " intent=" + intent.toString() + " notificationId=" + notificationId + " notificationTag=" + notificationTag);
		
		// Icons are looked up by resource name; getIdentifier yields 0 when a name is not found.
		int smallIconId = context.getResources().getIdentifier("ic_stat", "drawable", context.getPackageName());
		int largeIconId = context.getResources().getIdentifier("ic_notif", "drawable", context.getPackageName());

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);

		Notification.Builder builder = new Notification.Builder(context);

		Notification notification = builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
										.setSmallIcon(smallIconId)
										.setLargeIcon(largeIcon).setContentTitle(title)
										.setContentText(message)
										.setWhen(System.currentTimeMillis()).build();

		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same tag and id replaces the earlier notification rather than
		// adding one.
		nm.notify(notificationTag,notificationId, notification);
	}
	
	private void HandleRegistration(Context context, Intent intent)
	{
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		try
		{
			// Checked in this order, so an error extra wins even if a registration id is also
			// present.
			if (error != null)
			{
				C2DMReceiver.LogInfo("Error: " + error);
				C2DMReceiver.NativeOnRegistrationError(error);
			}
			else if (unregistered != null)
			{
				C2DMReceiver.LogInfo("Unregistered: " + unregistered);
				C2DMReceiver.NativeOnUnregistered();
			}
			else if (registrationId != null)
			{
				C2DMReceiver.LogInfo("Registered: " + registrationId);
				C2DMReceiver.NativeOnRegistered(registrationId);
			}
			else
			{
				LogError("Unexpected handleRegistration extras");
			}
		}
		catch (java.lang.UnsatisfiedLinkError linkError)
		{
			C2DMReceiver.LogInfo("C2DMReceiver:HandleRegistration : unsatisfied link");
		}
	}
	
	
	private void HandleMessage(Context context, Intent intent) {
		try
		{
			if (OnNotification(context, intent))
			{
				String payload = ExtractPayload(intent);
	
				// With no main activity yet, the message waits for startup; otherwise it is queued
				// for background replay.
				if (MainActivity.instance == null) {
					sUnhandledStartupMessages.add(intent);
		
					GenerateNotification(context, payload, sUnhandledStartupMessages.size(), C2DM_NOTIFICATION_STARTUP_TAG);
				} else if (MainActivity.instance.IsActivityStopped()) {
					sUnhandledBackgroundMessages.add(intent);
		
					GenerateNotification(context, payload, sUnhandledBackgroundMessages.size(), C2DM_NOTIFICATION_BACKGROUND_TAG);
				} else {
					
					LogInfo("handleMessage " + payload);
					sUnhandledBackgroundMessages.add(intent);
					GenerateNotification(context, payload, sUnhandledBackgroundMessages.size(), C2DM_NOTIFICATION_BACKGROUND_TAG);
				}
			}
		}
		catch (java.lang.UnsatisfiedLinkError error)
		{
			C2DMReceiver.LogInfo("C2DMReceiver:HandleMessage : unsatisfied link");	
		}
	}

	/**
	 * Cancels every notification this app has posted, not only those under the startup tag.
	 */
	public void ClearOSNotificationBarStartup(Context context) 
	{
		ClearOSNotificationBar(context);
	}

	/**
	 * The count comes from the current list size, so call this before
	 * ClearPendingBackgroundMessages, or the ids will not be cancelled.
	 */
	public void ClearOSNotificationBarBackground(Context context) 
	{
		CancelNotifications(context, C2DM_NOTIFICATION_BACKGROUND_TAG, sUnhandledBackgroundMessages.size());
	}

	private void ClearOSNotificationBar(Context context) 
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Cancels the notifications posted under the tag for a list of count messages, ids 1 to count.
	 */
	static void CancelNotifications(Context context, String tag, int count)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A count of 0 cancels nothing.
		for (int notificationId = 1; notificationId <= count; notificationId++)
			nm.cancel(tag, notificationId);
	}
	
	private static void LogInfo(String msg)
	{
		if (LOG_INFO_ENABLED)
			Log.i(LOG_TAG, msg);
	}
	
	private static void LogError(String msg)
	{
		if (LOG_ERROR_ENABLED)
			Log.e(LOG_TAG, msg);
	}

	/**
	 * Implemented in the native library; HandleRegistration catches the link error when it is
	 * absent.
	 */
	private static native void NativeOnRegistered(String registration);
	private static native void NativeOnUnregistered();
	private static native void NativeOnRegistrationError(String error);
	private static native void NativeOnMessage(Intent intent, String payload);
	private static native void NativeOnPendingMessage(Intent intent, String payload, int srcModulePtr, int listenerPtr);
}
