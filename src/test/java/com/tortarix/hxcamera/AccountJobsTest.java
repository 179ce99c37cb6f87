package com.tortarix.hxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 15, the account, and the rules it rests on: registration input, login answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class AccountJobsTest {
	/** Types into the fields (null leaves one as it is), clicks, and returns the toast that answers. */
	static String submit(Activity a, int button, String... fields) {
		// ModPwdActivity's first field is the old password, while the other screens start with the
		// account. At most three fields can be given; a fourth would throw
		// ArrayIndexOutOfBoundsException.
		int[] ids = a instanceof ModPwdActivity ? new int[] { R.id.login_oldpwd, R.id.login_pwd, R.id.login_pwd1 }
				: new int[] { R.id.login_username, R.id.login_pwd, R.id.login_pwd1 };
		for (int i = 0; i < fields.length; i++)
			((EditText) a.findViewById(ids[i])).setText(fields[i]);
		// Reset first so a toast from an earlier submit is not taken as this answer.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		AppRun.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		// Null when no toast came within five seconds.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The answer here may be a shown text or the screen finishing rather than a toast, so the
	 * caller says what counts. Returns whether it held within five seconds.
	 */
	static boolean forget(Activity login, String account, BooleanSupplier answered) {
		((EditText) login.findViewById(R.id.login_username)).setText(account);
		login.findViewById(R.id.login_forget).performClick();
		return AppRun.runUntil(answered, 5000);
	}

	static String register(String mail, String pwd, String pwd1) throws Exception {
		// Each call opens a fresh registration screen, so one refusal leaves nothing behind for
		// the next call.
		return submit(AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), RegActivity.class)), R.id.login_reg, mail, pwd, pwd1);
	}

	/** The title's left button, then the account item of its menu; returns the screen it opens. */
	static Activity accountMenu(ShowPics p) throws Exception {
		p.findViewById(R.id.btn_title_left).performClick();
		p.loginPopup.getContentView().findViewById(R.id.btn_login).performClick();
		return AppRun.follow(p);
	}

	static int titleButton(ShowPics p) {
		// The drawable resource the title button's background was created from, which tells the
		// logged-in head from the logged-out one.
		return shadowOf(p.findViewById(R.id.btn_title_left).getBackground()).getCreatedFromResId();
	}

	/**
	 * CameraHub keeps the login in static fields, which outlive the activities. Without this
	 * reset, the next test's account menu would open the password screen instead of login.
	 */
	@After
	public void loggedOut() {
		// the next test starts as a fresh install does
		CameraHub.loggedIn = false;
		CameraHub.selfUser.serial = 0;
	}

	@Test
	public void account() throws Exception {
		// Returns at once if this sandbox already started the server.
		AppRun.startServer();
		ShowPics p = (ShowPics) AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), ShowPics.class));
		Activity login = accountMenu(p);
		assertTrue(login instanceof LoginActivity);
		login.findViewById(R.id.login_reg).performClick();
		Activity reg = AppRun.follow(login);
		assertEquals("注册成功", submit(reg, R.id.login_reg, "ann@example.com", "abcd1234", "abcd1234"));
		assertTrue(reg.isFinishing());
		// Registration finished its own screen, so the login screen that opened it is the one
		// still taking input.
		assertEquals("登录成功。", submit(login, R.id.login_login, "ann@example.com", "abcd1234"));
		assertTrue(login.isFinishing() && CameraHub.loggedIn);
		assertEquals(R.drawable.head1, titleButton(p));

		// Once logged in, the same menu item opens the password change screen.
		Activity mod = accountMenu(p);
		assertTrue(mod instanceof ModPwdActivity);
		// A wrong old password keeps the screen open for another try.
		assertEquals("旧密码不正确！请重新输入。", submit(mod, R.id.login_modpwd, "abcd9999", "efgh5678", "efgh5678"));
		assertEquals("成功修改密码。", submit(mod, R.id.login_modpwd, "abcd1234", "efgh5678", "efgh5678"));
		assertTrue(mod.isFinishing());
		mod = accountMenu(p);
		assertEquals("成功退录", submit(mod, R.id.login_logout));
		assertTrue(mod.isFinishing());
		assertFalse(CameraHub.loggedIn);
		assertEquals(R.drawable.head, titleButton(p));
		// Logging in with the new password shows that the change reached the server.
		assertEquals("登录成功。", submit(accountMenu(p), R.id.login_login, "ann@example.com", "efgh5678"));
	}

	@Test
	public void registrationRules() throws Exception {
		AppRun.startServer();
		// All passwords here are valid, so only the mail rule can refuse.
		for (String mail : new String[] { "", "bo", "bo@example", "bo@@example.com", "b o@example.com" })
			assertEquals(mail, "不是邮箱，请重输！", register(mail, "abcd1234", "abcd1234"));
		// 8 to 12 characters with both letters and digits
		for (String pwd : new String[] { "abc1234", "abcdefgh12345", "abcdefgh", "12345678" })
			assertEquals(pwd, "请输入8至12数字与字母的密码！", register("bo@example.com", pwd, pwd));
		assertEquals("两次输入的密码不一致，请重输！", register("bo@example.com", "abcd1234", "abcd1243"));
		// Digits may come first; 8 characters is the lower bound.
		assertEquals("注册成功", register("bo@example.com", "1234abcd", "1234abcd"));
		// 12 characters is the upper bound, and the domain may have more than one dot.
		assertEquals("注册成功", register("cy@mail.example.cn", "abcdefghijk1", "abcdefghijk1"));
		// The mail registered above is refused a second time.
		assertEquals("该手机号已注册，请登陆！", register("bo@example.com", "abcd1234", "abcd1234"));
	}

	@Test
	public void loginAnswers() throws Exception {
		AppRun.startServer();
		// The answer is not checked; this test only needs the account to exist.
		register("dan@example.com", "abcd1234", "abcd1234");
		Activity login = AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		assertEquals("用户不存在！请重试。", submit(login, R.id.login_login, "nobody@example.com", "abcd1234"));
		assertEquals("密码错误！请重试。", submit(login, R.id.login_login, "dan@example.com", "abcd1235"));
		// Failed logins leave the user logged out and the screen open.
		assertFalse(CameraHub.loggedIn || login.isFinishing());
		// forgotten password: an unknown account is told so; a known one gets its mail and the screen closes
		assertTrue(forget(login, "nobody@example.com", () -> AppRun.texts(login).contains("邮箱或用户号不存在，请重试。")));
		assertTrue(forget(login, "dan@example.com", login::isFinishing));
		// The server writes one tab-separated line per sent mail into mails.txt, with the password
		// last.
		assertTrue(Files.readAllLines(new File(UploadJobsTest.SERVER, "mails.txt").toPath()).contains("dan@example.com\tdan@example.com\tabcd1234"));
	}
}
