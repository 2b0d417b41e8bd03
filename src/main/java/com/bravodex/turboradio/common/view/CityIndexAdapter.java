/*
 * Inflates and fills one row view per city name in the constructor and returns those same views
 * from getView, ignoring convertView. The list is kept by reference, so getCount follows it while
 * the rows keep the names they had at construction.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.Global;

import java.util.ArrayList;
import java.util.List;

public class CityIndexAdapter extends BaseAdapter {

	private List<String> cityList = new ArrayList<String>();

	private ArrayList<View> views = new ArrayList<View>();

	private Context context;

	public CityIndexAdapter(Context context, List<String> cityList) {
		this.context = context;
		this.cityList = cityList;

		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < cityList.size(); i++) {
			View view = inflater.inflate(R.layout.city_index_item, null);

			com.bravodex.turboradio.common.view.CityIndexAdapter.HoderView hoderView = new HoderView();
			hoderView.cityTv = (TextView) view.findViewById(R.id.cityName);
			// When Global.SIZE.y is above 810, the name label's height is fixed at 18 dp converted
			// to pixels.
			if (Global.SIZE.y > 810) {
				ViewGroup.LayoutParams lp = hoderView.cityTv.getLayoutParams();
				lp.height = CommonUtil.dip2px(context, 18);
				hoderView.cityTv.setLayoutParams(lp);
			}

			view.setTag(hoderView);
			hoderView.cityTv.setText(cityList.get(i));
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the prebuilt row; position must be below the number of names given to the
		// constructor.
		return views.get(position);
	}

	public class HoderView {
		public TextView cityTv;
	}
}
