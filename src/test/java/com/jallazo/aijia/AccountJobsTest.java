/*
 * Robolectric tests that drive the account screen through the real activities. account() reaches
 * ZiliaoActivity from MainActivity via the More screen. Helpers click views, type text and collect
 * the toasts each click produced through AppHost, and AppHost.api is queried for the last SMS code
 * sent to a phone and for per-method request counts. The tests cover validation messages, SMS
 * codes, login, password reset and change, and logout, judged by toasts, view visibility, stored
 * preferences and the local user table.
 */
package com.jallazo.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jallazo.aijia.db.SQLiteDataBaseManager;
import com.jallazo.aijia.stub.AppHost;
import com.jallazo.aijia.util.MySharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * "17" followed by nine clock digits: a nanoTime ending in 123456789 gives 17123456789. JUnit
	 * builds a new instance per test, so each test gets its own number.
	 */
	private final String phone = String.format("17%09d", System.nanoTime() % 1000000000L);
	private ActivityController<MoreActivity> more;

	private Activity account() throws Exception {
		// The main and More activities are built once per test instance; later calls reuse more.
		if (more == null) {
			AppHost.install();
			Activity main = AppHost.launch(".MainActivity");
			AppHost.run(1000);
			main.findViewById(R.id.layoutMore).performClick();
			more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		}
		// Pausing and resuming More makes it reflect the current login state before its views are
		// clicked.
		more.pause().resume();
		more.get().findViewById(R.id.txtSet).performClick();
		// Each call turns the started intent into a fresh ZiliaoActivity, so a later call sees the
		// screen as it is for the current login state.
		more.get().findViewById(R.id.txtZiliao).performClick();
		return Robolectric.buildActivity(ZiliaoActivity.class,
				shadowOf(more.get()).getNextStartedActivity()).setup().get();
	}

	private List<String> tap(Activity a, int id) throws Exception {
		// Returns only the toasts added after the click and the AppHost.run(1000) step.
		int n = AppHost.toasts.size();
		a.findViewById(id).performClick();
		AppHost.run(1000);
		return AppHost.toasts.subList(n, AppHost.toasts.size());
	}

	private TextView view(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private void type(Activity a, int id, String text) {
		view(a, id).setText(text);
	}

	private boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private List<String> register(Activity z, String code) throws Exception {
		// Switches to registration and requests a code only while the login button is visible.
		if (shown(z, R.id.txtLogin_l)) {
			tap(z, R.id.txtRegister_l);
			type(z, R.id.etUsername_l, phone);
			tap(z, R.id.txtCode);
		}
		type(z, R.id.etPwd_l, "pw1");
		type(z, R.id.etRePwd_l, "pw1");
		// null means use the code AppHost recorded for this phone; any other value is typed as
		// given, such as "0" for a wrong code.
		type(z, R.id.etSmscode, code == null ? AppHost.api.lastSmsCode(phone) : code);
		return tap(z, R.id.txtRegister_l);
	}

	private List<String> login(Activity z, String pwd) throws Exception {
		type(z, R.id.etUsername_l, phone);
		type(z, R.id.etPwd_l, pwd);
		return tap(z, R.id.txtLogin_l);
	}

	@Test
	public void smsCodeIssuedAndButtonCountsDown() throws Exception {
		Activity z = account();
		z.findViewById(R.id.txtRegister_l).performClick();
		assertTrue(shown(z, R.id.repwdLayout) && shown(z, R.id.smscodeLayout));
		type(z, R.id.etUsername_l, phone);
		tap(z, R.id.txtCode);
		assertNotNull(AppHost.api.lastSmsCode(phone));
		// Expects the code button to show a countdown such as "119 秒" right after the request.
		assertTrue(view(z, R.id.txtCode).getText().toString().matches("11\\d 秒"));
	}

	@Test
	public void registerRefusesEmptyFieldsAndMismatch() throws Exception {
		Activity z = account();
		// Kept so the final assert proves that none of the invalid attempts sent a register
		// request.
		int sent = AppHost.api.requests("user.register");
		z.findViewById(R.id.txtRegister_l).performClick();
		assertTrue(tap(z, R.id.txtRegister_l).contains("请输入账号"));
		type(z, R.id.etUsername_l, phone);
		assertTrue(tap(z, R.id.txtRegister_l).contains("请输入密码"));
		type(z, R.id.etPwd_l, "pw1");
		// A password without its confirmation still gets the password prompt.
		assertTrue(tap(z, R.id.txtRegister_l).contains("请输入密码"));
		type(z, R.id.etRePwd_l, "pw2");
		assertTrue(tap(z, R.id.txtRegister_l).contains("两次输入的密码不一致"));
		// A mismatch also clears the password field.
		assertEquals("", view(z, R.id.etPwd_l).getText().toString());
		type(z, R.id.etPwd_l, "pw1");
		type(z, R.id.etRePwd_l, "pw1");
		assertTrue(tap(z, R.id.txtRegister_l).contains("请输入验证码"));
		assertEquals(sent, AppHost.api.requests("user.register"));
	}

	@Test
	public void registerWithWrongThenRightSmsCode() throws Exception {
		Activity z = account();
		// A wrong code fails first; the retry with the recorded code then succeeds and returns the
		// form to login mode.
		assertTrue(register(z, "0").contains("验证码错误"));
		assertTrue(register(z, null).contains("注册成功，请登录！"));
		assertTrue(shown(z, R.id.txtLogin_l) && !shown(z, R.id.repwdLayout));
	}

	@Test
	public void loginWrongPasswordThenSuccessOffersChangeAndExit() throws Exception {
		Activity z = account();
		register(z, null);
		assertTrue(login(z, "bad").contains("密码错误"));
		assertFalse(MySharedPreferences.getIsLogin());
		login(z, "pw1");
		// A successful login finishes the account screen, sets the login flag and stores the phone
		// as the user name.
		assertTrue(z.isFinishing() && MySharedPreferences.getIsLogin());
		assertEquals(phone, new SQLiteDataBaseManager(z).getUserInfo().getName());
		more.pause().resume();
		assertEquals("修改密码", view(more.get(), R.id.txtZiliao).getText().toString());
		assertTrue(shown(more.get(), R.id.txtExit));
	}

	@Test
	public void forgotPasswordInTwoStepsThenLoginWithNewOne() throws Exception {
		Activity z = account();
		register(z, null);
		z.findViewById(R.id.txtForget).performClick();
		assertTrue(shown(z, R.id.layoutForget));
		type(z, R.id.etUsername_f, phone);
		tap(z, R.id.txtCode_f);
		type(z, R.id.etSmscode_f, "0");
		// Even with a wrong code, Next advances to the new-password step; the error only appears
		// on submit.
		tap(z, R.id.txtNext);
		assertTrue(shown(z, R.id.pwdLayout_forget) && shown(z, R.id.repwdLayout_forget));
		type(z, R.id.etPwd_f, "new9");
		type(z, R.id.etRePwd_f, "new9");
		assertTrue(tap(z, R.id.txtNext).contains("验证码错误"));
		// Back returns to the code step so the recorded code can be entered.
		tap(z, R.id.txtBack);
		type(z, R.id.etSmscode_f, AppHost.api.lastSmsCode(phone));
		tap(z, R.id.txtNext);
		// The earlier Next moves to the password step again; this one submits the new password
		// still in the fields.
		assertTrue(tap(z, R.id.txtNext).contains("密码修改成功！"));
		assertTrue(shown(z, R.id.layoutLogin));
		login(z, "new9");
		assertTrue(MySharedPreferences.getIsLogin());
	}

	@Test
	public void changePasswordWhileLoggedInLogsOut() throws Exception {
		Activity z = account();
		register(z, null);
		login(z, "pw1");
		// Opening the account screen again while logged in shows the change-password layout
		// instead of login.
		z = account();
		assertTrue(shown(z, R.id.layoutChangepwd) && !shown(z, R.id.layoutLogin));
		type(z, R.id.etOldpwd, "pw1");
		type(z, R.id.etNewpwd, "pw2");
		type(z, R.id.etRePwd_changepwd, "pw2");
		assertTrue(tap(z, R.id.txtToChange).contains("密码修改成功，请重新登录"));
		assertFalse(MySharedPreferences.getIsLogin());
	}

	@Test
	public void logoutFromMore() throws Exception {
		Activity z = account();
		register(z, null);
		login(z, "pw1");
		more.pause().resume();
		more.get().findViewById(R.id.txtExit).performClick();
		assertFalse(MySharedPreferences.getIsLogin());
		// Logout also deletes the local user record and closes More.
		assertNull(new SQLiteDataBaseManager(z).getUserInfo());
		assertTrue(more.get().isFinishing());
	}
}
