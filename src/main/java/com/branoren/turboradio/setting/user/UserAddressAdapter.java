/*
 * Adapter that draws each address as a row with name, two-line address, default marker and a
 * delete cover. The activity sets nHotIdx and deleteState and then refreshes; getView highlights
 * the hot row and shows the delete cover only on that row while deleteState is true. Tapping a
 * marker on a non-default row calls activity.doSetDefault, so the activity owns every server
 * change.
 */
package com.branoren.turboradio.setting.user;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.common.CommonUtil;

import java.util.List;

public class UserAddressAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Shared with the activity, which reassigns it after deletions.
	 */
	protected List<UserAddress> datas;
	protected UserAddressActivity activity;
	/**
	 * Updated only as rows are drawn, so it holds the last default row drawn, not the result of a
	 * scan.
	 */
	protected int defaultIdx;
	/**
	 * -1 means no row is hot and matches no position.
	 */
	protected int nHotIdx = -1;
	protected boolean deleteState = false;
	/**
	 * False in picker mode.
	 */
	private boolean isShowDefault = true;

	public int getDefaultIdx() {
		return defaultIdx;
	}

	public int getHotIdx() {
		return nHotIdx;
	}

	public void setHotIdx(int nHotIdx) {
		this.nHotIdx = nHotIdx;
	}

	public boolean isDeleteState() {
		return deleteState;
	}

	public void setDeleteState(boolean deleteState) {
		this.deleteState = deleteState;
	}

	public UserAddressAdapter(List<UserAddress> datas,
			UserAddressActivity activity) {
		this(datas, activity, true);
	}

	public UserAddressAdapter(List<UserAddress> datas,
			UserAddressActivity activity, boolean isShowDefault) {
		this.datas = datas;
		this.activity = activity;
		this.isShowDefault = isShowDefault;
	}

	public int getCount() {
		return this.datas.size();
	}

	public Object getItem(int position) {
		return this.datas.get(position);
	}

	/**
	 * Positions serve as ids.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cover height: START_HEIGHT dp fits START_LINE_COUNT lines, and each extra line adds
	 * LINE_HEIGHT dp. A 4-line address gives 46 + (4-2)*16 = 78 dp; 0 or 1 lines still give 46 dp.
	 */
	private static final int START_LINE_COUNT = 2;

	private static final int START_HEIGHT = 46;

	private static final int LINE_HEIGHT = 16;

	public View getView(int position, View convertView, ViewGroup parent) {

		final UserAddress address = this.datas.get(position);

		if (null == convertView) {
			convertView = View.inflate(parent.getContext(),
					R.layout.setting_useraddress_item, null);
		}

		TextView tvAddress = (TextView) convertView
				.findViewById(R.id.address);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.name);
		ImageView ivDefault = (ImageView) convertView
				.findViewById(R.id.default_item);
		Button btnDelete = (Button) convertView
				.findViewById(R.id.delete);

		// State, city and district are joined without separators; the street goes on the second
		// line.
		tvAddress.setText(address.state + address.city + address.district
				+ "\n" + address.address);
		tvName.setText(address.name);

		if (isShowDefault) {
			ivDefault
					.setImageResource("true".equals(address.is_default) ? R.drawable.selectedpoint_2
							: R.drawable.selectedpoint_1);
			// The tag carries the position to onClick and is rewritten on each bind, since row
			// views are recycled.
			ivDefault.setTag(position);
			ivDefault.setOnClickListener(this);
		} else {
			ivDefault.setImageBitmap(null);
		}

		if ("true".equals(address.is_default)) {
			this.defaultIdx = position;
		}
		// delete
		if (this.deleteState && position == nHotIdx) {
			View vDeleteCover = (View) btnDelete.getParent();
			vDeleteCover.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, CommonUtil
							.dip2px(activity.getApplication(),START_HEIGHT)
							+ (Math.max(tvAddress.getLineCount(), START_LINE_COUNT) - START_LINE_COUNT)
							* CommonUtil.dip2px(activity.getApplication(),LINE_HEIGHT)));
			vDeleteCover.setVisibility(View.VISIBLE);
			// Both the cover and its button report clicks to the activity.
			vDeleteCover.setOnClickListener(this.activity);
			btnDelete.setOnClickListener(this.activity);
		} else {
			((View) btnDelete.getParent()).setVisibility(View.GONE);
		}
		
		// The hot row gets text_hot text and the bg_selected background; others get the normal
		// style.
		ColorStateList csl = convertView.getResources().getColorStateList(position==this.nHotIdx?R.color.text_hot: R.color.color_text);
		convertView.setBackgroundResource(position==this.nHotIdx?R.drawable.bg_selected:R.drawable.list_item);
		tvAddress.setTextColor(csl);
		tvName.setTextColor(csl);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Tags and this listener are only set when markers are shown, so every click here carries
		// a position.
		int pos = (Integer) v.getTag();
		if (!"true".equals(datas.get(pos).is_default)){
			activity.doSetDefault(pos);
		}
	}
}
