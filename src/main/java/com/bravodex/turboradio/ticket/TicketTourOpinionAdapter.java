/*
 * Shows a list of review entries, each row with a face icon picked from overall_rating and the
 * review text. Rows reuse their views through a HolderView stored in the row's tag. The list
 * passed in must not be null, since getCount calls size on it directly.
 */
package com.bravodex.turboradio.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Criticism;

import java.util.List;

public class TicketTourOpinionAdapter extends BaseAdapter {
	public List<Criticism.Tongcheng> list;
	private Context main;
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
			holder=new HolderView();
			convertView = LayoutInflater.from(main).inflate(R.layout.ticket_tours_opinion_item, null);
			holder.opinion_icon = (ImageView)convertView.findViewById(R.id.opinion_icon);
			holder.opinion_content = (TextView)convertView.findViewById(R.id.opinion_content);
			convertView.setTag(holder);
		}else {
			holder=(HolderView)convertView.getTag();
		}
		System.out.println("overall_arting......="+list.get(position).overall_rating);
		
		// overall_rating is parsed as an integer, so a non-numeric or null value throws here. The
		// values 1, 2 and 3 pick an icon, and any other value leaves the icon a recycled row
		// already had.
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
		default:
			break;
		}
		holder.opinion_content.setText(list.get(position).content);
		// The background is reset on every bind, so all recycled rows look the same.
		convertView.setBackgroundResource(R.drawable.bg_unselected);
		return convertView;
	}

	public class HolderView {
		public ImageView opinion_icon;//评价等级
		public TextView opinion_content;//内容
	}
}
