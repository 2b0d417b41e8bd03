/*
 * Adapter for a list of Msn messages. Each row shows the title, a type label with the date, and an
 * unread marker; the row at nDelPosition also gets an overlay with a delete button. hotIndex picks
 * the highlighted row and switches its text colours, arrow and background. The owner's
 * onDeleteClick is attached to the delete button only on the marked row. Rows are inflated from
 * one layout and reused without a kind check.
 */
package com.bravodex.turboradio.setting;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Msn;
import com.bravodex.turboradio.common.Global;

import java.util.List;

public class MsnAdapter extends BaseAdapter {
	protected View.OnClickListener onDeleteClick;
	protected int nDelPosition = -1;
	protected List<Msn> tlist;

	public MsnAdapter(List<Msn> tlist, View.OnClickListener onDeleteClick) {
		this.tlist = tlist;
		this.onDeleteClick = onDeleteClick;
	}

	public void setTlist(List<Msn> tlist) {
		this.tlist = tlist;
	}

	public int getnDelPosition() {
		return nDelPosition;
	}

	public void setnDelPosition(int nDelPosition) {
		this.nDelPosition = nDelPosition;
	}

	public int getCount() {
		return tlist.size();
	}

	public Object getItem(int position) {
		return tlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private int hotIndex = -1;

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public int getHotIndex() {
		return hotIndex;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Msn data = tlist.get(position);

		if (convertView == null)
			convertView = ViewGroup.inflate(parent.getContext(),
					R.layout.msn_item, null);

		final TextView tvUnread = (TextView) convertView.findViewById(R.id.msn_unread);
		// The row background is set on the unread marker's parent, so the layout must keep that
		// view inside the row's background container.
		final View vBg = (View) tvUnread.getParent();

		TextView tvTitle = (TextView) convertView.findViewById(R.id.msn_title);
		TextView tvTime = (TextView) convertView.findViewById(R.id.msn_createdat);
		ImageView imgArrow = (ImageView) convertView.findViewById(R.id.arraw);
		imgArrow.setVisibility(View.GONE);

		tvTitle.setText(data.title);
		// getType returns a string resource id, looked up here and joined to the date with a
		// space.
		tvTime.setText(tvTime.getResources().getText(data.getType())+" "+data.getDate());
		convertView.setTag(data.id);

		// INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line up.
		tvUnread.setVisibility(data.isRead() ? View.INVISIBLE : View.VISIBLE);

		ColorStateList csl = convertView.getResources().getColorStateList(position == hotIndex ? R.color.text_hot : R.color.color_text);
		tvTitle.setTextColor(csl);
		tvUnread.setTextColor(csl);
		int grayColor = parent.getResources().getColor(R.color.text_gray);
		int whiteColor = parent.getResources().getColor(R.color.text_white);
		tvTime.setTextColor(position != hotIndex ? grayColor : whiteColor);
		imgArrow.setBackgroundResource(hotIndex == position ? R.drawable.arrow_r_selected : R.drawable.arrow_r_unselected);
		vBg.setBackgroundResource(hotIndex == position ? R.drawable.bg_selected : R.drawable.list_item);

		final Button btnDelete = (Button) convertView.findViewById(R.id.delete);
		final ViewGroup deleteCover = (ViewGroup) btnDelete.getParent();
		// Visibility is set on every call, so a recycled view does not keep another row's overlay.
		deleteCover.setVisibility(nDelPosition == position ? View.VISIBLE : View.GONE);
		if (nDelPosition == position) 
		{
			int nHeight = convertView.getHeight();
			// An unlaid-out row has height 0. Adding EXACTLY to Global.SIZE.x packs the mode and
			// the screen width as MeasureSpec does, giving the overlay a measured height to cover
			// the row.
			if (nHeight == 0) {
				convertView.measure(View.MeasureSpec.EXACTLY + Global.SIZE.x,
						View.MeasureSpec.UNSPECIFIED);
				nHeight = convertView.getMeasuredHeight();
			}
			deleteCover.getLayoutParams().height = nHeight;

			btnDelete.setOnClickListener(onDeleteClick);
			// Tapping the overlay outside the button only hides it; nDelPosition is not cleared,
			// so the next redraw shows it again.
			deleteCover.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					deleteCover.setVisibility(View.GONE);
				}
			});
		}

		return convertView;
	}
}
