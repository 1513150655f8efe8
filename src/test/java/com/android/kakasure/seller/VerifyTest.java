/*
 * Verifies codes against the local merchant server, entered by hand in YanmaCountActivity or
 * returned by the scanner to the main screen. The server's receipt text is shown in a dialog and,
 * with auto-print on, printed through Pos, whose lines land in the log under tag "Pos". Other
 * tests drive token refresh after a 401, a failed refresh, the printer-required dialog and the
 * records list.
 */
package com.android.kakasure.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import btmanager.Pos;

import com.android.kakasure.host.Host;
import com.android.kakasure.seller.control.PrintControl;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Verifying a code by hand and by scan, and the verification records. */
public class VerifyTest extends SellerTestBase {

	/**
	 * Robolectric only records the started activity, so Host.open builds it; the cast fails if
	 * settings started a different screen.
	 */
	private YanmaCountActivity openVerify() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.sdym).performClick();
		return (YanmaCountActivity) Host.open(shadowOf(settings).getNextStartedActivity());
	}

	/**
	 * Saves without waiting; callers wait on the toast or dialog.
	 */
	private void verify(YanmaCountActivity activity, String code, String count) {
		((EditText) activity.findViewById(R.id.fzm)).setText(code);
		((EditText) activity.findViewById(R.id.count)).setText(count);
		activity.findViewById(R.id.save).performClick();
	}

	/**
	 * Counts log lines equal to the receipt's first line, one per printed receipt.
	 */
	private long printedReceipts() {
		return ShadowLog.getLogsForTag("Pos").stream().filter(log -> log.msg.equals("卖家助手")).count();
	}

	@Test
	public void verifiedCodeShowsReceiptAndPrintsItPrintNumTimes() throws Exception {
		login();
		gapp.isAutoPrint = true;
		gapp.isAutoPrintXP = true;
		gapp.printNum = 2;
		// Opening a well-formed address makes the printer count as connected.
		Pos.POS_Open("00:11:22:33:44:55");
		// The code starts with 5 uses; verifying 2 leaves 3, the remaining count the receipt
		// shows.
		verify(openVerify(), "8857549887", "2");
		assertTrue(toastShown("验证成功"));
		TextView content = (TextView) dialogWith("剩余份数:3").findViewById(R.id.content);
		assertTrue(content.getText().toString().startsWith("卖家助手\r\n凭证:8857549887\r\n验证份数:2"));
		assertEquals(2, printedReceipts());
	}

	@Test
	public void refusedCodeShowsServersMessage() throws Exception {
		login();
		YanmaCountActivity activity = openVerify();
		// "0000" is not a known code, so the server refuses it.
		verify(activity, "0000", "1");
		dialogWith("验证码不存在");
		// 9 exceeds the 5 remaining, so the refusal names that count.
		verify(activity, "8857549887", "9");
		dialogWith("验证份数有误，剩余份数:5");
		assertEquals(0, printedReceipts());
	}

	@Test
	public void unauthorizedTokenIsRefreshed() throws Exception {
		login();
		// The server knows only tokens it issued, so "stale" gets a 401. The test waits for the
		// app's refresh and checks that the new token is saved under "access_token".
		gapp.setAccess_token("stale");
		verify(openVerify(), "8857549887", "1");
		assertTrue(Host.idleUntil(() -> !"stale".equals(gapp.getAccess_token())));
		assertEquals(gapp.getAccess_token(), gapp.sp.getString("access_token", ""));
		verify(openVerify(), "8857549887", "1");
		assertTrue(toastShown("验证成功"));
	}

	@Test
	public void staleTokenIsRefreshedAndRecordsAndPasswordChangeRetried() throws Exception {
		login();
		verify(openVerify(), "8857549887", "1");
		assertTrue(toastShown("验证成功"));
		// "stale" is set before each screen, so both the records list and the password change
		// refresh. The server drops each refresh token once used, so the second refresh works only
		// if the app kept the new one.
		gapp.setAccess_token("stale");
		ListView list = (ListView) Robolectric.buildActivity(YanMaRecorderActivity.class).setup().get().findViewById(R.id.listview);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		gapp.setAccess_token("stale");
		ModifyPswActivity modify = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
		((EditText) modify.findViewById(R.id.oldPsw)).setText("123456");
		((EditText) modify.findViewById(R.id.newPsw)).setText("654321");
		modify.findViewById(R.id.save).performClick();
		assertTrue(toastShown("修改密码成功"));
	}

	@Test
	public void receiptWithoutLineBreakIsPrintedWhole() throws Exception {
		Pos.POS_Open("00:11:22:33:44:55");
		// The text has no "\r\n", so it must come out as a single log line.
		PrintControl.printReceipt("凭证:8857549887", gapp);
		assertTrue(ShadowLog.getLogsForTag("Pos").stream().anyMatch(log -> log.msg.equals("凭证:8857549887")));
	}

	@Test
	public void failedRefreshAsksToLogInAgain() throws Exception {
		login();
		gapp.setAccess_token("stale");
		// With both tokens unknown, the refresh grant finds no user and the server answers 400.
		gapp.setRefresh_token("stale");
		verify(openVerify(), "8857549887", "1");
		assertTrue(toastShown("token过期，请重新登录"));
	}

	@Test
	public void verifyingWithPrinterRequiredButAbsentShowsPrinterDialog() throws Exception {
		login();
		gapp.isAutoPrintXP = true;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.sdym).performClick();
		dialogWith("请先连接打印机").findViewById(R.id.right).performClick();
		assertEquals(PrintActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanNeedsLoginThenOpensScanner() throws Exception {
		Activity main = Host.launch(new Intent());
		main.findViewById(R.id.sellsjym).performClick();
		// Not logged in yet, so the scan button opens LoginActivity instead of the scanner.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login();
		main.findViewById(R.id.sellsjym).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Hands back a result as if the code had been scanned.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "8857549887"));
		// With receipt printing required, the next scan press shows the printer dialog instead.
		gapp.isAutoPrintXP = true;
		main.findViewById(R.id.sellsjym).performClick();
		dialogWith("您设置了打印小票，请先连接打印机！");
	}

	@Test
	public void recordsListTheVerificationsDone() throws Exception {
		login();
		verify(openVerify(), "8857549887", "2");
		assertTrue(toastShown("验证成功"));
		Activity main = Host.launch(new Intent());
		main.findViewById(R.id.sellymjlImg).performClick();
		Activity records = Host.open(shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) records.findViewById(R.id.listview);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
		// Each test's server starts with no records, so only this test's one verification is
		// listed.
		assertEquals(1, list.getAdapter().getCount());
		TextView code = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.fuzhuma);
		assertEquals("8857549887", code.getText().toString());
		assertEquals("验码记录", ((TextView) records.findViewById(R.id.header)).getText().toString());
		assertNotEquals("", gapp.getAccess_token());
	}
}
