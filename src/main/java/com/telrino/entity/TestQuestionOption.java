/*
 * Plain holder for one test question option: its id and content text.
 */
package com.telrino.entity;

public class TestQuestionOption {

	/*"id":"选项id",
	"content":"选项内容"*/
	public String id;
	public String content;
}
