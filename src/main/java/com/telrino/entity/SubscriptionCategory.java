/*
 * Plain holder for one category's id, name and logo address.
 */
package com.telrino.entity;

public class SubscriptionCategory {

	/*"id":"分类id",
    "name":"分类名称",
    "logo":"分类Logo地址"*/

	public String id;
	public String name;
	public String logo;
}
