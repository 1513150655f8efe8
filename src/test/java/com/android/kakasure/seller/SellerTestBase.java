/*
 * Before each test the local merchant and push servers start with one account and one code. After
 * it, the push client is disconnected, the servers are stopped and four static singleton fields
 * are nulled. Helpers log in through LoginActivity and poll the main looper for an expected toast
 * or dialog.
 */
package com.android.kakasure.seller;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.android.kakasure.db.PushHelper;
import com.android.kakasure.host.Host;
import com.android.kakasure.manager.KksActivityManager;
import com.android.kakasure.tools.PreperenceUtils;
import com.quavinor.push.manager.ServerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stand-in servers on 127.0.0.1 for each test, and the app's singletons cleared after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SellerTestBase {

	protected GlobalApplication gapp;

	/**
	 * Subclasses override this to make the server report a newer version; startServers reads it
	 * once per test.
	 */
	protected String latestVersion() {
		return "1.0";
	}

	@Before
	public void startServers() throws Exception {
		// Sets account "merchant" with password "123456" and id "1001", and code "8857549887" with
		// 5 uses; false means no forced update.
		Host.startServers("merchant:123456:1001", "8857549887:5", latestVersion(), false);
		gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServers() throws Exception {
		ServerManager.getInstance().disConnect();
		Host.stopServers();
		// Robolectric gives each test a new Application, so these statics are nulled to keep the
		// previous test's state out of the next one.
		clear(PreperenceUtils.class, "sp");
		clear(PushHelper.class, "mPushHelper");
		clear(ServerManager.class, "mServerManager");
		clear(KksActivityManager.class, "mKksActivityManager");
	}

	/**
	 * getDeclaredField finds only fields declared on cls itself, so a renamed field throws
	 * NoSuchFieldException in every teardown. The null receiver works only for a static field.
	 */
	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Waits up to Host.idleUntil's 10 s for LoginActivity to finish, and takes that as a
	 * successful login.
	 */
	protected void login() throws Exception {
		LoginActivity login = fillLogin("merchant", "123456");
		assertTrue(Host.idleUntil(login::isFinishing));
	}

	protected LoginActivity fillLogin(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/**
	 * Only the latest toast is compared, so a matching toast followed by another one yields false.
	 */
	protected static boolean toastShown(String text) throws Exception {
		return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** waits for the latest dialog to hold a view with the given text */
	protected static Dialog dialogWith(String text) throws Exception {
		// Searches only the latest dialog, and only while it shows. findViewsWithText matches text
		// that contains the string, ignoring case. The failure message is the text that was
		// missed.
		assertTrue(text, Host.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			ArrayList<View> views = new ArrayList<>();
			if (dialog != null && dialog.isShowing()) {
				dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
			}
			return !views.isEmpty();
		}));
		return ShadowDialog.getLatestDialog();
	}
}
