/*
 * Tests editing the member's profile and changing the bound phone number. The static helpers open,
 * next, text, type, click and toast are also imported by other test classes. The usual order is
 * that click() resets toasts, performs the tap, and toast() then waits for the expected text.
 * next() consumes the intent that the previous screen started and builds that activity from it, so
 * a chain of screens is walked one step at a time. Results are checked on the Store.Member that
 * login() returns, on the server's last request and in SpUtil.
 */
package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.lib.SpUtil;
import com.example.supermarket.setting.CheckPhoneActivity;
import com.example.supermarket.setting.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J7 edit the profile, J9 change the phone; PhoneSetActivity and CheckPhoneActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {
	/**
	 * The application context these tests share. SpUtil wraps the same preferences the screens
	 * write, so the asserts read what the app stored.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SpUtil sp = new SpUtil(app);

	static <T extends Activity> T open(Class<T> c, Intent in) {
		// setup() takes the activity through create, start and resume. A null intent leaves
		// Robolectric's default intent in place.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** The activity that from started, which must be c, started as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// The start can happen only after background work, so the test waits for it. peek does not
		// consume the intent; the get on the next line does, so a later next() sees the following
		// start.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return open(c, in);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events, which is enough for screens that read the field
	 * when a button is pressed.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		// Resetting first means a later toast() matches only a toast caused by this click, not an
		// earlier one with the same text.
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void toast(String expected) {
		idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editedProfileIsSavedAndShownOnReturn() {
		Store.Member m = login();
		UserInfoActivity info = open(UserInfoActivity.class, null);
		assertEquals("张三", text(info, R.id.setting_userinfo_mingcheng));
		assertEquals("男", text(info, R.id.setting_userinfo_xingbie));
		assertEquals("13800138000", text(info, R.id.setting_userinfo_phonenumber));
		type(info, R.id.setting_userinfo_mingcheng, "李四");
		type(info, R.id.setting_userinfo_nianling, "31");
		type(info, R.id.setting_userinfo_myadress, "上海市黄浦区南京东路2号");
		click(info, R.id.setting_userinfo_xingbie);
		// Picks 女 in the sex popup. It is saved as sex "1", as the asserts below show.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_wowman).performClick();
		assertEquals("女", text(info, R.id.setting_userinfo_xingbie));

		click(info, R.id.tiaoguo);
		toast("保存成功");
		assertTrue(info.isFinishing());
		// The server updated this member object in place, so its fields reflect the saved request.
		assertEquals("李四/1/31/上海市黄浦区南京东路2号", m.name + "/" + m.sex + "/" + m.age + "/" + m.address);
		assertEquals("李四", sp.getString("name"));
		assertEquals("1", sp.getString("sex"));

		UserInfoActivity again = open(UserInfoActivity.class, null);
		assertEquals("李四", text(again, R.id.setting_userinfo_mingcheng));
		assertEquals("女", text(again, R.id.setting_userinfo_xingbie));
		assertEquals("31", text(again, R.id.setting_userinfo_nianling));
		assertEquals("上海市黄浦区南京东路2号", text(again, R.id.setting_userinfo_myadress));
	}

	@Test
	public void refusedSaveFailsAndSavingWithoutPickingTheSexKeepsIt() throws Exception {
		Store.Member m = login();
		UserInfoActivity info = open(UserInfoActivity.class, null);
		// A non-numeric age makes the save fail. The screen stays open and the member keeps age
		// 30.
		type(info, R.id.setting_userinfo_nianling, "三十");
		click(info, R.id.tiaoguo);
		toast("保存失败");
		assertFalse(info.isFinishing());
		assertEquals("30", m.age);

		type(info, R.id.setting_userinfo_nianling, "32");
		click(info, R.id.tiaoguo);
		toast("保存成功");
		// The sex was never picked, so the request still sends "0", the value shown as 男 when the
		// screen opened.
		assertEquals("0", server.lastRequest("updateInfo").getString("sex"));
		assertEquals("0", m.sex);
		assertEquals("32", m.age);
		assertEquals("0", sp.getString("sex"));
	}

	@Test
	public void newPhoneIsBoundWithAnSmsCode() {
		Store.Member m = login();
		// The controller is kept so the screen can be paused and resumed later, which makes it
		// reload the phone number.
		ActivityController<UserInfoActivity> infoScreen = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = infoScreen.get();
		click(info, R.id.setting_userinfo_phonenumber);
		UpdatePhoneActivity update = next(info, UpdatePhoneActivity.class);
		assertEquals("当前手机号：13800138000", text(update, R.id.showtext));
		type(update, R.id.userinfo_phone, "13900139000");
		click(update, R.id.goregist);

		PhoneCodeActivity code = next(update, PhoneCodeActivity.class);
		assertEquals("13900139000", text(code, R.id.showtext));
		// The server keeps the SMS code it sent to that number, so the test can type the right
		// one.
		type(code, R.id.regist_phone, server.lastCode("13900139000"));
		click(code, R.id.goregist);
		idleUntil(code::isFinishing);
		// When the code screen finishes, the screen that asked for the new number also finishes.
		assertTrue(update.isFinishing());
		assertEquals("13900139000", m.phone);
		assertEquals("13900139000", sp.getString("phone"));

		infoScreen.pause().resume();
		assertEquals("13900139000", text(info, R.id.setting_userinfo_phonenumber));
	}

	@Test
	public void newPhoneMustBeFreeAndTheCodeRight() {
		Store.Member m = login();
		server.store.addMember("13700137000", "123456");
		UpdatePhoneActivity update = open(UpdatePhoneActivity.class,
				new Intent(app, UpdatePhoneActivity.class).putExtra("phone", m.phone).putExtra("number", "3"));
		click(update, R.id.goregist);
		toast("手机号不能为空");
		type(update, R.id.userinfo_phone, "13700137000");
		click(update, R.id.goregist);
		toast("该手机号已注册");
		// An already registered number starts no code screen.
		assertEquals(null, shadowOf(update).getNextStartedActivity());

		type(update, R.id.userinfo_phone, "13900139000");
		click(update, R.id.goregist);
		PhoneCodeActivity code = next(update, PhoneCodeActivity.class);
		click(code, R.id.goregist);
		toast("验证码不能为空");
		type(code, R.id.regist_phone, "12345");
		click(code, R.id.goregist);
		// A wrong code leaves the member's phone number as it was.
		toast("验证码错误或已过期");
		assertFalse(code.isFinishing());
		assertEquals("13800138000", m.phone);
	}

	@Test
	public void phoneSetBindsTheTypedNumber() {
		Store.Member m = login();
		server.store.addMember("13700137000", "123456");
		PhoneSetActivity set = open(PhoneSetActivity.class, new Intent(app, PhoneSetActivity.class).putExtra("phone", m.phone));
		assertEquals("13800138000", text(set, R.id.check_phone));
		// A field holding only a space counts as empty.
		type(set, R.id.check_phone, " ");
		click(set, R.id.gocheck);
		toast("手机号为空");
		type(set, R.id.check_phone, "13700137000");
		click(set, R.id.gocheck);
		toast("该手机号已被其他账号使用");
		// A number taken by another account closes the screen, even though it is refused.
		assertTrue(set.isFinishing());

		set = open(PhoneSetActivity.class, new Intent(app, PhoneSetActivity.class));
		type(set, R.id.check_phone, "13900139000");
		click(set, R.id.gocheck);
		toast("验证成功");
		assertTrue(set.isFinishing());
		assertEquals("13900139000", m.phone);
		assertEquals("13900139000", sp.getString("phone"));
		// Binding through this screen stores validate "0". CheckPhoneActivity below stores "1".
		assertEquals("0", sp.getString("validate"));
	}

	@Test
	public void checkPhoneValidatesAndStoresTheProfile() {
		Store.Member m = login();
		// The stored name is blanked so the test can show that a successful check writes the
		// server's name back.
		sp.putVal("name", "");
		CheckPhoneActivity check = open(CheckPhoneActivity.class, new Intent(app, CheckPhoneActivity.class));
		click(check, R.id.gocheck);
		toast("手机号为空");
		type(check, R.id.check_phone, m.phone);
		click(check, R.id.gocheck);
		toast("验证成功");
		assertTrue(check.isFinishing());
		assertEquals("张三", sp.getString("name"));
		assertEquals(m.idInfo, sp.getString("APP_ID_MEMBER_INFO"));
		assertEquals("1", sp.getString("validate"));
	}
}
