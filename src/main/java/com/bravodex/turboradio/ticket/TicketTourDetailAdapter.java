/*
 * Binds the ticket types of one SceneryDetail to list rows. Each row shows the type name, the
 * advised price with strike-through and the actual amount, both prefixed by the money string. The
 * row's order button writes the scenery id, name and chosen ticket into the caller's intent and
 * opens TicketCreateFormView through MainActivity.startContentView. Rows are recycled with a
 * HodlderView kept in the row's tag.
 */
package com.bravodex.turboradio.ticket;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SceneryDetail;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.medicament.MarqueeTextView;

import java.util.List;

public class TicketTourDetailAdapter extends BaseAdapter {
	public List<SceneryDetail.SceneryTicket> list;
	private MainActivity main;
	private Intent intent;
	private SceneryDetail detail;
	public TicketTourDetailAdapter(MainActivity main,SceneryDetail detail, Intent intent) {
		this.main = main;
		this.detail=detail;
		// list is detail.ticketType itself, so a row's position here and
		// detail.ticketType.get(position) in the click handler name the same ticket.
		this.list = detail.ticketType;
		this.intent=intent;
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
		// A new row is inflated and its views looked up once; a recycled row gets them back from
		// the tag set below.
		if (convertView == null) {
			holder=new HodlderView();
			convertView = LayoutInflater.from(main).inflate(R.layout.ticket_tours_detail_praper_item, null);
			holder.ticketType = (MarqueeTextView) convertView.findViewById(R.id.ticketType);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.tong_price = (TextView) convertView.findViewById(R.id.tong_price);
			holder.ding = (ImageButton) convertView.findViewById(R.id.ding);
			holder.ticketType.requestFocus();
			convertView.setTag(holder);
		}else {
			holder=(HodlderView)convertView.getTag();
		}
		holder.ticketType.setText(list.get(position).ticketTypeName);
		holder.price.setText(main.getResources().getString(R.string.money)+list.get(position).adviceAmount);
		// The flag is added to the paint's flags. It is set on every bind because rows are recycled.
		holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tong_price.setText(main.getResources().getString(R.string.money)+list.get(position).amount);
		// OR adds the flag without clearing the others, so repeating it on a recycled row changes
		// nothing further.
		holder.tong_price.getPaint().setFlags(holder.tong_price.getPaint().getFlags() | Paint.LINEAR_TEXT_FLAG);
		// A fresh listener is set on each bind so the position it captures matches the row's
		// current data.
		holder.ding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//票种订单
				intent.putExtra("sceneryId", detail.sceneryId);
				intent.putExtra("sceneryName", detail.sceneryName);
				intent.putExtra("ticketType", detail.ticketType.get(position));
				// One intent serves every row, so each click overwrites the same three extras
				// before the form opens.
				intent.setClass(main, TicketCreateFormView.class);
				main.startContentView(TicketCreateFormView.class, intent);
			}
		});
		return convertView;
	}

	public class HodlderView {
		public MarqueeTextView ticketType;//票种名字
		public TextView price;//价格
		public TextView tong_price;//价格
		public ImageButton ding;//订
	}
}
