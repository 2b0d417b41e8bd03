/*
 * Binds order summaries to list rows and reuses each row's TextViews through a HolderView stored
 * as the row's tag. Each row shows the date, the order number, the receiver and the total. All
 * four are coloured text_hot on the row at hotIndex and color_text on every other row. The list
 * passed in is held by reference, so doNewItemsCome also grows the caller's list.
 */
package com.bravodex.turboradio.medicament;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MyOrderListPojo;
import com.bravodex.turboradio.main.MainActivity;

import java.util.List;

public class MyShoppingCartViewAdapter extends BaseAdapter{
	private List<MyOrderListPojo> datas = null;
	private MainActivity context = null;
	private LayoutInflater inflater = null;
	/**
	 * -1 matches no row, since positions start at 0, so no row is highlighted until setHotIndex is
	 * called.
	 */
	private int hotIndex = -1;
	public class HolderView {
		public TextView date;
		public TextView sceneryName;
		public TextView price;
		public TextView state;
	}
	public MyShoppingCartViewAdapter(MainActivity context,
			List<MyOrderListPojo> datas) {
		this.context = context;
		setDatas(datas);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The caller must call notifyDataSetChanged afterwards, as MyShoppingCartView.doMoreUI does.
	 */
	public void doNewItemsCome(List<MyOrderListPojo> orders) {
		datas.addAll(orders);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// The views are looked up once, when a row is first inflated; recycled rows read them back
		// from the tag.
		if(convertView == null){
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.medecament_my_order_list_item, null);

			holder.date = (TextView) convertView.findViewById(R.id.order_date);
			holder.sceneryName = (TextView) convertView.findViewById(R.id.address);
			holder.state = (TextView)convertView.findViewById(R.id.order_state);
			holder.price = (TextView)convertView.findViewById(R.id.medicament_my_order_price);
			

			Log.e("TAG", "rere");
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}

		// The colour is chosen again on every bind, so a recycled row loses a highlight it no
		// longer should have.
		ColorStateList csl = convertView.getResources().getColorStateList(
				position == hotIndex ? R.color.text_hot : R.color.color_text);
		holder.date.setText(datas.get(position).pre_order_date);
		holder.date.setTextColor(csl);
		// The text is the orderNumber string, then the maohao string, then order_id.
		holder.sceneryName.setText(context.getResources().getString(R.string.orderNumber)+
				context.getResources().getString
				(R.string.maohao) + datas.get(position).order_id);
		holder.sceneryName.setTextColor(csl);
		holder.state.setText(context.getResources().getString(R.string.medicament_delivery_man)+
				datas.get(position).receiver);
		holder.state.setTextColor(csl);
		holder.price.setText(context.getResources().getString(R.string.total_price)+
				context.getResources().getString(R.string.maohao)+
				datas.get(position).money);
		holder.price.setTextColor(csl);
		return convertView;
	}

	public List<MyOrderListPojo> getDatas() {
		return datas;
	}

	public void setDatas(List<MyOrderListPojo> datas) {
		this.datas = datas;
	}
}
