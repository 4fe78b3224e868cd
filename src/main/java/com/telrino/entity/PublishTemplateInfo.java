/*
 * Serializable holder for a publish template's type, titles, content, image fields and option
 * strings.
 */
package com.telrino.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishTemplateInfo implements Serializable {

	private static final long serialVersionUID = -2436583339616186558L;
	public String type;
	public String outerTitle;
	public String title;
	public String content;
	/**
	 * Starts as an empty list, so options can be added without a null check.
	 */
	public List<String> optionStrList = new ArrayList<String>();
	public String image;
	public String optiontype;
	public String imgUrl;

}
