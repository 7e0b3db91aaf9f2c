// Stand-in for the MOGA controller SDK (a device's SDK that no registry serves): a button press or release.
package com.bda.controller;

public class KeyEvent extends ControllerEvent
{
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int KEYCODE_DPAD_UP = 19;
	public static final int KEYCODE_DPAD_DOWN = 20;
	public static final int KEYCODE_DPAD_LEFT = 21;
	public static final int KEYCODE_DPAD_RIGHT = 22;
	public static final int KEYCODE_BUTTON_L2 = 104;
	public static final int KEYCODE_BUTTON_R2 = 105;

	private final int mKeyCode;
	private final int mAction;

	public KeyEvent(int controllerId, int keyCode, int action)
	{
		super(controllerId);
		mKeyCode = keyCode;
		mAction = action;
	}

	public int getKeyCode()
	{
		return mKeyCode;
	}

	public int getAction()
	{
		return mAction;
	}
}
