package com.telrino.entity;

/**
 * User-side entry; sum and categoryname come with PK entries, avatar with votes.
 */
public class UserModuleAttri {
	
	public String count;
	public String moduleid;
	public String name;
	public String plus;
	public String reply;
	public String sum;
	public String avatar;
	public String categoryname;
}

/*			{
				"count":"文章的访问次数",
                "moduleid":"文章的id",
                "name":"文章标题",
                "plus":"文章点赞总数",
                "reply":"评论次数"
                "sum"： "参与人数"    pk
                "avatar": "头像地址"   投票
                "categoryname"： "pk名字"

            }*/
