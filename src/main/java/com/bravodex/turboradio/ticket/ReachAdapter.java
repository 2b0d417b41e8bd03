/*
 * Renders each map in the given list as a reach_item row, putting its "title" and "content"
 * entries into two TextViews. A row is inflated only when convertView is null. Its HodlerView is
 * stored in the view's tag, so reused rows skip the findViewById lookups.
 */
package com.bravodex.turboradio.ticket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.main.MainActivity;

import java.util.List;
import java.util.Map;

public class ReachAdapter extends BaseAdapter{ 
	private List<Map<String,String>> list;
	private LayoutInflater inflater;
	private MainActivity main;
	
	public ReachAdapter(MainActivity main,List<Map<String,String>> list) {
		this.main = main;
		// The caller's list is kept by reference, so later changes to it show up once the adapter
		// is redrawn.
		this.list = list;
		inflater = LayoutInflater.from(main);
	}
	
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The item id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HodlerView hv = null;
		if (convertView == null) {
			hv = new HodlerView();
			convertView = (LinearLayout)inflater.inflate(R.layout.reach_item, null);
			hv.title = (TextView) convertView.findViewById(R.id.title);
			hv.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(hv);
		} else {
			hv = (HodlerView) convertView.getTag();
		}
		
		hv.title.setText( list.get(position).get("title") );
		hv.content.setText( list.get(position).get("content") );
		return convertView;
	
	}

	private class HodlerView {
		public TextView title;
		public TextView content;
	}
	
	
}
