/*
 * The start command's host (see README): starts the stand-in servers, runs the app in Robolectric from
 * GlobalApplication and InitActivity to the main screen, prints the screen it reached and whether the push
 * channel registered, then exits.
 */
package com.android.kakasure.host;

import android.app.Activity;
import android.content.Intent;

import com.android.kakasure.seller.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startServers(System.getProperty("seller.accounts", "merchant:123456:1001"),
				System.getProperty("seller.codes", "8857549887:5"), System.getProperty("seller.latest", "1.0"), false);
		try {
			Activity screen = Host.launch(new Intent());
			String clientId = ((GlobalApplication) RuntimeEnvironment.getApplication()).getCheckerId();
			boolean registered = Host.idleUntil(() -> Host.push.clients.containsKey(clientId));
			System.out.println("screen: " + screen.getClass().getSimpleName());
			System.out.println("push channel registered: " + registered);
		} finally {
			Host.stopServers();
		}
	}
}
