package com.telrino.entity;

import java.io.Serializable;

/**
 * Serializable so it can ride in an intent extra (read with getSerializableExtra under
 * "ModuleAttri"); keep serialVersionUID fixed so added fields stay compatible.
 */
public class ModuleAttri implements Serializable {

	/*"title":"标题",
        "link": "分享到朋友圈到链接地址",
        "description": "摘要信息",
        "image": "图片地址",
        "id": "每个模块的id；子模块页面要带着二级模块的id请求二级模块内容",
        "time": "2014-11-04 15:33",
        "count": "浏览次数",
        "type": "模块类型：1
                         2 文章单篇点进去
                         3 投票单篇
                         4 评论单篇
                         5 pk单篇*/
	private static final long serialVersionUID = -5353714366292080602L;
	public String title;
	public String link;
	public String description;
	public String image;
	/**
	 * The topic id used for the article, like and more-comments requests.
	 */
	public String id;
	public String time;
	public String count;
	public String type;
	public String moduleTitle;
	public String shareLogo;
	public String reply;
	public String plus;/*二级模块内官详情是用到*/
	public String moduleId;
	
}

/*"title":"模块名",
"list":"模块列表",  此项确定有几个类别
     "title":"标题",
     "link": "分享到朋友圈到链接地址",
     "description": "摘要信息",
     "image": "图片地址",
     "id": "每个模块的id；子模块页面要带着二级模块的id请求二级模块内容",
     "time": "2014-11-04 15:33",
     "count": "浏览次数",
     "type": "模块类型：1
                      2 文章单篇点进去
                      3 投票单篇
                      4 评论单篇
                      5 pk单篇"*/
