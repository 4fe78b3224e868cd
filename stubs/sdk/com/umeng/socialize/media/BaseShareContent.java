// Stand-in for the Umeng share SDK: the text and image that a share content carries.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private final UMImage mImage;
	private String mShareContent;

	protected BaseShareContent(UMImage image) {
		mImage = image;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}
}
