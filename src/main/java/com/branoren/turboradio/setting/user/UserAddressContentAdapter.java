/*
 * Adapter for the address editor's list. Each UserInfoItem becomes one row with its name and
 * value, and the index set through setHotIdx picks the single row drawn with the hot text color
 * and the selected background. setHotIdx does not refresh the list, so a new highlight appears
 * only when the rows are next drawn.
 */
package com.branoren.turboradio.setting.user;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoren.turboradio.R;

import java.util.List;

/**
 * Rows of the address editor: label and value of each item; the row last tapped is highlighted.
 */
public class UserAddressContentAdapter extends BaseAdapter {
	protected List<UserInfoItem> items;
	/**
	 * -1 means no row is highlighted.
	 */
	protected int nHotIdx = -1;

	public UserAddressContentAdapter(List<UserInfoItem> items) {
		this.items = items;
	}

	/**
	 * Any index outside 0 to count-1, such as -1, matches no position and so clears the highlight.
	 */
	public void setHotIdx(int nHotIdx) {
		this.nHotIdx = nHotIdx;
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
		UserInfoItem item = items.get(position);
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.setting_useraddress_content_item, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.name);
		TextView tvValue = (TextView) convertView.findViewById(R.id.value);
		tvName.setText(item.name);
		tvValue.setText(item.value);

		// Color and background are set on every call, in both cases, because a recycled row may
		// still carry the highlight of the row it showed before.
		ColorStateList csl = convertView.getResources().getColorStateList(
				position == nHotIdx ? R.color.text_hot : R.color.color_text);
		convertView.setBackgroundResource(position == nHotIdx ? R.drawable.bg_selected
				: R.drawable.list_item);
		tvName.setTextColor(csl);
		tvValue.setTextColor(csl);
		return convertView;
	}
}
