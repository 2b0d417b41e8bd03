/*
 * Shows scenic-spot orders as rows of travel date, scenery name and order status. addItem appends
 * to the held list and notifies the view. setOrders swaps the list reference without notifying, so
 * callers need notifyDataSetChanged afterwards to redraw. getView inflates a new row and holder on
 * every call and fills it from the order at that position.
 */
package com.branoren.turboradio.ticket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SceneryOrder;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SceneryOrderAdapter extends BaseAdapter {
	private MainActivity main;
	/**
	 * The constructor replaces this empty list with its argument. The field is public, so other
	 * code can read or swap the list.
	 */
	public List<SceneryOrder.Order> list = new ArrayList<SceneryOrder.Order>();
	private LayoutInflater inflater;
	
	public SceneryOrderAdapter(MainActivity main, List<SceneryOrder.Order> list) {
		this.main = main;
		this.list = list;
		inflater = LayoutInflater.from(main);
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * This changes the caller's list too, because the adapter keeps the reference it was given.
	 */
	public void addItem(SceneryOrder.Order item){
		list.add(item);
		this.notifyDataSetChanged();
	}

	public void setOrders(List<SceneryOrder.Order> list) {
		this.list = list;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		
		if(holder==null) {
			holder = new HolderView();
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.scenery_order_list_item,null);
			holder.date = (TextView)layout.findViewById(R.id.order_date);
			holder.sceneryName = (TextView)layout.findViewById(R.id.address);
			holder.state = (TextView)layout.findViewById(R.id.order_state);
			convertView = layout;
			convertView.setTag(holder);
		}
		holder = (HolderView)convertView.getTag();
		
		// The three texts are the order's travelDate, sceneryName and orderStatus, in that order.
		holder.date.setText(list.get(position).travelDate);
		holder.sceneryName.setText(list.get(position).sceneryName);
		holder.state.setText(list.get(position).orderStatus);
		
		return convertView;
	}
	public class HolderView {
		public TextView date;
		public TextView sceneryName;
		public TextView state;
	}
}
