package com.ea.blast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ea.VideoPlayer.PlayerAndroid;

/**
 * The launch activity. The receivers, the notification bridge and the controller bridge reach the
 * running activity through the static instance.
 */
public class MainActivity extends Activity
{
	public static MainActivity instance;

	private boolean mActivityStopped = false;
	private GameControllerMogaAndroid mMogaGameController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		// The video player places its surfaces in this layout.
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		PlayerAndroid.Startup(this, layout);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mActivityStopped = false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mActivityStopped = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mMogaGameController != null)
			mMogaGameController.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mMogaGameController != null)
			mMogaGameController.onResume();
	}

	@Override
	protected void onDestroy()
	{
		if (mMogaGameController != null)
			mMogaGameController.onDestroy();
		super.onDestroy();
	}

	public boolean IsActivityStopped()
	{
		return mActivityStopped;
	}

	public void SetMogaGameController(GameControllerMogaAndroid controller)
	{
		mMogaGameController = controller;
	}
}
