package com.example.supermarket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.backend.BackendServer;
import com.example.lib.Constant;

import org.junit.After;
import org.junit.Before;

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
		server.stop();
	}

	/** Runs the main looper, where Volley and the worker threads deliver, until done holds. */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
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
