/*
 * Connects native code to Android push and local notifications. Push registration starts a
 * REGISTER intent service below KitKat; on KitKat and later it calls GoogleCloudMessaging from an
 * AsyncTask and passes the id to native code through NativeOnRegistered. Local notifications
 * become AlarmManager broadcasts whose PendingIntent request code is the notification id. Each
 * scheduled id is also stored in a private SharedPreferences file as a JSON array of alert body,
 * action, sound and badge. The static NotificationIdLock serializes access to that file, and most
 * methods take their context from MainActivity.instance, so it must be set first.
 */
package com.ea.blast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

class NotificationAndroid 
{
	// Logging enabled flags and log tag
	private static final boolean LOG_INFO_ENABLED = false;
	/**
	 * Both flags are false, so LogInfo and LogError do nothing; failures show up only through
	 * return values such as false from scheduling or cancelling.
	 */
	private static final boolean LOG_ERROR_ENABLED = false;
	private static final String LOG_TAG = "EAMCore/NotificationAndroid";

	/**
	 * Scheduling and cancelling build intents with this same action, and intent matching ignores
	 * extras, so a cancel PendingIntent with the same request code finds the scheduled alarm.
	 */
	private static final String LOCAL_NOTIFICATION_SCHEDULE_INTENT = "com.google.android.local.intent.SCHEDULE";
	/**
	 * Used only on the pre-KitKat path, where registration and unregistration are requested by
	 * starting a service with these actions.
	 */
	private static final String REGISTER_INTENT = "com.google.android.c2dm.intent.REGISTER";
	private static final String UNREGISTER_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	// local notification save file name and the string keys which map to local notification data
	// in the file.
	private static final String LOCAL_NOTIFICATION_SAVE_FILE = "EAScheduledLocalNotifications";
	/**
	 * Extra keys under which the alarm intent carries each field of a local notification.
	 */
	public static final String NOTIFICATION_FIELD_ALERT_BODY = "alert_body";
	public static final String NOTIFICATION_FIELD_ALERT_ACTION = "alert_action";
	public static final String NOTIFICATION_FIELD_BADGE_NUMBER = "badge_number";
	public static final String NOTIFICATION_FIELD_SOUND_NAME = "sound_name";
	public static final String NOTIFICATION_FIELD_NOTIFICATION_ID = "notification_id";

	/**
	 * Static and true until NotifyPendingStartupLocalNotifications runs with a receiver present;
	 * while true, RemovePendingNotificationIdFromSchedule deletes ids from the file, afterwards it
	 * does nothing.
	 */
	private static boolean mFirstPendingNotificationCheck = true;

	/**
	 * Created lazily inside whichever AsyncTask runs first and then reused by later register and
	 * unregister tasks.
	 */
	private com.google.android.gms.gcm.GoogleCloudMessaging gcm;
	
	// RNG used for generating random values.
	private Random mRNG;

	// Lock used to prevent concurrent access to notification Id list
	private static Object NotificationIdLock = new Object();
	
	NotificationAndroid()
	{
		LogInfo("NotificationAndroid Constructor");
		mRNG = new Random();
	}
	
