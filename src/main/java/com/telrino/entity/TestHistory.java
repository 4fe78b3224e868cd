/*
 * Holds a test's id, its title and a tested flag string.
 */
package com.telrino.entity;

public class TestHistory {

	/*"testid":"测试ID",
    "title":"测试标题",
    "tested":"是否测试过，1为测试过，0为没有"*/
	public String testid;
	public String title;
	public String tested;
}
