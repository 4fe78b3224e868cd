/*
 * Lists vote options with name, percentage and a radio button, and lets only one be chosen. The
 * choice lives in states, keyed by position written as a String, because recycled views cannot
 * hold it. A tap on any row clears every recorded key, marks that row and refreshes the list. Each
 * bind then redraws the radio button from the map.
 */
package com.telrino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrino.entity.OptionInfo;
import com.calverex.htcc.R;

import java.util.HashMap;
import java.util.List;

public class VoteSingleOptionsAdapter extends BaseAdapter {
	private Context mContext;
	private List<OptionInfo> optionInfos;
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public VoteSingleOptionsAdapter(Context context,
			List<OptionInfo> optionInfos) {
		mContext = context;
		this.optionInfos = optionInfos;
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
					R.layout.item_vote_singleoption, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) view.findViewById(R.id.tv_option_name);
			vh.tvPre = (TextView) view.findViewById(R.id.tv_option_pre);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		// Looked up on every bind, not only when the holder is made, so the holder always has the
		// button of the view being bound.
		RadioButton radio = (RadioButton) view.findViewById(R.id.rbtn_option);
		vh.radioButton = radio;
		vh.tvName.setText(optionInfos.get(position).option);
		vh.tvPre.setText(optionInfos.get(position).pre + "%");
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only keys already in the map are cleared. That is why getView records false for
				// each position it binds. For example, with rows 0 to 3 bound, a tap on row 2
				// leaves 0, 1 and 3 false and 2 true.
				for (String key : states.keySet()) {
					states.put(key, false);

				}
				states.put(String.valueOf(position), true);
				VoteSingleOptionsAdapter.this.notifyDataSetChanged();
			}
		});
		boolean res;
		// A position with no entry yet counts as unselected and is written as false, so a later
		// tap on another row can clear it.
		if (states.get(String.valueOf(position)) == null
				|| states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);
		} else {
			res = true;
		}

		vh.radioButton.setChecked(res);

		return view;
	}

	class ViewHolder {
		TextView tvName, tvPre;
		RadioButton radioButton;

	}

}
