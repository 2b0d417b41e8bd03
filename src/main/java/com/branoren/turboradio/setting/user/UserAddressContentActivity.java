/*
 * Edits one address as a list of eight UserInfoItem rows: state, city, district, street, name,
 * zip, mobile, phone, whose ids equal their positions. A tap routes by item.editor: 2, 3 and 4
 * pick from Locations a state, a city of the chosen state, or a district of the chosen state and
 * city, and other values open UserInfoEdit1Activity, whose result is merged back by id. Changes
 * set isModified; confirm validates the rows and, if anything changed, copies them back into
 * address and adds or updates it on the server on a worker thread, finishing with RESULT_OK and
 * the address under "data".
 */
package com.branoren.turboradio.setting.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.common.Locations;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserAddressContentActivity extends TRActivity {

	protected static final int REQ_EDITOR = 1;

	protected static final int MSG_UPDATEUI = 100;

	protected ListView lvContent;

	protected Locations locations;
	protected UserAddressContentAdapter adapter;

	protected UserAddress address;
	protected List<UserInfoItem> items;

	protected boolean isModified = false;

	/**
	 * States for which district and zip may be left empty.
	 */
	protected List<String> SPECIAL_STATE;

	/**
	 * The last district picked, kept with its zip.
	 */
	protected Locations.Location mCurrLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(com.branoren.turboradio.R.layout.setting_useraddress_content);
		initContent();
	}

	protected void initContent() {

		this.SPECIAL_STATE = Arrays.asList(getResources().getStringArray(
				R.array.useraddress_special_state));
		this.address = (UserAddress) getIntent().getSerializableExtra("data");
		this.findViewById(R.id.confirm).setOnClickListener(this);

		this.lvContent = (ListView) this.findViewById(R.id.list);
		// Rows must exist before doUpdateUI builds the adapter on them. locations is only used by
		// the pick lists, which run on taps after initContent.
		doUpdate();
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setHotIdx(position);
				doUpdateUI();
				doEdit(items.get(position));
			}
		});
		doUpdateUI();
		locations = new Locations(this);
	}

	protected void doUpdate() {

		// Ids run 0 to 7 and equal list positions; doUpdate(item), the pick lists and internalSave
		// all rely on this order.
		int id = 0;
		this.items = new ArrayList<UserInfoItem>();
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_state).toString(),
				this.address.state, 2, 1, false));
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_city).toString(),
				this.address.city, 3, 1, false));
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_district).toString(),
				this.address.district, 4, 1, true));
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_address).toString(),
				this.address.address, 1, 1, false));
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_name).toString(),
				this.address.name, 1, 1, false, "^\\S+"));
		// The zip pattern accepts exactly three or six digits: "123" or "123456", not "1234".
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_zip).toString(),
				this.address.zip, 1, 2, true, "(^\\d{3}$)|(^\\d{6}$)"));
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_mobile).toString(),
				this.address.mobile, 1, 3, true, "\\d{11}"));
		this.items.add(new UserInfoItem(id++, 0, getText(
				R.string.setting_useraddress_label_phone).toString(),
				this.address.phone, 1, 3, true, "\\S{4,25}"));
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATEUI == msg.what) {
			doUpdateUI();
		}
		super.onHandleMessage(msg);
	}

	protected void doUpdateUI() {
		if (this.adapter == null) {
			adapter = new UserAddressContentAdapter(this.items);
			lvContent.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	protected void doEdit(UserInfoItem item) {
		switch (item.editor) {
		case 2:
			doEdit2(item);
			break;
		case 3:
			doEdit3(item);
			break;
		case 4:
			doEdit4(item);
			break;
		default:
			doEdit1(item);
			break;
		}
	}

	protected void doEdit1(UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit1Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEdit2(UserInfoItem item) {
		this.doListEdit(item, this.locations.getStates());
	}

	/**
	 * A city list needs a state; with none, a warning shows and nothing opens.
	 */
	protected void doEdit3(UserInfoItem item) {
		UserInfoItem state = items.get(0);
		if (state.value == null || "".equals(state.value)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.warning)
					.setMessage(R.string.setting_useraddress_warning_state)
					.show();
			return;
		}
		this.doListEdit(item, this.locations.getCitys(state.value));
	}

	/**
	 * Needs a city. The names array parallels districts, so the tapped index selects both the name
	 * and its Location.
	 */
	protected void doEdit4(final UserInfoItem item) {
		UserInfoItem state = items.get(0);
		UserInfoItem city = items.get(1);
		if (city.value == null || "".equals(city.value)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.warning)
					.setMessage(R.string.setting_useraddress_warning_city)
					.show();
			return;
		}
		final List<Locations.Location> districts = this.locations.getDistricts(
				state.value, city.value);
		final String[] datas = new String[districts.size()];
		for (int i = 0; i < districts.size(); i++) {
			datas[i] = districts.get(i).district;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_select)
				.setItems(datas, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.equals(item.value, datas[which])) {
							mCurrLocation = districts.get(which);
							item.value = datas[which];
							// Picking a district overwrites the zip row (position 5) with that
							// district's zip.
							items.get(5).value = mCurrLocation.zip;
							isModified = true;
							adapter.notifyDataSetChanged();
						}
					}
				}).create().show();
	}

	protected void doListEdit(final UserInfoItem item, final String[] datas) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_select)
				.setItems(datas, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.equals(item.value, datas[which])) {
							item.value = datas[which];
							// A new state clears city and district; a new city clears only
							// district, so lower levels never keep values from an old parent.
							if (item.id == 0) {
								items.get(1).value = "";
								items.get(2).value = "";
							} else if (item.id == 1) {
								items.get(2).value = "";
							}
							isModified = true;
							adapter.notifyDataSetChanged();
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_EDITOR && RESULT_OK == resultCode) {
			UserInfoItem item = (UserInfoItem) data
					.getSerializableExtra("data");
			doUpdate(item);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finds the row by id as a position. An unchanged value returns early and leaves isModified as
	 * it was.
	 */
	protected void doUpdate(UserInfoItem item) {
		UserInfoItem d = items.get(item.id);
		if (TextUtils.equals(d.value, item.value)) {
			return;
		}
		d.value = item.value;
		adapter.notifyDataSetChanged();
		isModified = true;
	}

	protected void doConfirm(View v) {
		internalSave();
	}

	protected void internalSave() {

		// District (id 2) and zip (id 5) must be non-empty unless the state is in SPECIAL_STATE; a
		// null value passes this check. Each row is then validated, and the first failure shows a
		// toast and stops the save.
		for (UserInfoItem item : this.items) {
			if (item.id == 2 || item.id == 5) {
				UserInfoItem state = items.get(0);
				if (!SPECIAL_STATE.contains(state.value)
						&& ("".equals(item.value))) {
					Toast.makeText(this, "[" + item.name + "]"
							+ getText(R.string.v_required), Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			String msg = item.validate();
			if (msg != null) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
		}
		UserInfoItem mobileItem = items.get(6);
		UserInfoItem phoneItem = items.get(7);
		// At least one of mobile or phone is required; both empty stops the save.
		boolean mobileNull = (mobileItem.value == null || "".equals(mobileItem.value));
		boolean phoneNull = (phoneItem.value == null || "".equals(phoneItem.value));
		if (mobileNull & phoneNull) {
			Toast.makeText(this,
					R.string.setting_userinfo_valid_mobileandphone,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Nothing changed: finishing without setResult gives the caller RESULT_CANCELED, so its
		// list is not touched.
		if (!this.isModified) {
			this.finish();
			return;
		}
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Copies rows back in the order doUpdate built them.
				int id = 0;
				address.state = items.get(id++).value;
				address.city = items.get(id++).value;
				address.district = items.get(id++).value;
				address.address = items.get(id++).value;
				address.name = items.get(id++).value;
				address.zip = items.get(id++).value;
				address.mobile = items.get(id++).value;
				address.phone = items.get(id++).value;
				try {
					// An address with no id is new and is added; otherwise the existing one is
					// updated. A TRException skips the result and leaves the screen open.
					if (address.id != null && !"".equals(address.id)) {
						EndUserApi.updateAddress(address);
					} else {
						EndUserApi.addAddress(address);
					}
					Intent intent = new Intent();
					intent.putExtra("data", address);
					setResult(RESULT_OK, intent);
					UserAddressContentActivity.this.finish();
				} catch (TRException e) {
					handleServerError(e);
				}
				pd.dismiss();
			}
		}).start();
	}
}
