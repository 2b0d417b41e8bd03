/*
 * Renders UserInfoItem rows for the delivery form: rows 0 and 1 use the address layout and the
 * rest use the standard item layout. getView inflates a fresh view every time and stores each
 * row's value TextView in edits, keyed by position. getEditTextValue and setUserPhone read from
 * that map later. The last row is treated as the mobile number: unless its value is 11 characters
 * long, a bind button replaces the value and posts MSG_GO_BIND_MOBILE to the MainActivity handler.
 * hotIndex picks the one row drawn with the highlight text colour and background.
 */
package com.bravodex.turboradio.medicament;

import android.content.res.ColorStateList;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.setting.user.UserInfoItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * ADAPTER
 */
@SuppressWarnings("deprecation")
public class DeliveryAdapter extends BaseAdapter {

	protected List<UserInfoItem> datas;
	public boolean isModified;

	/**
	 * Holds the most recent value TextView for each position. It is filled only as getView runs,
	 * so it covers only rows rendered so far.
	 */
	protected Map<Integer, TextView> edits = null;

	private MainActivity main = null;

	private int hotIndex = -1;

	public DeliveryAdapter(List<UserInfoItem> datas, MainActivity main) {
		this.datas = datas;
		this.main = main;
		isModified = false;
		edits = new HashMap<Integer, TextView>();
	}

	public void setDatas(List<UserInfoItem> datas) {
		this.datas = datas;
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
		// The row id is the item's imgId, not its position.
		return datas.get(position).imgId;
	}

	public void setHotIndex(int index) {
		this.hotIndex = index;
	}

	/**
	 * Copies on-screen text back into the last three items, from index size-1 down to size-3. With
	 * four rows that is indexes 3, 2 and 1. Those positions must already have been rendered so
	 * that edits holds their views.
	 */
	public void getEditTextValue(List<UserInfoItem> datas) {
		for (int i = datas.size() - 1; i > datas.size() - 4; i--) {
			datas.get(i).value = edits.get(i).getText().toString();
		}
	}

	public void setUserPhone(String mobile) {
		// Does nothing when the last row has not been rendered yet.
		if (edits == null || edits.get(datas.size() - 1) == null) {
			return;
		}
		edits.get(datas.size() - 1).setText(mobile);
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {

		UserInfoItem data = datas.get(position);
		// The first two rows use the address layout; their value backgrounds are also made
		// transparent further down.
		if (position < 2) {
			convertview = ViewGroup.inflate(parent.getContext(), R.layout.setting_userinfo_item_address, null);
		} else {
			convertview = ViewGroup.inflate(parent.getContext(), R.layout.setting_userinfo_item, null);
		}

		String valueTxt = data.value;


		final ViewGroup container = (ViewGroup) convertview;

		// Both layouts must keep their children in this order: name, value, then button.
		final TextView name = (TextView) container.getChildAt(0);
		final TextView value = (TextView) container.getChildAt(1);
		final Button btnPhone = (Button) container.getChildAt(2);

		name.setPadding(0, 15, 0, 15);

		ColorStateList colorStateList = convertview.getResources().getColorStateList(
				position == hotIndex ? R.color.text_hot : R.color.color_text);

		name.setText(data.name);

		name.setTextColor(colorStateList);

		value.setText(valueTxt);

		edits.put(position, value);

		if (position < 2) {
			value.setBackgroundResource(R.drawable.transparent);
		}
		// With a non-null value of any length other than 11 (an empty string, for example), the
		// button replaces the value. An 11-character value, or a null one, falls through to the
		// else branch and is disabled.
		if (position == datas.size() - 1 && data.value != null && data.value.toString().length() != 11) {
			btnPhone.setVisibility(View.VISIBLE);
			value.setVisibility(View.GONE);
			btnPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// arg1 tells the handler that the bind flow started from the user centre.
					Message msg = main.getHandler().obtainMessage();
					msg.arg1 = MainActivity.BIND_TYPE_USER_CENTER;
					msg.what = MainActivity.MSG_GO_BIND_MOBILE;

					main.getHandler().sendMessage(msg);
				}
			});
		} else if (position == datas.size() - 1) {
			value.setEnabled(false);
		}

		convertview.setBackgroundResource((hotIndex == position ? R.drawable.bg_selected : R.drawable.list_item));

		return convertview;
	}
}
