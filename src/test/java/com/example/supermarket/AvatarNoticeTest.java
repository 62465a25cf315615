/*
 * Drives the avatar change on the 我的 tab and the notices screen against the in-process backend. It
 * plays the camera, gallery and crop apps by answering each start-for-result that MainActivity
 * makes. An avatar flow runs from camera or gallery to crop to upload; the test then checks the
 * stored file, the "head" preference and the shown bitmap. The notice tests seed notices on the
 * server and check first-page loading, pull-to-load of older notices and reloading on return. They
 * also cover the failure toast and spinner with the server stopped, and the red point and badge on
 * the main screen.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.text;
import static com.example.supermarket.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.example.backend.Store;
import com.example.lib.SpUtil;
import com.example.supermarket.setting.NoticeActivity;
import com.example.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** J8 change the avatar on the 我的 tab, J27 notices (NoticeActivity). */
@RunWith(RobolectricTestRunner.class)
public class AvatarNoticeTest extends MyJobsBase {

	/** Taps the avatar and picks 拍照 or 从相册选择 in the popup; answers the intent the app started. */
	private static ShadowActivity.IntentForResult pick(MainActivity main, int button) {
		// The button is looked up in the latest popup window's content, so the avatar tap must
		// have opened that popup just before.
		click(main, R.id.stting_photo);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** The other app (camera, gallery, crop) finishes with this result. */
	private static ShadowActivity.IntentForResult answer(MainActivity main, ShadowActivity.IntentForResult asked, int result, Intent data) {
		// receiveResult delivers the answer to onActivityResult with the request code that was
		// used for the asked intent. The app's next start-for-result is then returned, or null
		// when it starts nothing.
		shadowOf(main).receiveResult(asked.intent, result, data);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void newAvatarFromTheCameraIsUploadedAndShown() throws Exception {
		Store.Member m = login();
		MainActivity main = myTab();
		ImageView avatar = main.findViewById(R.id.stting_photo);
		Bitmap before = ((BitmapDrawable) avatar.getDrawable()).getBitmap();

		ShadowActivity.IntentForResult camera = pick(main, R.id.btn_take_pic);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written where the camera intent's output extra points, as a camera app
		// would write it.
		write(output(camera.intent), photo("jpg"));
		ShadowActivity.IntentForResult crop = answer(main, camera, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request reads the captured file, which must already hold the photo written
		// above.
		assertTrue(new File(crop.intent.getData().getPath()).length() > 0);
		write(output(crop.intent), photo("png"));
		// After the crop the app starts no further app; what follows is the upload.
		assertNull(answer(main, crop, Activity.RESULT_OK, new Intent()));

		idleUntil(() -> dialogText().equals("上传成功"));
		byte[] head = server.store.file(m.head);
		// The server-side file starts with the JPEG marker bytes 0xFF 0xD8 even though the crop
		// output was a PNG.
		assertTrue(head.length > 100 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8);
		// The preference holds the full URL: the base URL plus the member's head path without its
		// leading slash.
		assertEquals(server.baseUrl() + m.head.substring(1), new SpUtil(main).getString("head"));
		idleUntil(() -> { // the uploaded 3:4 photo, no longer the square default head
			Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
			// Identity with the first bitmap rules out the old head. The 3:4 check
			// cross-multiplies; for example, 300×400 gives 300·4 = 1200 = 400·3.
			return shown != before && shown.getWidth() * 4 == shown.getHeight() * 3;
		});
	}

	@Test
	public void cancelledCameraUploadsNothingAndARefusalIsShown() throws Exception {
		Store.Member m = login();
		MainActivity main = myTab();
		// Cancelling the camera leads to no crop request at all.
		assertNull(answer(main, pick(main, R.id.btn_take_pic), Activity.RESULT_CANCELED, null));

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		write(picked, photo("jpg"));
		ShadowActivity.IntentForResult gallery = pick(main, R.id.btn_pick_xiangce);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		ShadowActivity.IntentForResult crop = answer(main, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// An empty crop file makes the app show a refusal dialog instead of uploading, so the
		// member's head on the server stays empty.
		write(output(crop.intent), new byte[0]); // the crop app wrote nothing
		answer(main, crop, Activity.RESULT_OK, new Intent());
		idleUntil(() -> dialogText().equals("请选择头像图片"));
		assertEquals("", m.head);
	}

	@Test
	public void noticesListOlderOnPullAndClearTheUnreadDot() {
		login();
		for (int i = 1; i <= 12; i++)
			server.store.addNotice(PHONE, "通知", "第" + i + "条通知");
		new SpUtil(RuntimeEnvironment.getApplication()).putVal("notice", "2"); // as a push stores the unread count
		ActivityController<MainActivity> home = home();
		MainActivity main = myTab(home);
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_point).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.showbage).getVisibility());

		click(main, R.id.setting_notice);
		// The main screen is paused and stopped as it would be behind the notices screen.
		// Restarting it at the end is what re-reads the badge.
		home.pause().stop();
		ActivityController<NoticeActivity> screen = Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		NoticeActivity notices = screen.get();
		// The red point goes away as soon as the notices screen opens, before its list has loaded.
		assertEquals(View.GONE, main.findViewById(R.id.red_point).getVisibility());
		XListView list = notices.findViewById(R.id.setting_notice_list);
		idleUntil(() -> list.getAdapter() != null && rows(list).length() > 0);
		List<Store.Notice> sent = server.store.member(PHONE).notices;
		// The first page is the newest 10 of the 12 notices, so it starts at notice 3. Each row
		// reads as text|time| on its own line.
		assertTrue(rows(list).startsWith("第3条通知|" + sent.get(2).time + "|\n第4条通知|"));
		assertTrue(rows(list).endsWith("第12条通知|" + sent.get(11).time + "|\n"));
		// The XListView's header and footer views are subtracted so that only notice rows are
		// counted.
		assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		pull(list);
		idleUntil(() -> rows(list).startsWith("第1条通知|"));
		// Pulling down puts the two older notices in front, giving 12 rows.
		assertTrue(rows(list).startsWith("第1条通知|" + sent.get(0).time + "|\n第2条通知|" + sent.get(1).time + "|\n第3条通知|"));
		assertEquals(12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// 离开再回来：从第一页重新加载，没有重复的通知
		screen.pause().stop().restart().resume();
		idleUntil(() -> rows(list).startsWith("第3条通知|"));
		// Ten rows again shows that the return replaced the list instead of adding to it.
		assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// the server down on return and on a pull: the dialog and the spinner stop, and a pull
		// once it is back still asks for page 2
		server.stop();
		// Toasts are reset before each failing request so that toast() checks the one that request
		// caused.
		ShadowToast.reset();
		screen.pause().stop().restart().resume();
		toast("请求失败请检查网络是否完好!");
		assertFalse(dialog().isShowing());
		ShadowToast.reset();
		pull(list);
		toast("请求失败请检查网络是否完好!");
		// After the failed pull the header spinner is hidden again.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		startBackend();
		pull(list);
		idleUntil(() -> server.lastRequest("getMsg") != null);
		// The first page was reloaded, so the next pull asks for page 2; the failed pull did not
		// move the page.
		assertEquals(2, server.lastRequest("getMsg").optInt("page"));

		notices.finish();
		home.restart().resume();
		// Coming back to the main screen after reading the notices hides the badge as well.
		assertEquals(View.GONE, main.findViewById(R.id.showbage).getVisibility());
	}

	@Test
	public void noNoticesSaySoAndTheBellNeedsALogin() {
		login();
		MainActivity main = myTab();
		click(main, R.id.setting_notice);
		NoticeActivity notices = next(main, NoticeActivity.class);
		// With no notices, a message view is made visible in place of rows.
		idleUntil(() -> notices.findViewById(R.id.setting_notice_show).getVisibility() == View.VISIBLE);
		assertEquals("暂时还没有通知!", text(notices, R.id.setting_notice_show));

		// An empty member id counts as logged out, so the bell opens LoginActivity with the flag
		// "first".
		new SpUtil(main).putVal("id_member", "");
		click(main, R.id.setting_notice);
		assertEquals("first", next(main, LoginActivity.class).getIntent().getStringExtra("flag"));
	}
}
