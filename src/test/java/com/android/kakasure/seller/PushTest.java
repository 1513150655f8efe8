/*
 * Tests the push path against the local PushServer held in Host.push. The tests cover registration
 * under the checker id, read acknowledgements, storage through PushMessageDao, the notification
 * and where tapping it leads, the message list, and reconnect scheduling on the main looper.
 * Message prefixes decide the stored type and are stripped before display.
 */
package com.android.kakasure.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kakasure.bean.PushMessageEntity;
import com.android.kakasure.db.PushMessageDao;
import com.android.kakasure.host.Host;
import com.android.kakasure.host.PushServer;
import com.android.kakasure.seller.enums.Enums;
import com.quavinor.push.client.PushProtocol;
import com.quavinor.push.manager.ServerManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The push channel, its notifications and the message list. */
public class PushTest extends SellerTestBase {

	private Activity launchRegistered() throws Exception {
		// Registration uses the checker id, so it is set before launch; the test then waits until
		// the server lists client "1001".
		gapp.setCheckerId("1001");
		Activity main = Host.launch(new Intent());
		assertTrue(Host.idleUntil(() -> Host.push.clients.containsKey("1001")));
		return main;
	}

	private void push(String text) throws Exception {
		String mid = Host.push.send("1001", text);
		// Returns only after the server has recorded a read acknowledgement for the message id, so
		// the message has been handled.
		assertTrue(Host.idleUntil(() -> Host.push.reads.contains(mid)));
	}

	@Test
	public void pushedMessageIsAckedSavedNotifiedAndOpensMessageList() throws Exception {
		launchRegistered();
		push("000:今日核销已结算");
		List<PushMessageEntity> saved = new PushMessageDao(gapp).queryData();
		assertEquals("000:今日核销已结算", saved.get(0).getBaseMsg().getMsg());
		NotificationManager manager = (NotificationManager) gapp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification ticker drops the "000:" prefix.
		assertEquals("今日核销已结算", notification.tickerText.toString());
		// Tapping opens an activity that in turn starts PushMessageActivity.
		Activity tapped = Host.open(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(PushMessageActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationTappedWhileAppIsClosedStartsAppThenMessageList() throws Exception {
		Robolectric.buildActivity(NotificationActivity.class).setup();
		Intent init = shadowOf(gapp).getNextStartedActivity();
		// Started with no app running, NotificationActivity restarts the app, marking the intent
		// FROM_OUTSIDE.
		assertEquals(NotificationActivity.FROM_OUTSIDE, init.getStringExtra(NotificationActivity.FROM_TYPE));
		Host.open(init);
		// the latest started comes first: the message list over the main screen
		assertEquals(PushMessageActivity.class.getName(), shadowOf(gapp).getNextStartedActivity().getComponent().getClassName());
		assertEquals(YanMaActivity.class.getName(), shadowOf(gapp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkChangeDisconnectsAndReconnects() throws Exception {
		launchRegistered();
		ConnectivityManager connectivity = (ConnectivityManager) gapp.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network plus the connectivity broadcast must drop the push connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		gapp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Host.idleUntil(() -> !ServerManager.getInstance().isConnect()));
		// Clearing the server's client list makes the test prove that the client registers again
		// after the network returns.
		Host.push.clients.clear();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		gapp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Host.idleUntil(() -> Host.push.clients.containsKey("1001")));
	}

	@Test
	public void messageListShowsNewestFirstWithoutPrefixAndClears() throws Exception {
		Activity main = launchRegistered();
		push("000:欢迎使用卖家助手");
		push("other text");
		push("001:https://seller.example/notice");
		main.findViewById(R.id.sellset).performClick();
		Activity settings = Host.open(shadowOf(main).getNextStartedActivity());
		settings.findViewById(R.id.push).performClick();
		Activity messages = Host.open(shadowOf(settings).getNextStartedActivity());
		ListView list = (ListView) messages.findViewById(R.id.push_lv_listview);
		// Three messages give three rows, newest first; "000:" and "001:" are stripped and
		// unprefixed text is shown as it is.
		assertEquals(3, list.getAdapter().getCount());
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++) {
			shown[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_push_tv_content)).getText().toString();
		}
		assertEquals("https://seller.example/notice|other text|欢迎使用卖家助手", String.join("|", shown));
		// Row 0 holds the "001:" message, so tapping it opens the URL with ACTION_VIEW.
		shadowOf(list).performItemClick(0);
		Intent browse = shadowOf(messages).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://seller.example/notice", browse.getDataString());
		messages.findViewById(R.id.save).performClick();
		// Confirming the clear dialog empties the list once the main looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void storedMessagesReadBackTheirTypeAndCode() throws Exception {
		launchRegistered();
		push("000:a");
		push("001:b");
		push("c");
		List<PushMessageEntity> saved = new PushMessageDao(gapp).queryData();
		// queryData returns the oldest first, so "000:" is stored as OTHER, "001:" as URL and
		// unprefixed text as MSG.
		assertEquals(Enums.PushMsgType.OTHER, saved.get(0).getPushMsgType());
		assertEquals(Enums.PushMsgType.URL, saved.get(1).getPushMsgType());
		assertEquals(Enums.PushMsgType.MSG, saved.get(2).getPushMsgType());
		for (PushMessageEntity entity : saved) {
			// Whatever the type, every stored BaseMsg carries the code MSG.
			assertEquals(PushProtocol.MCode.MSG, entity.getBaseMsg().getCode());
		}
	}

	private static long nextReconnectDelay() {
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		// Returns how far ahead the next main-looper task is, or 0 when nothing is scheduled; a
		// task at uptime 15000 with the clock at 5000 gives 10000.
		return next.isZero() ? 0 : next.toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void refusedConnectAndReconnectAreRetriedUntilTheServerAnswers() throws Exception {
		// The port is kept so that a new server can be started on the same port later.
		int port = Host.push.getPort();
		Host.push.stop();
		gapp.setCheckerId("1001");
		Host.launch(new Intent());
		// the refused connect is retried in 10 s, and the refused retry is retried again
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		assertTrue(Host.idleUntil(() -> nextReconnectDelay() > 0));
		// Advancing 10 s runs the first retry; it is refused too, so another retry must be
		// scheduled.
		looper.idleFor(Duration.ofSeconds(10));
		assertTrue(Host.idleUntil(() -> nextReconnectDelay() > 0));
		// The server is back on the old port, so the next retry connects and registers.
		Host.push = new PushServer(port);
		looper.idleFor(Duration.ofSeconds(10));
		assertTrue(Host.idleUntil(() -> Host.push.clients.containsKey("1001")));
	}

	@Test
	public void reconnectBacksOffTenThenTwentySecondsAndStopsAfterNine() throws Exception {
		ServerManager manager = ServerManager.getInstance();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Pending tasks are drained first so that only reconnects are counted.
		looper.idle();
		for (int i = 1; i <= 10; i++) {
			manager.reConnectAction();
			// Attempts 1 to 5 expect 10000 ms, attempts 6 to 9 expect 20000 ms, and the 10th
			// schedules nothing (0). Idling 20 s each time lets the scheduled retry run.
			assertEquals("attempt " + i, i <= 5 ? 10000 : i < 10 ? 20000 : 0, nextReconnectDelay());
			looper.idleFor(Duration.ofSeconds(20));
		}
		// Reporting a connection resets the backoff, so the next reconnect is again 10000 ms;
		// afterwards isConnect reports false.
		manager.returnConnectStatus(true);
		manager.reConnectAction();
		assertEquals(10000, nextReconnectDelay());
		assertFalse(manager.isConnect());
	}
}
