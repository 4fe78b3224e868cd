// Stand-in for the Umeng share SDK: what a completed share reports about itself.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;
	public final String shareContent;

	public SocializeEntity(String descriptor, String shareContent) {
		this.descriptor = descriptor;
		this.shareContent = shareContent;
	}
}
