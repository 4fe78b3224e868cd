// Stand-in for the Umeng share SDK: content shared to a WeChat friend.
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {
	public WeiXinShareContent(UMImage image) {
		super(image);
	}
}
