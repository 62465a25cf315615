/*
 * Robolectric tests of favourites in FavorActivity and of the receipt flow that goes from the
 * camera to SelectTakePhotosActivity. They rest on MyJobsBase helpers: home() and myTab() for
 * MainActivity, shootReceipt() for the camera path, tick() to select activities, and rows() and
 * dialogText() to read the screen. The backend server records requests, tasks and uploaded files,
 * so the tests check what the app sent as well as what it shows.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.open;
import static com.example.supermarket.ProfileTest.text;
import static com.example.supermarket.ProfileTest.toast;
import static com.example.supermarket.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.db.DBManager;
import com.example.supermarket.search.SelectTakePhotosActivity;
import com.example.supermarket.setting.FavorActivity;
import com.example.view.XListView;
import com.example.vo.TakePhotoInfoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** J22 favourites, J23 one receipt for several activities (FavorActivity → camera → SelectTakePhotosActivity). */
@RunWith(RobolectricTestRunner.class)
public class FavorTest extends MyJobsBase {

	/**
	 * Builds a favourite holding just the fields that the favourites list and the rebate total
	 * display.
	 */
	static TakePhotoInfoVO fav(String id, String name, String rebate, String type, String amount) {
		TakePhotoInfoVO vo = new TakePhotoInfoVO();
		vo.setId_active(id);
		vo.setActive_name(name);
		vo.setRebate_amount(rebate);
		vo.setRebate_type(type);
		vo.setAmount(amount);
		return vo;
	}

