/*
 * Adapter that shows each hotline string of the given list as one hotline_item row, with the
 * position used as the item id.
 */
package com.branoren.turboradio.template.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoren.turboradio.R;

import java.util.List;

/**
 * One row per hotline number of the station.
 */
public class HotlineAdapter extends BaseAdapter {
	protected List<String> hotlines;

	public HotlineAdapter(List<String> hotlines) {
		this.hotlines = hotlines;
	}

	public int getCount() {
		return hotlines.size();
	}

	public Object getItem(int position) {
		return hotlines.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only gets its text replaced; a new row is inflated
		// without a parent.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.hotline_item,
					null);
		}
		((TextView) convertView.findViewById(R.id.hotline)).setText(hotlines
				.get(position));
		return convertView;
	}
}
