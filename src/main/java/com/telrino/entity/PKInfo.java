package com.telrino.entity;

/**
 * PK entry data; all fields, counts included, keep the raw JSON strings.
 */
public class PKInfo {

	/*"pkid":"每个pk的编号",
    "count":"浏览次数",
    "share":"分享次数",
    "plus":"评论点赞信息",
    "reply":"回复次数",
    "time":"2014-10-14 11:38",
    "url":"分享地址",
    "plus_sum":"文章点赞总数",
    "title":"标题",
    "editor":"来源",
    "topicid":"topicid",
    "content":"摘要"*/
    public String pkid; 
    public String count;
    public String share;
    public String plus;
    public String reply;
    public String time;
    public String url;
    public String plus_sum;
    public String title;
    public String editor;
    public String topicid;
    public String content;
}
