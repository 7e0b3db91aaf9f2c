// Stand-in for the push service's client (Google Cloud Messaging, a service that no registry serves):
// register hands out a registration id made from this app's package and the senders, as the service
// would issue one for them. No service keeps the id here, so unregister has nothing to withdraw.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging
{
	private final Context mContext;

	private GoogleCloudMessaging(Context context)
	{
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException
	{
		String key = mContext.getPackageName() + "/" + Arrays.toString(senderIds);
		return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
	}

	public void unregister() throws IOException
	{
	}
}