	/**
     * Kick off registration service
     */
	public void RegisterApplicationForNotifications(String senderEmail)
	{		
		LogInfo("RegisterApplicationForNotifications - Starting Registration Service, senderEmail: " + senderEmail);
		Activity mainActivity = MainActivity.instance;

		// Below KitKat the registration id does not come back here; the service is started with a
		// broadcast PendingIntent naming this package plus the sender, and nothing is passed to
		// native code in this branch.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			//Register for notification
			Intent registrationIntent = new Intent(REGISTER_INTENT);
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(mainActivity, 0, new Intent().setPackage(mainActivity.getPackageName()), 0));
			registrationIntent.putExtra("sender", senderEmail);
			mainActivity.startService(registrationIntent);
		}
		else
		{		
			new AsyncTask<Object, Void, String>() {
				@Override
				protected String doInBackground(Object... params) {
					// gcm.register blocks, so it runs in doInBackground; params[0] is the activity
					// and params[1] the sender. A null sender or any exception leaves the result
					// null.
					String registrationId = null;
					try {
						if(gcm == null)
						{
							gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance((Activity)params[0]);
						}
						if( gcm != null && params[1] != null)
						{
							registrationId = gcm.register((String) params[1]);
							LogInfo("Device registered, registrationId = " + registrationId);
						}
						else
						{
							LogInfo("Device not registered. GCM not found.");
						}
					}
					catch (Exception ex) {
						LogError(ex.getMessage());
					}
					return registrationId;
				}
		
				@Override
				protected void onPostExecute(String registrationId) {
					// onPostExecute runs on the UI thread; native code is told only on success, so
					// a failed registration produces no native callback.
					if(registrationId != null)
					{
						LogInfo("Device registered, registrationId = " + registrationId);
						NativeOnRegistered(registrationId);
					}
				}
			}.execute(mainActivity, senderEmail) ;
		}
    }
	
	public void UnregisterApplicationForNotifications()
	{
		LogInfo("UnregisterApplicationForNotifications - Starting Unregistration Service");
		Activity mainActivity = MainActivity.instance;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			//Unregister for Notification
			Intent unregistrationIntent = new Intent(UNREGISTER_INTENT);
			unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(mainActivity, 0, new Intent().setPackage(mainActivity.getPackageName()), 0));
			mainActivity.startService(unregistrationIntent);
		}
		else
		{
		
			new AsyncTask<Object, Void, String>() {
				@Override
				protected String doInBackground(Object... params) {
					// Empty on success; on failure the exception message becomes the result, which
					// onPostExecute only logs.
					String msg = "";
					try {
						if(gcm == null)
						{
							gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance((Activity)params[0]);
						}
						gcm.unregister();
					} catch (Exception ex) {
						msg = "Error : " + ex.getMessage();
					}
					return msg;
				}
		
				@Override
				protected void onPostExecute(String msg) {
					LogInfo(msg);
				}
			}.execute(mainActivity) ;
	
		}
		// Clear pending notification messages
        if(C2DMReceiver.instance != null)
        {
        	// Pending messages in both receivers are dropped right after unregistration is
        	// started, without waiting for the background task to finish.
        	C2DMReceiver.instance.ClearPendingStartupMessages();
        	C2DMReceiver.instance.ClearPendingBackgroundMessages();
        }
        if(LocalNotificationReceiver.instance != null)
        {
        	LocalNotificationReceiver.instance.ClearPendingStartupMessages();
        	LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
        }
	}
	
	/**
     * Notify the incoming push notifications
     */
    public void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
    {		
		// Clear notifications from the UI
        if(C2DMReceiver.instance != null)
        {
        	// The OS notification bar is cleared before the queued startup messages are delivered;
        	// srcModulePtr and listenerPtr are passed through unchanged.
        	C2DMReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
	        // Process any push notifications pending processing.
	    	C2DMReceiver.instance.NotifyPendingStartupPushNotifications(srcModulePtr, listenerPtr);
        }
    }
    
    /**
     * Notify the incoming push notifications
     */
    public void NotifyPendingBackgroundPushNotifications()
    {
        // Clear notifications from the UI
        if(C2DMReceiver.instance != null)
        {
        	// Background messages are delivered and then cleared, so a second call does not
        	// deliver the same messages again.
        	C2DMReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);
	        // Process any push notifications pending processing.
	        C2DMReceiver.instance.NotifyPendingBackgroundPushNotifications();
			// Clear the background notifications after they have been processed.
	        C2DMReceiver.instance.ClearPendingBackgroundMessages();
        }
    }
    
    public void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr)
    {		
		// Clear notifications from the UI
        if(LocalNotificationReceiver.instance != null)
        {
        	LocalNotificationReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
        	LocalNotificationReceiver.instance.NotifyPendingStartupLocalNotifications(srcModulePtr, listenerPtr);
        	// Set only when the receiver exists, so if it is missing,
        	// RemovePendingNotificationIdFromSchedule keeps removing ids.
        	mFirstPendingNotificationCheck = false;
        }
    }
    
    /**
     * Notify the incoming local notifications
     */
    public void NotifyPendingBackgroundLocalNotifications()
    {
        // Clear notifications from the UI
        if(LocalNotificationReceiver.instance != null)
        {
        	LocalNotificationReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);
	        // Process any local notifications pending processing.
	        LocalNotificationReceiver.instance.NotifyPendingBackgroundLocalNotifications();
			// Clear the background notifications after they have been processed.
	        LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
        }
    }
    
    /**
     * If the application was launched via the launch URL scheme, notify the application
     */
    public void VerifyUrlLaunch()
    {
    	Intent launchIntent = MainActivity.instance.getIntent();
    	// getDataString is null when the launch intent has no data URI, and then native code is
    	// not called.
    	String launchUrl = launchIntent.getDataString();
    	LogInfo("LaunchUrl: " + launchUrl);
    	if (launchUrl != null)
    	{
    		NativeOnNotifyOpenUrl(launchIntent, launchUrl);
    	}
    }
    
    public boolean ScheduleLocalNotification(String notificationAlert, String alertAction, String soundName, int badgeNumber, int delayInSeconds, int notificationId)
    {    	
    	// The id is recorded before the alarm is set; if the id is already stored or the commit
    	// fails, no alarm is created.
    	if(!AddNotificationIdToSchedule(notificationAlert, alertAction, soundName, badgeNumber, notificationId))
    	{
    		LogError("ScheduleLocalNotification: Failed to add notification to schedule list.");
    		return false;
    	}
		// Set the alarm to go off at a specific time
		Calendar cal = Calendar.getInstance();
		// The delay counts from now in wall-clock time: a delay of 90 at 12:00:00 gives 12:01:30,
		// and RTC_WAKEUP wakes the device for it.
		cal.add(Calendar.SECOND, delayInSeconds);
    	// The request code is notificationId, and FLAG_UPDATE_CURRENT replaces the extras of any
    	// existing PendingIntent that matches it.
    	PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(notificationAlert, alertAction, soundName, badgeNumber, notificationId);
    	AlarmManager am = (AlarmManager)MainActivity.instance.getSystemService(Activity.ALARM_SERVICE);
    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    	return true;
    }
    
    /**
     * Returns a flat array with five strings per notification (id, body, action, sound, badge), so
     * two stored notifications give ten entries, in the iteration order of getAll rather than
     * scheduling order.
     */
    public Object[] GetAllLocalNotifications()
    {
    	ArrayList<String> notificationList = new ArrayList<String>();
    	synchronized(NotificationIdLock)
    	{
	    	// Get all the existing notification Ids
			SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Activity.MODE_PRIVATE);
			Map<String, ?> keys = sharedPrefs.getAll();
			for (String scheduledNotificationId : keys.keySet())
			{
				// For each notification Id, parse the JSON data into a data array
				notificationList.add (scheduledNotificationId);
				Object dataString = keys.get(scheduledNotificationId);
				// Non-string values and JSON parse failures both add placeholders, which keeps the
				// five-entries-per-id stride that callers index by.
				if(dataString instanceof String)
				{
		    		try 
		    		{
		    			JSONArray notificationDataArray = new JSONArray((String) dataString);
						// In each array, add the alert body, action, sound and badge count.
						notificationList.add(notificationDataArray.optString(0, ""));
						notificationList.add(notificationDataArray.optString(1, ""));
						notificationList.add(notificationDataArray.optString(2, ""));
						// The badge defaults to "0" instead of empty, so the field always holds a
						// number.
						notificationList.add(notificationDataArray.optString(3, "0"));
		    		} 
		    		catch (Exception e) 
		    		{
		    			LogError("GetAllLocalNotifications: Error parsing saved data.");
		    			notificationList.add("");
		    			notificationList.add("");
		    			notificationList.add("");
		    			notificationList.add("0");
		    		}
				}
				else
				{
					// There was no saved data, add empty fields.
	    			notificationList.add("");
	    			notificationList.add("");
	    			notificationList.add("");
	    			notificationList.add("0");
				}
			}
    	}
		// The result is a String[] returned as Object[]; an empty file gives a zero-length array.
		String[] notificationsArray = new String[notificationList.size()];
		return notificationList.toArray(notificationsArray);
    }
    
    public boolean CancelLocalNotification(int notificationId)
    {
    	// An id not in the file returns false without touching AlarmManager.
    	if(!RemoveNotificationIdFromSchedule(notificationId))
    	{
    		LogError("CancelLocalNotification: Failed to remove notification from schedule list.");
    		return false;
    	}
    	// The bare intent matches the scheduled one on action and request code; extras are ignored
    	// in matching, so they are not needed here.
    	PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(notificationId);
    	AlarmManager am = (AlarmManager)MainActivity.instance.getSystemService(Activity.ALARM_SERVICE);
    	am.cancel(sender);
    	return true;
    }
    
    public void CancelAllLocalNotifications()
    {
    	synchronized(NotificationIdLock)
    	{
	    	// Get all the existing notification Ids
			SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Activity.MODE_PRIVATE);
			Map<String, ?> keys = sharedPrefs.getAll();
			for (String scheduledNotificationId : keys.keySet())
			{
		    	// Keys are written as String.valueOf of the id, so parsing each one back gives the
		    	// request code used when scheduling.
		    	PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(Integer.valueOf(scheduledNotificationId));
		    	AlarmManager am = (AlarmManager)MainActivity.instance.getSystemService(Activity.ALARM_SERVICE);
		    	am.cancel(sender);    		
			}
			// Clear the notification file as well.
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// The file is cleared only after every stored alarm is cancelled; commit writes
			// synchronously while the lock is still held.
			editor.clear();
			editor.commit();
			return;
    	}
    }
    
    private PendingIntent GeneratePendingIntentFromLocalNotificationData(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId)
    {
    	//Initialize the pending intent for the given data.
    	Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
    	intent.putExtra(NOTIFICATION_FIELD_ALERT_BODY, alertBody);
		intent.putExtra(NOTIFICATION_FIELD_ALERT_ACTION, alertAction);
		intent.putExtra(NOTIFICATION_FIELD_SOUND_NAME, soundName);
		intent.putExtra(NOTIFICATION_FIELD_BADGE_NUMBER, badgeNumber);
		intent.putExtra(NOTIFICATION_FIELD_NOTIFICATION_ID, notificationId);
    	// Here notificationId serves only as the request code, so each id gets its own
    	// PendingIntent instead of replacing others.
    	return PendingIntent.getBroadcast(MainActivity.instance, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private PendingIntent GeneratePendingIntentFromLocalNotificationData(int notificationId)
    {
    	//Initialize the pending intent for the given data.
    	Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
    	// Flags 0 returns the existing matching PendingIntent if there is one, which is what
    	// AlarmManager.cancel needs.
    	return PendingIntent.getBroadcast(MainActivity.instance, notificationId, intent, 0);
    }
    
    /**
     * Draws random ids until one has no key in the file. The id is only free at the moment of the
     * check and is not reserved until AddNotificationIdToSchedule stores it.
     */
    public int GenerateUniqueNotificationId()
	{
    	synchronized(NotificationIdLock)
    	{
    		int notificationId;
			do
			{
				// nextInt with a bound yields 0 to Integer.MAX_VALUE - 1, so ids are never
				// negative.
				notificationId = mRNG.nextInt(Integer.MAX_VALUE);
			} while(!IsNotificationIdAvailable(notificationId));
			
			return notificationId;
    	}
	}
    
    /**
     * Checks only whether the key exists, not its value. Every caller in this class holds
     * NotificationIdLock, which keeps the check and the write after it together.
     */
    private static boolean IsNotificationIdAvailable(int notificationId)
	{
		SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Activity.MODE_PRIVATE);
		return !sharedPrefs.contains(String.valueOf(notificationId));
	}
    
    private boolean AddNotificationIdToSchedule(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId)
    {
    	synchronized(NotificationIdLock)
    	{
	    	if(!IsNotificationIdAvailable(notificationId))
	    	{
	    		LogError("AddNotificationIdToSchedule: Notification Id already in use.");
	    		return false;
	    	}
	    	else
	    	{
				SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
		    	// Collect each data elements from the parameters and convert to a JSONArray which will be stored to file.
		    	ArrayList<String> notificationData = new ArrayList<String>();
		    	notificationData.add(alertBody);
		    	notificationData.add(alertAction);
		    	notificationData.add(soundName);
		    	notificationData.add(String.valueOf(badgeNumber));
		    	// For example body "Hi", action "Open", sound "ding" and badge 3 are stored as
		    	// ["Hi","Open","ding","3"], with the badge as a string.
		    	JSONArray jsArray = new JSONArray(notificationData);
				editor.putString(String.valueOf(notificationId), jsArray.toString());
				// commit returns false if the write fails, and ScheduleLocalNotification then
				// skips setting the alarm.
				return editor.commit();
	    	}
    	}
    }
    
    /**
     * Static, so it can be called without an instance; it returns false when the id is not stored
     * and leaves any alarm untouched.
     */
    public static boolean RemoveNotificationIdFromSchedule(int notificationId)
    {
    	synchronized(NotificationIdLock)
    	{
    		if(IsNotificationIdAvailable(notificationId))
    		{
    			LogError("RemoveNotificationIdFromSchedule: Notification Id does not exist.");
    			return false;
    		}
    		else
    		{
    			SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Activity.MODE_PRIVATE);
    			SharedPreferences.Editor editor = sharedPrefs.edit();
    			editor.remove(String.valueOf(notificationId));
    			return editor.commit();
    		}
    	}
    }
    
    /**
     * Removes the id only before the first startup local-notification check; after that, calls
     * have no effect.
     */
    public static void RemovePendingNotificationIdFromSchedule(int notificationId)
    {
    	if(mFirstPendingNotificationCheck)
    	{
    		RemoveNotificationIdFromSchedule(notificationId);
    	}
    }
    
	/**
	 * Logging 
	 */
	private static void LogInfo(String msg)
	{
		// LOG_INFO_ENABLED is a compile-time false constant, so the branch never runs.
		if (LOG_INFO_ENABLED) Log.i(LOG_TAG, msg);
	}

	private static void LogError(String msg)
	{
		if (LOG_ERROR_ENABLED) Log.e(LOG_TAG, msg);
	}

	/**
     * Native methods used to interact with C++ layer and notify of new content
     */
	static private native void NativeOnRegistered(String registrationId);
	/**
	 * Implemented in native code; VerifyUrlLaunch passes it the launch intent and that intent's
	 * data URI string.
	 */
	static private native void NativeOnNotifyOpenUrl(Intent intent, String urlString);
}
