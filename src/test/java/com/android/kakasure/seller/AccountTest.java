/*
 * Robolectric tests that drive the seller screens through Host and the helpers of SellerTestBase.
 * Each test checks both what the user sees (dialogs, toasts, started intents) and the state left
 * in GlobalApplication and its preferences: login state, tokens, checker id and the daily update
 * check.
 */
package com.android.kakasure.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.kakasure.host.Host;
import com.android.kakasure.manager.KksActivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Start, log in and out, password, account, customer service, about and exit. */
public class AccountTest extends SellerTestBase {

	@Test
	public void startOpensMainScreenAndChecksForUpdateOncePerDay() throws Exception {
		// Launching with an empty intent must give YanMaActivity as the main screen, with exactly
		// one activity tracked.
		Activity main = Host.launch(new Intent());
		assertTrue(main instanceof YanMaActivity);
		assertEquals(1, KksActivityManager.getInstance().getSize());
		dialogWith("已经是最新版本");
		// The update check records today's date in yyyy-MM-dd under "updateDate"; the test formats
		// the date the same way, so it passes on any day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), gapp.sp.getString("updateDate", ""));
		assertEquals(0, gapp.getIsNeedUpdate());
	}

	@Test
	public void loginKeepsTokensNameAndUserId() throws Exception {
		login();
		assertEquals("yes", gapp.getIsLogin());
		// "1001" is the "data" value returned by the user-id request, the second step of the
		// login.
		assertEquals("1001", gapp.getCheckerId());
		// The token in memory must match the one committed to preferences, and it must not be
		// empty.
		assertEquals(gapp.getAccess_token(), gapp.sp.getString("access_token", ""));
		assertFalse(gapp.getAccess_token().isEmpty());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("merchant", ((TextView) settings.findViewById(R.id.me_num_zh)).getText().toString());
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
		fillLogin("merchant", "wrong");
		// This text comes from the error_description in the refused login body, which
		// LoginActivity shows in case 3.
		assertTrue(toastShown("用户名或密码错误"));
		fillLogin("merchant", "");
		assertTrue(toastShown("用户名和密码不能为空"));
		// Neither refusal may change the login state from its default "no".
		assertEquals("no", gapp.getIsLogin());
	}

	@Test
	public void logoutFromSettingsOpensLogin() throws Exception {
		login();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.item1).performClick();
		dialogWith("退出登录").findViewById(R.id.tuichu).performClick();
		assertEquals("no", gapp.getIsLogin());
		// Logging out must reset both the field and the stored preference.
		assertEquals("no", gapp.sp.getString("isLogin", ""));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		login();
		ModifyPswActivity modify = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
		// With both fields empty, the screen shows a local toast and sends no request.
		modify.findViewById(R.id.save).performClick();
		assertTrue(toastShown("密码不能为空"));
		((EditText) modify.findViewById(R.id.oldPsw)).setText("wrong");
		((EditText) modify.findViewById(R.id.newPsw)).setText("654321");
		modify.findViewById(R.id.save).performClick();
		// A wrong old password yields a non-success code whose "msg" is shown.
		assertTrue(toastShown("原密码错误"));
		((EditText) modify.findViewById(R.id.oldPsw)).setText("123456");
		modify.findViewById(R.id.save).performClick();
		assertTrue(toastShown("修改密码成功"));
		// Success also closes the screen.
		assertTrue(modify.isFinishing());
	}

	@Test
	public void settingsOpenAccountScreenAndCallCustomerService() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.item3).performClick();
		Activity account = Host.open(shadowOf(settings).getNextStartedActivity());
		assertEquals("账户收支", ((TextView) account.findViewById(R.id.header)).getText().toString());
		settings.findViewById(R.id.item4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's action runs through the main looper, so it is idled before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
	}

	@Test
	public void mainScreenCallsCustomerServiceAndShowsAbout() throws Exception {
		Activity main = Host.launch(new Intent());
		main.findViewById(R.id.kefuimg).performClick();
		dialogWith("是否要拨打客服").findViewById(R.id.right).performClick();
		assertEquals("tel:400-000-0000", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.aboutus).performClick();
		Activity about = Host.open(shadowOf(main).getNextStartedActivity());
		assertEquals("Android V1.0", ((TextView) about.findViewById(R.id.banBen)).getText().toString());
	}

	@Test
	public void backOnMainScreenConfirmsThenGoesHomeAndEnds() throws Exception {
		Activity main = Host.launch(new Intent());
		// Back on the main screen asks for confirmation first; confirming must start the home
		// screen and kill the process.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialogWith("确定要退出吗？").findViewById(R.id.right).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
