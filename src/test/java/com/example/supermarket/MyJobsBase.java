package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.search.BrandTakeCameraActivity;
import com.example.supermarket.search.CameraTitleActivity;
import com.example.supermarket.search.SelectTakePhotosActivity;
import com.example.supermarket.setting.FavorActivity;
import com.example.supermarket.util.CameraInterface;
import com.example.supermarket.util.CameraPhoto;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.view.XListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Steps shared by the tests of the 我的 tab's and the settings' jobs, and the phone around the app:
 * its SD card, its media provider, its camera (a shadow that shoots a real JPEG photo).
 */
@Config(shadows = MyJobsBase.ShootingCamera.class)
public abstract class MyJobsBase extends AppTestBase {
	static final String PHONE = "13800138000";

	/** The camera (android.hardware.Camera, shadowed): a picture taken is a real JPEG photo of a receipt. */
	@Implements(Camera.class)
	public static class ShootingCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(photo("jpg"), CameraInterface.getInstance().mCamera);
		}
	}

	/**
	 * The system's media provider. The camera intent's file:// output is handed to it to scan (the app
	 * targets SDK 19), and the camera gets a content:// URI standing for that file.
	 */
	public static class MediaScanner extends ContentProvider {
		static String scanned;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			scanned = path;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The phone: SD card mounted, media provider running; CameraPhoto's temp folder as the app's
	 * process works it out when it starts (each test is a new start, with new storage).
	 */
	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		CameraPhoto.uphandpath = SDCardFileUtils.getSDCardPath() + "supermarket_photo/temp/";
	}

	/** A small photo (240x320, a receipt drawn in grey on white), as "jpg" or "png". */
	static byte[] photo(String format) {
		BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 320);
		g.setColor(Color.GRAY);
		g.fillRect(40, 20, 160, 280);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	static void write(File f, byte[] bytes) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}

	/** The file another app (camera, crop) writes its image to: the intent's output, or the file it stands for. */
	static File output(Intent asked) {
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		return new File(out.getScheme().equals("file") ? out.getPath() : MediaScanner.scanned);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the latest dialog, or "" when it has none (a progress dialog). */
	static String dialogText() {
		View m = dialog() == null ? null : dialog().findViewById(R.id.message);
		return m == null ? "" : ((TextView) m).getText().toString();
	}

	static void dialogButton(int id) {
		dialog().findViewById(id).performClick();
	}

	/** MainActivity as LoadingActivity starts it (LoadingActivity stores "fan", which MyFragment reads). */
	static ActivityController<MainActivity> home() {
		new SpUtil(RuntimeEnvironment.getApplication()).putVal("fan", "1");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** MainActivity showing its 我的 tab. */
	static MainActivity myTab() {
		return myTab(home());
	}

	static MainActivity myTab(ActivityController<MainActivity> home) {
		MainActivity main = home.get();
		main.findViewById(R.id.tab_rb_my).performClick();
		idleUntil(() -> main.findViewById(R.id.share_list) != null);
		return main;
	}

	/** The texts of a view and all its visible descendants, joined by "|". */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The texts of the list's item rows as the screen shows them, one row a line. */
	static String rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder b = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		return b.toString();
	}

	/** The user scrolls to the list's top, pulls it down and lets go. */
	static void pull(XListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** The user taps the load-more footer, the list's last footer. */
	static void loadMore(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	/** From FavorActivity: camera button → hint screen → camera (its surface comes up), a photo → 完成 → the picker. */
	static SelectTakePhotosActivity shootReceipt(FavorActivity fav) {
		click(fav, R.id.take_ticket);
		CameraTitleActivity title = next(fav, CameraTitleActivity.class);
		click(title, R.id.take_ticket);
		BrandTakeCameraActivity cam = next(title, BrandTakeCameraActivity.class);
		SurfaceView surface = cam.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder());
		click(cam, R.id.ticket_iv_middle);
		click(cam, R.id.ticket_iv_finish);
		SelectTakePhotosActivity select = next(cam, SelectTakePhotosActivity.class);
		ListView list = select.findViewById(R.id.takephoto_listview);
		idleUntil(() -> list.getAdapter() != null && rows(list).contains("伊利纯牛奶买就返"));
		return select;
	}

	/** Ticks the picker's rows of these activities. */
	static void tick(SelectTakePhotosActivity select, String... names) {
		ListView list = select.findViewById(R.id.takephoto_listview);
		for (String name : names)
			for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (texts(row).startsWith(name))
					row.findViewById(R.id.imageView1_collect).performClick();
			}
	}
}
