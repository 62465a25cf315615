/*
 * Checks that the splash ad screen shows the image whose URL is stored in preferences, served by
 * the in-process backend, and that skipping it opens the main screen once, with the screen's own
 * five-second timer starting nothing after that.
 */
package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.lib.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends AppTestBase {

	@Test
	public void showsTheStoredSplashAdAndSkipGoesToTheMainScreen() throws Exception {
		new SpUtil(RuntimeEnvironment.getApplication()).putVal("ad_json", server.baseUrl() + "img/ad-splash-1.png");
		AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
		ImageView image = (ImageView) ad.findViewById(R.id.load_ad);
		idleUntil(() -> image.getDrawable() != null);

		// The skip control is found by its position: the second child of the ad image's parent.
		View skip = ((ViewGroup) image.getParent()).getChildAt(1);
		skip.performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ad.isFinishing());

		// 5秒计时到了也不再打开第二个主界面
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(ad).getNextStartedActivity());
	}
}
