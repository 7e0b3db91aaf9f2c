package com.ea.blast;

import enginestub.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches the app as the host does, makes the engine's first calls, and prints what
 * reached the engine stand-in. `mvn -q test -Dtest=RunApp`, with `-Durl=...` to launch by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
	@Test
	public void run()
	{
		ActivityController<MainActivity> app = Host.launch(System.getProperty("url"));
		NotificationAndroid notifications = new NotificationAndroid();
		notifications.VerifyUrlLaunch();
		notifications.NotifyPendingStartupPushNotifications(0, 0);
		notifications.NotifyPendingStartupLocalNotifications(0, 0);
		app.pause().stop().destroy();
		System.out.println("The engine received " + NativeEngine.calls.size() + " call(s): " + NativeEngine.calls);
	}
}
