// Stand-in for the native (C++) game engine, which can't be had here. Robolectric shadows of the app's
// classes receive every `native` call; each call is recorded as one readable line in `calls` and
// printed. An Intent argument is written as its action. The shadows are listed in robolectric.properties;
// those of receivers extend Robolectric's receiver shadow, as Robolectric requires.
package enginestub;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

public class NativeEngine
{
	public static final List<String> calls = new ArrayList<String>();

	static void call(String method, Object... args)
	{
		StringBuilder line = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++)
		{
			Object arg = args[i] instanceof Intent ? ((Intent) args[i]).getAction() : args[i];
			line.append(i == 0 ? "" : ", ").append(arg);
		}
		calls.add(line.append(')').toString());
		System.out.println("engine <- " + line);
	}

	@Implements(className = "com.ea.blast.NotificationAndroid", isInAndroidSdk = false)
	public static class NotificationAndroidNatives
	{
		@Implementation
		protected static void NativeOnRegistered(String registrationId)
		{
			call("NotificationAndroid.NativeOnRegistered", registrationId);
		}

		@Implementation
		protected static void NativeOnNotifyOpenUrl(Intent intent, String urlString)
		{
			call("NotificationAndroid.NativeOnNotifyOpenUrl", intent, urlString);
		}
	}

	@Implements(className = "com.ea.blast.C2DMReceiver", isInAndroidSdk = false)
	public static class C2DMReceiverNatives extends ShadowBroadcastReceiver
	{
		@Implementation
		protected static void NativeOnRegistered(String registration)
		{
			call("C2DMReceiver.NativeOnRegistered", registration);
		}

		@Implementation
		protected static void NativeOnUnregistered()
		{
			call("C2DMReceiver.NativeOnUnregistered");
		}

		@Implementation
		protected static void NativeOnRegistrationError(String error)
		{
			call("C2DMReceiver.NativeOnRegistrationError", error);
		}

		@Implementation
		protected static void NativeOnMessage(Intent intent, String payload)
		{
			call("C2DMReceiver.NativeOnMessage", intent, payload);
		}

		@Implementation
		protected static void NativeOnPendingMessage(Intent intent, String payload, int srcModulePtr, int listenerPtr)
		{
			call("C2DMReceiver.NativeOnPendingMessage", intent, payload, srcModulePtr, listenerPtr);
		}
	}

	@Implements(className = "com.ea.blast.LocalNotificationReceiver", isInAndroidSdk = false)
	public static class LocalNotificationReceiverNatives extends ShadowBroadcastReceiver
	{
		@Implementation
		protected static void NativeOnMessage(Intent intent, String alertBody)
		{
			call("LocalNotificationReceiver.NativeOnMessage", intent, alertBody);
		}

		@Implementation
		protected static void NativeOnPendingMessage(Intent intent, String alertBody, int srcModulePtr, int listenerPtr)
		{
			call("LocalNotificationReceiver.NativeOnPendingMessage", intent, alertBody, srcModulePtr, listenerPtr);
		}
	}

	@Implements(className = "com.ea.VideoPlayer.PlayerAndroid", isInAndroidSdk = false)
	public static class PlayerAndroidNatives
	{
		@Implementation
		protected static void StartupNativeImpl()
		{
			call("PlayerAndroid.StartupNativeImpl");
		}

		@Implementation
		protected void OnCompletionNativeImpl(int instanceID)
		{
			call("PlayerAndroid.OnCompletionNativeImpl", instanceID);
		}
	}

	@Implements(className = "com.ea.blast.GameControllerMogaAndroid", isInAndroidSdk = false)
	public static class GameControllerMogaAndroidNatives
	{
		@Implementation
		protected static void NativeOnKeyEvent(int controllerId, int keyCode, boolean keydown, float analogValue)
		{
			call("GameControllerMogaAndroid.NativeOnKeyEvent", controllerId, keyCode, keydown, analogValue);
		}

		@Implementation
		protected static void NativeOnJoystickEvent(int controllerId, int keyCode, float x, float y)
		{
			call("GameControllerMogaAndroid.NativeOnJoystickEvent", controllerId, keyCode, x, y);
		}
	}
}
