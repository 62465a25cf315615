/*
 * Tests the settings screen that the 我的 tab's settings button opens, and the feedback screen that
 * the settings open. settings() goes from MainActivity to SettingActivity, and feedbackScreen()
 * goes one step further. It keeps the ActivityController, so a test can recreate the screen as a
 * rotation would and check that typed text and a picked photo survive. Feedback results are read
 * from server.store, and the sent photo's bytes come from the server's stored file. The
 * housekeeping test writes files into the app's photo folders and into the camera folder, then
 * checks which of them clearing removes.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.toast;
import static com.example.supermarket.ProfileTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.backend.Store;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.setting.SettingActivity;
import com.example.supermarket.setting.WeixinActivity;
import com.example.supermarket.util.CameraPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J28 feedback (SettingActivity → 微信关注 → WeixinActivity), J39 the settings' housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends MyJobsBase {
	/**
	 * The dialog text that confirms a feedback was accepted.
	 */
	private static final String THANKS = "感谢您的反馈，我们会尽快处理";

	private static SettingActivity settings() {
		MainActivity main = myTab();
		click(main, R.id.setting_set);
		return next(main, SettingActivity.class);
	}

	private static WeixinActivity feedback() {
		return feedbackScreen().get();
	}

	private static ActivityController<WeixinActivity> feedbackScreen() {
		SettingActivity set = settings();
		click(set, R.id.setting_weixin);
		// Works like next(), but builds the screen through a controller that the caller keeps.
		idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(WeixinActivity.class, shadowOf(set).getNextStartedActivity()).setup();
	}

	@Test
	public void textFeedbackIsSentAndTheScreenCloses() {
		Store.Member m = login();
		ActivityController<WeixinActivity> screen = feedbackScreen();
		type(screen.get(), R.id.weixin_pic, "希望增加更多超市");
		// turned with no photo: the text stays and it still goes as text only
		WeixinActivity fb = screen.recreate().get();
		// with the server down the loading dialog closes and the user is told
		server.stop();
		click(fb, R.id.look_weixin);
		toast("请求失败请检查网络是否完好!");
		// A failed send must close the loading dialog, or the screen stays blocked.
		assertFalse(dialog().isShowing());
		startBackend();
		click(fb, R.id.look_weixin);
		idleUntil(() -> dialogText().equals(THANKS));
		dialogButton(R.id.positiveButton);
		assertTrue(fb.isFinishing());
		Store.Feedback f = server.store.feedback().get(0);
		assertEquals(m.id + "/希望增加更多超市/", f.memberId + "/" + f.content + "/" + f.photo);
	}

	@Test
	public void feedbackWithAPhotoFromTheCamera() throws Exception {
		Store.Member m = login();
		WeixinActivity fb = feedback();
		click(fb, R.id.take_upload);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_pic).performClick();
		// The camera is never run. The test writes a JPEG to the file named in the camera intent,
		// then delivers RESULT_OK as the camera would.
		ShadowActivity.IntentForResult camera = shadowOf(fb).getNextStartedActivityForResult();
		write(output(camera.intent), photo("jpg"));
		shadowOf(fb).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(fb.findViewById(R.id.take_upload).getBackground() instanceof BitmapDrawable);
		type(fb, R.id.weixin_pic, "小票拍不清楚");
		click(fb, R.id.look_weixin);
		idleUntil(() -> dialogText().equals(THANKS));
		dialogButton(R.id.positiveButton);
		assertTrue(fb.isFinishing());
		Store.Feedback f = server.store.feedback().get(0);
		assertEquals(m.id + "/小票拍不清楚", f.memberId + "/" + f.content);
		byte[] sent = server.store.file(f.photo);
		// FF D8 is the JPEG start-of-image marker, so the upload is a real JPEG.
		assertTrue(sent.length > 100 && (sent[0] & 0xff) == 0xff && (sent[1] & 0xff) == 0xd8);
	}

	@Test
	public void feedbackWithAGalleryPhotoKeepsItWhenTurned() throws Exception {
		login();
		ActivityController<WeixinActivity> screen = feedbackScreen();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		write(picked, photo("jpg"));
		// An older camera photo sits where camera shots go, so the test can tell whether the
		// gallery pick is what gets sent.
		write(new File(CameraPhoto.uphandpath, "temp.png"), photo("png")); // an older camera photo
		click(screen.get(), R.id.take_upload);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_xiangce).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(screen.get()).getNextStartedActivityForResult();
		shadowOf(screen.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ImageView preview = screen.get().findViewById(R.id.take_upload);
		assertEquals(30, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth()); // read at 1/8
		WeixinActivity fb = screen.recreate().get();
		type(fb, R.id.weixin_pic, "货架上的价格不对");
		click(fb, R.id.look_weixin);
		idleUntil(() -> dialogText().equals(THANKS));
		// After the recreate, the bytes sent are exactly the gallery file's bytes, not the older
		// camera photo's.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), server.store.file(server.store.feedback().get(0).photo));
	}

	@Test
	public void feedbackNeedsTextAndALogin() {
		login();
		WeixinActivity fb = feedback();
		click(fb, R.id.look_weixin);
		assertEquals("请填写反馈意见", dialogText());
		dialogButton(R.id.positiveButton);
		assertFalse(fb.isFinishing());

		// Blanking id_member makes the screen treat the user as logged out. Both sending and
		// tapping the photo then open LoginActivity.
		new SpUtil(fb).putVal("id_member", "");
		type(fb, R.id.weixin_pic, "你好");
		click(fb, R.id.look_weixin);
		assertEquals("first", next(fb, LoginActivity.class).getIntent().getStringExtra("flag"));
		click(fb, R.id.take_upload);
		next(fb, LoginActivity.class);
		// Sends made while logged out store no feedback.
		assertTrue(server.store.feedback().isEmpty());
	}

	@Test
	public void clearCacheCheckUpdateCallServiceAndGuide() throws Exception {
		login();
		SettingActivity set = settings();
		// One file goes in each app photo folder, and one goes in the camera folder, which
		// clearing must leave alone.
		File shot = new File(Constant.ConValue.PHOTO_PATHS, "1.jpg"), temp = new File(Constant.ConValue.DELETE_PHOTO_PATHS, "temp.png");
		File own = new File(Constant.ConValue.SD_PATH + "DCIM/Camera", "IMG_1.jpg"); // the user's own photo
		write(shot, photo("jpg"));
		write(temp, photo("png"));
		write(own, photo("jpg"));
		click(set, R.id.setting_clear);
		assertEquals("根据缓存文件大小，清理时间从几秒到几分钟不等，请耐心等待", dialogText());
		dialogButton(R.id.positiveButton);
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		// Clearing deletes the files in both app photo folders but keeps the user's own camera
		// photo.
		assertFalse(shot.exists() || temp.exists());
		assertTrue(own.exists());

		click(set, R.id.setting_version);
		toast("没有更新");

		click(set, R.id.setting_phone);
		assertEquals("400-800-1234", dialogText());
		dialogButton(R.id.positiveButton);
		Intent call = shadowOf(set).getNextStartedActivity();
		// Confirming the dialog dials the service number directly with ACTION_CALL and a tel: URI.
		assertEquals(Intent.ACTION_CALL + " tel:400-800-1234", call.getAction() + " " + call.getDataString());

		click(set, R.id.setting_newpeple);
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		assertTrue(texts(guide.getContentView()).startsWith("新手指引|1. 超市特价"));
		// A tap anywhere on the guide closes it.
		guide.getContentView().performClick();
		assertFalse(guide.isShowing());
	}
}
