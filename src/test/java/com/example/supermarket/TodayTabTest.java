/*
 * Robolectric tests drive MainActivity's first tab against the backend reached through `server`,
 * seeding its store before the tab opens and then checking views, started intents, toasts and
 * dialogs. Tests call login() or stay guests, then openTab, then use helpers that reach the
 * receipt grid, the offers list and its unwrapped goods adapter. Screens after the tab are built
 * by hand from the intent the previous screen recorded, so each camera or detail flow is chained
 * step by step. TodayFragment.page is static, so the @Before reset runs ahead of every test.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.fragement.TodayFragment;
import com.example.supermarket.map.GoodsDeatileActivity;
import com.example.supermarket.search.BrandTakeCameraActivity;
import com.example.supermarket.search.CameraTitleActivity;
import com.example.supermarket.special.NearBySuperMarket;
import com.example.supermarket.wxapi.WXEntryActivity;
import com.example.view.CustomAlertDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The 超市特价 tab of MainActivity (TodayFragment): my market's receipt activity, the market picker, today's offers. */
@RunWith(RobolectricTestRunner.class)
public class TodayTabTest extends AppTestBase {
	/**
	 * Member key under which tests seed tasks and the market in server.store and later read the
	 * member back.
	 */
	static final String PHONE = "13800138000";

	/**
	 * Kept so tests can call pause().resume() to make the tab reload from the server.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	/** Opens MainActivity (超市特价 is the first tab) and waits for marketActive and attendActive to be shown. */
	MainActivity openTab() {
		// what LoadingActivity, which always runs before MainActivity, starts and stores
		GaodeLocation.getGaodeLocation().location(RuntimeEnvironment.getApplication(), null);
		// Written before buildActivity so the value is already stored when setup() takes the
		// activity through create, start and resume.
		new SpUtil(RuntimeEnvironment.getApplication()).putVal("fan", "1");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Either condition ends the wait: a member without a market shows today_gv but gets no
		// grid adapter, so waiting on the adapter alone would never end.
		idleUntil(() -> main.findViewById(R.id.today_gv).getVisibility() == View.VISIBLE || grid().getAdapter() != null);
		return main;
	}

	AdapterView<?> grid() {
		// The receipt slots live in the view with id viewpager, read as an AdapterView.
		return (AdapterView<?>) main.findViewById(R.id.viewpager);
	}

	ListView list() {
		return (ListView) main.findViewById(R.id.market_listview);
	}

