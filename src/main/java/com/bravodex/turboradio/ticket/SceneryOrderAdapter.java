/*
 * Lists scenic-spot orders, filling each row with the travel date, scenery name and status of a
 * SceneryOrder.Order. The adapter keeps the caller's list. addItem appends to that list and
 * refreshes the view, while setOrders swaps in a new list without any refresh.
 */
package com.bravodex.turboradio.ticket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SceneryOrder;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SceneryOrderAdapter extends BaseAdapter{
	/**
	 * This initial empty list is replaced by the constructor argument.
	 */
	public List<SceneryOrder.Order> list = new ArrayList<SceneryOrder.Order>();
	private LayoutInflater inflater;
	private MainActivity main;

	public SceneryOrderAdapter(MainActivity main,List<SceneryOrder.Order> list) {
		this.main = main;
		this.list = list;
		inflater = LayoutInflater.from(main);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}


	@Override
	public long getItemId(int position) {
		
		return position;
	}

	public void addItem(SceneryOrder.Order order){
		// The list is shared with the caller, so the caller's list grows too, and
		// notifyDataSetChanged makes the view redraw.
		list.add(order);
		this.notifyDataSetChanged();
	}
	
	public void setOrders(List<SceneryOrder.Order> ordres){
		// No notifyDataSetChanged here, so the caller must trigger a refresh for the new list to
		// appear.
		this.list = ordres;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (true) {
			// A new scenery_order_list_item row and holder are built on each call, and the holder
			// is still stored in the tag.
			holderView = new HolderView();
            convertView = inflater.inflate(R.layout.scenery_order_list_item, null);
            
            holderView.date = (TextView) convertView.findViewById(R.id.order_date);
            holderView.sceneryName = (TextView) convertView.findViewById(R.id.address);
            holderView.state = (TextView) convertView.findViewById(R.id.order_state);
            convertView.setTag(holderView);
            
        } else {
        	holderView = (HolderView)convertView.getTag();
        }
		
		holderView.date.setText(list.get(position).travelDate);
		holderView.sceneryName.setText( list.get(position).sceneryName );
		holderView.state.setText( list.get(position).orderStatus);
		
		return convertView;
	}
	
	
	public class HolderView{
		public TextView date;
		public TextView sceneryName;
		public TextView state;
		
	}

}
