/*
 * Launches MainActivity, builds a GameControllerMogaAndroid and plays a device through its
 * Controller's dispatchEvent, checking the engine calls the bridge makes for key, motion and state
 * events, the answers of its polling methods, and how activity pause, resume and destroy reach the
 * device. Controller.dispatchEvent stores each event for the polls and forwards it only while
 * resumed, so events sent while paused never reach the bridge. The engine's record is cleared
 * after setup so that each test sees only its own events.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import enginestub.NativeEngine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Controller input, connection and polls, the bridge's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GameControllerMogaAndroidTest
{
	private ActivityController<MainActivity> app;
	private GameControllerMogaAndroid bridge;
	private Controller device;

	@Before
	public void setUp()
	{
		Host.reset();
		app = Host.launch(null);
		bridge = new GameControllerMogaAndroid();
		// The bridge's own Controller, so events dispatched here reach the bridge's listener.
		device = bridge.mController;
		// Drops the launch's startup call and anything recorded while the bridge was built.
		NativeEngine.calls.clear();
	}

	@Test
	public void keysAndMotionReachTheEngine()
	{
		device.dispatchEvent(new KeyEvent(1, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN));
		device.dispatchEvent(new KeyEvent(1, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP));
		device.dispatchEvent(new MotionEvent(2, 0.5f, -0.5f, 0.25f, 0.75f, 0.1f, 0.9f));

		// A key down is expected to report pressed with 1.0 and a key up released with 0.0; the
		// one motion event with six values is expected to become two joystick calls carrying the
		// first two pairs and two pressed key calls carrying the last two values, all for
		// controller id 2.
		assertEquals(Arrays.asList("GameControllerMogaAndroid.NativeOnKeyEvent(1, 19, true, 1.0)",
				"GameControllerMogaAndroid.NativeOnKeyEvent(1, 19, false, 0.0)",
				"GameControllerMogaAndroid.NativeOnJoystickEvent(2, 188, 0.5, -0.5)",
				"GameControllerMogaAndroid.NativeOnJoystickEvent(2, 189, 0.25, 0.75)",
				"GameControllerMogaAndroid.NativeOnKeyEvent(2, 104, true, 0.1)",
				"GameControllerMogaAndroid.NativeOnKeyEvent(2, 105, true, 0.9)"), NativeEngine.calls);
	}

	@Test
	public void connectionsAreListedAndPollsReadTheDevice()
	{
		assertFalse(bridge.isControllerConnected());
		device.dispatchEvent(new StateEvent(1, Controller.STATE_CONNECTION, Controller.ACTION_CONNECTED));
		device.dispatchEvent(new StateEvent(2, Controller.STATE_CONNECTION, Controller.ACTION_CONNECTED));
		// A repeated connection for id 2 must not list it twice.
		device.dispatchEvent(new StateEvent(2, Controller.STATE_CONNECTION, Controller.ACTION_CONNECTED));
		device.dispatchEvent(new StateEvent(1, 4, 1));
		device.dispatchEvent(new KeyEvent(1, 96, KeyEvent.ACTION_DOWN));
		device.dispatchEvent(new MotionEvent(1, 0.5f, -0.5f, 0.25f, 0.75f, 0, 0));

		assertArrayEquals(new int[] {1, 2}, bridge.listConnectedControllers());
		assertTrue(bridge.isControllerConnected());
		// Controller keeps one value per state, not per controller id, so the polled connection
		// state is a single CONNECTED; the test expects a count of 1 while two ids are listed.
		assertEquals(1, bridge.getConnectedControllerCount());
		assertEquals("MOGA PRO", bridge.getControllerVendor(0));
		assertTrue(bridge.isButtonPressed(96));
		assertFalse(bridge.isButtonPressed(97));
		assertArrayEquals(new float[] {0.5f, -0.5f, 0.25f, 0.75f}, bridge.getJoystickAxis(), 0);

		// State 2 is not STATE_CONNECTION, so controller 1 stays listed despite the disconnected
		// action.
		device.dispatchEvent(new StateEvent(1, 2, Controller.ACTION_DISCONNECTED));
		device.dispatchEvent(new StateEvent(2, Controller.STATE_CONNECTION, Controller.ACTION_DISCONNECTED));
		assertArrayEquals(new int[] {1}, bridge.listConnectedControllers());
		assertEquals(0, bridge.getConnectedControllerCount());
		// Controller still holds key 96 down and the last motion, so these answers show the polls
		// are expected to read nothing once the polled connection state is DISCONNECTED.
		assertFalse(bridge.isButtonPressed(96));
		assertArrayEquals(new float[] {0, 0, 0, 0}, bridge.getJoystickAxis(), 0);
	}

	@Test
	public void theActivityLifecycleReachesTheDevice()
	{
		KeyEvent press = new KeyEvent(1, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
		// Pausing reaches Controller.onPause through MainActivity, after which dispatchEvent drops
		// the press before the bridge sees it.
		app.pause();
		device.dispatchEvent(press);
		assertEquals(Collections.emptyList(), NativeEngine.calls);

		app.resume();
		device.dispatchEvent(new StateEvent(1, Controller.STATE_CONNECTION, Controller.ACTION_CONNECTED));
		device.dispatchEvent(press);
		// Only the key press is expected to call the engine; the connection event adds no call.
		assertEquals(1, NativeEngine.calls.size());

		app.pause().stop().destroy();
		// Controller.exit clears the stored states, so after destroy the connection poll reads
		// disconnected.
		assertFalse(bridge.isControllerConnected());
	}
}
