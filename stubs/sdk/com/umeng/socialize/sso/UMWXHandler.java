// Stand-in for the Umeng share SDK (UMWXHandler): the WeChat app id, link and titles of a share.
package com.umeng.socialize.sso;

public class UMWXHandler {
	private final String mAppId;
	private final String mTargetUrl;
	private String mWXTitle;
	private String mCircleTitle;

	public UMWXHandler(String appId, String targetUrl) {
		mAppId = appId;
		mTargetUrl = targetUrl;
	}

	public void setWXTitle(String title) {
		mWXTitle = title;
	}

	public void setCircleTitle(String title) {
		mCircleTitle = title;
	}
}
