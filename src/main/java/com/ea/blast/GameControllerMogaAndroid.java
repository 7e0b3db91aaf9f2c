/*
 * Connects a MOGA game controller to native input handling through the com.bda.controller library.
 * The constructor binds a Controller to MainActivity.instance, which must already exist, and
 * registers a listener. It then hands this object to the activity and resumes the controller. The
 * listener pushes key, stick and trigger changes to native code and tracks connected controller
 * ids in controllerList. The lifecycle methods forward to the Controller, and the query methods
 * poll its current state directly.
 */
package com.ea.blast;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.ArrayList;

public class GameControllerMogaAndroid
{
	/**
	 * Key codes used to report each stick as one event carrying an x and a y value.
	 */
	private static final int KEYCODE_LEFT_JOYSTICK = 188;
	private static final int KEYCODE_RIGHT_JOYSTICK = 189;
	private static final boolean DEBUG_LOG_ENABLED = false;
	private static final String DEBUG_LOG_TAG = "EAMCore/GameControllerMogaAndroid";
	
	Controller mController = null;
	final MogaControllerListener mListener = new MogaControllerListener();
	
	private ArrayList<Integer> controllerList = new ArrayList<Integer>();
	
	GameControllerMogaAndroid()
	{
		Log("GameControlerMogaAndroid()");
		
		mController = Controller.getInstance(MainActivity.instance);
		mController.init();
		mController.setListener(mListener, null);
		MainActivity.instance.SetMogaGameController(this);
		onResume();
	}
	
	/**
	 * Called by the controller library; every event is forwarded with the id of the controller
	 * that sent it.
	 */
	class MogaControllerListener implements ControllerListener
	{
		public void onKeyEvent(KeyEvent event)
		{
			// Any action other than ACTION_UP counts as a press, reported with an analog value of
			// 1.0; a release reports 0.0.
			boolean downEvent = event.getAction() != KeyEvent.ACTION_UP;
			NativeOnKeyEvent(event.getControllerId(), event.getKeyCode(), downEvent, downEvent ? 1.0f : 0.0f);
				
			Log("onKeyEvent: " + event.getKeyCode() + " Down: " + downEvent);
		}
		
