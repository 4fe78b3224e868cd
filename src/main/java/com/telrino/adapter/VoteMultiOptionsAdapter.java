/*
 * Lists vote options with their name, percentage and a checkbox, and lets any number be ticked.
 * Which rows are ticked is kept in states, keyed by position, not in the views, because rows are
 * recycled. A tap anywhere on a row flips its entry and refreshes the list, so the checkbox is
 * redrawn from the map.
 */
package com.telrino.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrino.entity.OptionInfo;
import com.calverex.htcc.R;

import java.util.HashMap;
import java.util.List;

public class VoteMultiOptionsAdapter extends BaseAdapter {
	private Context mContext;
	private List<OptionInfo> optionInfos;
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();

	public VoteMultiOptionsAdapter(Context context,
			List<OptionInfo> optionInfos) {
		mContext = context;
		this.optionInfos = optionInfos;
		// Every position starts unticked. Only positions present at construction are in the map,
		// so the option list must not grow later, or states.get on a new position returns null.
		for (int i = 0; i < optionInfos.size(); i++) {
			states.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return optionInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return optionInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder vh = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_vote_multioption, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) view.findViewById(R.id.tv_option_name);
			vh.tvPre = (TextView) view.findViewById(R.id.tv_option_pre);
			vh.checkBox = (CheckBox) view.findViewById(R.id.cb_option);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.tvName.setText(optionInfos.get(position).option);
		vh.tvPre.setText(optionInfos.get(position).pre+"%");

		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag. For example, a first tap on row 2 turns false into true,
				// and a second tap turns it back to false.
				if (states.get(position)) {
					states.put(position, false);
				} else {
					states.put(position, true);
				}
				notifyDataSetChanged();
			}
		});
		// Set on every bind because a recycled view still shows the tick of the row it held
		// before.
		vh.checkBox.setChecked(states.get(position));

		return view;
	}

	class ViewHolder {
		TextView tvName, tvPre;
		CheckBox checkBox;
	}

}
