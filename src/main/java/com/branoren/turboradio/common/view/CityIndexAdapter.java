/*
 * Adapter that inflates one row per city in its constructor and hands those same views back from
 * getView, ignoring convertView. The row texts are therefore fixed when the adapter is built.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.Global;

import java.util.ArrayList;
import java.util.List;

public class CityIndexAdapter extends BaseAdapter {

	private List<String>cityList = new ArrayList<String>();
	private Context context;
	private ArrayList<View> views = new ArrayList<View>();
	
	public CityIndexAdapter(Context context,List<String>cityList) {
		this.context = context;
		this.cityList = cityList;
		LayoutInflater inflater  = LayoutInflater.from(context);
		for (int i = 0; i < cityList.size(); i++) {
			View view = inflater.inflate(R.layout.city_index_item, null);
			HoderView hoder = new HoderView();
			hoder.cityTv = (TextView)view.findViewById(R.id.cityName);
			// When Global.SIZE.y exceeds 810, each row's text is given a fixed height of 18 dp
			// converted to pixels.
			if(Global.SIZE.y>810){
				ViewGroup.LayoutParams lp = hoder.cityTv.getLayoutParams();
				lp.height = CommonUtil.dip2px(context, 18.0F);
				hoder.cityTv.setLayoutParams(lp);
			}
			
			view.setTag(hoder);
			hoder.cityTv.setText(cityList.get(i));
			views.add(view);
		}
	}
	
	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, since rows have no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
	
	/**
	 * Holds the row's text view and is stored as the row's tag.
	 */
	public  class HoderView{
		public TextView cityTv;
	}
	
}
