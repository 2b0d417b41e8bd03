/*
 * Feeds a list of SettingMenu rows to a list view, reusing each row view and filling its children
 * by position. hotIdx picks at most one row to draw highlighted.
 */
package com.bravodex.turboradio.setting;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;

import java.util.List;

public class SettingMenuAdapter extends BaseAdapter {

	public List<SettingMenu> items;
	/**Select item number of current display*/
	public int hotIdx=-1;
	
	public SettingMenuAdapter(List<SettingMenu> items){
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.setting_index_item, null);
		}
		SettingMenu item = items.get(position);
		// The row layout must hold icon, name, count and arrow as children 0 to 3 in that order;
		// another order breaks the casts below.
		ViewGroup group = (ViewGroup) convertView;
		ImageView ivIcon = (ImageView) group.getChildAt(0); 
		TextView tvName = (TextView) group.getChildAt(1);
		TextView tvCount = (TextView) group.getChildAt(2);
		ImageView ivArrow = (ImageView) group.getChildAt(3);
		ivIcon.setImageResource(item.icon);
		tvName.setText(item.name);
		// INVISIBLE rather than GONE keeps the arrow's space, so rows without a view class stay
		// aligned.
		ivArrow.setVisibility(item.viewClz == null ? View.INVISIBLE
				: View.VISIBLE);
		
		// 设置热点
		convertView.setBackgroundResource(hotIdx == position ? R.drawable.bg_selected
				: R.drawable.list_item);
		ivArrow.setBackgroundResource(hotIdx == position ? R.drawable.arrow_r_selected
				: R.drawable.arrow_r_unselected);
		
		 ColorStateList csl = convertView.getResources().getColorStateList(position == hotIdx ? R.color.text_hot : R.color.color_text);
		
		tvName.setTextColor(csl);
		
		return convertView;
	}

}
