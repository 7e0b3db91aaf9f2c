/*
 * Launches MainActivity once and checks what onCreate sets up: the static instance, a
 * RelativeLayout as the content view that PlayerAndroid.Startup receives along with the activity,
 * and one engine call from the player's startup. It then walks through stop and start to check
 * that IsActivityStopped follows onStop and onStart.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ea.VideoPlayer.PlayerAndroid;

import enginestub.NativeEngine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void launchHandsItsLayoutToThePlayerAndTracksStop()
	{
		Host.reset();
		ActivityController<MainActivity> app = Host.launch(null);
		MainActivity activity = app.get();

		assertSame(activity, MainActivity.instance);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof RelativeLayout);
		assertSame(content.getChildAt(0), PlayerAndroid.mRelativeLayout);
		assertSame(activity, PlayerAndroid.mActivity);
		// Host.reset cleared the record, so the player's startup call is the only one.
		assertEquals(Arrays.asList("PlayerAndroid.StartupNativeImpl()"), NativeEngine.calls);

		assertFalse(activity.IsActivityStopped());
		// The lifecycle requires a pause before stop.
		app.pause().stop();
		assertTrue(activity.IsActivityStopped());
		app.start();
		assertFalse(activity.IsActivityStopped());
	}
}
