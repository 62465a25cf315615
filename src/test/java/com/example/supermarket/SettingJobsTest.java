package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.toast;
import static com.example.supermarket.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.PopupWindow;

import com.example.backend.Store;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.setting.SettingActivity;
import com.example.supermarket.setting.WeixinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J28 feedback (SettingActivity → 微信关注 → WeixinActivity), J39 the settings' housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends MyJobsBase {
	private static final String THANKS = "感谢您的反馈，我们会尽快处理";

	private static SettingActivity settings() {
		MainActivity main = myTab();
		click(main, R.id.setting_set);
		return next(main, SettingActivity.class);
	}

	private static WeixinActivity feedback() {
		SettingActivity set = settings();
		click(set, R.id.setting_weixin);
		return next(set, WeixinActivity.class);
	}

	@Test
	public void textFeedbackIsSentAndTheScreenCloses() {
		Store.Member m = login();
		WeixinActivity fb = feedback();
		type(fb, R.id.weixin_pic, "希望增加更多超市");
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
		assertTrue(sent.length > 100 && (sent[0] & 0xff) == 0xff && (sent[1] & 0xff) == 0xd8);
	}

	@Test
	public void feedbackNeedsTextAndALogin() {
		login();
		WeixinActivity fb = feedback();
		click(fb, R.id.look_weixin);
		assertEquals("请填写反馈意见", dialogText());
		dialogButton(R.id.positiveButton);
		assertFalse(fb.isFinishing());

		new SpUtil(fb).putVal("id_member", "");
		type(fb, R.id.weixin_pic, "你好");
		click(fb, R.id.look_weixin);
		assertEquals("first", next(fb, LoginActivity.class).getIntent().getStringExtra("flag"));
		click(fb, R.id.take_upload);
		next(fb, LoginActivity.class);
		assertTrue(server.store.feedback().isEmpty());
	}

	@Test
	public void clearCacheCheckUpdateCallServiceAndGuide() throws Exception {
		login();
		SettingActivity set = settings();
		File shot = new File(Constant.ConValue.PHOTO_PATHS, "1.jpg"), temp = new File(Constant.ConValue.DELETE_PHOTO_PATHS, "temp.png");
		write(shot, photo("jpg"));
		write(temp, photo("png"));
		click(set, R.id.setting_clear);
		assertEquals("根据缓存文件大小，清理时间从几秒到几分钟不等，请耐心等待", dialogText());
		dialogButton(R.id.positiveButton);
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(shot.exists() || temp.exists());

		click(set, R.id.setting_version);
		toast("没有更新");

		click(set, R.id.setting_phone);
		assertEquals("400-800-1234", dialogText());
		dialogButton(R.id.positiveButton);
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:400-800-1234", call.getAction() + " " + call.getDataString());

		click(set, R.id.setting_newpeple);
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		assertTrue(texts(guide.getContentView()).startsWith("新手指引|1. 超市特价"));
		guide.getContentView().performClick();
		assertFalse(guide.isShowing());
	}
}