	/** The goods rows of the offers list (no header or footer). */
	ListAdapter goods() {
		ListAdapter a = list().getAdapter();
		// When headers or footers are present the list adapter is a HeaderViewListAdapter, so it
		// is unwrapped and index 0 is the first goods row. Returns null while the list has no
		// adapter yet.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The status label of receipt slot i ("" when the slot is empty). */
	String slot(int i) {
		// A fresh cell is built with no convertView, so it shows the adapter's current data rather
		// than whatever child is on screen.
		View cell = ((Adapter) grid().getAdapter()).getView(i, null, grid());
		// An empty slot hides its label, and its stale text is ignored.
		return cell.findViewById(R.id.upload_activity).getVisibility() == View.VISIBLE ? text(cell, R.id.upload_activity) : "";
	}

	@Before
	public void firstPage() {
		TodayFragment.page = 1;// static: a test must not start on the page the previous one left
	}

	@Test
	public void j11_showsMyMarketsActivityWithTheReceiptSlotsAndTheirReview() {
		// Logs in first; the receipt slots and market data are then loaded for this member.
		login();
		Store.Task t = server.store.addTask(PHONE, "201");
		// Creates receipts with ids built from the status strings, e.g. "70" + "1" gives "701",
		// all in one task for market 201.
		for (String status : new String[] {"0", "1", "2"}) {
			Store.Receipt r = new Store.Receipt();
			r.id = "70" + status;
			r.taskId = t.id;
			r.images.add("/img/receipt.png");
			t.receipts.add(r);
		}
		// 701 is approved and 702 rejected; 700 is never reviewed, so the first three slots read
		// pending, approved and rejected in that order.
		server.store.reviewReceipt("701", true, null);
		server.store.reviewReceipt("702", false, "小票不清晰");
		openTab();
		assertEquals("华联超市(朝阳门店)", text(main.getWindow().getDecorView(), R.id.today_marketname));
		assertEquals("北京市朝阳区朝阳门外大街8号", text(main.getWindow().getDecorView(), R.id.today_marketadrress));
		assertEquals("010-65881234", text(main.getWindow().getDecorView(), R.id.today_marketphone));
		assertEquals("今日特价：鲜鸡蛋9.9元/30枚，金龙鱼调和油5L仅售49.9元", text(main.getWindow().getDecorView(), R.id.today_youhui));
		View rules = main.findViewById(R.id.today_marketguize);
		// Each rule line is its own child TextView, so child 1 holds the second rule.
		assertEquals("2.小票须清晰完整，金额满20元", ((TextView) ((ViewGroup) rules).getChildAt(1)).getText().toString());
		// Four slots with three receipts, so the last slot is empty.
		assertEquals(4, grid().getAdapter().getCount());
		assertEquals("正在审核", slot(0));
		assertEquals("审核成功", slot(1));
		assertEquals("审核失败", slot(2));
		assertEquals("", slot(3));

		// the server down on return and on 今日特价: each time the dialog closes and the user is told
		server.stop();
		// Clears earlier toasts so toast() can only match the one this failure raises.
		ShadowToast.reset();
		// Resuming makes the tab reload, this time against the stopped server.
		controller.pause().resume();
		toast("请求失败请检查网络是否完好!");
		// The latest dialog is the loading dialog, which must be closed once the request fails.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		main.findViewById(R.id.today_tejia).performClick();
		toast("请求失败请检查网络是否完好!");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j11_withoutAMarketShowsTheAddGuide() {
		login();
		// An empty market id leaves the member without a market, which switches the tab to the add
		// guide.
		server.store.setMarket(PHONE, "");
		openTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.today_gv).getVisibility());
		assertEquals(View.GONE, list().getVisibility());
		// the add guide lies over the screen once; a tap closes it for good
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// The guide is the last child laid over the content view.
		View guide = content.getChildAt(content.getChildCount() - 1);
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// The tap stores shuoming_add as "1", which keeps the guide from showing again.
		assertEquals("1", new SpUtil(RuntimeEnvironment.getApplication()).getString("shuoming_add"));
	}

	@Test
	public void j12_pickMyMarketFromTheMarketsNearby() {
		login();
		openTab();
		main.findViewById(R.id.today__add).performClick();
		// getNextStartedActivity removes the intent from the queue, so each started screen is read
		// only once.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NearBySuperMarket.class.getName(), next.getComponent().getClassName());
		NearBySuperMarket picker = Robolectric.buildActivity(NearBySuperMarket.class, next).setup().get();
		ListView markets = (ListView) picker.findViewById(R.id.marketlist);
		idleUntil(() -> markets.getAdapter() != null);
		// Finds market 102 by its id_market value instead of assuming its position in the nearby
		// list.
		int pos = 0;
		while (!"102".equals(((Map<?, ?>) markets.getAdapter().getItem(pos)).get("id_market")))
			pos++;
		View row = markets.getAdapter().getView(pos, null, markets);
		assertEquals("物美超市(双井店)", text(row, R.id.marketname));
		assertTrue(text(row, R.id.distance).endsWith("km"));
		// The tap sends the choice to the server; the picker closes only after the reply comes
		// back.
		markets.performItemClick(row, pos, pos);
		idleUntil(picker::isFinishing);
		// The store now holds the new market for this member.
		assertEquals("102", server.store.member(PHONE).marketId);
		// Resuming reloads the tab so it shows the newly chosen market.
		controller.pause().resume();
		assertEquals("1", new SpUtil(RuntimeEnvironment.getApplication()).getString("shuoming_look_t"));// guide seen
		idleUntil(() -> text(main.getWindow().getDecorView(), R.id.today_marketname).equals("物美超市(双井店)"));
		assertEquals("010-87771234", text(main.getWindow().getDecorView(), R.id.today_marketphone));
	}

