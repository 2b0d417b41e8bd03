/*
 * Feeds a list of string maps into reach_item rows, putting each map's "title" and "content"
 * values into two text views. A holder is created and tagged only for fresh rows, and recycled
 * rows reuse theirs. The list is held by reference, so changes the caller makes appear once the
 * adapter is refreshed.
 */
package com.branoren.turboradio.ticket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;

import java.util.List;
import java.util.Map;

public class ReachAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private MainActivity main;
	private LayoutInflater inflater;

	public ReachAdapter(MainActivity main, List<Map<String, String>> list) {
		this.main = main;
		this.list = list;
		this.inflater = LayoutInflater.from(main);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HodlerView holder = null;
		if (convertView == null) {
			holder = new HodlerView();
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.reach_item, null);
			holder.title = (TextView) layout.findViewById(R.id.title);
			holder.content = (TextView) layout.findViewById(R.id.content);
			convertView = layout;
			convertView.setTag(holder);
		}
		// Fresh and recycled rows both reach their text views through the tag, so each position
		// lookup finds the views without searching the layout again.
		holder = (HodlerView) convertView.getTag();
		holder.title.setText(list.get(position).get("title"));
		holder.content.setText(list.get(position).get("content"));
		return convertView;
	}

	private class HodlerView {
		public TextView title;
		public TextView content;
	}
}
