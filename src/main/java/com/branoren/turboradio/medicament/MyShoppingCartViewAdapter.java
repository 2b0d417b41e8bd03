/*
 * Adapts a list of order summaries to rows of four text fields: date, order number, receiver and
 * total price. The list is held by reference, so doNewItemsCome appends to the caller's own list
 * and getView reads it directly. The caller must call notifyDataSetChanged after appending. A row
 * whose position equals hotIndex is drawn in the hot text colour, and all other rows use the
 * normal colour.
 */
package com.branoren.turboradio.medicament;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MyOrderListPojo;
import com.branoren.turboradio.main.MainActivity;

import java.util.List;

public class MyShoppingCartViewAdapter extends BaseAdapter {
	private List<MyOrderListPojo> datas = null;
	private MainActivity context = null;
	private LayoutInflater inflater = null;
	/**
	 * -1 matches no position, so no row is highlighted until setHotIndex is called.
	 */
	private int hotIndex = -1;

	public MyShoppingCartViewAdapter(MainActivity context,
			List<MyOrderListPojo> result) {
		this.context = context;
		setDatas(result);
		inflater = LayoutInflater.from(context);
	}

	// 如果有更新，或者向下翻页，就调用此方法
	public void doNewItemsCome(List<MyOrderListPojo> result) {
		// Appends in place to the list given to the constructor; adding an empty list changes
		// nothing.
		datas.addAll(result);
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
		// Every row reports id 0.
		return 0;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HolderView viewHolder;
		// Only new rows are inflated and get their four TextViews cached in a HolderView tag;
		// recycled rows reuse the tag.
		if (view == null) {
			viewHolder = new HolderView();
			view = inflater
					.inflate(R.layout.medecament_my_order_list_item, null);
			viewHolder.date = (TextView) view.findViewById(R.id.order_date);
			viewHolder.sceneryName = (TextView) view.findViewById(R.id.address);
			viewHolder.state = (TextView) view.findViewById(R.id.order_state);
			viewHolder.price = (TextView) view
					.findViewById(R.id.medicament_my_order_price);
			Log.e("TAG", "rere");
			view.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) view.getTag();
		}
		// The colour is chosen on each call because a recycled view may have shown the hot row
		// before.
		ColorStateList cl = view
				.getResources()
				.getColorStateList(
						position == hotIndex ? R.color.text_hot
								: R.color.color_text);
		viewHolder.date.setText(datas.get(position).pre_order_date);
		viewHolder.date.setTextColor(cl);

		// Joins label, separator and order id with no spaces between them; the price line below
		// follows the same pattern.
		viewHolder.sceneryName.setText(context.getResources().getString(
				R.string.orderNumber)
				+ context.getResources().getString(R.string.maohao)
				+ datas.get(position).order_id);
		viewHolder.sceneryName.setTextColor(cl);
		viewHolder.state.setText(context.getResources().getString(
				R.string.medicament_delivery_man)
				+ datas.get(position).receiver);
		viewHolder.state.setTextColor(cl);
		viewHolder.price.setText(context.getResources().getString(
				R.string.total_price)
				+ context.getResources().getString(R.string.maohao)
				+ datas.get(position).money);
		viewHolder.price.setTextColor(cl);
		return view;
	}

	public class HolderView {
		public TextView sceneryName;
		public TextView state;
		public TextView date;
		public TextView price;
	}

	public List<MyOrderListPojo> getDatas() {
		return datas;
	}

	/**
	 * Stores the list without copying it, so later changes to it appear on the next getView.
	 */
	public void setDatas(List<MyOrderListPojo> datas) {
		this.datas = datas;
	}
}
