/*
 * Tests the coins screen reached from the 我的 tab and the wheel game it opens, against the
 * in-process backend. To make a draw predictable, the backend is restarted on a copy of the data
 * file in which only one prize can be drawn. Helpers walk the UI from the main screen to the coins
 * list, then to a game row, then to the wheel once its rules are shown. The wheel tests trigger a
 * draw by a tap or by a shake on a shadow accelerometer. They check the result dialog, the wheel
 * image, the member's coins and coupons in the store, and the WeChat share requests.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.text;
import static com.example.supermarket.RebateShareTest.dialogText;
import static com.example.supermarket.RebateShareTest.installWeChat;
import static com.example.supermarket.RebateShareTest.press;
import static com.example.supermarket.RebateShareTest.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.WhelGameActivity;
import com.example.supermarket.setting.MoneyActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Predicate;

/** J32 the coins screen and its game list, J33 the wheel (WhelGameActivity). */
@RunWith(RobolectricTestRunner.class)
public class CoinsWheelTest extends AppTestBase {

	/** The backend restarted on the data file, its wheel drawing slot id only. */
	private void wheelDraws(String id) throws Exception {
		// The same data file the base class starts the backend on is read, so only the prize
		// weights differ.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8));
		JSONArray prizes = data.getJSONObject("wheel").getJSONArray("prizes");
		for (int i = 0; i < prizes.length(); i++)
			prizes.getJSONObject(i).put("weight", prizes.getJSONObject(i).getString("id").equals(id) ? 1 : 0);
		Path f = Files.createTempFile("wheel", ".json");
		Files.write(f, data.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = BackendServer.start(0, f.toString());
		// PATH is reset because the restarted server is reached through its own base URL.
		Constant.ConValue.PATH = server.baseUrl();
	}

	/** MainActivity's 我的 tab, once its task reply is shown; then a tap on the coins area. */
	private static MainActivity tapCoins(Predicate<MainActivity> shown) {
		new SpUtil(RuntimeEnvironment.getApplication()).putVal("fan", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_my).performClick();
		// Waits until the tab has been inflated (share_list exists) and the caller's condition
		// holds, so the coins area is tapped only after the reply is shown.
		idleUntil(() -> main.findViewById(R.id.share_list) != null && shown.test(main));
		main.findViewById(R.id.addfriends).performClick();
		return main;
	}

	/** 我的 → the coins area → MoneyActivity, its list loaded. */
	private MoneyActivity coins() {
		MainActivity main = tapCoins(a -> !text(a, R.id.setting_activity).isEmpty());
		MoneyActivity money = next(main, MoneyActivity.class);
		ListView list = (ListView) money.findViewById(R.id.point_marketlist);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return money;
	}

	private static String rowText(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(MoneyActivity money, int item) {
		ListView list = (ListView) money.findViewById(R.id.point_marketlist);
		// A game item sits at list position item + 2, since two positions come before the games;
		// this is also why coins() waits for more than 2. setSelection scrolls the row into
		// layout.
		list.setSelection(item + 2);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among the laid-out children. For example, item 1 is at
		// position 3, and if position 3 is the first visible one, the row is child 0.
		return list.getChildAt(item + 2 - list.getFirstVisiblePosition());
	}

	private static void open(MoneyActivity money, int item) {
		((ListView) money.findViewById(R.id.point_marketlist)).performItemClick(row(money, item), item + 2, item + 2);
	}

	private WhelGameActivity wheel() {
		MoneyActivity money = coins();
		open(money, 0);
		WhelGameActivity wheel = next(money, WhelGameActivity.class);
		// Waiting for the rule text makes sure the game's data reply is shown before any draw.
		idleUntil(() -> text(wheel, R.id.whel_rule).startsWith("1.每次摇奖消耗10金币"));
		return wheel;
	}

	@Test
	public void coinsScreenListsRulesAndGamesWithBadges() throws Exception {
		Store.Member m = login();
		MoneyActivity money = coins();
		assertEquals("100", text(money, R.id.money));
		LinearLayout rules = (LinearLayout) money.findViewById(R.id.money_guize);
		assertEquals(3, rules.getChildCount());
		assertEquals("2.每天分享一个游戏可获得5金币", ((TextView) rules.getChildAt(1)).getText().toString());
		assertEquals("摇摇乐", rowText(row(money, 0), R.id.coupon_name));
		assertEquals("10", rowText(row(money, 0), R.id.bt_count1));
		assertEquals("1", rowText(row(money, 1), R.id.bt_count));
		// The second game's count badge is visible and shows 1.
		assertEquals(View.VISIBLE, row(money, 1).findViewById(R.id.bt_count).getVisibility());

		open(money, 1);
		next(money, CollectCouponWebActivity.class);
		// The page URL carries the member id. The web view is read through the activity's static
		// field.
		assertEquals(server.baseUrl() + "page/game/2?id_member=" + m.id, shadowOf(CollectCouponWebActivity.webview).getLastLoadedUrl());
		open(money, 0);
		next(money, WhelGameActivity.class);

		// 服务器连不上时第一次打开（只有这次显示加载框）：关闭加载框
		Field loaded = MoneyActivity.class.getDeclaredField("loing");
		loaded.setAccessible(true);
		loaded.setInt(null, 0);
		server.stop();
		Robolectric.buildActivity(MoneyActivity.class).setup();
		// With the server down, the request fails; the check passes once the latest dialog is no
		// longer showing.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void coinsAreaAsksToLogInWhenLoggedOut() {
		MainActivity main = tapCoins(a -> a.findViewById(R.id.no_login).getVisibility() == View.VISIBLE);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("first", in.getStringExtra("flag"));
	}

	@Test
	public void tappedWheelStopsOnTheDrawnCouponAndSharesIt() throws Exception {
		wheelDraws("5");
		Store.Member m = login();
		installWeChat();
		CollectCouponWebActivity.mContext = null; // no web page opened in this run of the app
		WhelGameActivity wheel = wheel();
		wheel.findViewById(R.id.yaoyao).performClick();
		assertEquals("本次摇奖将消耗10金币，确定要摇吗？", dialogText(R.id.message));
		press("确定");
		assertEquals("华联超市满100减10元券", dialogText(R.id.message));
		assertTrue(((BitmapDrawable) ((ImageView) wheel.findViewById(R.id.tv_zhuan)).getDrawable()).getBitmap()
				.sameAs(WhelGameActivity.readBitMap(wheel, R.drawable.tv_zhuan5)));
		// 90 is the 100 coins shown on the coins screen minus the 10 one draw costs.
		assertEquals(90, m.coins);
		assertNotNull(m.coupon("401"));

		press("分享领奖");
		idleUntil(() -> WXAPIFactory.lastReq != null);
		assertEquals("我在摇摇乐中摇到了华联超市满100减10元券", ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.title);
		// The share first reports to the backend with tag "4".
		assertEquals("4", server.lastRequest("shareMarket").getString("tag"));
		weChatAnswers(BaseResp.ErrCode.ERR_OK);
		// Only after WeChat answers OK does the app send the prize to shareGame.
		idleUntil(() -> server.lastRequest("shareGame") != null);
		assertEquals("华联超市满100减10元券", server.lastRequest("shareGame").getString("prize"));
		Thread.sleep(500); // its reply comes with no web page open to show it on
		shadowOf(Looper.getMainLooper()).idle();

		// 第8格的奖品：转盘停在第8格，弹出结果
		wheelDraws("8");
		// wheelDraws restarted the backend while the wheel screen stayed open, so this draw is
		// served by the new server.
		wheel.findViewById(R.id.yaoyao).performClick();
		press("确定");
		assertEquals("100金币", dialogText(R.id.message));
		assertTrue(((BitmapDrawable) ((ImageView) wheel.findViewById(R.id.tv_zhuan)).getDrawable()).getBitmap()
				.sameAs(WhelGameActivity.readBitMap(wheel, R.drawable.tv_zhuan8)));
	}

	@Test
	public void shakenWheelPaysCoinsDrawsAgainAndClosesWhenTheCoinsRunOut() throws Exception {
		wheelDraws("3");
		Store.Member m = login();
		// Fifteen coins fund exactly two draws of the 5-coin prize: 15 − 10 + 5 = 10, then 10 − 10
		// + 5 = 5, and 5 is short of the 10 needed for a third draw.
		server.store.setCoins(m.phone, 15);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		WhelGameActivity wheel = wheel();
		// Two readings 100 ms apart, from 0 to 200 on every axis, make the jump that the wheel
		// answers with its confirmation dialog.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0, 0, 0}).build());
		Thread.sleep(100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {200, 200, 200}).build());
		// idleFor advances the looper by 2 s, so anything the shake posted with a delay also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("本次摇奖将消耗10金币，确定要摇吗？", dialogText(R.id.message));
		press("确定");
		assertEquals("5金币", dialogText(R.id.message));
		assertEquals(10, m.coins);

		press("再来一次");
		assertEquals("5金币", dialogText(R.id.message));
		assertEquals(5, m.coins);
		press("再来一次");
		assertEquals("金币不足，每次摇奖需要10金币，您当前有5金币", dialogText(R.id.message));
		press("我知道了");
		// Acknowledging the refusal finishes the wheel screen, and no coins are taken.
		assertTrue(wheel.isFinishing());
		assertEquals(5, m.coins);
	}
}
