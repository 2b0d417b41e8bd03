/*
 * Binds a list of EndUserWeibo accounts to list rows. The account whose is_default is the string
 * "true" gets highlighted text, a marker image and a selected background. A delete control shows
 * on at most one row, the one at nDelPosition. The owning screen supplies the list and the delete
 * click listener, moves nDelPosition, and calls notifyDataSetChanged to redraw.
 */
package com.bravodex.turboradio.setting.weibo;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserWeibo;

import java.util.ArrayList;
import java.util.List;

public class WeiboAdapter extends BaseAdapter
{
	protected List<EndUserWeibo> datas = new ArrayList<EndUserWeibo>();
	
	/**
	 * Row whose delete control is visible; -1 means none, because no list position is negative.
	 */
	protected int nDelPosition = -1;
	
	View.OnClickListener onDelete;
	
	public WeiboAdapter(List<EndUserWeibo> datas, View.OnClickListener onDelete) 
	{
		this.datas = datas;
		this.onDelete = onDelete;
	}
	public int getnDelPosition() {
		return nDelPosition;
	}

	public void setnDelPosition(int nDelPosition) {
		this.nDelPosition = nDelPosition;
	}

	public List<EndUserWeibo> getDatas() {
		return datas;
	}

	public void setDatas(List<EndUserWeibo> datas) {
		this.datas = datas;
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
		// The position doubles as the id, so ids shift when rows before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		EndUserWeibo weibo = datas.get(position);
		
		// Only a freshly inflated row gets the listener on its delete view here; a recycled row
		// already carries it.
		if(convertView == null)
		{
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.setting_weibo_item, null);
			convertView.findViewById(R.id.delete).setOnClickListener(onDelete);
		}
		
		// Children are found by index, so the layout must hold the name row first and the delete
		// view second, with the name text before the default marker inside the name row.
		ViewGroup vg = (ViewGroup) convertView;
		ViewGroup nameRow = (ViewGroup) vg.getChildAt(0);
		ViewGroup deleteView = (ViewGroup) vg.getChildAt(1);
		
		TextView tvName = (TextView) nameRow.getChildAt(0);
		ImageView ivDefault = (ImageView) nameRow.getChildAt(1);
		tvName.setText(weibo.weibo_name);
		
		ColorStateList csl = convertView.getResources().getColorStateList("true".equals(weibo.is_default)? R.color.text_hot : R.color.color_text);
		tvName.setTextColor(csl);
		
		ivDefault.setImageResource("true".equals(weibo.is_default) ? R.drawable.selectedpoint_2 : R.drawable.selectedpoint_1);
		
		// Rows are recycled, so visibility is set on every row, not only the chosen one; otherwise
		// a reused row could keep showing an old delete control.
		deleteView.setVisibility(position == nDelPosition ? View.VISIBLE : View.GONE);
		deleteView.setOnClickListener(onDelete);
		
		convertView.setBackgroundResource("true".equals(weibo.is_default)? R.drawable.bg_selected : R.drawable.list_item);
		return convertView;
	}
	

}
