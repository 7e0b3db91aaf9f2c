// Stand-in for the MOGA controller SDK (a device's SDK that no registry serves). There is no device:
// a run plays one through dispatchEvent, which keeps what each event reports for the polls and hands
// the event to the listener while the controller is resumed. With no device, polls read disconnected,
// keys up and axes 0.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Controller
{
	public static final int STATE_CONNECTION = 1;
	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;

	private final Map<Integer, Integer> mStates = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> mKeys = new HashMap<Integer, Integer>();
	private MotionEvent mLastMotion;
	private ControllerListener mListener;
	private boolean mResumed;

	private Controller()
	{
	}

	public static Controller getInstance(Context context)
	{
		return new Controller();
	}

	public void init()
	{
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
	}

	public void onResume()
	{
		mResumed = true;
	}

	public void onPause()
	{
		mResumed = false;
	}

	/** Lets the device go: it reads as disconnected and sends nothing more. */
	public void exit()
	{
		mResumed = false;
		mStates.clear();
		mKeys.clear();
		mLastMotion = null;
	}

	public int getState(int state)
	{
		Integer value = mStates.get(state);
		return value == null ? ACTION_DISCONNECTED : value;
	}

	public int getKeyCode(int keyCode)
	{
		Integer action = mKeys.get(keyCode);
		return action == null ? KeyEvent.ACTION_UP : action;
	}

	public float getAxisValue(int axis)
	{
		return mLastMotion == null ? 0.0f : mLastMotion.getAxisValue(axis);
	}

	/** The device's side: what a connected MOGA reports. */
	public void dispatchEvent(ControllerEvent event)
	{
		if (!mResumed)
			return;
		if (event instanceof KeyEvent)
		{
			KeyEvent key = (KeyEvent) event;
			mKeys.put(key.getKeyCode(), key.getAction());
			if (mListener != null) mListener.onKeyEvent(key);
		}
		else if (event instanceof MotionEvent)
		{
			mLastMotion = (MotionEvent) event;
			if (mListener != null) mListener.onMotionEvent(mLastMotion);
		}
		else if (event instanceof StateEvent)
		{
			StateEvent state = (StateEvent) event;
			mStates.put(state.getState(), state.getAction());
			if (mListener != null) mListener.onStateEvent(state);
		}
	}
}
