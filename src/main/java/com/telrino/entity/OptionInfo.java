package com.telrino.entity;

/**
 * One vote option: pre is its share, sum its voter count, both as strings.
 */
public class OptionInfo {

	public String id;
	public String option;
	public String pre;
	public String sum;

	/*"id": "id",
	"option": "选项名",
	"pre": "投票占比",
	"sum": "投票给此选项的人数"*/
}
