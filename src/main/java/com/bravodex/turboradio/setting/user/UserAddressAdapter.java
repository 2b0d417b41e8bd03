/*
 * Draws each UserAddress as a list row for UserAddressActivity and passes taps back to it. The
 * activity sets the hot index and delete state before asking for a redraw. getView reads these to
 * highlight the hot row and to show the delete cover over it, with the cover and its button using
 * the activity as click listener. Tapping a row's default marker calls activity.doSetDefault with
 * the row position stored in the marker's tag.
 */
package com.bravodex.turboradio.setting.user;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.UserAddress;
import com.bravodex.turboradio.common.CommonUtil;

import java.util.List;

public class UserAddressAdapter extends BaseAdapter implements View.OnClickListener {

	protected List<UserAddress> datas;
	protected UserAddressActivity activity;
	/**
	 * Position of the highlighted row; -1 means none.
	 */
	protected int nHotIdx = -1;
	/**
	 * Position of the last default row drawn by getView; rows not yet drawn are not counted.
	 */
	protected int defaultIdx;
	protected boolean deleteState = false;
	/**
	 * When false, rows show no default marker and no click listener is set on it.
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

	public UserAddressAdapter(List<UserAddress> datas, UserAddressActivity activity,
			boolean isShowDefault) {
		this.datas = datas;
		this.activity = activity;
		this.isShowDefault = isShowDefault;
	}

	public UserAddressAdapter(List<UserAddress> datas, UserAddressActivity activity) {
		this(datas, activity, true);
	}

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
		// Ids are plain positions, so they shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserAddress address = datas.get(position);

		// Recycled rows are reused as they are, so every branch below sets each view's state
		// again.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.setting_useraddress_item, null);
		}

		TextView tvAddress = (TextView) convertView.findViewById(R.id.address);
		TextView tvName = (TextView) convertView.findViewById(R.id.name);
		ImageView ivDefault = (ImageView) convertView.findViewById(R.id.default_item);
		Button btnDelete = (Button) convertView.findViewById(R.id.delete);

		tvAddress.setText(address.state + address.city + address.district + "\n" + address.address);
		tvName.setText(address.name);

		// 默认图片设置
		if (isShowDefault) {
			ivDefault.setImageResource("true".equals(address.is_default) ? R.drawable.selectedpoint_2
					: R.drawable.selectedpoint_1);
			// onClick reads this position back from the tag.
			ivDefault.setTag(position);
			ivDefault.setOnClickListener(this);
		} else {
			ivDefault.setImageBitmap(null);
		}

		if ("true".equals(address.is_default)) {
			defaultIdx = position;
		}

		// 长按删除区域设置

		if (deleteState && position == nHotIdx) {
			// 长按
			View vDeleteCover = (View) btnDelete.getParent();
			// The cover height grows with the address text: 46dp for up to two lines plus 16dp for
			// each extra line, each part converted with dip2px. For example, four lines give 46 +
			// 2 × 16 = 78dp, and any count of 2 or fewer gives the base height.
			vDeleteCover.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					CommonUtil.dip2px(activity.getApplication(), START_HEIGHT) + (Math.max(tvAddress.getLineCount(), START_LINE_COUNT) - START_LINE_COUNT) * CommonUtil.dip2px(activity.getApplication(), LINE_HEIGHT)));
			vDeleteCover.setVisibility(View.VISIBLE);
			vDeleteCover.setOnClickListener(activity);
			btnDelete.setOnClickListener(activity);
		} else {
			((View) btnDelete.getParent()).setVisibility(View.GONE);
		}
		ColorStateList csl = convertView.getResources().getColorStateList(
				position == nHotIdx ? R.color.text_hot : R.color.color_text);
		convertView.setBackgroundResource(position == nHotIdx ? R.drawable.bg_selected
				: R.drawable.list_item);
		tvAddress.setTextColor(csl);
		tvName.setTextColor(csl);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		// Tapping the marker of a row that is already default does nothing.
		if (!"true".equals(datas.get(pos).is_default)) {
			activity.doSetDefault(pos);
		}
	}

	/**
	 * Base cover height in dp, the line count it covers, and the dp added for each further line.
	 */
	private static final int START_HEIGHT = 46;
	private static final int START_LINE_COUNT = 2;
	private static final int LINE_HEIGHT = 16;
}
