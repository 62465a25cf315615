/*
 * Robolectric tests of start-up through LoadingActivity. They cover the location fix and the city
 * lookup, the server data it stores, the splash ad and when it hands over to MainActivity, a back
 * press during that wait, and whether the first run goes to the guide or to the main screen. The
 * activity's results are read back through SpUtil and the files it writes. The last test replaces
 * the shared backend server with one whose ad list has been filtered.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.example.backend.BackendServer;
import com.example.lib.Constant;
import com.example.lib.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** J1: start-up through LoadingActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppTestBase {
	/**
	 * This is the same application context the activity uses, so SpUtil reads the values the
	 * activity stored.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SpUtil sp = new SpUtil(app);

	@Test
	public void startLocatesTheCityShowsTheSplashAdThenTheMainScreen() {
		// Provides a last-known network fix, stamped with the current time, for the app's location
		// lookup to find.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(121.47);
		fix.setLatitude(31.23);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("上海市");
		// The Geocoder is placed in LocationManagerProxy's static field, and its shadow is set so
		// any reverse lookup returns an address in 上海市.
		LocationManagerProxy.geocoder = new Geocoder(app);
		shadowOf(LocationManagerProxy.geocoder).setFromLocation(Collections.singletonList(address));

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals("1.0", ((TextView) loading.findViewById(R.id.text_verson)).getText().toString());
		// The waits cover the city id, the stored ad JSON and the city.json file, all written
		// asynchronously from server replies.
		idleUntil(() -> "2".equals(sp.getString("cityId")) && sp.getString("ad_json") != null
				&& new File(Constant.ConValue.AD_PATH + "city.json").exists());
		// The stored city name drops the trailing 市 from the geocoder's locality.
		assertEquals("上海", sp.getString("localCity"));
		// The stored point is longitude first, then latitude.
		assertEquals("121.47,31.23", sp.getString("point"));

		// 3秒后显示开屏广告，再过5秒进入主界面
		View ad = loading.findViewById(R.id.rl);
		idleUntil(() -> ad.getVisibility() == View.VISIBLE
				&& ((ImageView) loading.findViewById(R.id.load_ad)).getDrawable() != null);
		// While the ad is showing, nothing has been started yet.
		assertEquals(null, shadowOf(loading).getNextStartedActivity());
		// Moving the looper clock forward 5 seconds runs the delayed hand-over to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("超市特价", ((RadioButton) main.findViewById(R.id.tab_rb_today)).getText().toString());
		assertEquals("拍活动", ((RadioButton) main.findViewById(R.id.tab_rb_activity)).getText().toString());
		assertEquals("宝库", ((RadioButton) main.findViewById(R.id.tab_rb_coupon)).getText().toString());
		assertEquals("我的", ((RadioButton) main.findViewById(R.id.tab_rb_my)).getText().toString());
		// MainActivity opens on the 超市特价 tab.
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_today)).isChecked());
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() throws Exception {
		// 开屏广告显示时返回
		LoadingActivity ad = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		idleUntil(() -> ad.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
		ad.onBackPressed();
		// Moving time past the ad's hand-over shows that the back press cancelled it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(ad).getNextStartedActivity());

		// 没有开屏广告，3秒内返回
		server.stop();
		LoadingActivity early = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		early.onBackPressed();
		assertTrue(early.isFinishing());
		// Actual time passes, not just the looper's clock, and then the looper runs. A start
		// posted for after 3 seconds would have been recorded by now.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(early).getNextStartedActivity());
	}

	@Test
	public void withoutASplashAdTheFirstRunShowsTheGuideAndLaterRunsTheMainScreen() throws Exception {
		// 服务器连不上：提示网络错误，第一次打开进入引导页
		server.stop();
		LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		toast("请求失败请检查网络是否完好!");
		// The guide starts after the failed request, so the test waits for the start instead of
		// reading it at once.
		idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(GuideActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The ad area stays hidden when no ad was loaded.
		assertEquals(View.GONE, first.findViewById(R.id.rl).getVisibility());

		// 服务器没有开屏广告：以后打开直接进入主界面
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8));
		JSONArray ads = new JSONArray();
		// Copies every ad except those with id_ad_type "2" into the new list.
		for (int i = 0; i < data.getJSONArray("ads").length(); i++) {
			if (!"2".equals(data.getJSONArray("ads").getJSONObject(i).getString("id_ad_type"))) {
				ads.put(data.getJSONArray("ads").get(i));
			}
		}
		File noSplash = File.createTempFile("backend-data", ".json");
		Files.write(noSplash.toPath(), data.put("ads", ads).toString().getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port. PATH is then pointed at it so the app's
		// requests reach the filtered data.
		server = BackendServer.start(0, noSplash.getPath());
		Constant.ConValue.PATH = server.baseUrl();
		LoadingActivity later = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// This is the second run in the test: it goes to MainActivity, where the earlier run went
		// to the guide.
		idleUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		// No ad JSON is stored when the server returns no ad of that type.
		assertEquals(null, sp.getString("ad_json"));
	}
}
