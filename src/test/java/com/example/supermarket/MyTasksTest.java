/*
 * Drives the 我的 tab's task list and a task's receipt photos against the test server. Each test
 * seeds or changes tasks in server.store, opens the tab and waits with idleUntil until the list
 * shows what the server holds. Rows are compared as text, with each row's texts joined by "|".
 * Failure paths stop the server and then start it again. Toasts are static shared state, so each
 * check of a toast resets it first, and the same failure text can then be seen anew.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.open;
import static com.example.supermarket.ProfileTest.text;
import static com.example.supermarket.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.lib.Constant;
import com.example.supermarket.search.SelectTakePhotosActivity;
import com.example.supermarket.setting.FavorActivity;
import com.example.supermarket.setting.UploadPicActivity;
import com.example.view.PullDownView2;
import com.example.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** J24 my rebate tasks on the 我的 tab (MyFragment), J25 the receipt photos of a task (UploadPicActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyTasksTest extends MyJobsBase {
	@Test
	public void tasksByDayWithCoinsPullAndLoadMore() {
		login();
		Store.Task old = server.store.addTask(PHONE, "201");
		// Moving this task back a day puts it under yesterday's date and makes it the oldest of
		// the eleven tasks. The first page then holds only the ten newer tasks, and this one
		// arrives with the second page.
		old.created = old.created.minusDays(1);
		for (int i = 0; i < 10; i++)
			server.store.addTask(PHONE, "301");
		MainActivity main = myTab();
		idleUntil(() -> text(main, R.id.setting_activity).equals("您参与了11个活动"));
		assertEquals("100", text(main, R.id.setting_friends_number));
		XListView list = main.findViewById(R.id.share_list);
		String today = LocalDate.now().toString(), day = LocalDate.now().minusDays(1).toString();
		String milk = "伊利纯牛奶买就返|品牌返利|进行中|0|/1|";
		// The first page is one date row, which holds only the day and a trailing "|", followed by
		// ten identical task rows.
		assertEquals(today + "|\n" + (milk + "\n").repeat(10), rows(list));

		loadMore(list);
		// Waits until the second page has been appended below the first.
		idleUntil(() -> list.getAdapter().getCount() > 14);
		// Compares only from yesterday's date row onward, which is the part that loading more
		// added.
		assertEquals(day + "|\n华联超市每日拍小票|超市抢拍|进行中|0|/4|\n", rows(list).substring(rows(list).indexOf(day)));

		// This status turns one task row into 领取返利, without the count columns. The pull reloads
		// just the first page, so yesterday's section from page 2 drops out of the list.
		server.store.setTaskStatus(server.store.tasks(PHONE).get(0).id, "4");
		pull(list);
		idleUntil(() -> !rows(list).contains(day));
		assertEquals(today + "|\n伊利纯牛奶买就返|品牌返利|领取返利|\n" + (milk + "\n").repeat(9), rows(list));

		// the server down: a pull on the first page and 加载更多 fail, say so and stop their spinners,
		// and page 2 is still the next one
		server.stop();
		// The reset is needed because this toast text is expected twice in a row, and toast() must
		// see a fresh one each time.
		ShadowToast.reset();
		pull(list);
		toast("请求失败请检查网络是否完好!");
		// A failed pull must hide the header spinner, so the list does not keep showing that it is
		// refreshing.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		ShadowToast.reset();
		loadMore(list);
		toast("请求失败请检查网络是否完好!");
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// The backend is restarted before the next load more. That request must still ask for page
		// 2, which shows the failed attempt did not advance the page counter.
		startBackend();
		loadMore(list);
		idleUntil(() -> server.lastRequest("myTask") != null);
		assertEquals(2, server.lastRequest("myTask").optInt("page"));
	}

	@Test
	public void withoutTasksThePromptLeadsToTheActivitiesTab() {
		login();
		MainActivity main = myTab();
		idleUntil(() -> text(main, R.id.setting_activity).equals("您暂未参加活动"));
		assertEquals("亲，你还未参加返利活动！", text(main, R.id.my_tips));
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_task).getVisibility());
		// With no tasks, the prompt switches MainActivity's bottom menu to the activities tab.
		main.findViewById(R.id.no_task).performClick();
		assertEquals(R.id.tab_rb_activity, ((RadioGroup) main.findViewById(R.id.tab_rg_menu)).getCheckedRadioButtonId());
	}

	/** Uploads one photographed receipt for an activity, through the favourites' camera (J23). */
	private void uploadReceipt(String activity) {
		// Photographs a receipt through the favourites screen, ticks the given activity, uploads
		// the photo and confirms the success dialog. Calling this twice for one activity gives its
		// single task two receipts.
		SelectTakePhotosActivity select = shootReceipt(open(FavorActivity.class, null));
		tick(select, activity);
		click(select, R.id.take_ticket);
		idleUntil(() -> dialogText().startsWith("小票已上传"));
		dialogButton(R.id.positiveButton);
	}

	@Test
	public void receiptPhotosOfATaskByReceipt() throws Exception {
		login();
		uploadReceipt("青岛啤酒整箱返现");
		uploadReceipt("青岛啤酒整箱返现");
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Constant.ConValue.screenWidth = dm.widthPixels; // as LoadingActivity stores them
		Constant.ConValue.screenHeight = dm.heightPixels;
		MainActivity main = myTab();
		XListView list = main.findViewById(R.id.share_list);
		// The task row shows two receipts, both still under review.
		idleUntil(() -> rows(list).contains("青岛啤酒整箱返现|品牌返利|审核中|2|/2|"));
		// Position 2 is taken here as the task row, after the list's header and the date row.
		list.performItemClick(null, 2, 0);
		assertEquals("小票审核详情", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
		// The dialog reports each receipt's review state, numbered in upload order.
		assertEquals("第1张：审核中\n第2张：审核中", dialogText());
		// The negative button leads on to the task's photo list, which next() picks up.
		dialogButton(R.id.negativeButton);

		UploadPicActivity pics = next(main, UploadPicActivity.class);
		ListView photos = (ListView) ((PullDownView2) pics.findViewById(R.id.upload_list)).getListView();
		idleUntil(() -> photos.getAdapter() != null);
		assertEquals("第1张购物小票|\n第2张购物小票|\n", rows(photos));
		// The photo list is requested for the id of the member's task.
		assertEquals(server.store.tasks(PHONE).get(0).id, server.lastRequest("getTaskImg").getString("id_task"));
		ImageView first = photos.getChildAt(0).findViewById(R.id.upload_item_image);
		// The image arrives after the list is filled, so the test waits until a bitmap has been
		// set.
		idleUntil(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(240, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		// opened with the server down: the loading dialog closes and the user is told
		server.stop();
		// Reopens the photo screen with the same intent while the server is down.
		open(UploadPicActivity.class, pics.getIntent());
		toast("请求失败请检查网络是否完好!");
		assertFalse(dialog().isShowing());
	}

	@Test
	public void aTaskWithoutReceiptsOpensNoDialog() {
		login();
		server.store.addTask(PHONE, "301");
		MainActivity main = myTab();
		XListView list = main.findViewById(R.id.share_list);
		idleUntil(() -> rows(list).contains("伊利纯牛奶买就返"));
		// The latest dialog is kept, so the test can show that neither tap opened a new one.
		Dialog before = dialog();
		list.performItemClick(null, 2, 0);
		list.performItemClick(null, list.getCount() - 2, 0);// the footer below the tasks
		assertEquals(before, dialog());
	}
}