	@Test
	public void j12_aGuestIsSentToLogInAndARefusedChoiceKeepsThePickerOpen() {
		openTab();
		main.findViewById(R.id.today__add).performClick();
		// A guest's tap on the add button opens the login screen instead of the picker.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		new SpUtil(RuntimeEnvironment.getApplication()).putVal("id_member", "999999");// an account the backend no longer has
		// Built with no intent; the stored member id is what the picker sends with the choice.
		NearBySuperMarket picker = Robolectric.buildActivity(NearBySuperMarket.class).setup().get();
		ListView markets = (ListView) picker.findViewById(R.id.marketlist);
		idleUntil(() -> markets.getAdapter() != null);
		// No row view is needed, because the click handler only uses the position.
		markets.performItemClick(null, 0, 0);
		toast("请先登录");
		assertTrue(!picker.isFinishing());
	}

	/** Types a keyword into the offers search box and presses Enter. */
	void search(String keyword) {
		EditText box = (EditText) main.findViewById(R.id.today_etSearchBarSearch);
		box.setText(keyword);
		// Only a key-down is dispatched, so the search box must act on ACTION_DOWN for this to
		// work.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	String goodsName(int i) {
		return text(goods().getView(i, null, list()), R.id.proname);
	}

	@Test
	public void j13_todaysOffersPageOnScrollAndTheSearchPanelFiltersThem() {
		login();
		openTab();
		main.findViewById(R.id.today_tejia).performClick();
		// The first page holds ten goods rows.
		idleUntil(() -> goods() != null && goods().getCount() == 10);
		View first = goods().getView(0, null, list());
		assertEquals("金龙鱼黄金比例调和油5L", text(first, R.id.proname));
		assertEquals("¥49.90/桶", text(first, R.id.price));
		assertEquals("原价¥65.90", text(first, R.id.rawprice));
		// the list's foot loads the next page (as scrolling to it does)
		ListAdapter all = list().getAdapter();
		all.getView(all.getCount() - 1, null, list()).performClick();
		// The second page adds two rows, so the count goes from 10 to 12.
		idleUntil(() -> goods().getCount() == 12);

		// a second tap on 今日特价 opens the search panel: categories from get_category
		main.findViewById(R.id.today_tejia).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.today_search).getVisibility());
		ListView types = (ListView) main.findViewById(R.id.today_search_type);
		View row = types.getAdapter().getView(0, null, types);
		assertEquals("粮油调味", text(row, R.id.text_l));
		row.findViewById(R.id.text_l).performClick();
		// The first category narrows the list to its two goods.
		idleUntil(() -> goods().getCount() == 2);
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals("海天金标生抽500ml", goodsName(1));
		// the same row view reused for the second row searches the second row's categories
		types.getAdapter().getView(1, row, types).findViewById(R.id.text_l).performClick();
		// Picking a category also writes its name into the search box.
		assertEquals("酒水饮料", text(main.getWindow().getDecorView(), R.id.today_etSearchBarSearch));
		idleUntil(() -> goods().getCount() == 2 && goodsName(0).equals("农夫山泉550ml*12瓶"));

		// Reopens the search panel so the keyword search starts from there.
		main.findViewById(R.id.today_tejia).performClick();
		search("啤酒");
		idleUntil(() -> goods().getCount() == 1);
		assertEquals("青岛啤酒经典500ml*12", goodsName(0));
	}

	@Test
	public void j13_emptyOffersSayWhy() {
		login();
		// Market 103 is seeded with no offers.
		server.store.setMarket(PHONE, "103");
		openTab();
		main.findViewById(R.id.today_tejia).performClick();
		View nothing = main.findViewById(R.id.text_nothing);
		// The empty view appears only after the offers request is answered.
		idleUntil(() -> nothing.getVisibility() == View.VISIBLE);
		assertEquals("此超市今日未发布特价信息", text(main.getWindow().getDecorView(), R.id.today_notingtext));
		main.findViewById(R.id.today_tejia).performClick();
		search("榴莲");
		// A search that finds nothing uses a different message from a market with no offers.
		idleUntil(() -> text(main.getWindow().getDecorView(), R.id.today_notingtext).equals("未找到特价信息"));
	}

	@Test
	public void j14_anOffersDetailsShowItsPictureAndShareIt() {
		login();
		openTab();
		main.findViewById(R.id.today_tejia).performClick();
		idleUntil(() -> goods() != null && goods().getCount() > 0);
		// getCount includes headers and footers; counting back from the end lands on a footer.
		list().performItemClick(null, list().getCount() - 2, 0);// the footer below the goods opens nothing
		assertNull(shadowOf(main).getNextStartedActivity());
		list().performItemClick(null, 2, 0);// rows follow XListView's header and the market header
		Intent in = shadowOf(main).getNextStartedActivity();
		// The detail intent carries the member's market id along with the goods.
		assertEquals("101", in.getStringExtra("id_market"));
		GoodsDeatileActivity detail = Robolectric.buildActivity(GoodsDeatileActivity.class, in).setup().get();
		View page = detail.getWindow().getDecorView();
		assertEquals("金龙鱼黄金比例调和油5L", text(page, R.id.market_goodsname));
		// The detail screen drops the currency sign the list row shows, joining the price and unit
		// directly.
		assertEquals("49.90桶", text(page, R.id.market_goods_rebate));
		assertEquals("原价65.90", text(page, R.id.market_goods_oldrebate));
		assertEquals("活动时间:今日特价", text(page, R.id.market_goods_statime));
		// The go-to-shop button stays hidden on this screen.
		assertEquals(View.GONE, detail.findViewById(R.id.market_goods_goshop).getVisibility());

		detail.findViewById(R.id.goods_deatile).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), big.getComponent().getClassName());
		// The large picture's URL is the server base URL plus the goods' big image path.
		assertEquals(server.baseUrl() + "img/goods-1001-big.png", big.getStringExtra("url"));
		ImageShower shower = Robolectric.buildActivity(ImageShower.class, big).setup().get();
		shower.findViewById(R.id.imageshow).performClick();
		// Tapping the picture closes the viewer.
		assertTrue(shower.isFinishing());

		detail.findViewById(R.id.market_detilae_take).performClick();
		// The share popup is shown asynchronously, so the test waits for it.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// its WeChat button shares the offer, reported as an offer's share
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
		idleUntil(() -> server.lastRequest("shareSuccess") != null);
		// The share report sends share_type "2" for an offer.
		assertEquals("2", server.lastRequest("shareSuccess").optString("share_type"));

		new SpUtil(RuntimeEnvironment.getApplication()).putVal("id_member", "");// logged out meanwhile
		detail.findViewById(R.id.market_detilae_take).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries the flag "first".
		assertEquals("first", login.getStringExtra("flag"));
	}

	@Test
	public void j15_shareMyMarketsActivityOnWeChat() {
		login();
		openTab();
		main.findViewById(R.id.today__share).performClick();
		// With no WeChat package installed, the share stops at a toast.
		toast("您还未安装微信应用");

		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Registering the package lets the app's installed check pass.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
		// lastReq is static, so it is cleared here so the wait below sees only this share's
		// request.
		WXAPIFactory.lastReq = null;
		main.findViewById(R.id.today__share).performClick();
		idleUntil(() -> WXAPIFactory.lastReq != null);
		// The share title is built from the market's name.
		assertEquals("华联超市每日拍小票", ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.title);
		// WeChat reports the share done
		Robolectric.buildActivity(WXEntryActivity.class,
				WXAPIFactory.fillResp(new Intent(main, WXEntryActivity.class), BaseResp.ErrCode.ERR_OK)).setup();
		// The success dialog appears only after WXEntryActivity has handled the ERR_OK response.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("分享成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
	}

	/** Plays the camera: a photo saved as CameraInterface saves one, handed to the screen. */
	static void shoot(BrandTakeCameraActivity camera, int n) throws Exception {
		// The file name includes n, so two shots do not overwrite each other.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ticket" + n + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A blank 48x96 bitmap saved as JPEG at quality 90 is enough for the screen to read and
		// preview.
		Bitmap.createBitmap(48, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Hands the saved path to the camera screen the same way a real capture does.
		camera.getpath(photo.getPath(), null);
	}

	/** Taps receipt slot i and goes through the hint screen to the camera. */
	BrandTakeCameraActivity openCamera(int slot) {
		// A tap on a slot opens the hint screen first, not the camera.
		grid().performItemClick(null, slot, slot);
		Intent hint = shadowOf(main).getNextStartedActivity();
		CameraTitleActivity title = Robolectric.buildActivity(CameraTitleActivity.class, hint).setup().get();
		title.findViewById(R.id.take_ticket).performClick();
		// The camera is built from the intent the hint screen started.
		return Robolectric.buildActivity(BrandTakeCameraActivity.class, shadowOf(title).getNextStartedActivity()).setup().get();
	}

	/** The dialog the camera shows once the upload is answered. */
	static Dialog answer() {
		// Waits for a CustomAlertDialog in particular, because the loading dialog may be the
		// latest one shown while the upload runs.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void j16_uploadAReceiptForMyMarketsActivity() throws Exception {
		login();
		openTab();
		BrandTakeCameraActivity camera = openCamera(0);
		assertNull(shadowOf(main).getNextStartedActivity());// one camera for one tap
		// The camera receives the task's activity id, 201, through id_active.
		assertEquals("201", camera.getIntent().getStringExtra("id_active"));
		shoot(camera, 1);
		shoot(camera, 2);
		// both rows bound before either photo is read: each still shows its own photo
		ListView preview = (ListView) camera.findViewById(R.id.ticket_ll_preview);
		View first = preview.getAdapter().getView(0, null, preview);
		preview.getAdapter().getView(1, null, preview);
		// Photos are decoded asynchronously, so the test waits until the first row's image is set.
		idleUntil(() -> first.findViewById(R.id.ticket_item_image).getBackground() != null);
		camera.findViewById(R.id.ticket_iv_finish).performClick();
		View dialog = answer().getWindow().getDecorView();
		assertEquals("上传成功", text(dialog, R.id.title));
		// The message counts this receipt as one of the four slots.
		assertEquals("小票已上传（1/4），请等待审核", text(dialog, R.id.message));
		Store.Task task = server.store.tasks(PHONE).get(0);
		// Both photos are stored in a single receipt.
		assertEquals(2, task.receipts.get(0).images.size());
		dialog.findViewById(R.id.negativeButton).performClick();// 查看任务
		assertTrue(camera.isFinishing());
		// The view-task button switches MainActivity to the 我的 tab.
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_my)).isChecked());
		main.findViewById(R.id.tab_rb_today).performClick();
		idleUntil(() -> grid() != null && grid().getAdapter() != null && "正在审核".equals(slot(0)));
		// Only the first slot was filled; the second stays empty.
		assertEquals("", slot(1));
	}

	@Test
	public void j16_aDoneTaskOnlyShowsTheTips() {
		login();
		Store.Task t = server.store.addTask(PHONE, "201");
		// Status "4" marks the task as finished.
		server.store.setTaskStatus(t.id, "4");
		openTab();
		grid().performItemClick(null, 0, 0);
		assertEquals("今日小票已全部审核通过，请到“我的”页面领取返利", ShadowToast.getTextOfLatestToast());
		// A finished task shows only the toast and opens no screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void j17_reuploadARejectedReceipt() throws Exception {
		login();
		Store.Task t = server.store.addTask(PHONE, "201");
		Store.Receipt r = new Store.Receipt();
		r.id = "7001";
		r.taskId = t.id;
		r.images.add("/img/receipt.png");
		t.receipts.add(r);
		server.store.reviewReceipt("7001", false, "小票不清晰");
		openTab();
		assertEquals("审核失败", slot(0));
		BrandTakeCameraActivity camera = openCamera(0);
		// A rejected slot passes its receipt id as id_uploads_log, so the upload replaces that
		// receipt instead of adding a new one.
		assertEquals("7001", camera.getIntent().getStringExtra("id_uploads_log"));
		shoot(camera, 1);
		camera.findViewById(R.id.ticket_iv_finish).performClick();
		View dialog = answer().getWindow().getDecorView();
		assertEquals("小票已重新上传，请等待审核", text(dialog, R.id.message));
		// The same receipt object goes back to status "0", which is pending review.
		assertEquals("0", r.status);
		dialog.findViewById(R.id.positiveButton).performClick();// 确定
		assertTrue(camera.isFinishing());
		// Resuming reloads the grid, so the slot shows pending again.
		controller.pause().resume();
		idleUntil(() -> "正在审核".equals(slot(0)));
	}
}
