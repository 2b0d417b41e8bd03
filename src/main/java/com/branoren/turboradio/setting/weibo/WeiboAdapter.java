/*
 * Binds a list of bound weibo accounts to list rows. Each row shows the account name, a marker for
 * the default account, and a hidden button row. The button row is visible only for the row at
 * nDelPosition. The caller supplies the list and one click listener, which goes on each row's
 * delete view and button row. The owning activity reads and resets nDelPosition to choose which
 * row to act on.
 */
package com.branoren.turboradio.setting.weibo;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserWeibo;

import java.util.ArrayList;
import java.util.List;

public class WeiboAdapter extends BaseAdapter {
	protected List<EndUserWeibo> datas = new ArrayList<EndUserWeibo>(); 
	/**
	 * -1 means no row shows its button row; any value outside 0..getCount()-1 has the same effect.
	 */
	protected int nDelPosition = -1;
	View.OnClickListener onDelete;
	
	public WeiboAdapter(List<EndUserWeibo> datas,View.OnClickListener onDelete) {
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
		// The id is just the position, so a row's id changes when an earlier row is removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EndUserWeibo weibo = datas.get(position);
		if (null == convertView) {
			convertView =  ViewGroup.inflate(parent.getContext(), R.layout.setting_weibo_item, null);
			// The listener is attached only when a row is first inflated; a recycled convertView
			// already carries it.
			convertView.findViewById(R.id.delete).setOnClickListener(onDelete);
		}
		
		// These casts rely on the layout's child order: child 0 is the row holding the name then
		// the icon, child 1 is the button row. Reordering the layout breaks them.
		ViewGroup vg = (ViewGroup) convertView;
		ViewGroup layRow = (ViewGroup) vg.getChildAt(0); 
		ViewGroup layBtn = (ViewGroup) vg.getChildAt(1);
		
		TextView tvName = (TextView) layRow.getChildAt(0); 
		ImageView ivDefault = (ImageView) layRow.getChildAt(1);
		
		tvName.setText(weibo.weibo_name);
		// is_default is a string, and only exactly "true" marks the default; null or any other
		// value is drawn as not default.
		ColorStateList csl = convertView.getResources().getColorStateList("true".equals(weibo.is_default) ? 
				R.color.text_hot : R.color.color_text);
		tvName.setTextColor(csl);
		ivDefault.setImageResource("true".equals(weibo.is_default) ? R.drawable.selectedpoint_2 :R.drawable.selectedpoint_1);
		layBtn.setVisibility(position == nDelPosition ? View.VISIBLE : View.GONE);
		layBtn.setOnClickListener(onDelete);
		
		convertView.setBackgroundResource("true".equals(weibo.is_default) ? R.drawable.bg_selected : R.drawable.list_item);
		return convertView;  
	}

}
