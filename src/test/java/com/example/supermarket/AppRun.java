/*
 * Follows the app's startup chain from the package's launch intent. Each screen is built from the
 * intent the previous screen started. The loop polls for the screen's next start, prints its
 * texts, and goes on until MainActivity is reached. The guide screen waits for a user, so it is
 * paged to its end and tapped. Any other screen that starts nothing within 30 seconds ends the run
 * with an AssertionError.
 */
package com.example.supermarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Runs the app in Robolectric from the manifest's launcher against the backend stand-in and prints
 * the texts of each screen it reaches, up to the main screen. Not a test: README's run command
 * names it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun extends AppTestBase {

	@Test
	public void run() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (true) {
			// The intent is passed in so its component and extras reach the new activity's
			// onCreate.
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("== " + screen.getClass().getSimpleName());
			if (screen instanceof MainActivity) {
				printTexts(screen.getWindow().getDecorView());
				return;
			}
			intent = null;
			// Each round advances the main looper by 200 ms of simulated time and sleeps briefly
			// so worker threads can deliver. The round count is capped at 30 s of wall-clock time.
			long end = System.currentTimeMillis() + 30000;
			while (intent == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(50);
				intent = shadowOf(screen).getNextStartedActivity();
			}
			printTexts(screen.getWindow().getDecorView());
			if (intent == null && screen instanceof GuideActivity) {
				// 像用户一样翻到最后一页并点击
				ViewPager pager = (ViewPager) screen.findViewById(R.id.ScrollLayout);
				// Moving to the last page lays out its view as a child of the pager. Each child
				// that has a click listener is then clicked.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (pager.getChildAt(i).hasOnClickListeners()) {
						pager.getChildAt(i).performClick();
					}
				}
				intent = shadowOf(screen).getNextStartedActivity();
			}
			if (intent == null) {
				throw new AssertionError("stuck on " + screen.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
	 * children, and a TextView with empty text prints nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
