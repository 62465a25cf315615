/*
 * Drives the account screens end to end under Robolectric, against the backend held in server.
 * Each test opens a screen, types into fields and clicks, then waits for the expected toast,
 * dialog message or next activity. Only then does it assert on the members stored on the server
 * and the keys saved through SpUtil. The helpers imported from ProfileTest and the ones here
 * (dialog, started, logIn) wait through idleUntil, so the asserts that follow them see the settled
 * state. Inside a test the order matters: the local field checks come first, then a wrong code or
 * password, then a network failure, made by stopping the server or removing the active network.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.open;
import static com.example.supermarket.ProfileTest.text;
import static com.example.supermarket.ProfileTest.toast;
import static com.example.supermarket.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.lib.SpUtil;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** J2 register, J3 agreement, J4 log in, J5 forgotten password, J6 change password, J10 log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
	/**
	 * The assertions read the preferences through the test application's context and look there
	 * for what the app saved.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SpUtil sp = new SpUtil(app);

	/** MainActivity on its 我的 tab (LoadingActivity, which runs first, stores "fan"). */
	private ActivityController<MainActivity> myTab() {
		// MainActivity is built directly here, so this stores fan the way LoadingActivity would
		// have before it.
		sp.putVal("fan", "1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tab_rb_my).performClick();
		// The 我的 tab's views appear only after the click is handled, so this waits for share_list
		// before callers look views up.
		idleUntil(() -> c.get().findViewById(R.id.share_list) != null);
		return c;
	}

	/** The message of the latest Diaglshow dialog is expected. */
	private static void dialog(String expected) {
		// Passes only when the newest dialog shows exactly this message, so an older dialog with
		// another text does not count. A latest dialog without tv_message would throw here.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && expected.equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()));
	}

	private static Intent started(Activity from, Class<?> c) {
		// Waits until a start is recorded, then consumes it with getNextStartedActivity, so a
		// second call sees the next start and not this one.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return in;
	}

	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.login_name, phone);
		type(login, R.id.login_pass, password);
		click(login, R.id.goLogin);
		// A successful login must both toast and finish the login screen; each caller checks
		// separately where it goes next.
		toast("登录成功");
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerWithAnSmsCodeLogsTheNewMemberIn() {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("flag", "first"));
		click(login, R.id.regist);
		RegistActivity reg = next(login, RegistActivity.class);
		type(reg, R.id.cetvs_reg, "13900139000");
		click(reg, R.id.button1);
		// After a code is sent the button turns into a 120-second countdown and is disabled, so a
		// second code cannot be asked for at once.
		idleUntil(() -> text(reg, R.id.button1).equals("120s后重新发送"));
		assertFalse(reg.findViewById(R.id.button1).isEnabled());
		// Registration sends flag 1; the reset flow below sends 2 and the change flow sends 5.
		assertEquals("1", server.lastRequest("sendCode").optString("flag"));
		// The code is read back from the server, as a user would read it from the SMS.
		type(reg, R.id.cetv_reg, server.lastCode("13900139000"));
		click(reg, R.id.goregist);

		RegistCodeActivity set = next(reg, RegistCodeActivity.class);
		type(set, R.id.regist_password, "654321");
		click(set, R.id.goregist);
		toast("注册成功");
		LoginSucess done = next(set, LoginSucess.class);
		toast("登录成功");
		started(done, MainActivity.class);
		assertTrue(done.isFinishing());
		Store.Member m = server.store.member("13900139000");
		assertEquals("654321", m.password);
		assertEquals(m.id, sp.getString("id_member"));
		assertEquals("13900139000", sp.getString("APP_LOGIN_USER_NAME"));
		// Registration saves the phone as the login name but leaves the saved password empty.
		assertEquals("", sp.getString("APP_LOGIN_USER_PASSWORD"));
		assertEquals("13900139000", sp.getString("phone"));
	}

	@Test
	public void registerNeedsAFreePhoneTheRightCodeAndSixCharacters() {
		// A member already on file with this number makes the first phone a taken one.
		server.store.addMember("13700137000", "123456");
		RegistActivity reg = open(RegistActivity.class, null);
		click(reg, R.id.button1);
		dialog("手机号码不能为空");
		type(reg, R.id.cetvs_reg, "13700137000");
		click(reg, R.id.button1);
		toast("该手机号已注册");
		// No code is generated for a phone that is already taken.
		assertNull(server.lastCode("13700137000"));

		type(reg, R.id.cetvs_reg, "13900139000");
		click(reg, R.id.button1);
		idleUntil(() -> server.lastCode("13900139000") != null);
		click(reg, R.id.goregist);
		dialog("验证码不能为空");
		// The wrong code 12345 still moves on to the password screen; the code is only refused
		// when the password is submitted, as the toast below shows.
		type(reg, R.id.cetv_reg, "12345");
		click(reg, R.id.goregist);

		RegistCodeActivity set = next(reg, RegistCodeActivity.class);
		click(set, R.id.goregist);
		dialog("密码不能为空");
		type(set, R.id.regist_password, "12345");
		click(set, R.id.goregist);
		// Five characters are refused; six is the shortest password accepted.
		dialog("密码不能为小于6位");
		type(set, R.id.regist_password, "654321");
		click(set, R.id.goregist);
		toast("验证码错误或已过期");
		assertFalse(set.isFinishing());
		assertNull(server.store.member("13900139000"));

		// 服务器连不上：提示网络错误并关闭加载框
		server.stop();
		// With the server stopped the same submit fails, and the loading dialog must be dismissed
		// rather than left over the screen.
		click(set, R.id.goregist);
		toast("请求失败请检查网络是否完好!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A fresh register screen shows that requesting a code fails the same way.
		RegistActivity again = open(RegistActivity.class, null);
		type(again, R.id.cetvs_reg, "13900139000");
		click(again, R.id.button1);
		toast("请求失败请检查网络是否完好!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(set, R.id.retbtn);
		assertTrue(set.isFinishing());
	}

	@Test
	public void agreementOpensInTheWebScreen() {
		RegistActivity reg = open(RegistActivity.class, null);
		ArrayList<View> link = new ArrayList<>();
		// The agreement is a link inside a longer text, so it is found by its visible label rather
		// than by id.
		reg.getWindow().getDecorView().findViewsWithText(link, "《用户协议》", View.FIND_VIEWS_WITH_TEXT);
		link.get(0).performClick();
		Intent in = started(reg, CollectCouponWebActivity.class);
		// The link first asks getRebateExplain with param 2 and passes the reply on as the url
		// extra.
		assertEquals("2", server.lastRequest("getRebateExplain").optString("param"));
		assertEquals(server.baseUrl() + "page/agreement", in.getStringExtra("url"));
		CollectCouponWebActivity web = open(CollectCouponWebActivity.class, in);
		// The web screen loads exactly the URL it was given, and it sets its title once loaded.
		assertEquals(in.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.coupon_webview)).getLastLoadedUrl());
		idleUntil(() -> text(web, R.id.textView1).equals("用户协议"));
	}

	@Test
	public void logInFromTheMyTabShowsTheMember() {
		ActivityController<MainActivity> tab = myTab();
		MainActivity main = tab.get();
		idleUntil(() -> main.findViewById(R.id.no_login).getVisibility() == View.VISIBLE);
		click(main, R.id.no_login);
		LoginActivity login = next(main, LoginActivity.class);
		logIn(login, "13800138000", "123456");
		// Opened from the tab, a successful login only finishes and starts nothing, which returns
		// the user to the tab.
		assertNull(shadowOf(login).getNextStartedActivity());
		Store.Member m = server.store.member("13800138000");
		assertEquals(m.id, sp.getString("id_member"));
		assertEquals(m.idInfo, sp.getString("APP_ID_MEMBER_INFO"));
		assertEquals("张三", sp.getString("name"));
		assertEquals("", sp.getString("APP_LOGIN_USER_PASSWORD"));

		// The tab is paused and resumed so that it reads the saved login again before its views
		// are checked.
		tab.pause().resume();
		idleUntil(() -> text(main, R.id.setting_user).equals("张三"));
		assertEquals(View.GONE, main.findViewById(R.id.no_login).getVisibility());
	}

	@Test
	public void logInNeedsBothFieldsAndTheRightPassword() {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.rl_miss);
		click(login, R.id.goLogin);
		dialog("手机号码不能为空");
		type(login, R.id.login_name, "13800138000");
		click(login, R.id.goLogin);
		dialog("登录密码不能为空");
		type(login, R.id.login_pass, "654321");
		click(login, R.id.goLogin);
		toast("密码错误");
		assertFalse(login.isFinishing());
		// A refused login saves no member id at all: the value is null, not empty.
		assertNull(sp.getString("id_member"));

		// 没有网络：提示网络错误并关闭加载框
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With no active network the request fails without reaching the server, and the loading
		// dialog still closes.
		click(login, R.id.goLogin);
		toast("请求失败请检查网络是否完好!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.forget_pass);
		ForgetCodeActivity forget = next(login, ForgetCodeActivity.class);
		assertEquals("找回密码", text(forget, R.id.textView1));
		type(forget, R.id.code_phone, "13800138000");
		click(forget, R.id.button1);
		idleUntil(() -> server.lastCode("13800138000") != null);
		// Flag 2 marks the password-reset request.
		assertEquals("2", server.lastRequest("sendCode").optString("flag"));
		type(forget, R.id.regist_phone, server.lastCode("13800138000"));
		type(forget, R.id.regist_password, "abcdef");
		click(forget, R.id.goregist);
		toast("密码已重置，请重新登录");
		assertTrue(forget.isFinishing());
		assertEquals("abcdef", server.store.member("13800138000").password);

		// After the reset, the login screen opens with the phone already filled in.
		LoginActivity again = next(forget, LoginActivity.class);
		assertEquals("13800138000", text(again, R.id.login_name));
		logIn(again, "13800138000", "abcdef");
		started(again, MainActivity.class);
	}

	@Test
	public void forgottenPasswordChecksEachFieldAndTheCode() {
		// The fields are checked one at a time in the order phone, code, password, length; only
		// after all of them pass does the server judge the code.
		ForgetCodeActivity forget = open(ForgetCodeActivity.class, new Intent(app, ForgetCodeActivity.class).putExtra("code", "forget"));
		click(forget, R.id.button1);
		dialog("手机号码不能为空");
		type(forget, R.id.code_phone, "13800138000");
		click(forget, R.id.goregist);
		dialog("验证码不能为空");
		type(forget, R.id.regist_phone, "000000");
		click(forget, R.id.goregist);
		dialog("密码不能为空");
		type(forget, R.id.regist_password, "abcde");
		click(forget, R.id.goregist);
		dialog("密码不能为小于6位");
		type(forget, R.id.regist_password, "abcdef");
		click(forget, R.id.goregist);
		toast("验证码错误或已过期");
		assertFalse(forget.isFinishing());
		// The refused code leaves the stored password at 123456.
		assertEquals("123456", server.store.member("13800138000").password);
	}

	@Test
	public void forgetPassAndForgetSetAsTheirCodeSetsOut() {
		ForgetPassActivity pass = open(ForgetPassActivity.class, null);
		assertEquals("忘记密码", text(pass, R.id.textView1));
		click(pass, R.id.goregist);
		dialog("手机号为空");
		// The spaces around the phone are trimmed before it is passed on and saved under
		// userPhone.
		type(pass, R.id.regist_phone, " 13800138000 ");
		click(pass, R.id.goregist);
		assertEquals("13800138000", started(pass, ForgetCodeActivity.class).getStringExtra("phone"));
		assertEquals("13800138000", sp.getString("userPhone"));

		ForgetSetActivity set = open(ForgetSetActivity.class, new Intent(app, ForgetSetActivity.class).putExtra("phone", "13800138000"));
		click(set, R.id.goregist);
		toast("密码不能为空");
		type(set, R.id.regist_phone, "abcde");
		click(set, R.id.goregist);
		toast("密码少于六位");
		// The stand-in resets a password only with the SMS code, which this screen does not send.
		type(set, R.id.regist_phone, "abcdef");
		click(set, R.id.goregist);
		toast("验证码错误或已过期");
		// The request still carries the typed password, although nothing changes on the server.
		assertEquals("abcdef", server.lastRequest("forgetPassword").optString("password"));
		assertEquals("123456", server.store.member("13800138000").password);
	}

	@Test
	public void changedPasswordFromSettingsMeansLoggingInAgain() {
		// The member is logged in before the tab is built, so the tab and the settings screen
		// start out logged in.
		login();
		MainActivity main = myTab().get();
		click(main, R.id.setting_set);
		SettingActivity setting = next(main, SettingActivity.class);
		click(setting, R.id.setting_amend);
		AmentCodeActivity amend = next(setting, AmentCodeActivity.class);
		// The change screen fills in the logged-in member's phone by itself.
		assertEquals("13800138000", text(amend, R.id.code_phone));
		click(amend, R.id.button1);
		idleUntil(() -> server.lastCode("13800138000") != null);
		// Flag 5 marks the change-password request.
		assertEquals("5", server.lastRequest("sendCode").optString("flag"));
		type(amend, R.id.regist_phone, server.lastCode("13800138000"));
		type(amend, R.id.regist_password, "abc123");
		click(amend, R.id.goregist);
		toast("密码修改成功，请重新登录");
		assertEquals("abc123", server.store.member("13800138000").password);
		// A changed password logs the member out by blanking id_member.
		assertEquals("", sp.getString("id_member"));

		LoginActivity login = next(amend, LoginActivity.class);
		assertEquals("13800138000", text(login, R.id.login_name));
		logIn(login, "13800138000", "abc123");
		// Logging in again finishes the change screen but leaves the settings screen open.
		assertTrue(amend.isFinishing());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void changePasswordChecksTheCodeAndTheLength() {
		login();
		AmentCodeActivity amend = open(AmentCodeActivity.class, new Intent(app, AmentCodeActivity.class).putExtra("code", "amend"));
		click(amend, R.id.goregist);
		dialog("验证码不能为空");
		// 000000 passes the local checks and is refused only by the server.
		type(amend, R.id.regist_phone, "000000");
		type(amend, R.id.regist_password, "abc12");
		click(amend, R.id.goregist);
		dialog("密码不能为小于6位");
		type(amend, R.id.regist_password, "abc123");
		click(amend, R.id.goregist);
		toast("验证码错误或已过期");
		// A refused change opens no login screen.
		assertNull(shadowOf(amend).getNextStartedActivity());
		assertEquals("123456", server.store.member("13800138000").password);
	}

	@Test
	public void amendSetsTheLoggedInMembersPassword() {
		login();
		// This screen asks for no SMS code; it checks only the length, and on success it also
		// saves the new password locally.
		AmendActivity amend = open(AmendActivity.class, new Intent(app, AmendActivity.class).putExtra("phone", "13800138000"));
		click(amend, R.id.gosave);
		toast("密码不能为空");
		type(amend, R.id.new_pass, "abc12");
		click(amend, R.id.gosave);
		toast("密码不能小于六位");
		type(amend, R.id.new_pass, "abc123");
		click(amend, R.id.gosave);
		toast("修改成功");
		assertEquals("abc123", server.store.member("13800138000").password);
		assertEquals("abc123", sp.getString("APP_LOGIN_USER_PASSWORD"));
		LoginActivity login = next(amend, LoginActivity.class);
		assertEquals("13800138000", text(login, R.id.login_name));
	}

	@Test
	public void logOutClearsTheLoginAndTheMyTabShowsLoggedOut() {
		login();
		ActivityController<MainActivity> tab = myTab();
		MainActivity main = tab.get();
		idleUntil(() -> text(main, R.id.setting_user).equals("张三"));
		click(main, R.id.setting_set);
		SettingActivity setting = next(main, SettingActivity.class);
		click(setting, R.id.goregist);
		// Cancelling the confirm dialog keeps the login.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("13800138000", sp.getString("APP_LOGIN_USER_NAME"));

		click(setting, R.id.goregist);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positiveButton).performClick();
		toast("已退出登录");
		assertFalse(confirm.isShowing());
		// Once logged out, the log-out button itself is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.goregist).getVisibility());
		// Every login key is emptied rather than removed, so each one reads back as an empty
		// string.
		for (String key : new String[] { "id_member", "APP_LOGIN_USER_NAME", "APP_LOGIN_USER_PASSWORD", "phone", "name", "head" })
			assertEquals(key, "", sp.getString(key));

		tab.pause().resume();
		idleUntil(() -> main.findViewById(R.id.no_login).getVisibility() == View.VISIBLE);
		assertEquals("亲，你还没有登录哦！", text(main, R.id.my_tips));
		// The name view holds a single space rather than staying empty.
		assertEquals(" ", text(main, R.id.setting_user));
	}
}