	@Test
	public void favouritesShowTheRebateTotalAndClearAll() {
		login();
		// Favourites live in the app's local database, so two are stored directly before the
		// screen opens.
		DBManager db = DBManager.getDBManager(RuntimeEnvironment.getApplication());
		db.addBrand(fav("301", "伊利纯牛奶买就返", "返现3元", "2", "3.00"));
		db.addBrand(fav("304", "维达纸巾第二件半价", "第二件半价", "1", "2.50"));
		ActivityController<MainActivity> home = home();
		// 蓝月亮洗衣液返现 starred as the top row of the 拍活动 list scrolled past its headers
		home.get().findViewById(R.id.tab_rb_activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		XListView acts = home.get().findViewById(R.id.takephoto_listview);
		idleUntil(() -> acts.getCount() > 8);
		// Selecting position 4 scrolls past the list's header rows, so child 0 becomes the 蓝月亮
		// row. The short idle lets that layout pass run.
		acts.setSelection(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Starring the row saves it as a third favourite.
		acts.getChildAt(0).findViewById(R.id.imageView1).performClick();
		MainActivity main = myTab(home);
		assertEquals("3", text(main, R.id.gold_number));
		click(main, R.id.seeting_my);
		FavorActivity fav = next(main, FavorActivity.class);
		ListView list = fav.findViewById(R.id.takephoto_listview);
		assertEquals("伊利纯牛奶买就返|返现3元|\n维达纸巾第二件半价|第二件半价|\n蓝月亮洗衣液返现|返现5元|\n", rows(list));
		assertEquals("¥8.0", text(fav, R.id.re_bate));

		click(fav, R.id.clear);
		assertEquals("您确定要清空收藏商品吗？", dialogText());
		// Confirming the dialog clears both the list and the database, as the checks below show.
		dialogButton(R.id.positiveButton);
		assertEquals("", rows(list));
		assertEquals(View.VISIBLE, fav.findViewById(R.id.shows).getVisibility());
		// With no favourites the total shows "-" instead of an amount.
		assertEquals("-", text(fav, R.id.re_bate));
		assertEquals(0, db.findBrandAll().size());
	}

	@Test
	public void oneReceiptUploadedForSeveralActivitiesShowsInMyTasks() throws Exception {
		login();
		ActivityController<MainActivity> home = home();
		// The favourites and the camera screens cover MainActivity: it stops and saves its state.
		home.pause().stop().saveInstanceState(new Bundle());
		SelectTakePhotosActivity select = shootReceipt(open(FavorActivity.class, null));
		// The picker's first load asks for page 0.
		assertEquals(0, server.lastRequest("actives").getInt("page"));
		// The same receipt is tied to two activities, so the server should create two tasks.
		tick(select, "伊利纯牛奶买就返", "青岛啤酒整箱返现");
		click(select, R.id.take_ticket);
		idleUntil(() -> dialogText().startsWith("小票已上传"));
		assertEquals("小票已上传，参加了2个活动，请等待审核", dialogText());
		List<Store.Task> tasks = server.store.tasks(PHONE);
		assertEquals(2, tasks.size());
		byte[] sent = server.store.file(tasks.get(0).receipts.get(0).images.get(0));
		// The stored upload must be a real JPEG, which starts with the bytes FF D8, and not an
		// empty placeholder.
		assertTrue(sent.length > 100 && (sent[0] & 0xff) == 0xff && (sent[1] & 0xff) == 0xd8);

		// The negative button closes the picker and returns to the 我的 tab.
		dialogButton(R.id.negativeButton);
		MainActivity main = home.get();
		idleUntil(() -> ((RadioGroup) main.findViewById(R.id.tab_rg_menu)).getCheckedRadioButtonId() == R.id.tab_rb_my);
		assertTrue(select.isFinishing());
		// MainActivity was stopped at the start of the test, so it is restarted to load the tasks
		// list again.
		home.restart().resume();
		ListView tasksList = main.findViewById(R.id.share_list);
		idleUntil(() -> tasksList.getAdapter() != null && rows(tasksList).contains("青岛啤酒整箱返现"));
		assertTrue(rows(tasksList).contains("伊利纯牛奶买就返|品牌返利|审核中|1|/1|"));
	}

	@Test
	public void pickerSearchesAndNeedsATickAndShowsARefusal() throws Exception {
		login();
		// An existing task for activity 302, with status "5", makes the server refuse a new upload
		// for it.
		Store.Task done = server.store.addTask(PHONE, "302");
		server.store.setTaskStatus(done.id, "5");
		SelectTakePhotosActivity select = shootReceipt(open(FavorActivity.class, null));
		// With nothing ticked, the app stops at a prompt and keeps the picker open.
		click(select, R.id.take_ticket);
		assertEquals("请选择返利商品", dialogText());
		dialogButton(R.id.positiveButton);
		assertTrue(!select.isFinishing());

		ListView list = select.findViewById(R.id.takephoto_listview);
		// a row reused for an activity that came without a rebate amount and a logo shows neither of the last one's
		int at = list.getHeaderViewsCount();
		// A first row is built with null, so the adapter inflates it and begins loading its logo.
		View reused = list.getAdapter().getView(at, null, list);
		ImageView logo = reused.findViewById(R.id.marketitem);
		idleUntil(() -> logo.getDrawable() != null);
		TakePhotoInfoVO bare = (TakePhotoInfoVO) list.getAdapter().getItem(at + 1);
		bare.setRebate_amount("");
		bare.setPhoto("");
		// The first row's view is reused for an item with an empty rebate and an empty photo. Both
		// must be cleared rather than left over from that first row.
		list.getAdapter().getView(at + 1, reused, list);
		assertEquals("", ((TextView) reused.findViewById(R.id.rebate)).getText().toString());
		assertNull(logo.getDrawable());
		type(select, R.id.etSearchBarSearch, "榴莲");
		// The Enter key runs the search.
		select.findViewById(R.id.etSearchBarSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(() -> select.findViewById(R.id.textview_select).getVisibility() == View.VISIBLE);
		assertEquals("对不起，努力找了半天没找到，换个词试试吧!", text(select, R.id.textview_select));
		type(select, R.id.etSearchBarSearch, "洗衣液");
		select.findViewById(R.id.etSearchBarSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(() -> !rows(list).contains("伊利纯牛奶买就返") && rows(list).contains("蓝月亮洗衣液返现"));
		// A keyword search sends page 1 together with the keywords.
		assertEquals(1, server.lastRequest("actives").getInt("page"));
		assertEquals("洗衣液", server.lastRequest("actives").getString("keywords"));

		tick(select, "蓝月亮洗衣液返现");
		click(select, R.id.take_ticket);
		idleUntil(() -> dialogText().contains("您已完成该活动"));
		assertEquals("蓝月亮洗衣液返现：您已完成该活动", dialogText());
		dialogButton(R.id.positiveButton);
		assertTrue(select.isFinishing());
		// The refused upload added no receipt to the existing task.
		assertEquals(0, server.store.task(done.id).receipts.size());

		// with the server down an upload says it failed and keeps the tick, and a search closes its spinner
		SelectTakePhotosActivity again = shootReceipt(open(FavorActivity.class, null));
		tick(again, "伊利纯牛奶买就返");
		// The server is stopped after ticking, so only the upload and the search fail.
		server.stop();
		click(again, R.id.take_ticket);
		idleUntil(() -> dialog().isShowing() && dialogText().startsWith("上传失败"));
		assertEquals("上传失败，请检查网络或稍后再试！", dialogText());
		dialogButton(R.id.positiveButton);
		// The failed upload leaves the picker open.
		assertTrue(!again.isFinishing());
		click(again, R.id.take_ticket);
		// The tick is kept, so a second try goes straight to uploading instead of asking for a
		// selection again.
		assertTrue(!dialogText().equals("请选择返利商品"));
		idleUntil(() -> dialog().isShowing() && dialogText().startsWith("上传失败"));
		dialogButton(R.id.positiveButton);
		type(again, R.id.etSearchBarSearch, "牛奶");
		again.findViewById(R.id.etSearchBarSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		toast("请求失败请检查网络是否完好!");
		// The failed search must also dismiss its progress dialog.
		assertTrue(!dialog().isShowing());
	}
}
