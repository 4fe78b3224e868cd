/*
 * Shows a list of vote choice fields that the caller builds and passes in through setArrayList;
 * until then the list is empty and the count is 0.
 */
package com.telrino.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.ArrayList;

public class AdapterForVote extends BaseAdapter{
	private ArrayList<EditText> choice_edittext_arr = new ArrayList<EditText>();

	@Override
	public int getCount() 
	{
		return this.choice_edittext_arr.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * The stored EditText itself is returned as the row and convertView is ignored, so each row
	 * keeps its typed text. Hints are numbered from one, and the tag holds the zero-based
	 * position.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) 
	{
		this.choice_edittext_arr.get(position).setHint("选项"+(position+1));
		this.choice_edittext_arr.get(position).setTag(position);
		return this.choice_edittext_arr.get(position);
	}
	
	public void setArrayList(ArrayList<EditText> editArr)
	{
		this.choice_edittext_arr = editArr;
	}
}
