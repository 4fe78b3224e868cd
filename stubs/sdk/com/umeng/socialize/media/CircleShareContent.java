// Stand-in for the Umeng share SDK: content shared to WeChat Moments.
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {
	public CircleShareContent(UMImage image) {
		super(image);
	}
}
