/*
 * Robolectric tests of the 宝库 tab in MainActivity (coupon list, balance area, paging, reload on
 * resume) and of CouponGameActivity's game list. openCouponTab() sets controller, main and list,
 * and the other helpers read these, so it must run first. The list is an XListView: a refresh
 * header sits at position 0 and a load-more footer at the end. For that reason rows() counts
 * through the wrapped adapter, and row() and clickRow() add one to the position.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.CouponGameWebActivity;
import com.example.supermarket.collect.TakeMoneyActivity;
import com.example.supermarket.search.CouponGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J29 the 宝库 tab's coupon wallet and balance; J38 the coupon-games list. */
@RunWith(RobolectricTestRunner.class)
public class CouponTabTest extends AppTestBase {
	/**
	 * Kept so a test can pause and resume MainActivity to trigger the tab's reload.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	/** MainActivity with the 宝库 tab picked, once its list shows at least n rows. */
	private void openCouponTab(int n) {
		// setup() runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		((RadioButton) main.findViewById(R.id.tab_rb_coupon)).performClick();
		// The ListView belongs to the tab's fragment and may not exist yet, so the field is
		// assigned inside the wait condition and only read once it is not null.
		idleUntil(() -> (list = (ListView) main.findViewById(R.id.point_marketlist)) != null
				&& list.getAdapter() != null && rows() >= n);
	}

	private int rows() {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter's count leaves out the header and footer, so it is the number of
		// coupon rows.
		return a.getWrappedAdapter().getCount();
	}

	/** Row i of the coupon list (the list's first position is XListView's refresh header). */
	private View row(int i) {
		// A new row view is built each time, which reflects the adapter's current data.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Intent clickRow(int i) {
		// Both the position and the id are shifted by one for the header, as a real tap on row i
		// would report them.
		list.performItemClick(row(i), i + 1, i + 1);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void walletShowsBalanceAndCouponsPagesOnAndOpensCouponsAndWithdrawal() {
		Store.Member m = login();
		// Adds eight coupons of type 404. Only the eighth has seen set to false, so only the
		// newest should show an unread count.
		for (int i = 1; i <= 8; i++) {
			Store.MemberCoupon c = new Store.MemberCoupon();
			c.couponId = "404";
			c.code = "C00" + i;
			c.source = "摇摇乐";
			c.seen = i < 8;
			m.coupons.add(c);
		}
		// At least 10 rows are expected: the eight added coupons plus the coupons the server
		// offers.
		openCouponTab(10);
		View guide = main.findViewById(R.id.yindao_baoku);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals("12.50", text(main.findViewById(R.id.click), R.id.money));
		View newest = row(0);
		assertEquals("摇摇乐超市10元券", text(newest, R.id.coupon_name));
		assertEquals("来自摇摇乐", text(newest, R.id.coupon_sec_name));
		assertEquals("C008", text(newest, R.id.code_name));
		assertEquals("2030-12-31", text(newest, R.id.coupon_endtime));
		assertEquals("1", text(newest, R.id.bt_count));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.bt_count).getVisibility());
		// Row 1 is C007, which has been seen, so its badge is hidden.
		assertEquals(View.GONE, row(1).findViewById(R.id.bt_count).getVisibility());
		assertEquals("20金币兑换", text(row(9), R.id.coupon_sec_name));

		// 加载更多（点列表的脚）：第2页
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The last position of the header adapter is the load-more footer; clicking it asks for
		// page 2.
		a.getView(a.getCount() - 1, null, list).performClick();
		idleUntil(() -> rows() == 11);
		assertEquals("伊利牛奶买一赠一券", text(row(10), R.id.coupon_name));

		// 我的券（type 3）和可领的券（type 5）打开各自的页面
		Intent mine = clickRow(0);
		assertEquals(CollectCouponWebActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(server.baseUrl() + "page/mycoupon/C008", mine.getStringExtra("url"));
		// The "visiables" extra is spelled as the app reads it.
		assertEquals("gone", mine.getStringExtra("visiables"));
		CollectCouponWebActivity page = Robolectric.buildActivity(CollectCouponWebActivity.class, mine).setup().get();
		idleUntil(() -> "摇摇乐超市10元券".equals(text(page.getWindow().getDecorView(), R.id.textView1)));
		// Row 10 is the coupon loaded from page 2.
		Intent claim = clickRow(10);
		assertEquals("伊利牛奶买一赠一券", claim.getStringExtra("name"));
		assertEquals(server.baseUrl() + "page/coupon/403?id_member=" + m.id, claim.getStringExtra("url"));

		// 回到宝库时重新加载：看过的券不再有未读标记
		controller.pause().resume();
		// After the reload the list is back to the first page of 10 rows, and the coupon opened
		// above no longer shows an unread count.
		idleUntil(() -> rows() == 10 && row(0).findViewById(R.id.bt_count).getVisibility() == View.GONE);
		assertEquals(View.GONE, guide.getVisibility());

		// 余额区去提现
		main.findViewById(R.id.click).performClick();
		Intent take = shadowOf(main).getNextStartedActivity();
		assertEquals(TakeMoneyActivity.class.getName(), take.getComponent().getClassName());
		// The balance is passed on as a CharSequence extra, hence getCharSequenceExtra.
		assertEquals("12.50", take.getCharSequenceExtra("money").toString());
	}

	@Test
	public void loggedOutWalletSendsToLoginAndAFailedRequestToasts() {
		openCouponTab(3);
		// A logged-out user's balance shows as 0.00.
		assertEquals("0.00", text(main.findViewById(R.id.click), R.id.money));
		main.findViewById(R.id.click).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("first", login.getStringExtra("flag"));
		// Tapping a coupon while logged out also leads to login.
		assertEquals(LoginActivity.class.getName(), clickRow(0).getComponent().getClassName());

		server.stop();
		// Resuming with the server stopped makes the reload fail.
		controller.pause().resume();
		toast("请求失败请检查网络是否完好!");
	}

	@Test
	public void gamesListOpensAGameUnderItsName() {
		Store.Member m = login();
		CouponGameActivity games = Robolectric.buildActivity(CouponGameActivity.class).setup().get();
		ListView lv = (ListView) games.findViewById(R.id.coupon_game);
		// The stub server's game list has three entries.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("摇摇乐", text(first, R.id.gamename));
		assertEquals("0", text(first, R.id.friend_number));
		lv.performItemClick(first, 0, 0);
		Intent in = shadowOf(games).getNextStartedActivity();
		// The game URL carries both the game id and the member id.
		assertEquals(server.baseUrl() + "page/game/1?id_game=1&id_member=" + m.id, in.getStringExtra("gameurl"));
		CouponGameWebActivity web = Robolectric.buildActivity(CouponGameWebActivity.class, in).setup().get();
		assertEquals("摇摇乐", ((TextView) web.findViewById(R.id.whel_title)).getText().toString());

		server.stop();
		// A fresh activity is started so its list request fails against the stopped server.
		Robolectric.buildActivity(CouponGameActivity.class).setup();
		toast("请求失败请检查网络是否完好!");
	}
}
