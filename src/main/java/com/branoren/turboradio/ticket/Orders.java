/*
 * Builds the list of order categories from the comma-separated module codes in Global.module_icons
 * and opens the matching screen when a row is tapped. initContent maps each recognised code to a
 * label and a target view class in an OrderSerializable. It hands that list to OrderAdapter for
 * display, and the click handler starts the class at the tapped position. onResume repeats
 * initContent, so the list is rebuilt from the current codes.
 */
package com.branoren.turboradio.ticket;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.hotel.HotelOrderListShow;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.main.NotimplContentView;
import com.branoren.turboradio.medicament.MyShoppingCartView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看订单类别,订单购票或订房.
 */
public class Orders extends MainContentView {
	private ListView listView;
	private List<OrderSerializable> list;

	public Orders(MainActivity main, Intent intent) {
		super(main, intent);
	}

	protected int getContentView() {
		return R.layout.orders_list;
	}

	protected void initContent() {
		listView = (ListView) findViewById(R.id.orders_list);
		list = new ArrayList<OrderSerializable>();
		// Codes are matched exactly and in the order given. Unknown codes are skipped and repeated
		// codes give repeated rows; for example, "JIUDIAN,YIYAO" yields the hotel row and then the
		// shopping-cart row.
		String[] modules = Global.module_icons.split(",");
		for (String m : modules) {
			if ("CAIPIAO".equals(m)) {
				list.add(new OrderSerializable(getResources().getString(
						R.string.icon_caipiao), NotimplContentView.class));
			} else if ("JIUDIAN".equals(m)) {
				list.add(new OrderSerializable(getResources().getString(
						R.string.icon_jiudian), HotelOrderListShow.class));
			} else if ("JINGDIAN".equals(m)) {
				list.add(new OrderSerializable(getResources().getString(
						R.string.scenery), SceneryOrderListView.class));
			} else if("YIYAO".equals(m)) {
				list.add(new OrderSerializable(getResources().getString(
						R.string.icon_yiyao), MyShoppingCartView.class));
			}
		}
		OrderAdapter adapter = new OrderAdapter(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The position indexes the same list the adapter displays, so each row opens its
				// own target class with an empty intent.
				main.startContentView(list.get(position)
						.getClazz(), intent);
			}

		});
	}
	
	protected void onResume() {
		super.onResume();
		initContent();
	}

	public class HolderView {
		public TextView tv;
	}

	private class OrderAdapter extends BaseAdapter {

		private List<OrderSerializable> list;

		public OrderAdapter(List<OrderSerializable> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int index) {
			return list.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * A row and its holder are inflated and tagged only when no recycled view is passed in. In
		 * both cases the text view is then reached through the tag.
		 */
		public View getView(int index, View view, ViewGroup viewGroup) {
			HolderView holder = null;
			if (view == null) {
				holder = new HolderView();
				view = main.getLayoutInflater().inflate(
						R.layout.orders_list_item, null);
				holder.tv = (TextView) view.findViewById(R.id.typeName);
				view.setTag(holder);
			}
			holder = (HolderView) view.getTag();
			holder.tv.setText(list.get(index).getTypeName());

			return view;
		}

	}

}
