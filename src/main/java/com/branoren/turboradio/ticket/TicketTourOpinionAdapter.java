/*
 * Builds the rows of a comment list from Criticism.Tongcheng entries: each row shows an icon
 * chosen from the entry's overall_rating and the entry's content text. Rows keep their child views
 * in a HolderView stored in the row's tag, so recycled rows skip inflation.
 */
package com.branoren.turboradio.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Criticism;

import java.util.List;

public class TicketTourOpinionAdapter extends BaseAdapter {

	private Context main;
	/**
	 * Held as passed in; getCount needs it to be non-null.
	 */
	public List<Criticism.Tongcheng> list;

	public TicketTourOpinionAdapter(Context main, List<Criticism.Tongcheng> list) {
		this.main = main;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(main).inflate(R.layout.ticket_tours_opinion_item, null);
			holder.opinion_icon = (ImageView) convertView.findViewById(R.id.opinion_icon);
			holder.opinion_content = (TextView) convertView.findViewById(R.id.opinion_content);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		System.out.println("overall_arting......="+list.get(position).overall_rating);
		// overall_rating is a string parsed as an int, so a non-numeric value throws
		// NumberFormatException. Ratings 1, 2 and 3 pick smile, hehe and cry. Any other number
		// leaves the icon as it was, which on a recycled row is the previous row's icon.
		switch (Integer.parseInt(list.get(position).overall_rating)) {
		case 1:
			holder.opinion_icon.setImageResource(R.drawable.smile);
			break;
		case 2:
			holder.opinion_icon.setImageResource(R.drawable.hehe);
			break;
		case 3:
			holder.opinion_icon.setImageResource(R.drawable.cry);
			break;
		}
		holder.opinion_content.setText(list.get(position).content);
		// The background is set on every bind, so recycled rows get it as well.
		convertView.setBackgroundResource(R.drawable.bg_unselected);
		return convertView;
	}

	public class HolderView {
		public TextView opinion_content;
		public ImageView opinion_icon;
	}
}
