/*
 * Stand-in for the Android host's part (Robolectric runs the app here): starts the stand-in servers on
 * 127.0.0.1 and points the app's settings at them, hands bindService PushService's binder, mounts the
 * external storage, and starts the app from its launcher.
 */
package com.android.kakasure.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.kakasure.seller.InitActivity;
import com.quavinor.push.service.PushService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class Host {

	public static MerchantServer merchant;
	public static PushServer push;

	public static void startServers(String accounts, String codes, String latestVersion, boolean mustUpdate) throws Exception {
		merchant = new MerchantServer(accounts, codes, latestVersion, mustUpdate);
		push = new PushServer(0);
		System.setProperty("seller.server", merchant.getUrl());
		System.setProperty("push.ip", "127.0.0.1");
		System.setProperty("push.port", String.valueOf(push.getPort()));
	}

	public static void stopServers() {
		merchant.stop();
		push.stop();
	}

	/** starts the app from InitActivity and returns the screen it opens */
	public static Activity launch(Intent launchIntent) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
				Robolectric.buildService(PushService.class).create().get().onBind(null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(InitActivity.class, launchIntent).setup();
		return open(shadowOf(app).getNextStartedActivity());
	}

	/** creates and shows the Activity that an Intent names */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** runs the main looper until the condition holds, at most 10 s */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
