package com.telrino.entity;

/**
 * One comment from the response; every field keeps the raw JSON string.
 */
public class CommentInfo {
	/*"id":"评论id",
    "content":"评论内容",
    "plus":"赞的次数",
    "down":"写太太多",
    "time":"2014-10-25 18:15",
    "user_id":"用户id",
    "user_name":"用户名",
    "user_img":"用户头像"*/
	public String id;
	public String content;
	public String plus;
	public String down;
	public String time;
	public String userId;
	public String userName;
	public String userImg;
	
}
