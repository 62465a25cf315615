// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device.
// A service keeps its share text and media (one per kind, e.g. a CircleShareContent and a UMImage)
// and its config (platforms, SSO handlers). openShare / postShare / directShare / postShareMulti
// record the request in UMSocialService.lastShare (test hook: what was asked, for which platforms,
// with which text and media); the listener, if any, gets onStart() at once (in the caller's thread)
// and onComplete(..., 200, entity) posted to the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UMSocialService {
	/** Status code of a successful share. */
	public static final int SUCCESS = 200;

	/** One share request as the app asked for it. */
	public static final class ShareRequest {
		/** "openShare", "postShare", "directShare" or "postShareMulti". */
		public final String action;
		/** The platform(s) asked for; for openShare the board's platforms from getConfig(). */
		public final List<SHARE_MEDIA> platforms;
		/** Text set with setShareContent, or null. */
		public final String content;
		/** Media set with setShareMedia, in the order set. */
		public final List<UMediaObject> media;

		ShareRequest(String action, List<SHARE_MEDIA> platforms, String content, List<UMediaObject> media) {
			this.action = action;
			this.platforms = Collections.unmodifiableList(platforms);
			this.content = content;
			this.media = Collections.unmodifiableList(media);
		}

		@Override
		public String toString() {
			return action + " " + platforms + " content=" + content + " media=" + media;
		}
	}

	/** The last share asked for in this process (null when none). */
	public static volatile ShareRequest lastShare;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final List<UMediaObject> media = new ArrayList<UMediaObject>();
	private String content;
	private final Handler main = new Handler(Looper.getMainLooper());

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void setShareContent(String text) {
		content = text;
	}

	/** Keeps the media; it replaces an earlier one of the same class. */
	public synchronized void setShareMedia(UMediaObject m) {
		if (m == null) return;
		for (int i = 0; i < media.size(); i++) if (media.get(i).getClass() == m.getClass()) {
			media.set(i, m);
			return;
		}
		media.add(m);
	}

	/** Opens the share board: recorded with the config's platforms. */
	public void openShare(Activity activity, boolean closeAfterShare) {
		record("openShare", config.getPlatforms());
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		share("postShare", platform, listener);
	}

	public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		share("directShare", platform, listener);
	}

	public void postShareMulti(Context context, final SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
		if (listener != null) listener.onStart();
		List<SHARE_MEDIA> list = platforms == null ? new ArrayList<SHARE_MEDIA>() : Arrays.asList(platforms);
		record("postShareMulti", list);
		if (listener == null) return;
		final MultiStatus status = new MultiStatus(SUCCESS);
		for (SHARE_MEDIA p : list) status.setPlatformCode(p, SUCCESS);
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(status, SUCCESS, entity);
			}
		});
	}

	private void share(String action, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		if (listener != null) listener.onStart(); // callers may still set the content here
		record(action, Collections.singletonList(platform));
		if (listener == null) return;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, SUCCESS, entity);
			}
		});
	}

	private synchronized void record(String action, List<SHARE_MEDIA> platforms) {
		lastShare = new ShareRequest(action, new ArrayList<SHARE_MEDIA>(platforms), content, new ArrayList<UMediaObject>(media));
	}
}