		/**
		 * Every motion event sends both sticks and both triggers, whichever axis changed.
		 */
		public void onMotionEvent(MotionEvent event)
		{
			NativeOnJoystickEvent(event.getControllerId(), KEYCODE_LEFT_JOYSTICK, event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
			NativeOnJoystickEvent(event.getControllerId(), KEYCODE_RIGHT_JOYSTICK, event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
			
			// Triggers are always sent as key-down, with the axis value as the analog level, so a
			// value of 0.0 marks a released trigger.
			NativeOnKeyEvent(event.getControllerId(), KeyEvent.KEYCODE_BUTTON_L2, true, event.getAxisValue(MotionEvent.AXIS_LTRIGGER));
			NativeOnKeyEvent(event.getControllerId(), KeyEvent.KEYCODE_BUTTON_R2, true, event.getAxisValue(MotionEvent.AXIS_RTRIGGER));
			
			Log("onMotionEvent:  event.getAxisValue(MotionEvent.AXIS_X) " + event.getAxisValue(MotionEvent.AXIS_X));
			Log("onMotionEvent:  event.getAxisValue(MotionEvent.AXIS_Y) " + event.getAxisValue(MotionEvent.AXIS_Y));
			Log("onMotionEvent:  event.getAxisValue(MotionEvent.AXIS_Z) " + event.getAxisValue(MotionEvent.AXIS_Z));
			Log("onMotionEvent:  event.getAxisValue(MotionEvent.AXIS_RZ) " + event.getAxisValue(MotionEvent.AXIS_RZ));
			Log("onMotionEvent:  event.getAxisValue(MotionEvent.AXIS_LTRIGGER) " + event.getAxisValue(MotionEvent.AXIS_LTRIGGER));
			Log("onMotionEvent:  event.getAxisValue(MotionEvent.AXIS_RTRIGGER) " + event.getAxisValue(MotionEvent.AXIS_RTRIGGER));
			
		}
		
		public void onStateEvent(StateEvent event)
		{
			Log("onStateEvent.getAction: " + event.getAction());
			Log("onStateEvent.getState: " + event.getState());
			Log("onStateEvent.getControllerId: " + event.getControllerId());
			
			if (event.getAction() == Controller.ACTION_CONNECTED)
			{
				Integer controllerId = new Integer(event.getControllerId());
				// The contains check keeps each id at most once, even if a connect is reported
				// again.
				if (!controllerList.contains(controllerId))
					controllerList.add(controllerId);
			}
			// A disconnection reported for state 2 is left out.
			else if(event.getAction() == Controller.ACTION_DISCONNECTED && event.getState() != 2)
			{
				 // Boxing the id selects remove(Object); a plain int would call remove(int index)
				 // and remove by position instead.
				 controllerList.remove(new Integer(event.getControllerId()));
			}
		}
		
		private boolean isDpadButton(int key)
		{
			return (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}
	
	public void onDestroy()
	{
		Log("onDestroy()");
		mController.exit();
	}
	
	public void onPause()
	{
		Log("onPause()");
		mController.onPause();
	}
	
	public void onResume()
	{
		Log("onResume()");
		mController.onResume();
	}
	
	public boolean isControllerConnected()
	{
		return mController.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED;
	}
	
	/**
	 * Copies the tracked ids into an int array in connection order; returns a zero-length array
	 * when none are tracked.
	 */
	public int [] listConnectedControllers()
	{
		int [] connectedControllers = new int[controllerList.size()];
		
		if (!controllerList.isEmpty())
		{
			Object []objectArray = controllerList.toArray();
			for (int i=0; i< objectArray.length; i++)
				connectedControllers[i] = ((Integer)objectArray[i]).intValue();
		}
		
		return connectedControllers;
	}
	
	public boolean isButtonPressed(int button)
	{
		return mController != null && mController.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED 
				&& mController.getKeyCode(button) == 0; // true == pressed
	}
	
	/**
	 * Returns the values in the order x, y, z, rz, which is left stick then right stick; all four
	 * stay 0 when no controller is connected.
	 */
	public float [] getJoystickAxis()
	{
		float []joystickAxis = new float [] {0, 0, 0, 0};
		
		if (mController != null && mController.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED)
		{
			joystickAxis[0] = mController.getAxisValue(MotionEvent.AXIS_X);
			joystickAxis[1] = mController.getAxisValue(MotionEvent.AXIS_Y);
			joystickAxis[2] = mController.getAxisValue(MotionEvent.AXIS_Z);
			joystickAxis[3] = mController.getAxisValue(MotionEvent.AXIS_RZ);
		}
		
		return joystickAxis;
	}
	
	/**
	 * Returns "MOGA" for version 0, "MOGA PRO" for 1, and "" otherwise.
	 */
	public String getControllerVendor(int controllerIndex)
	{
		String moga = "";
		
		// state 4: product version of the connected controller
		switch (mController.getState(4))
		{
			case 0:
				moga = "MOGA";
				break;
			case 1:
				moga = "MOGA PRO";
				break;
			default:
				moga = "";
				break;
		}
		
		return moga;
	}
	
	/**
	 * Reports only 0 or 1 from the connection state; it does not use controllerList.
	 */
	public int getConnectedControllerCount()
	{
		return isControllerConnected() ? 1 : 0;
	}
	
	
	private void Log(String msg)
	{
	}
	
	/**
	 * Implemented in native code; called from the listener on the library's callback thread.
	 */
	public static native void NativeOnKeyEvent(int controllerId, int keyCode, boolean keydown, float analogValue);
	public static native void NativeOnJoystickEvent(int controllerId, int keyCode, float x, float y);
}
