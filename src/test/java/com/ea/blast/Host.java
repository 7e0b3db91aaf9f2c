package com.ea.blast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part: launches MainActivity from the package's launch intent, with a URL as its data when given. */
final class Host
{
	static ActivityController<MainActivity> launch(String url)
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (url != null)
			launchIntent.setData(Uri.parse(url));
		return Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
	}
}
