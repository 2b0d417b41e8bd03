/*
 * Builds the list of order categories. initContent splits the comma-separated Global.module_icons
 * and maps each recognised code to a label and the view class to open. The result is shown through
 * OrderAdapter, and a tap starts that class through main.startContentView with an empty Intent.
 * onResume calls initContent again, so the list is rebuilt from the current module_icons each time
 * the view comes back.
 */
package com.bravodex.turboradio.ticket;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.hotel.HotelOrderListShow;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.main.NotimplContentView;
import com.bravodex.turboradio.medicament.MyShoppingCartView;

import java.util.ArrayList;
import java.util.List;

public class Orders extends MainContentView{


	private ListView listView;
	private List<OrderSerializable> list;

	public Orders(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.orders_list;
	}

	@Override
	protected void initContent() {
		listView = (ListView) findViewById(R.id.orders_list);
		list = new ArrayList<OrderSerializable>();

		// Rows follow the order of the codes in the string. Unknown codes are skipped, and
		// duplicates give duplicate rows. Split does not trim, so "JIUDIAN,XYZ,YIYAO" gives a
		// hotel row and then a medicament row, while " YIYAO" with a leading space matches
		// nothing.
		for (String m :  Global.module_icons.split(",")) {

			if ("CAIPIAO".equals(m)) {
				list.add(new OrderSerializable(getResources().getString(R.string.icon_caipiao), NotimplContentView.class));
			} else if ("JIUDIAN".equals(m)) {
				list.add(new OrderSerializable(getResources().getString(R.string.icon_jiudian), HotelOrderListShow.class));
			}  else if ("JINGDIAN".equals(m)) {
				list.add(new OrderSerializable(getResources().getString(R.string.scenery), SceneryOrderListView.class));
			} else  if ("YIYAO".equals(m)){
				list.add(new OrderSerializable(getResources().getString(R.string.icon_yiyao), MyShoppingCartView.class));
			}

		}

		OrderAdapter adapter = new OrderAdapter(list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				// The adapter holds this same list instance, so the clicked position indexes the
				// row that was drawn.
				main.startContentView(list.get(position).getClazz(), intent);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume creates a fresh list, a new adapter and a new click listener.
		initContent();
	}

	private class OrderAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list by reference rather than a copy.
		 */
		private List<OrderSerializable> list;
		public OrderAdapter(List<OrderSerializable> list) {
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// A recycled row keeps its HolderView in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = main.getLayoutInflater().inflate(R.layout.orders_list_item, null);
				holderView.tv = (TextView) convertView.findViewById(R.id.typeName);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.tv.setText(list.get(position).getTypeName());
			return convertView;
		}		
	}

	public class HolderView{
		public TextView tv;

	}

}
