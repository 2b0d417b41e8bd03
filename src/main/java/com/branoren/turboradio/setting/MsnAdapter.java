/*
 * Adapts a list of Msn messages to rows inflated from msn_item. Each row shows the title, a type
 * label with the date, and an unread marker. The row at hotIndex gets highlighted colours and
 * background. The row at nDelPosition shows a delete cover sized to the row, and its button calls
 * the listener given at construction. The owner sets these indexes and calls notifyDataSetChanged
 * to redraw.
 */
package com.branoren.turboradio.setting;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Msn;
import com.branoren.turboradio.common.Global;

import java.util.List;

public class MsnAdapter extends BaseAdapter {
	protected List<Msn> tlist;
	protected View.OnClickListener onDeleteClick;
	protected int nDelPosition = -1;
	private int hotIndex = -1;
	public MsnAdapter(List<Msn> tlist,View.OnClickListener onDeleteClick){
		this.tlist = tlist;
		this.onDeleteClick = onDeleteClick;
	}
	
	public void setTlist(List<Msn> tlist){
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
	
	public void setHotIndex(int hotIndex){
		this.hotIndex = hotIndex;
	}
	public int getHotIndex(){
		return this.hotIndex;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Msn data = tlist.get(position);
		if(convertView==null){
			// Rows are reused as they are, so every visual property below is set on each call to
			// avoid carrying over state from another message.
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.msn_item,null);
		}
		TextView tvUnread = (TextView)convertView.findViewById(R.id.msn_unread);
		// The unread label's parent is the view whose background marks the highlight.
		View vBg = (View)tvUnread.getParent();
		TextView tvTitle = ((TextView)convertView.findViewById(R.id.msn_title));
		TextView tvTime = ((TextView)convertView.findViewById(R.id.msn_createdat));
		ImageView imgArrow = (ImageView)convertView.findViewById(R.id.arraw);
		imgArrow.setVisibility(View.GONE);
		tvTitle.setText(data.title);
		// getType gives a string resource id, which is looked up and put before the date.
		tvTime.setText(tvTime.getResources().getText(data.getType())+" "+data.getDate());
		convertView.setTag(data.id);
		//unread show here
		tvUnread.setVisibility(data.isRead()?View.INVISIBLE:View.VISIBLE);
		ColorStateList csl = convertView.getResources().getColorStateList(position==hotIndex?R.color.text_hot:R.color.color_text);
		tvTitle.setTextColor(csl);
		tvUnread.setTextColor(csl);
		int whiteColor = parent.getResources().getColor(R.color.text_white);
		int grayColor = parent.getResources().getColor(R.color.text_gray);
		tvTime.setTextColor(position!=hotIndex?grayColor:whiteColor);
		imgArrow.setBackgroundResource(hotIndex==position?R.drawable.arrow_r_selected:R.drawable.arrow_r_unselected);
		vBg.setBackgroundResource(hotIndex==position?R.drawable.bg_selected:R.drawable.list_item);
		Button btnDelete = (Button)convertView.findViewById(R.id.delete);
		final ViewGroup deleteCover = (ViewGroup)btnDelete.getParent();
		deleteCover.setVisibility(nDelPosition==position?View.VISIBLE:View.GONE);
		if(nDelPosition==position){
			int nHeight = convertView.getHeight();
			if(0==nHeight){
				// not laid out yet: measure at screen width to get the row height
				convertView.measure(View.MeasureSpec.EXACTLY+Global.SIZE.x,View.MeasureSpec.UNSPECIFIED);
				nHeight = convertView.getMeasuredHeight();
			}
			// The cover is stretched to the row's height so it covers the whole row.
			deleteCover.getLayoutParams().height = nHeight;
			btnDelete.setOnClickListener(this.onDeleteClick);
			deleteCover.setOnClickListener(new View.OnClickListener() {
				// Tapping the cover hides it in this row only. nDelPosition is left as it is, so
				// the owner decides what a later redraw shows.
				public void onClick(View v) {
					deleteCover.setVisibility(View.GONE);
				}
			});
		}
		return convertView;
	}
}
