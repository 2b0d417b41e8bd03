/*
 * Binds a list of AboutItem rows into the about_item layout. The row at hotIndex gets the
 * highlighted text colour, arrow and background, and every other row gets the normal ones. Callers
 * fill datas and choose the highlighted row through setHotIndex.
 */
package com.bravodex.turboradio.setting.about;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;

import java.util.List;

public class AboutAdapter extends BaseAdapter {

	/**
	 * Must be assigned before the adapter is attached, since getCount and getView read it
	 * directly.
	 */
	public List<AboutItem> datas;
	
	/**
	 * -1 matches no position, so no row is highlighted until setHotIndex is called.
	 */
	private int hotIndex = -1;

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return datas.get(position).id;
	}
	
	/**
	 * Stores the index only; the new highlight shows once the list redraws its rows.
	 */
	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.about_item, null);
		}
		ViewGroup itemView = (ViewGroup) convertView;
		// Children are taken by position (0 icon, 1 text, 2 arrow), so the about_item layout must
		// keep that order.
		ImageView img = (ImageView) itemView.getChildAt(0);
		TextView text = (TextView) itemView.getChildAt(1);
		ImageView imgArrow = (ImageView) itemView.getChildAt(2);
		AboutItem aboutItem = datas.get(position);
		img.setImageResource(aboutItem.id);
		text.setText(aboutItem.name);
		// Every styled property is set in both branches, so a recycled view never keeps the
		// highlight of the row it showed before.
		ColorStateList csl = convertView.getResources().getColorStateList(position == hotIndex ? R.color.text_hot : R.color.color_text);
		text.setTextColor(csl);
		imgArrow.setBackgroundResource(hotIndex == position ? R.drawable.arrow_r_selected : R.drawable.arrow_r_unselected);

		convertView.setBackgroundResource(hotIndex == position ? R.drawable.bg_selected : R.drawable.list_item);

		return convertView;
	}

}
