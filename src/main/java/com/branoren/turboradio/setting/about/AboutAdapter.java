/*
 * Backs a list of about-page entries held in datas, building each row from the about_item layout,
 * whose first three children are an icon, a label and an arrow. The row at hotIndex gets the hot
 * text colour, the selected arrow and the selected background, and every other row gets the plain
 * ones.
 */
package com.branoren.turboradio.setting.about;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;

import java.util.List;

public class AboutAdapter extends BaseAdapter {
	/**
	 * getCount reads this list's size directly, so it must be assigned before the list asks for
	 * rows.
	 */
	public List<AboutItem> datas;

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
		// The same id also serves as the icon resource in getView, so the row id and the image
		// always match.
		return datas.get(position).id;
	}

	/**
	 * -1 matches no position, so no row is highlighted until setHotIndex is called.
	 */
	private int hotIndex = -1;

	/**
	 * Only stores the index; rows already on screen keep their look until the list rebinds them.
	 */
	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = ViewGroup.inflate(parent.getContext(),
					R.layout.about_item, null);
		}
		// Children are looked up by index, so the layout must keep the order icon, text, arrow.
		final ViewGroup itemView = (ViewGroup) convertView;
		final ImageView img = (ImageView) itemView.getChildAt(0);
		final TextView text = (TextView) itemView.getChildAt(1);
		final ImageView imgArrow = (ImageView) itemView.getChildAt(2);

		final AboutItem aboutItem = datas.get(position);

		img.setImageResource(aboutItem.id);
		text.setText(aboutItem.name);

		ColorStateList csl = convertView.getResources().getColorStateList(
				position == hotIndex ? R.color.text_hot
						: R.color.color_text);
		text.setTextColor(csl);

		imgArrow.setBackgroundResource(hotIndex == position ? R.drawable.arrow_r_selected
				: R.drawable.arrow_r_unselected);

		convertView.setBackgroundResource(hotIndex == position ? R.drawable.bg_selected
				: R.drawable.list_item);

		return convertView;
	}
}
