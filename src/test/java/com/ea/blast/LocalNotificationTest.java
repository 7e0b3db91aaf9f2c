/*
 * Checks NotificationAndroid's local-notification path: launch by URL, scheduling through
 * AlarmManager, an alarm firing into LocalNotificationReceiver, and the receiver's queues reaching
 * the engine. listed flattens GetAllLocalNotifications, which the tests expect to hold five
 * entries per scheduled notification: the id as a string, then the first four scheduling
 * arguments. fireNextAlarm fires the earliest alarm and idles the main looper so that the
 * broadcast is delivered. Host.reset empties the receiver's static queues and restores the
 * startup-check flag, so each test starts as in a new process.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import enginestub.NativeEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** URL launch, scheduling local notifications, their firing and delivery to the engine. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	private ShadowAlarmManager alarms;
	private NotificationAndroid notifications;

	@Before
	public void setUp()
	{
		Host.reset();
		alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		notifications = new NotificationAndroid();
	}

	private List<Object> listed()
	{
		return Arrays.asList(notifications.GetAllLocalNotifications());
	}

	private void fireNextAlarm()
	{
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void urlLaunchReachesTheEngineAndAPlainLaunchSendsNothing()
	{
		Host.launch(null);
		// Drops the launch's startup call, so only VerifyUrlLaunch's calls count.
		NativeEngine.calls.clear();
		notifications.VerifyUrlLaunch();
		assertEquals(Collections.emptyList(), NativeEngine.calls);

		Host.launch("game://open/news");
		notifications.VerifyUrlLaunch();
		// The record is not cleared after this launch, so only the last call is checked; it
		// carries the launch intent's action and the URL set as its data.
		assertEquals("NotificationAndroid.NativeOnNotifyOpenUrl(android.intent.action.MAIN, game://open/news)",
				NativeEngine.calls.get(NativeEngine.calls.size() - 1));
	}

	@Test
	public void schedulingSavesSetsAlarmsListsAndCancels()
	{
		Host.launch(null);
		long before = System.currentTimeMillis();
		// The fifth argument is a delay in seconds (60 gives a trigger about 60000 ms from now)
		// and the last is the id.
		assertTrue(notifications.ScheduleLocalNotification("Kick-off", "Play", "horn", 2, 60, 11));
		assertTrue(notifications.ScheduleLocalNotification("Draft", "Open", "", 0, 120, 12));
		// An id already scheduled is refused and adds no alarm, so two alarms remain.
		assertFalse(notifications.ScheduleLocalNotification("Again", "Open", "", 0, 5, 11));

		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().getType());
		// The 1000 ms tolerance covers the time between reading before and scheduling.
		assertEquals(before + 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
		List<Object> all = listed();
		assertEquals(10, all.size());
		// Two notifications of five entries make 10; their order is not fixed, so the test finds
		// id 11 by position.
		int at = all.indexOf("11");
		assertEquals(Arrays.asList("11", "Kick-off", "Play", "horn", "2"), all.subList(at, at + 5));

		assertTrue(notifications.CancelLocalNotification(11));
		// Cancelling an id no longer scheduled returns false.
		assertFalse(notifications.CancelLocalNotification(11));
		assertEquals(Arrays.asList("12", "Draft", "Open", "", "0"), listed());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(before + 120000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);

		// The generator passes over an id in use.
		ReflectionHelpers.setField(notifications, "mRNG", new Random()
		{
			private int next = 12;

			@Override
			public int nextInt(int bound)
			{
				return next++;
			}
		});
		// The generator first gives 12, which is still scheduled, then 13, which is free.
		assertEquals(13, notifications.GenerateUniqueNotificationId());

		notifications.CancelAllLocalNotifications();
		assertEquals(Collections.emptyList(), listed());
		assertEquals(Collections.emptyList(), alarms.getScheduledAlarms());
	}

	@Test
	public void firedAlarmIsPostedQueuedAndLeavesTheSchedule()
	{
		Host.launch(null);
		notifications.ScheduleLocalNotification("Old", "Play", "horn", 2, 60, 11);
		notifications.CancelLocalNotification(11);
		notifications.ScheduleLocalNotification("Kick-off", "Play", "horn", 2, 60, 11);
		// With 11 cancelled and scheduled again, only the second alarm remains, so the posted body
		// is Kick-off, not Old.
		fireNextAlarm();

		// Id 1 is the background queue's size after the receiver added this intent; the background
		// tag applies because an activity was running.
		Notification posted = Host.notificationBar().getNotification(LocalNotificationReceiver.LOCAL_NOTIFICATION_BACKGROUND_TAG, 1);
		assertEquals("Game", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Kick-off", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The receiver removed id 11 from the schedule, since MainActivity.instance was set.
		assertEquals(Collections.emptyList(), listed());
		NativeEngine.calls.clear();
		notifications.NotifyPendingBackgroundLocalNotifications();
		assertEquals(Arrays.asList("LocalNotificationReceiver.NativeOnMessage(com.google.android.local.intent.SCHEDULE, Kick-off)"), NativeEngine.calls);
	}

	@Test
	public void queuedNotificationsReachTheEngineAtStartupThenInTheBackground()
	{
		Host.launch(null);
		notifications.ScheduleLocalNotification("Early", "", "", 0, 60, 5);
		// With no instance, the receiver queues on the startup list and posts under the startup
		// tag, leaving id 5 scheduled.
		MainActivity.instance = null; // the game has gone when the alarm fires
		fireNextAlarm();
		assertEquals(1, Host.notificationBar().size());

		Host.launch(null);
		NativeEngine.calls.clear();
		// Startup delivery is expected to clear the bar, remove id 5 from the schedule and send a
		// pending call carrying 3 and 4.
		notifications.NotifyPendingStartupLocalNotifications(3, 4);
		assertEquals(0, Host.notificationBar().size());
		assertEquals(Collections.emptyList(), listed());
		assertEquals(Arrays.asList("LocalNotificationReceiver.NativeOnPendingMessage(com.google.android.local.intent.SCHEDULE, Early, 3, 4)"), NativeEngine.calls);

		// Once the startup check has run, a fired id stays in the schedule.
		notifications.ScheduleLocalNotification("Late", "", "", 0, 60, 6);
		fireNextAlarm();
		NativeEngine.calls.clear();
		notifications.NotifyPendingBackgroundLocalNotifications();
		// The second delivery is expected to send nothing, since the first emptied the background
		// queue and also removed its bar entry.
		notifications.NotifyPendingBackgroundLocalNotifications();
		assertNull(Host.notificationBar().getNotification(LocalNotificationReceiver.LOCAL_NOTIFICATION_BACKGROUND_TAG, 1));
		assertEquals("6", listed().get(0));
		assertEquals(Arrays.asList("LocalNotificationReceiver.NativeOnMessage(com.google.android.local.intent.SCHEDULE, Late)"), NativeEngine.calls);
	}
}
