// Stand-in for the Umeng share SDK (UMSocialService): keeps the content set on it and, when a share
// is opened, shares at once to the first platform of the configured order that is still offered
// and reports the result to the registered listener (200 when that platform was set up).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private static final int CODE_SUCCESS = 200;
	private static final int CODE_NO_PLATFORM = 40000;

	private final String mDescriptor;
	private final SocializeConfig mConfig = new SocializeConfig();
	private BaseShareContent mShareMedia;
	private String mShareContent;
	/** The last registered listener; a new registration replaces it. */
	private SocializeListeners.SnsPostListener mPostListener;

	UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public void setShareMedia(BaseShareContent media) {
		mShareMedia = media;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		mPostListener = listener;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		SHARE_MEDIA platform = mConfig.firstOfferedPlatform();
		int code = platform != null && mConfig.isSupported(platform) ? CODE_SUCCESS
				: CODE_NO_PLATFORM;
		String text = mShareMedia != null && mShareMedia.getShareContent() != null
				? mShareMedia.getShareContent() : mShareContent;
		if (mPostListener != null) {
			mPostListener.onStart();
			mPostListener.onComplete(platform, code, new SocializeEntity(mDescriptor, text));
		}
	}
}
