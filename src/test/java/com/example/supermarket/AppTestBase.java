package com.example.supermarket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.map.MarketGoodsDeatileActivity;
import com.example.supermarket.util.CameraInterface;
import com.example.supermarket.util.MyVolley;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in in-process for each test and points the app at it. */
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(0, "stubs/backend-data.json");
		Constant.ConValue.PATH = server.baseUrl();
	}

	@After
	public void stopBackend() {
		// The app's process ends with the test, but its statics and threads live on in this JVM: no
		// reply of it may arrive in the next test; its windows close, so what its threads still post
		// (code countdowns, image loads) lays out no window once the next test's app is gone or not
		// yet there; the camera is released as the camera screen's onPause would.
		MyVolley.getRequestQueue().cancelAll(r -> true);
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			wm.removeViewImmediate(window);
		CameraInterface.getInstance().doStopCamera();
		MarketGoodsDeatileActivity.mContext = null; // WXEntryActivity's share dialog would open on this run's screen
		server.stop();
	}

	/** The member the data file seeds (13800138000 / 123456), logged in as LoginActivity stores a login. */
	protected Store.Member login() {
		Store.Member m = server.store.member("13800138000");
		SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication());
		sp.putVal("APP_LOGIN_USER_NAME", m.phone);
		sp.putVal("APP_LOGIN_USER_PASSWORD", m.password);
		sp.putVal("APP_ID_MEMBER_INFO", m.idInfo);
		sp.putVal("id_member", m.id);
		sp.putVal("validate", m.validate);
		sp.putVal("sex", m.sex);
		sp.putVal("name", m.name);
		sp.putVal("phone", m.phone);
		sp.putVal("age", m.age);
		sp.putVal("address", m.address);
		sp.putVal("head", m.head);
		sp.commit();
		return m;
	}

	/** Runs the main looper, where Volley and the worker threads deliver, until done holds. */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
