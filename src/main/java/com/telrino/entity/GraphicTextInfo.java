package com.telrino.entity;

/**
 * Article header data; counts and time stay strings and are shown without number parsing.
 */
public class GraphicTextInfo {

	/*"topicid":"主题id",
    "editor":"发布人",
    "count":"浏览次数",
    "share":"分享次数",
    "plus":"top10点赞人信息",
    "reply":"回复次数",
    "time":"2014-10-16 19:01",
    "url":"分享地址",
    "plus_sum":"点赞总数",
    "title":"投票标题",*/
	public String topicid;
	public String editor;
	public String count;
	public String share;
	public String plus;
	public String reply;
	public String time;
	public String url;
	public String plus_sum;
	public String title;
}
