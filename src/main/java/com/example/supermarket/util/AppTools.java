/*
 * Static helpers with no shared state: network checks, SD-card paths, image decoding and JPEG
 * compression, gallery picking, HTML stripping, MobclickAgent event logging, and WeChat and Umeng
 * sharing. zipImage builds on ratio to downscale before compressing, and weixinShare uses
 * downloadBitmap for its thumbnail, so it must run off the main thread.
 */
package com.example.supermarket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具：网络、SD卡、图片、统计和分享
 */
public class AppTools {

	/** 是否有网络 */
	public static boolean isConnect(Context context) {
		return Utils.haveInternet(context);
	}

	/** 没有网络、请求发不出去时：关闭加载框并提示 */
	public static Runnable noNetwork(final Context context) {
		// Run it on the main thread: it closes CustomProgressDialog and shows a toast.
		return new Runnable() {
			public void run() {
				CustomProgressDialog.promiss();
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		};
	}

	public static boolean checkNetworkConnection(Context context) {
		return Utils.haveInternet(context);
	}

	/** SD卡根目录，没有SD卡时返回"" */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}

	/** 压缩图片的目录(末尾没有"/")，不存在时创建 */
	public static String getImageCompresPath() {
		File dir = new File(SDCardFileUtils.getSDCardPath() + "supermarket_photo/compress");
		// A failed mkdirs is ignored; the path is returned whether or not the directory exists.
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * 对图片进行压缩：缩小到约480x800，再降低JPEG质量直到不超过maxSize KB，写到destPath
	 * @return destPath，读不了图片或写失败时返回null
	 */
	public static String zipImage(String srcPath, String destPath, int maxSize) {
		// Quality starts at 90 and drops by 10 while the result is over maxSize KB, stopping at 10
		// even if still too large. Example: maxSize 100 and 250 KB at 90 tries 80, 70 and so on
		// until it fits. Integer division means 100 KB plus up to 1023 bytes still passes.
		Bitmap bitmap = ratio(srcPath, 480, 800);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxSize && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		try {
			// Only the last attempt's bytes are written; the stream is closed even if writeTo
			// throws.
			FileOutputStream fos = new FileOutputStream(destPath);
			try {
				out.writeTo(fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return destPath;
	}

	/** content://(相册)或file://的Uri转成文件路径，查不到时返回null */
	public static String getAbsolutePath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/** 打开系统相册，结果在onActivityResult的requestCode 5 */
	public static void getSystemImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The request code is fixed at 5, so callers must check for 5 in onActivityResult.
		activity.startActivityForResult(intent, 5);
	}

	/** 图片的旋转角度 */
	public static int getBitmapDegree(String path) {
		return CameraPhoto.readPictureDegree(path);
	}

	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(bitmap);
	}

	/** 按比例缩小读取图片，不小于width x height；读不了时返回null */
	public static Bitmap ratio(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Drawable getDrawble(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/** 以最省内存的方式读取本地资源的图片 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除上传完的临时文件 */
	public static void deleteTempFile(String path) {
		if (path != null) {
			// The result of delete is ignored, so a missing file is silently skipped.
			new File(path).delete();
		}
	}

	/** 去掉script、style和所有html标签 */
	public static String htmlRemoveTag(String html) {
		// (?is) makes matching case-insensitive and lets . cross newlines, so multi-line script
		// and style blocks go; the lazy .*? stops at the first closing tag. Entities such as &amp;
		// are left as they are.
		return html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("<[^>]+>", "");
	}

	/** 页面、点击统计(友盟) */
	public static void getclick(String code, Context context) {
		MobclickAgent.onEvent(context, code);
	}

	/** 自定义事件统计(友盟) */
	public static void census(Context context, String eventId, Map<String, String> map) {
		MobclickAgent.onEvent(context, eventId, map);
	}

	/** 搜索关键字统计(友盟) */
	public static void getSearch(String keyword, Context context) {
		MobclickAgent.onEvent(context, "search", keyword);
	}

	/**
	 * 分享网页到微信；在子线程调用(要下载缩略图)
	 * @param isTimeline true:朋友圈 false:好友
	 */
	public static void weixinShare(IWXAPI api, boolean isTimeline, String picUrl, String title, String url,
			String desc, Context context) {
		// A thumbnail is added only when picUrl is non-empty and downloads to a bitmap; it is
		// scaled to 100x100 whatever the aspect. The transaction is made unique per call from the
		// current millisecond.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		if (picUrl != null && !picUrl.equals("")) {
			Bitmap bitmap = downloadBitmap(picUrl);
			if (bitmap != null) {
				msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/** 设置友盟分享面板各平台(微信、朋友圈、QQ、QQ空间、新浪)的内容 */
	public static void sharePlatform(Activity activity, UMSocialService controller, String pic, String title,
			String url, String desc) {
		// The same image, title, url and desc go to all five platform contents through
		// fillContent; the controller's default text is set to desc as well.
		UMImage image = new UMImage(activity, pic);
		controller.setShareContent(desc);
		controller.setShareMedia(fillContent(new WeiXinShareContent(), image, title, url, desc));
		controller.setShareMedia(fillContent(new CircleShareContent(), image, title, url, desc));
		controller.setShareMedia(fillContent(new QQShareContent(), image, title, url, desc));
		controller.setShareMedia(fillContent(new QZoneShareContent(), image, title, url, desc));
		controller.setShareMedia(fillContent(new SinaShareContent(), image, title, url, desc));
	}

	private static BaseShareContent fillContent(BaseShareContent content, UMImage image, String title,
			String url, String desc) {
		content.setShareContent(desc);
		content.setTitle(title);
		content.setShareMedia(image);
		content.setTargetUrl(url);
		return content;
	}

	/**
	 * Ten-second connect and read timeouts; any failure, including HTTP error statuses that make
	 * getInputStream throw, returns null.
	 */
	private static Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
