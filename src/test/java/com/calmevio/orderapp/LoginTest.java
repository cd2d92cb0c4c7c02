/*
 * Robolectric tests of logging in and recovering a password against OrderServer. The launcher
 * opens the login form; empty fields are refused in order; a wrong password only shows a toast;
 * and a right one opens Home and saves the store and session, so the next start skips the form.
 * Other tests cover the clear icon, exiting on a second back press, and running ServerInterTest
 * the way a JUnit 3 instrumentation run does.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calmevio.orderapp.activity.FindPasswordActivity;
import com.calmevio.orderapp.activity.HomeActivity;
import com.calmevio.orderapp.activity.LoginActivity;
import com.calmevio.orderapp.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTestCase {

	@Test
	public void launcherShowsTheLoginForm() {
		// The manifest's launch intent is used as the starting intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoginActivity login = start(LoginActivity.class, launch);
		assertTrue(shown(login.findViewById(R.id.login_btn)));
		assertEquals("商家登录", text(login, R.id.center_titlebar_tv));
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPasswordThenOpensHomeAndRemembers() throws Exception {
		final LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.login_btn).performClick();
		// An empty name is reported as an error on the name field, before the password is checked.
		assertEquals("请输入登录帐号", ((EditText) login.findViewById(R.id.login_name_et)).getError().toString());

		setText(login, R.id.login_name_et, "demo");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入登录密码", ((EditText) login.findViewById(R.id.pass_word_et)).getError().toString());

		setText(login, R.id.pass_word_et, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password only shows a toast; no screen is started.
		waitForToast("帐号或密码错误");
		assertNull(nextStarted(login));

		setText(login, R.id.pass_word_et, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// Login is answered on a background thread, so the test waits until the screen is
		// finishing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// A successful login fills App.storeBo and App.sessionKey, and saves the store in
		// preferences.
		assertEquals(STORE_ID, App.storeBo.getStoreId());
		assertTrue(App.sessionKey != null && App.sessionKey.length() > 0);
		assertEquals(STORE_ID, SharedPreferencesUtils.getStoreBO(login).getStoreId());

		// auto login was ticked: the next start goes straight to Home
		LoginActivity again = start(LoginActivity.class, null);
		// Started again in the same test, the screen opens Home with no input and finishes.
		assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void clearIconEmptiesBothFieldsAndBackTwiceExits() {
		LoginActivity login = start(LoginActivity.class, null);
		setText(login, R.id.login_name_et, "demo");
		setText(login, R.id.pass_word_et, "123456");
		// The single clear icon empties both fields.
		login.findViewById(R.id.clear_iv).performClick();
		assertEquals("", text(login, R.id.login_name_et));
		assertEquals("", text(login, R.id.pass_word_et));

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only warns with a toast.
		assertEquals("再按一次退出订单接收器", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		// A second back press finishes the screen; no time passes between the two presses here.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void findPasswordRefusesEmptyFieldsInOrderAndClosesOnlyOnAMatch() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.find_password_tv).performClick();
		Intent intent = nextStarted(login);
		// The find-password link opens FindPasswordActivity.
		assertEquals(FindPasswordActivity.class.getName(), intent.getComponent().getClassName());

		final FindPasswordActivity find = start(FindPasswordActivity.class, intent);
		find.findViewById(R.id.confirm_btn).performClick();
		// Fields are checked in order: name first, then phone.
		assertEquals("请输入登录帐号", ((EditText) find.findViewById(R.id.user_name_et)).getError().toString());
		setText(find, R.id.user_name_et, "demo");
		find.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入手机号码", ((EditText) find.findViewById(R.id.user_tel_et)).getError().toString());

		setText(find, R.id.user_tel_et, "13900000000");
		find.findViewById(R.id.confirm_btn).performClick();
		// A name and phone that don't match show a toast and leave the screen open.
		waitForToast("帐号与手机号码不匹配");
		assertTrue(!find.isFinishing());

		setText(find, R.id.user_tel_et, "13800138000");
		find.findViewById(R.id.confirm_btn).performClick();
		// A match shows a toast that the new password was sent to that phone, and closes the
		// screen.
		waitForToast("新密码已发送到手机13800138000");
		assertTrue(find.isFinishing());
	}

	@Test
	public void serverInterTestRunsAsAnInstrumentationRunnerRunsIt() throws Exception {
		// ServerInterTest prints to System.out, so stdout is swapped for a buffer and put back in
		// finally even if the run throws.
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = System.out;
		junit.framework.TestResult result = new junit.framework.TestResult();
		ServerInterTest test = new ServerInterTest();
		// JUnit 3 style: the method to run is chosen by name and the context is set, as an
		// instrumentation runner does.
		test.setName("testLogin");
		test.setContext(RuntimeEnvironment.getApplication());
		System.setOut(new java.io.PrintStream(printed, true, "UTF-8"));
		try {
			// run records failures in the result instead of throwing them.
			test.run(result);
		} finally {
			System.setOut(out);
		}
		assertTrue(result.wasSuccessful());
		// The printed reply must start with resultId 1; the whole printed output serves as the
		// failure message.
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("retJson:{\"resultId\":1"));
	}
}
