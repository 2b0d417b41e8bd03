/*
 * Binds a list of SettingMenu rows to a list view. It reuses recycled row views and highlights at
 * most the one row whose position equals hotIdx.
 */
package com.branoren.turboradio.setting;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;

import java.util.List;

public class SettingMenuAdapter extends BaseAdapter {
	
	public List<SettingMenu> items;
	/**
	 * A value of -1 matches no position, so no row is highlighted until a caller sets an index.
	 */
	public int hotIdx = -1;
	
	public SettingMenuAdapter(List<SettingMenu> items){
		super();
		this.items = items;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.setting_index_item, null);
		}

		SettingMenu item = items.get(position);
		ViewGroup group = (ViewGroup)convertView;
		// Children are read by position, so the setting_index_item layout must keep the icon,
		// name, count and arrow as children 0 to 3 in that order.
		ImageView ivIcon = (ImageView)group.getChildAt(0);
		TextView tvName = (TextView)group.getChildAt(1);
		TextView tvCount = (TextView)group.getChildAt(2);
		ImageView ivArrow = (ImageView)group.getChildAt(3);
		ivIcon.setImageResource(item.icon);
		tvName.setText(item.name);
		// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without a target
		// stay aligned.
		ivArrow.setVisibility(item.viewClz==null?View.INVISIBLE:View.VISIBLE);		
		// Both highlight states are set on every bind, because a recycled view may still carry the
		// previous row's highlight.
		convertView.setBackgroundResource(hotIdx==position?R.drawable.bg_selected:R.drawable.list_item);		
		ivArrow.setBackgroundResource(hotIdx==position?R.drawable.arrow_r_selected:R.drawable.arrow_r_unselected);
		ColorStateList colorlist = convertView.getResources().getColorStateList(hotIdx==position?R.color.text_hot:R.color.color_text);
		tvName.setTextColor(colorlist);
		return convertView;
	}

}
