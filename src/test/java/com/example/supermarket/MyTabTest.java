package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.fragement.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 我的 tab of MainActivity: MyFragment, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends AppTestBase {

	private MainActivity openMyTab() {
		// LoadingActivity, which always runs before MainActivity, stores "fan" (MyFragment reads it).
		new SpUtil(RuntimeEnvironment.getApplication()).putVal("fan", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_my).performClick();
		idleUntil(() -> main.findViewById(R.id.share_list) != null);
		return main;
	}

	@Test
	public void loggedOutAsksToLogIn() {
		MainActivity main = openMyTab();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof MyFragment);
		idleUntil(() -> main.findViewById(R.id.no_login).getVisibility() == View.VISIBLE);
		assertEquals("亲，你还没有登录哦！", ((TextView) main.findViewById(R.id.my_tips)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.share_list);
		list.performItemClick(null, list.getCount() - 2, 0);// a tap on the prompt, the list's footer, opens nothing
		assertEquals(View.GONE, main.findViewById(R.id.red_point).getVisibility());
	}

	@Test
	public void loggedInShowsMyTasksAndTheFirstVisitGuide() {
		login();
		server.store.addTask("13800138000", "301");
		MainActivity main = openMyTab();
		TextView count = (TextView) main.findViewById(R.id.setting_activity);
		idleUntil(() -> count.getText().toString().equals("您参与了1个活动"));
		assertEquals("张三", ((TextView) main.findViewById(R.id.setting_user)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.task_footerviews).getVisibility());
		// The first visit with a task shows the guide over the whole screen; a tap closes it.
		View guide = main.findViewById(R.id.yindao_my);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// Tapping the avatar offers camera or album in a popup anchored on the host screen.
		main.findViewById(R.id.stting_photo).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
