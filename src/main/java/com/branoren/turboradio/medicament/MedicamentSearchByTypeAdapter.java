/*
 * List adapter that shows the name of each MedicamentType as one row, in the order of the list it
 * was given, with the position used as the item id.
 */
package com.branoren.turboradio.medicament;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MedicamentType;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;

/**
 * 按分类查找: one row per category name, in list order.
 */
public class MedicamentSearchByTypeAdapter extends BaseAdapter {
	private MainActivity main;
	private ArrayList<MedicamentType> types;

	/**
	 * The list is stored as given, not copied, so later changes to it show once the list view is
	 * refreshed.
	 */
	public MedicamentSearchByTypeAdapter(MainActivity main,
			ArrayList<MedicamentType> types) {
		this.main = main;
		this.types = types;
	}

	public int getCount() {
		return types.size();
	}

	public Object getItem(int position) {
		return types.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list view offers no recycled one. A recycled row
		// keeps its old view and only gets its text replaced.
		if (convertView == null) {
			convertView = main.getLayoutInflater().inflate(
					R.layout.medicament_type_item, null);
		}
		((TextView) convertView.findViewById(R.id.typeName)).setText(types
				.get(position).name);
		return convertView;
	}
}
