/*
 * Sends registration and message broadcasts to C2DMReceiver through Host.broadcast and checks what
 * reaches the engine and the notification bar, then drives NotificationAndroid's push delivery,
 * registration and unregistration. A message that arrives with no MainActivity is queued for
 * startup and posted under the startup tag. Once the activity runs, messages go to the background
 * queue and tag, and each queue reaches the engine only when its Notify method is called. Each
 * message intent carries a sender extra and a body under the given key.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.ea.gp.maddenmca.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import enginestub.NativeEngine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Push registration events, messages, their delivery to the engine, (un)registration. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
	@Before
	public void setUp()
	{
		Host.reset();
		// The registration AsyncTasks run their background part at once; their results still post to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static Intent registration(String key, String value, String key2, String value2)
	{
		return new Intent(C2DMReceiver.ACTION_REGISTRATION).putExtra(key, value).putExtra(key2, value2);
	}

	private static Intent message(String key, String body)
	{
		return new Intent(C2DMReceiver.ACTION_RECEIVE).putExtra("from", "sender").putExtra(key, body);
	}

	@Test
	public void registrationEventsReachTheEngineErrorFirst()
	{
		Host.broadcast(registration("registration_id", "reg-1", "other", "x"));
		Host.broadcast(registration("unregistered", "com.ea.gp.maddenmca", "other", "x"));
		// With both an error and an id present, only the error is expected to reach the engine.
		Host.broadcast(registration("error", "SERVICE_NOT_AVAILABLE", "registration_id", "reg-2"));
		// An intent with none of the three keys is expected to make no call.
		Host.broadcast(registration("other", "x", "more", "y"));

		assertEquals(Arrays.asList("C2DMReceiver.NativeOnRegistered(reg-1)", "C2DMReceiver.NativeOnUnregistered()",
				"C2DMReceiver.NativeOnRegistrationError(SERVICE_NOT_AVAILABLE)"), NativeEngine.calls);
	}

	@Test
	public void messageIsDecodedQueuedAndPostedByWhetherTheGameRuns()
	{
		// It arrives before any launch, so it goes to the startup queue as id 1.
		Host.broadcast(message("body", "Hi%20there"));

		Notification startup = Host.notificationBar().getNotification(C2DMReceiver.C2DM_NOTIFICATION_STARTUP_TAG, 1);
		assertEquals("Game", startup.extras.getString(Notification.EXTRA_TITLE));
		// The percent escape is expected to be decoded in the posted text.
		assertEquals("Hi there", startup.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((startup.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(R.drawable.ic_stat, startup.getSmallIcon().getResId());
		// Tapping the notification is expected to open MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(startup.contentIntent).getSavedIntent().getComponent().getClassName());

		Host.launch(null);
		// A plus sign is expected to decode as a space, as in form encoding.
		Host.broadcast(message("body", "Second+one"));
		Notification background = Host.notificationBar().getNotification(C2DMReceiver.C2DM_NOTIFICATION_BACKGROUND_TAG, 1);
		assertEquals("Second one", background.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Index 0 is the launch's own startup call, so receiving a message must add no engine
		// call.
		assertEquals(Collections.emptyList(), NativeEngine.calls.subList(1, NativeEngine.calls.size()));
	}

	@Test
	public void queuedMessagesReachTheEngineAndLeaveTheBar()
	{
		Host.broadcast(message("body", "first"));
		// A body under body_2 is also expected to be taken as the message body.
		Host.broadcast(message("body_2", "second"));
		Host.launch(null);
		NativeEngine.calls.clear();
		NotificationAndroid notifications = new NotificationAndroid();

		notifications.NotifyPendingStartupPushNotifications(7, 9);
		assertEquals(0, Host.notificationBar().size());
		// Both queued messages are expected in arrival order with 7 and 9, and their bar entries
		// cleared.
		assertEquals(Arrays.asList("C2DMReceiver.NativeOnPendingMessage(com.google.android.c2dm.intent.RECEIVE, first, 7, 9)",
				"C2DMReceiver.NativeOnPendingMessage(com.google.android.c2dm.intent.RECEIVE, second, 7, 9)"), NativeEngine.calls);

		NativeEngine.calls.clear();
		Host.broadcast(message("body", "later"));
		notifications.NotifyPendingBackgroundPushNotifications();
		assertNull(Host.notificationBar().getNotification(C2DMReceiver.C2DM_NOTIFICATION_BACKGROUND_TAG, 1));
		// Delivery removes the background bar entry and empties the queue, so this second call
		// sends nothing.
		notifications.NotifyPendingBackgroundPushNotifications();
		assertEquals(Arrays.asList("C2DMReceiver.NativeOnMessage(com.google.android.c2dm.intent.RECEIVE, later)"), NativeEngine.calls);
	}

	@Test
	public void registeringBringsTheIssuedIdAndUnregisteringEmptiesTheQueues() throws Exception
	{
		Intent local = new Intent("com.google.android.local.intent.SCHEDULE").putExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY, "local");
		Host.broadcast(message("body", "push"));
		Host.broadcast(local);
		Host.launch(null);
		Host.broadcast(message("body", "push"));
		// Broadcasting each kind before and after launch leaves one intent in each of the four
		// queues.
		Host.broadcast(local);
		NativeEngine.calls.clear();
		NotificationAndroid notifications = new NotificationAndroid();

		// A null sender is expected to make no engine call.
		notifications.RegisterApplicationForNotifications(null);
		notifications.RegisterApplicationForNotifications("sender@example.com");
		// Idling delivers the registration task's result, which posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Asks for the id again for the same sender, relying on the same answer.
		String issued = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register("sender@example.com");
		assertEquals(Arrays.asList("NotificationAndroid.NativeOnRegistered(" + issued + ")"), NativeEngine.calls);

		NativeEngine.calls.clear();
		notifications.UnregisterApplicationForNotifications();
		notifications.NotifyPendingStartupPushNotifications(0, 0);
		notifications.NotifyPendingStartupLocalNotifications(0, 0);
		notifications.NotifyPendingBackgroundPushNotifications();
		notifications.NotifyPendingBackgroundLocalNotifications();
		// Unregistering is expected to empty all four queues, so none of the Notify calls reaches
		// the engine.
		assertEquals(Collections.emptyList(), NativeEngine.calls);
	}
}
