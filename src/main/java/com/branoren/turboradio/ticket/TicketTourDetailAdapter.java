/*
 * Supplies the rows of a ticket-type list for one scenery detail: each row shows the type name,
 * then the advice amount struck through, then the amount, both prices after the money string. Rows
 * reuse their child views through a HodlderView kept in the row's tag. Tapping a row's button
 * writes the scenery id, the scenery name and that ticket onto one shared intent, then opens
 * TicketCreateFormView through MainActivity.startContentView.
 */
package com.branoren.turboradio.ticket;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SceneryDetail;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.medicament.MarqueeTextView;

import java.util.List;

public class TicketTourDetailAdapter extends BaseAdapter {

	private MainActivity main;
	private SceneryDetail detail;
	/**
	 * Same list object as detail.ticketType, so getCount and getItem read the detail's own
	 * tickets, and detail.ticketType.get(position) in the click handler picks the same entry the
	 * row shows.
	 */
	public List<SceneryDetail.SceneryTicket> list;
	/**
	 * One intent serves every row, and each tap overwrites its sceneryId, sceneryName and
	 * ticketType extras before the form starts.
	 */
	private Intent intent;

	public TicketTourDetailAdapter(MainActivity main, SceneryDetail detail, Intent intent) {
		this.main = main;
		this.detail = detail;
		list = detail.ticketType;
		this.intent = intent;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HodlderView holder;
		// Only a fresh row inflates the layout and looks up its children. A recycled row gets them
		// back from the tag, so the binding below must reset every field it shows.
		if (convertView == null) {
			holder = new HodlderView();
			convertView = LayoutInflater.from(main).inflate(R.layout.ticket_tours_detail_praper_item, null);
			holder.ticketType = (MarqueeTextView) convertView.findViewById(R.id.ticketType);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.tong_price = (TextView) convertView.findViewById(R.id.tong_price);
			holder.ding = (ImageButton) convertView.findViewById(R.id.ding);
			holder.ticketType.requestFocus();
			convertView.setTag(holder);
		} else {
			holder = (HodlderView) convertView.getTag();
		}
		holder.ticketType.setText(list.get(position).ticketTypeName);
		// 建议价格
		holder.price.setText(main.getResources().getString(R.string.money) + "" + list.get(position).adviceAmount);
		/** 中间划线 **/
		holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tong_price.setText(main.getResources().getString(R.string.money) + "" + list.get(position).amount);
		// The flag is added to the paint's flag set.
		holder.tong_price.getPaint().setFlags(holder.tong_price.getPaint().getFlags() | Paint.LINEAR_TEXT_FLAG);
		// A new listener replaces the old one on each bind, so a recycled row's button books the
		// ticket at its current position, not the one the row was built for.
		holder.ding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.putExtra("sceneryId", detail.sceneryId);
				intent.putExtra("sceneryName", detail.sceneryName);
				intent.putExtra("ticketType", detail.ticketType.get(position));
				intent.setClass(main, TicketCreateFormView.class);
				main.startContentView(TicketCreateFormView.class, intent);
			}
		});
		return convertView;
	}

	public class HodlderView {
		public MarqueeTextView ticketType;
		public TextView price;
		public TextView tong_price;
		public ImageButton ding;
	}

}
