/*
 * Exercises the 拍活动 tab and the screens it opens under Robolectric, against the backend held in
 * server. Some tests replace that backend's data through restartBackend before the tab is opened.
 * The helpers read the list by its laid-out rows: rows and row match each row's marketname text,
 * tapRow clicks a row at its real adapter position, count reads the wrapped adapter, and more
 * builds the footer that is pressed for 查看更多. Robolectric runs posted work only when the main
 * looper is advanced, so frame, idleUntil and the 8-second idles move time forward; the 8-second
 * idles also step the ad carousel. Drawables are compared by the resource they were created from,
 * and intents by their component class and extras.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.example.db.DBManager;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.collect.AdWebActivity;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.map.MarketGoodsDeatileActivity;
import com.example.supermarket.search.BrandTakeCameraActivity;
import com.example.supermarket.search.CameraTitleActivity;
import com.example.supermarket.search.SearchBrankActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The 拍活动 tab (ActivityFragment) and what it opens: J18 browse, J19 search, J20 how rebates work, J21 ads. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest extends AppTestBase {
	private final SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication());
	/**
	 * Set by openTab; each test works on its own MainActivity.
	 */
	private MainActivity main;

	private void openTab() {
		// a finger on the screen: touch mode, as on a phone (no list item is selected)
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The 拍活动 tab is shown only after its radio button is clicked; frame then lets its first
		// layout and requests go out.
		main.findViewById(R.id.tab_rb_activity).performClick();
		frame();
	}

	/** Lets replies, posted work and the next layout pass through. */
	private static void frame() {
		// 20 ms of looper time runs pending replies and short delays without getting near the 8
		// seconds the carousel waits, so the ad does not change under a check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The names on the laid-out rows of list (R.id.marketname). */
	private static List<String> rows(AbsListView list) {
		// Only children that are attached count, so rows scrolled off screen are never listed;
		// frame comes first so that a new adapter has been laid out.
		frame();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.marketname);
			// Header and footer rows have no marketname, and hidden rows are skipped, so only the
			// visible activity rows remain.
			if (name != null && list.getChildAt(i).isShown()) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static View row(AbsListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.marketname);
			if (t != null && t.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		// Fails the test instead of returning null, so a missing row is reported by its name.
		throw new AssertionError("no row " + name);
	}

	private static void tapRow(AbsListView list, String name) {
		View row = row(list, name);
		// The position counts the header rows, just as a real tap would, so the item listener
		// receives the same position a finger produces.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private AbsListView list() {
		return (AbsListView) main.findViewById(R.id.takephoto_listview);
	}

	/** The activities the list holds (its adapter without headers and footers). */
	private int count() {
		// The list wraps its adapter to add headers and a footer; unwrapping it gives the number
		// of activities loaded so far, for example 10 after page one and 12 after page two.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
	}

	/** XListView's 查看更多 footer, the list's last item. */
	private static View more(AbsListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last item; getView with no view to recycle hands back the
		// footer view itself, and clicking it triggers the next page.
		return a.getView(a.getCount() - 1, null, list);
	}

	/** A finger drags the list down from its top and lets go. */
	private void pull() {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp, and the finger moves from y 10 down to y 400 in steps of
		// 50. That is far enough for the release to reload page 1, as the tests below show.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50) {
			list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private interface Edit {
		void apply(JSONObject data) throws Exception;
	}

	/** Restarts the backend on a copy of its data file changed by edit. */
	private void restartBackend(Edit edit) throws Exception {
		// The checked-in data file is read fresh on every call, so edits never pile up from one
		// restart to the next; only the temporary copy changes.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8));
		edit.apply(data);
		File file = File.createTempFile("backend-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		// The new server may listen at another address, so Constant.ConValue.PATH is pointed at
		// its base URL; otherwise the app would keep calling the stopped server.
		server = BackendServer.start(0, file.getPath());
		Constant.ConValue.PATH = server.baseUrl();
	}

	private static int drawable(ImageView v) {
		// Robolectric records the resource each drawable came from, so icons are compared by
		// resource id.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void browsesPagesReloadsAndStarsActivities() throws Exception {
		Edit twelve = data -> { // 12 running activities: two pages of 10
			JSONArray actives = data.getJSONArray("actives");
			for (int i = 1; i <= 6; i++) {
				// Copies the activity at index 4 six times as ids 401 to 406, named 牛奶1号 to 牛奶6号,
				// which brings the list to 12.
				actives.put(new JSONObject(actives.getJSONObject(4).toString()).put("id_active", "40" + i).put("active_name", "牛奶" + i + "号"));
			}
		};
		restartBackend(twelve);
		openTab();
		assertEquals("拍活动", text(main, R.id.title_Tx));
		idleUntil(() -> rows(list()).contains("伊利纯牛奶买就返"));
		assertEquals("返现3元", ((TextView) row(list(), "伊利纯牛奶买就返").findViewById(R.id.rebate)).getText().toString());
		// the carousel of the two ads with a dot each
		idleUntil(() -> ((ViewPager) main.findViewById(R.id.ad_vp)).getAdapter() != null);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_show)).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_show).getVisibility());
		// Page one holds 10 of the 12 activities.
		assertEquals(10, count());

		// 查看更多 with the server down: the footer stops loading, and page 2 is still the next one
		server.stop();
		// Cleared so that the toast check below sees only the failure from this click.
		ShadowToast.reset();
		more(list()).performClick();
		toast("请求失败请检查网络是否完好!");
		// After the failure the footer's spinner is hidden, so the footer can be pressed again.
		assertEquals(View.GONE, more(list()).findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// The backend restarts with the same edit, so the retry finds page 2.
		restartBackend(twelve);

		// 查看更多 loads page 2, the last one
		assertEquals(View.VISIBLE, more(list()).findViewById(R.id.xlistview_footer_content).getVisibility());
		more(list()).performClick();
		idleUntil(() -> count() == 12);
		// With all 12 loaded the footer content hides, because there is no page 3.
		assertEquals(View.GONE, more(list()).findViewById(R.id.xlistview_footer_content).getVisibility());
		// pulling reloads page 1
		pull();
		// A pull replaces the list with page 1, so the count drops back to 10 and the footer shows
		// again.
		idleUntil(() -> count() == 10);
		assertEquals(View.VISIBLE, more(list()).findViewById(R.id.xlistview_footer_content).getVisibility());

		// the star adds the activity to the favourites and takes it out again
		ImageView titleStar = (ImageView) main.findViewById(R.id.take_colleact);
		assertEquals(R.drawable.black_weishoucanghdpi, drawable(titleStar));
		View star = row(list(), "伊利纯牛奶买就返").findViewById(R.id.imageView1);
		assertEquals(R.drawable.paihuodong_shoucang, background(star));
		// The first tap stores activity 301 in the local favourites database and changes both the
		// row's star and the title star; the second tap undoes all three.
		star.performClick();
		assertEquals(1, DBManager.getDBManager(main).getBrandCountById("301"));
		assertEquals("伊利纯牛奶买就返", DBManager.getDBManager(main).findBrandAll().get(0).getActive_name());
		assertEquals(R.drawable.paihuodong_shoucang_station, background(star));
		assertEquals(R.drawable.shoucanghdpi, drawable(titleStar));
		star.performClick();
		assertEquals(0, DBManager.getDBManager(main).findBrandAll().size());
		assertEquals(R.drawable.paihuodong_shoucang, background(star));
		assertEquals(R.drawable.black_weishoucanghdpi, drawable(titleStar));

		// a reload that finds no ads any more: the search bar takes the carousel's place, which no longer turns
		restartBackend(data -> data.put("ads", new JSONArray()));
		// The pull reloads with no ads. The long idle then runs any carousel timer still posted,
		// and the test passes only if that does not throw.
		pull();
		idleUntil(() -> main.findViewById(R.id.title_henad).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
	}

	@Test
	public void aRowOpensItsActivityToShareAndShootAndGivesTheListBack() throws Exception {
		// The member must be logged in, because the upload further down is stored under this
		// member's phone.
		Store.Member me = login();
		openTab();
		idleUntil(() -> rows(list()).contains("蓝月亮洗衣液返现"));
		list().performItemClick(null, 1, 0); // the carousel's header and the line below it open nothing
		list().performItemClick(null, 2, 0);
		// Neither of the two clicks above starts anything for a result.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		tapRow(list(), "蓝月亮洗衣液返现");
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// Tapping the row saves its id_active before it opens the detail screen with flag attend.
		assertEquals("302", sp.getString("id_active"));
		assertEquals("attend", open.getStringExtra("flag"));
		MarketGoodsDeatileActivity detail = start(MarketGoodsDeatileActivity.class, open);
		assertEquals("蓝月亮洗衣液返现", text(detail, R.id.market_goodsname));
		assertEquals("返现5元", text(detail, R.id.market_rebate_money));

		// share to WeChat (installed)
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// With the com.tencent.mm package installed, the share button sends a message through the
		// SDK, and the SDK's last request is kept in WXAPIFactory.lastReq.
		shadowOf(main.getPackageManager()).installPackage(wechat);
		// Cleared so the wait below can match only this share's request.
		WXAPIFactory.lastReq = null;
		detail.findViewById(R.id.market_detilae_take).performClick();
		idleUntil(() -> WXAPIFactory.lastReq instanceof SendMessageToWX.Req);
		assertEquals("蓝月亮洗衣液返现", ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.title);

		// shoot the receipt and upload it
		detail.findViewById(R.id.market_take_photo).performClick();
		CameraTitleActivity hint = start(CameraTitleActivity.class, shadowOf(detail).getNextStartedActivity());
		hint.findViewById(R.id.take_ticket).performClick();
		BrandTakeCameraActivity camera = start(BrandTakeCameraActivity.class, shadowOf(hint).getNextStartedActivity());
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView);
		// Robolectric creates no real surface, so the camera screen's surface callbacks are called
		// by hand to let its setup run.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// The middle button is pressed first, and frame lets its posted work run before the finish
		// button uploads.
		camera.findViewById(R.id.ticket_iv_middle).performClick();
		frame();
		camera.findViewById(R.id.ticket_iv_finish).performClick();
		// The success dialog is the first one with a positiveButton, so loading dialogs shown
		// before it are passed over.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("上传成功", ((TextView) done.findViewById(R.id.title)).getText().toString());
		assertEquals("小票已上传（1/1），请等待审核", ((TextView) done.findViewById(R.id.message)).getText().toString());
		// The server now holds a task for activity 302 with one receipt under this member.
		assertEquals("302", server.store.tasks(me.phone).get(0).activeId);
		assertEquals(1, server.store.tasks(me.phone).get(0).receipts.size());
		done.findViewById(R.id.positiveButton).performClick();
		assertTrue(camera.isFinishing());

		// back: the list goes back to the tab
		detail.findViewById(R.id.retbtn).performClick();
		assertTrue(detail.isFinishing());
		Intent back = shadowOf(detail).getResultIntent();
		// The detail screen hands the six activities back as Mylist, and the test delivers them to
		// the tab as its result.
		assertEquals(6, ((List<?>) back.getSerializableExtra("Mylist")).size());
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, back);
		assertTrue(rows(list()).contains("蓝月亮洗衣液返现"));
	}

	@Test
	public void withoutAdsTheSearchBarTakesTheCarouselsPlace() throws Exception {
		restartBackend(data -> {
			JSONArray splashOnly = new JSONArray();
			JSONArray ads = data.optJSONArray("ads");
			for (int i = 0; i < ads.length(); i++) {
				// Only ads whose id_ad_type is 2 are kept, so the tab gets no carousel ads while
				// the other ads stay in the data.
				if (ads.optJSONObject(i).optString("id_ad_type").equals("2")) {
					splashOnly.put(ads.opt(i));
				}
			}
			data.put("ads", splashOnly);
		});
		openTab();
		View searchBar = main.findViewById(R.id.title_henad);
		idleUntil(() -> searchBar.getVisibility() == View.VISIBLE);
		// The pager is gone from the layout altogether, not just hidden.
		assertNull(main.findViewById(R.id.ad_vp));
		idleUntil(() -> rows(list()).contains("伊利纯牛奶买就返"));
		// rows still open their own activity with one header less
		tapRow(list(), "伊利纯牛奶买就返");
		// Even with one header fewer, the tapped position still maps to activity 301.
		assertEquals("301", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("id_active"));
		main.findViewById(R.id.etie_Search).performClick();
		assertEquals(SearchBrankActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchesByHotWordAndKeyword() throws Exception {
		restartBackend(data -> { // 10 more activities with 返现 in their text: two pages of them
			JSONArray actives = data.getJSONArray("actives");
			for (int i = 1; i <= 10; i++) {
				// Each copy of the activity at index 6 gets an id from 501 to 5010 (the string 50
				// followed by i) and the name 食用油i号.
				actives.put(new JSONObject(actives.getJSONObject(6).toString()).put("id_active", "50" + i).put("active_name", "食用油" + i + "号"));
			}
		});
		openTab();
		idleUntil(() -> rows(list()).contains("伊利纯牛奶买就返"));
		main.findViewById(R.id.take_search).performClick(); // the title's search icon
		assertEquals(SearchBrankActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.edit_Search).performClick();
		SearchBrankActivity search = start(SearchBrankActivity.class, shadowOf(main).getNextStartedActivity());
		GridView words = (GridView) search.findViewById(R.id.search_type);
		AbsListView results = (AbsListView) search.findViewById(R.id.takephoto_listview);
		// The grid must show eight hot words before the first one is read.
		idleUntil(() -> words.getAdapter() != null && words.getChildCount() == 8);
		assertEquals("牛奶", ((TextView) words.getChildAt(0).findViewById(R.id.name1)).getText().toString());

		// a hot word
		words.performItemClick(words.getChildAt(0), 0, 0);
		// Picking a word hides bg_layout and puts the word into the search box.
		assertEquals(View.GONE, search.findViewById(R.id.bg_layout).getVisibility());
		assertEquals("牛奶", text(search, R.id.etSearchBarSearch));
		idleUntil(() -> rows(results).equals(List.of("伊利纯牛奶买就返")));
		tapRow(results, "伊利纯牛奶买就返");
		Intent open = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(MarketGoodsDeatileActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("301", open.getStringExtra("id_active"));
		// From the search screen the detail is opened with xiangqing 1.
		assertEquals("1", open.getStringExtra("xiangqing"));
		// the footer below the results opens nothing
		HeaderViewListAdapter all = (HeaderViewListAdapter) results.getAdapter();
		// The footer's position comes after the headers and all results; clicking there must start
		// nothing.
		int foot = all.getHeadersCount() + all.getWrappedAdapter().getCount();
		// Earlier starts are cleared, so the null check below applies to the footer click alone.
		shadowOf(search).clearNextStartedActivities();
		results.performItemClick(all.getView(foot, null, results), foot, 0);
		assertNull(shadowOf(search).getNextStartedActivity());

		// a typed keyword and Enter, and its next page; a new keyword starts at page 1 again
		EditText box = (EditText) search.findViewById(R.id.etSearchBarSearch);
		box.setText("返现");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListAdapter found = ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter();
		// 返现 matches more than 10 activities, so the first page is full at 10 and 查看更多 adds the
		// rest.
		idleUntil(() -> found.getCount() == 10);
		more(results).performClick();
		idleUntil(() -> found.getCount() > 10);
		// A new keyword replaces the results instead of adding to them.
		box.setText("洗衣液");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(() -> rows(results).equals(List.of("蓝月亮洗衣液返现")));
		box.setText("火星");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TextView nothing = (TextView) search.findViewById(R.id.take_show);
		// When nothing matches, take_show appears and the results list is hidden.
		idleUntil(() -> nothing.getVisibility() == View.VISIBLE);
		assertEquals("对不起，努力找了半天没找到，换个词试试吧！", nothing.getText().toString());
		assertEquals(View.GONE, results.getVisibility());
		// a typed keyword and the search button
		box.setText("啤酒");
		search.findViewById(R.id.gosearch).performClick();
		idleUntil(() -> rows(results).equals(List.of("青岛啤酒整箱返现")));
		// textView1 acts as back and finishes the search screen.
		search.findViewById(R.id.textView1).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void theHelpButtonOpensHowRebatesWork() {
		openTab();
		main.findViewById(R.id.take_what).performClick();
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(server.baseUrl() + "page/rebate", page.getStringExtra("url"));
		CollectCouponWebActivity web = start(CollectCouponWebActivity.class, page);
		assertEquals(server.baseUrl() + "page/rebate", shadowOf((WebView) web.findViewById(R.id.coupon_webview)).getLastLoadedUrl());
		idleUntil(() -> text(web, R.id.textView1).equals("返利说明"));
	}

	/** The carousel's current page (Robolectric draws nothing, so the slide to it never runs). */
	private ImageView shownAd() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.ad_vp);
		frame();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page's left edge equals its index times the pager width, so the child whose left
			// edge matches currentItem times width is the one on show; for example, item 1 in a
			// pager 480 wide sits at left 480.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no current page");
	}

	@Test
	public void adsOpenTheirPageTheirActivityOrTheirTab() {
		// With collectCityId set to 1 the carousel shows three dots, where the first test saw two
		// without it.
		sp.putVal("collectCityId", "1");
		openTab();
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_show);
		idleUntil(() -> dots.getChildCount() == 3);
		// go_type 1: its web page
		assertTrue(dots.getChildAt(0).isEnabled());
		shownAd().performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(CollectCouponWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.baseUrl() + "page/ad/2", page.getStringExtra("url"));
		// 8 s later the next ad, go_type 2: its activity
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(dots.getChildAt(1).isEnabled());
		assertTrue(!dots.getChildAt(0).isEnabled());
		shownAd().performClick();
		Intent active = shadowOf(main).getNextStartedActivity();
		assertEquals(MarketGoodsDeatileActivity.class.getName(), active.getComponent().getClassName());
		// This ad opens the detail screen of activity 303.
		assertEquals("303", active.getStringExtra("id_active"));
		MarketGoodsDeatileActivity detail = start(MarketGoodsDeatileActivity.class, active);
		idleUntil(() -> text(detail, R.id.market_goodsname).equals("金龙鱼食用油返现"));
		assertEquals("返现4元", text(detail, R.id.market_rebate_money));
		// then go_type 3: the tab its value names, 3 = 宝库
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		shownAd().performClick();
		// This ad switches MainActivity to the coupon tab instead of starting a screen.
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_coupon)).isChecked());

		// AdWebActivity shows the page its adurl names
		AdWebActivity ad = Robolectric.buildActivity(AdWebActivity.class,
				new Intent(main, AdWebActivity.class).putExtra("adurl", page.getStringExtra("url"))).setup().get();
		// AdWebActivity keeps its web view in a static field, which is read directly here.
		assertEquals(page.getStringExtra("url"), shadowOf(AdWebActivity.webview).getLastLoadedUrl());
		ad.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(!ad.isFinishing()); // 音量键不关闭页面
		ad.findViewById(R.id.copon_close).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void withTheServerDownTheTabAndTheSearchSayTheNetworkFailed() {
		// The server is stopped before the tab opens, so the tab's first requests all fail.
		server.stop();
		openTab();
		toast("请求失败请检查网络是否完好!");
		assertEquals(List.of(), rows(list()));
		// the carousel and the help button stay silent
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.ll_show)).getChildCount());
		main.findViewById(R.id.take_what).performClick();
		frame();
		// With no reply from the server, the help button starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Cleared so the next toast check sees only the search screen's own failure.
		ShadowToast.reset();
		main.findViewById(R.id.edit_Search).performClick();
		SearchBrankActivity search = start(SearchBrankActivity.class, shadowOf(main).getNextStartedActivity());
		toast("请求失败请检查网络是否完好!");
		// a search fails the same way and its spinner closes
		ShadowToast.reset();
		((EditText) search.findViewById(R.id.etSearchBarSearch)).setText("牛奶");
		search.findViewById(R.id.gosearch).performClick();
		toast("请求失败请检查网络是否完好!");
		// The loading dialog opened for the search is closed after the failure.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
