// Stand-in for the Umeng share SDK: the platforms a share service offers and their order.
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
	private final Set<SHARE_MEDIA> mRemoved = EnumSet.noneOf(SHARE_MEDIA.class);
	private final List<SHARE_MEDIA> mOrder = new ArrayList<SHARE_MEDIA>();
	private final Map<SHARE_MEDIA, UMWXHandler> mHandlers = new EnumMap<SHARE_MEDIA, UMWXHandler>(
			SHARE_MEDIA.class);

	public UMWXHandler supportWXPlatform(Activity activity, String appId, String targetUrl) {
		return support(SHARE_MEDIA.WEIXIN, appId, targetUrl);
	}

	public UMWXHandler supportWXCirclePlatform(Activity activity, String appId,
			String targetUrl) {
		return support(SHARE_MEDIA.WEIXIN_CIRCLE, appId, targetUrl);
	}

	/** Removes the given platforms from those offered; a later support call offers one again. */
	public void removePlatform(SHARE_MEDIA... platforms) {
		mRemoved.addAll(Arrays.asList(platforms));
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mOrder.clear();
		mOrder.addAll(Arrays.asList(platforms));
	}

	/** The first platform of the order that is not removed, or null. */
	public SHARE_MEDIA firstOfferedPlatform() {
		for (SHARE_MEDIA platform : mOrder) {
			if (!mRemoved.contains(platform)) {
				return platform;
			}
		}
		return null;
	}

	public boolean isSupported(SHARE_MEDIA platform) {
		return mHandlers.containsKey(platform);
	}

	private UMWXHandler support(SHARE_MEDIA platform, String appId, String targetUrl) {
		UMWXHandler handler = new UMWXHandler(appId, targetUrl);
		mHandlers.put(platform, handler);
		mRemoved.remove(platform);
		return handler;
	}
}
