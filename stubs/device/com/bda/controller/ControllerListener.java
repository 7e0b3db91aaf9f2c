// Stand-in for the MOGA controller SDK (a device's SDK that no registry serves): the members this app calls.
package com.bda.controller;

public interface ControllerListener
{
	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
