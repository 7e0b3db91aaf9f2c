// Stand-in for the MOGA controller SDK (a device's SDK that no registry serves): a change of one of the device's states.
package com.bda.controller;

public class StateEvent extends ControllerEvent
{
	private final int mState;
	private final int mAction;

	public StateEvent(int controllerId, int state, int action)
	{
		super(controllerId);
		mState = state;
		mAction = action;
	}

	public int getState()
	{
		return mState;
	}

	public int getAction()
	{
		return mAction;
	}
}
