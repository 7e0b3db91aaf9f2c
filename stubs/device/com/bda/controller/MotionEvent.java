// Stand-in for the MOGA controller SDK (a device's SDK that no registry serves): the sticks' and triggers' positions.
package com.bda.controller;

public class MotionEvent extends ControllerEvent
{
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 11;
	public static final int AXIS_RZ = 14;
	public static final int AXIS_LTRIGGER = 17;
	public static final int AXIS_RTRIGGER = 18;

	private final float[] mAxes = new float[AXIS_RTRIGGER + 1];

	public MotionEvent(int controllerId, float x, float y, float z, float rz, float lTrigger, float rTrigger)
	{
		super(controllerId);
		mAxes[AXIS_X] = x;
		mAxes[AXIS_Y] = y;
		mAxes[AXIS_Z] = z;
		mAxes[AXIS_RZ] = rz;
		mAxes[AXIS_LTRIGGER] = lTrigger;
		mAxes[AXIS_RTRIGGER] = rTrigger;
	}

	public float getAxisValue(int axis)
	{
		return mAxes[axis];
	}
}
