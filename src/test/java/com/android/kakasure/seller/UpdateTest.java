/*
 * With the server reporting 2.0, launching the app offers an update. The tests follow the offer
 * dialog to DownLoadService1, then its download to the install intent. They check that a forced
 * update hides the dialog's left button from the launch, the main screen and settings. They also
 * cover a failed download, a cancel request and the progress receivers after a screen is
 * destroyed.
 */
package com.android.kakasure.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.kakasure.host.Host;
import com.android.kakasure.seller.service.DownLoadService1;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A newer version is offered, downloaded with progress and handed to the installer. */
public class UpdateTest extends SellerTestBase {

	@Override
	protected String latestVersion() {
		// This also names the only apk path the server serves, /download/seller-2.0.apk.
		return "2.0";
	}

	private Intent download(String url) {
		return new Intent(RuntimeEnvironment.getApplication(), DownLoadService1.class).putExtra("Url", url);
	}

	@Test
	public void dailyCheckOffersUpdateThatDownloadsAndInstalls() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.launch(new Intent());
		Dialog offer = dialogWith("新版本2.0");
		assertEquals(1, gapp.getIsNeedUpdate());
		assertEquals(View.VISIBLE, offer.findViewById(R.id.left).getVisibility());
		offer.findViewById(R.id.right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Another service may start first, so one start without the "Url" extra is skipped; two
		// such starts would fail the test.
		Intent service = shadowOf(app).getNextStartedService();
		if (!service.hasExtra("Url")) {
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals(Host.merchant.getUrl() + "/download/seller-2.0.apk", service.getStringExtra("Url"));
		// Robolectric only records started services, so the service is built from the captured
		// intent and run with start id 1.
		Robolectric.buildService(DownLoadService1.class, service).create().startCommand(0, 1);
		assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The server's apk is "seller 2.0\n" repeated 2000 times, so 11 × 2000 = 22000 bytes.
		long length = new File(install.getData().getPath()).length();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Keeps the last progress broadcast; get() throws if none was sent.
		Intent progress = broadcasts.stream().filter(i -> "downloadkksApkseller".equals(i.getAction())).reduce((a, b) -> b).get();
		// Both extras equal the file length, so the last report shows the download complete.
		assertEquals(length, progress.getIntExtra("size", 0));
		assertEquals(length, progress.getIntExtra("max", 0));
	}

	@Test
	public void mustUpdateFromMainScreenAndSettingsOffersNoCancel() throws Exception {
		// The base class started servers without a forced update, so they are replaced by ones
		// that answer isMustUpdate "y".
		Host.stopServers();
		Host.startServers("merchant:123456:1001", "8857549887:5", "2.0", true);
		Activity main = Host.launch(new Intent());
		// Dismissed so that the later dialogWith can only match the dialog the click opens.
		dialogWith("新版本2.0").dismiss();
		main.findViewById(R.id.updateimg).performClick();
		Dialog offer = dialogWith("新版本2.0");
		assertEquals(View.GONE, offer.findViewById(R.id.left).getVisibility());
		offer.dismiss();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rjUpdate).performClick();
		assertEquals(View.GONE, dialogWith("新版本2.0").findViewById(R.id.left).getVisibility());
	}

	@Test
	public void failedDownloadSaysSoAndIsRetriedWhenStartedAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceController<DownLoadService1> service = Robolectric.buildService(DownLoadService1.class,
				download(Host.merchant.getUrl() + "/download/none.apk")).create().startCommand(0, 1);
		assertTrue(toastShown("下载失败"));
		// The same service instance gets a second start, with id 2 and the served apk.
		service.withIntent(download(Host.merchant.getUrl() + "/download/seller-2.0.apk")).startCommand(0, 2);
		assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
	}

	@Test
	public void cancelledDownloadIsNotRestartedWithoutItsIntent() {
		DownLoadService1 service = Robolectric.buildService(DownLoadService1.class).create().get();
		// START_NOT_STICKY means that if the service is killed, it is not restarted unless start
		// intents are pending.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(download("cancel"), 0, 1));
	}

	@Test
	public void destroyedMainScreenNoLongerReceivesDownloadProgress() {
		Host.launch(new Intent());
		Intent progress = new Intent("downloadkksApkseller");
		// Counts receivers for the progress action after launch; building and destroying
		// YanMaActivity must leave this count unchanged.
		int receivers = shadowOf(gapp).getReceiversForIntent(progress).size();
		Robolectric.buildActivity(YanMaActivity.class).setup().destroy();
		assertEquals(receivers, shadowOf(gapp).getReceiversForIntent(progress).size());
	}
}
