package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.lib.SpUtil;
import com.example.supermarket.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J26: a task's rebate, claimed by sharing it to WeChat from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class RebateShareTest extends AppTestBase {

	/** WeChat is installed: the app only shares when the package com.tencent.mm is there. */
	static void installWeChat() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		WXAPIFactory.lastReq = null;
	}

	/** WeChat answers the share with errCode, by starting WXEntryActivity as it would. */
	static WXEntryActivity weChatAnswers(int errCode) {
		idleUntil(() -> WXAPIFactory.lastReq != null);
		ShadowToast.reset();
		return Robolectric.buildActivity(WXEntryActivity.class,
				WXAPIFactory.fillResp(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class), errCode)).setup().get();
	}

	/** The page the app last shared to WeChat. */
	static String sharedUrl() {
		return ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.mediaObject).webpageUrl;
	}

	/** The text of the latest dialog's view id once it shows. */
	static String dialogText(int id) {
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString().trim();
	}

	/** Taps the latest dialog's positive button, which must read label. */
	static void press(String label) {
		TextView b = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton);
		assertEquals(label, b.getText().toString());
		b.performClick();
	}

	/** The view id shown on the screen (the first one visible, with its parents), or null. */
	static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null)
				return f;
		}
		return null;
	}

	/** MainActivity's 我的 tab, showing the member's tasks with a rebate button. */
	private MainActivity myTab() {
		new SpUtil(RuntimeEnvironment.getApplication()).putVal("fan", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_my).performClick();
		idleUntil(() -> shown(main.getWindow().getDecorView(), R.id.fanli) != null);
		return main;
	}

	/** A task of the member for 伊利纯牛奶买就返 (3.00 rebate) whose receipts were approved. */
	private Store.Task claimable(Store.Member m) {
		Store.Task t = server.store.addTask(m.phone, "301");
		server.store.setTaskStatus(t.id, "4");
		installWeChat();
		return t;
	}

	@Test
	public void sharingAClaimableTaskPaysItsRebate() throws Exception {
		Store.Member m = login();
		Store.Task t = claimable(m);
		MainActivity main = myTab();
		View screen = main.getWindow().getDecorView();
		shown(screen, R.id.fanli).performClick();
		assertEquals("分享到微信即可领取3.00元返利", dialogText(R.id.message));
		assertEquals("5", server.lastRequest("shareMarket").getString("tag"));
		press("立即分享");
		weChatAnswers(BaseResp.ErrCode.ERR_OK);
		assertEquals(server.baseUrl() + "page/task/" + t.id, sharedUrl());

		assertEquals("恭喜您获得3.00元返利，已存入账户余额", dialogText(R.id.message));
		assertEquals("15.50", m.balance.toString());
		assertEquals("5", t.status);
		press("知道了");
		idleUntil(() -> shown(screen, R.id.fanli) == null);
		assertEquals("已返利", ((TextView) shown(screen, R.id.wannotice)).getText().toString());
	}

	@Test
	public void cancelledShareClaimsNothingAndAPaidRebateIsRefused() throws Exception {
		Store.Member m = login();
		Store.Task t = claimable(m);
		View rebate = shown(myTab().getWindow().getDecorView(), R.id.fanli);
		rebate.performClick();
		dialogText(R.id.message);
		press("立即分享");
		weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		assertEquals("4", t.status);

		WXAPIFactory.lastReq = null;
		rebate.performClick();
		dialogText(R.id.message);
		press("立即分享");
		server.store.setTaskStatus(t.id, "5"); // paid meanwhile, e.g. from another phone
		weChatAnswers(BaseResp.ErrCode.ERR_OK);
		assertEquals("该任务的返利已领取，不能重复领取", dialogText(R.id.tv_message));
		assertEquals("12.50", m.balance.toString());
	}
}
