package com.example.supermarket;

import static com.example.supermarket.ProfileTest.text;
import static com.example.supermarket.ProfileTest.toast;
import static com.example.supermarket.RebateShareTest.dialogText;
import static com.example.supermarket.RebateShareTest.installWeChat;
import static com.example.supermarket.RebateShareTest.sharedUrl;
import static com.example.supermarket.RebateShareTest.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.example.backend.Store;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.setting.UserInfoActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J30 claim a coupon on a game page (CollectCouponWebActivity), J31 share the game or invite friends from it. */
@RunWith(RobolectricTestRunner.class)
public class CouponPageTest extends AppTestBase {
	/**
	 * Set by page() and read by btnsub(); it also names the URL the WebView is expected to load.
	 */
	private String url;
	/**
	 * The parsed page from the last page() call; link() and btnsub() read it.
	 */
	private Document html;

	/** The 幸运翻翻乐 game page as the coins screen opens it, its title read; html is what the WebView shows. */
	private CollectCouponWebActivity page(String member) throws Exception {
		// A null member leaves out the id_member query, which is how the logged-out case opens the
		// page.
		url = server.baseUrl() + "page/game/2" + (member == null ? "" : "?id_member=" + member);
		// The test fetches the page itself because the shadow WebView only records URLs and runs
		// no script.
		html = Jsoup.connect(url).get();
		CollectCouponWebActivity page = Robolectric.buildActivity(CollectCouponWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CollectCouponWebActivity.class).putExtra("name", "幸运翻翻乐").putExtra("url", url))
				.setup().get();
		assertEquals(url, shadowOf(CollectCouponWebActivity.webview).getLastLoadedUrl());
		// The title is filled in asynchronously, so the test waits for it rather than reading it
		// at once.
		idleUntil(() -> text(page, R.id.textView1).equals("幸运翻翻乐"));
		return page;
	}

	/** The page goes to a link: the WebView hands it to the app's WebViewClient. */
	private static void navigate(String link) {
		// Clears earlier toasts, so a later toast() check sees only what this navigation raised.
		ShadowToast.reset();
		WebView web = CollectCouponWebActivity.webview;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the handlers the click posted, such as starting the next activity, before the
		// caller makes its assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String link(String start) {
		// Uses a prefix match on href; when nothing matches, jsoup returns an empty string.
		return html.select("a[href^=" + start + "]").attr("href");
	}

	/** What the page's btnsub(loginName) does: claims at /claimCoupon, then goes to smt://success or smt://false?message=…. */
	private String btnsub(String loginName) throws Exception {
		// The coupon id sits only inside the page's inline script, as "id_coupon: '402'".
		Matcher coupon = Pattern.compile("id_coupon: '(\\d+)'").matcher(html.select("script").html());
		assertTrue(coupon.find());
		// The request is a POST with one form field, "json". ignoreContentType is needed because
		// the reply is JSON, which jsoup would otherwise reject.
		String reply = Jsoup.connect(server.baseUrl() + "claimCoupon").ignoreContentType(true).method(Connection.Method.POST)
				.data("json", new JSONObject().put("loginname", loginName).put("id_coupon", coupon.group(1)).toString()).execute().body();
		JSONObject r = new JSONObject(reply);
		// An error of "0" means success. Otherwise the description goes into the message query
		// with spaces as %20, because URLEncoder writes form-style "+". For example, "a b" becomes
		// "a%20b".
		return r.getString("error").equals("0") ? "smt://success"
				: "smt://false?message=" + URLEncoder.encode(r.getString("description"), "UTF-8").replace("+", "%20");
	}

	@Test
	public void pickupClaimsTheCouponForTheLoggedInMember() throws Exception {
		Store.Member m = login();
		CollectCouponWebActivity page = page(m.id);
		// A volume key is sent to check that keys other than back leave the page open.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing()); // 音量键不关闭页面
		assertEquals("smt://pickup", link("smt://pickup"));
		navigate("smt://pickup");
		// The pickup link makes the app call the page's btnsub through a javascript: URL carrying
		// the member's phone.
		assertEquals("javascript:btnsub('13800138000')", shadowOf(CollectCouponWebActivity.webview).getLastLoadedUrl());

		navigate(btnsub(m.phone));
		toast("购买成功,快去商家使用吧!");
		assertTrue(page.isFinishing());
		assertNotNull(m.coupon("402"));
		// The member's balance drops to 80 after claiming a coupon whose price, per the shortage
		// toast in the next test, is 20 coins.
		assertEquals(80, m.coins);
	}

	@Test
	public void pickupNeedsALoginAProfileAndCoinsAndTheTelLinkDials() throws Exception {
		// With no member in the URL, the app treats the user as logged out.
		CollectCouponWebActivity page = page(null);
		navigate("smt://pickup");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录！请登录!", shadowOf(ask).getTitle().toString());
		press(ask);
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Confirming the login prompt both starts LoginActivity and closes the page.
		assertTrue(page.isFinishing());

		Store.Member m = login();
		// An empty name makes the profile incomplete, so the server refuses the claim.
		m.name = "";
		page = page(m.id);
		navigate(btnsub(m.phone));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先完善个人信息（姓名、性别、年龄、地址）再领取", shadowOf(ask).getTitle().toString());
		press(ask);
		assertEquals(UserInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		m.name = "张三";
		// With zero coins the claim fails, and no coupon is stored.
		server.store.setCoins(m.phone, 0);
		navigate(btnsub(m.phone));
		toast("金币不足，兑换需要20金币");
		assertEquals(null, m.coupon("402"));

		navigate(link("smt://calltel"));
		Intent dial = shadowOf(page).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getData().toString());
	}

	@Test
	public void pageSharesItsGameToWeChatAndInvitesFriends() throws Exception {
		Store.Member m = login();
		page(m.id);
		navigate(link("smt://shareGame"));
		// Without WeChat installed, sharing stops at a toast and sends nothing.
		toast("您还未安装微信应用");

		installWeChat();
		navigate(link("smt://shareGame"));
		// A game share records tag "4" in its shareMarket request, while the invite below records
		// "3".
		assertEquals("4", server.lastRequest("shareMarket").getString("tag"));
		// Simulates WeChat reporting a successful share, which triggers the coin reward.
		weChatAnswers(BaseResp.ErrCode.ERR_OK);
		assertEquals(server.baseUrl() + "page/game/2", sharedUrl());
		assertEquals("分享成功，获得5金币", dialogText(R.id.tv_message));
		// 105 is the starting balance plus the 5 coins the dialog announces.
		assertEquals(105, m.coins);

		// Cleared first, so the wait below ends only on this test's share.
		UMSocialService.lastShare = null;
		navigate(link("smt://inviteFriend"));
		idleUntil(() -> UMSocialService.lastShare != null);
		assertEquals("3", server.lastRequest("shareMarket").getString("tag"));
		assertEquals("openShare", UMSocialService.lastShare.action);
		assertEquals("注册即送50金币，拍超市小票领现金返利", UMSocialService.lastShare.content);

		// 宝库里没有网址的券（详情页）：不崩溃，分享按钮带上券的id打开分享面板
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Exceptions thrown off the test thread would otherwise go unseen; the handler gathers
		// them so the test can assert that none happened.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			UMSocialService.lastShare = null;
			// This intent carries coupon_type and id but no url extra.
			CollectCouponWebActivity detail = Robolectric.buildActivity(CollectCouponWebActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), CollectCouponWebActivity.class).putExtra("coupon_type", "1")
							.putExtra("id", "401").putExtra("name", "优惠券详情")).setup().get();
			detail.findViewById(R.id.coupon_share).performClick();
			idleUntil(() -> UMSocialService.lastShare != null);
			assertEquals("401", server.lastRequest("shareMarket").getJSONObject("param").getString("id"));
			assertEquals("在华联超市单笔消费满100元可抵扣10元", UMSocialService.lastShare.content);
			// An empty list prints as "[]", meaning no thread crashed.
			assertEquals("[]", crashes.toString());
		} finally {
			// The previous handler is restored even on failure, so later tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
