package com.telrino.entity;

/**
 * One article block; width and height must be integer strings because display parses them.
 */
public class ImageTextOption {

	/*"id":"选项id",
    "content":"文字内容",
    "width":"图片宽度",
    "height":"图片高度",
    "url":"图片地址"*/
	public String id;
	public String content;
	public String width;
	public String height;
	public String url;

}
