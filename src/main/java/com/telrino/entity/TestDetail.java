package com.telrino.entity;

public class TestDetail {
	
	/*"testid":"天天的id",
    "title":"标题",
    "content":"内容",
    "img":"图片地址",
    "count":"浏览次数",
    "nice":"好评",
    "amiss":"误中",
    "testtype":"1是一段文字，2是3段文字，3是段落文字-->标题-->段落文字2"*/
	
	public String testid;
	public String title;
	public String content;
	public String img;
	public String count;
	public String nice;
	public String amiss;
	/**
	 * 1 is one text block, 2 three blocks, 3 text, a title, then a second text.
	 */
	public String testtype;
}
