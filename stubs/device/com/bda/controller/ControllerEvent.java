// Stand-in for the MOGA controller SDK (a device's SDK that no registry serves): what every device event carries.
package com.bda.controller;

public abstract class ControllerEvent
{
	private final int mControllerId;

	ControllerEvent(int controllerId)
	{
		mControllerId = controllerId;
	}

	public int getControllerId()
	{
		return mControllerId;
	}
}
