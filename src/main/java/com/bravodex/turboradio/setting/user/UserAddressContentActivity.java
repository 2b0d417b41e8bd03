/*
 * Edits one UserAddress, new or existing, as a fixed list of eight UserInfoItem fields: state,
 * city, district, street address, name, zip, mobile and phone, with ids equal to their positions.
 * Tapping a field routes by its editor type either to a text editor activity or to a pick list of
 * states, cities or districts from Locations, and picking a higher level clears the levels below
 * it. Every change sets isModified. Confirm checks the fields and finishes at once when nothing
 * changed. Otherwise it saves the address on a worker thread with addAddress or updateAddress and
 * returns it as the data extra with RESULT_OK.
 */
package com.bravodex.turboradio.setting.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.UserAddress;
import com.bravodex.turboradio.common.BaseActivity;
import com.bravodex.turboradio.common.Locations;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserAddressContentActivity extends TRActivity {

	protected List<UserInfoItem> items;
	protected UserAddressContentAdapter adapter;
	protected UserAddress address;
	protected ListView lvContent;
	protected Locations locations;
	protected Locations.Location mCurrLocation;
	/**
	 * Values loaded from a string array resource; a state in this list lets district and zip stay
	 * empty.
	 */
	protected List<String> SPECIAL_STATE;

	/**
	 * Set by any field change; internalSave skips the server call while it stays false.
	 */
	protected boolean isModified = false;

	protected static final int MSG_UPDATEUI = 100;

	protected static final int REQ_EDITOR = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_useraddress_content);

		initContent();

	}

	protected void initContent() {

		SPECIAL_STATE = Arrays.asList(getResources().getStringArray(
				R.array.useraddress_special_state));

		address = (UserAddress) getIntent().getSerializableExtra("data");
		findViewById(R.id.confirm).setOnClickListener(this);
		lvContent = (ListView) findViewById(R.id.list);
		// items must exist before doUpdateUI creates the adapter on it.
		doUpdate();
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setHotIdx(position);
				doUpdateUI();
				doEdit(items.get(position));
			}

		});

		doUpdateUI();
		// Locations is first used by the pick-list editors, which only open after a row tap.
		locations = new Locations(this);

	}

	protected void doUpdate() {

		// The add order fixes each item's position, and each position must equal the item's id,
		// because doUpdate(UserInfoItem), doListEdit and internalSave all look items up by index.
		items = new ArrayList<UserInfoItem>();

		int index = 0;

		items.add(index++, new UserInfoItem(0, 0, getText(
				R.string.setting_useraddress_label_state).toString(), address.state,
				2, 1, false));
		items.add(index++, new UserInfoItem(1, 0, getText(
				R.string.setting_useraddress_label_city).toString(), address.city,
				3, 1, false));
		items.add(index++, new UserInfoItem(2, 0, getText(
				R.string.setting_useraddress_label_district).toString(), address.district,
				4, 1, true));

		items.add(index++, new UserInfoItem(3, 0, getText(
				R.string.setting_useraddress_label_address).toString(), address.address,
				1, 1, false));
		// The name pattern needs the value to start with a non-space character.
		items.add(index++, new UserInfoItem(4, 0, getText(
				R.string.setting_useraddress_label_name).toString(), address.name,
				1, 1, false, "^\\S+"));

		// The zip pattern accepts exactly 3 or 6 digits.
		items.add(index++, new UserInfoItem(5, 0, getText(
				R.string.setting_useraddress_label_zip).toString(), address.zip,
				1, 2, true, "(^\\d{3}$)|(^\\d{6}$)"));
		// Patterns for mobile (11 digits) and phone (4 to 25 non-space characters).
		items.add(index++, new UserInfoItem(6, 0, getText(
				R.string.setting_useraddress_label_mobile).toString(), address.mobile,
				1, 3, true, "\\d{11}"));
		items.add(index++, new UserInfoItem(7, 0, getText(
				R.string.setting_useraddress_label_phone).toString(), address.phone,
				1, 3, true, "\\S{4,25}"));

	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATEUI == msg.what) {
			doUpdateUI();
		}

		super.onHandleMessage(msg);
	}

	protected void doUpdateUI() {
		if (adapter == null) {
			adapter = new UserAddressContentAdapter(items);
			lvContent.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	protected void doEdit(UserInfoItem item) {
		// Editor types 2, 3 and 4 open pick lists for state, city and district; any other value
		// uses the free-text editor.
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
		}
	}

	protected void doEdit1(UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit1Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEdit2(UserInfoItem item) {
		doListEdit(item, locations.getStates());
	}

	protected void doEdit3(UserInfoItem item) {
		UserInfoItem state = items.get(0);

		// A city can only be picked after a state, since the city list is looked up by state.
		if (state.value == null || "".equals(state.value)) {
			new AlertDialog.Builder(this).setTitle(R.string.warning)
					.setMessage(R.string.setting_useraddress_warning_state).show();
		} else {
			doListEdit(item, locations.getCitys(state.value));
		}
	}

	protected void doEdit4(final UserInfoItem item) {
		UserInfoItem state = items.get(0);
		UserInfoItem city = items.get(1);

		if (city.value == null || "".equals(city.value)) {
			new AlertDialog.Builder(this).setTitle(R.string.warning)
					.setMessage(R.string.setting_useraddress_warning_city).show();
		} else {

			// Districts are looked up by both state and city, and the matching Location also
			// supplies the zip code.
			final List<Locations.Location> districts = locations.getDistricts(state.value, city.value);
			final String datas[] = new String[districts.size()];
			for (int i = 0; i < districts.size(); i++) {
				datas[i] = districts.get(i).district;
			}

			new AlertDialog.Builder(this).setTitle(R.string.title_select)
					.setItems(datas, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!datas[which].equals(item.value)) {
								mCurrLocation = districts.get(which);
								item.value = datas[which];
								// Picking a district overwrites the zip field (position 5) with
								// that district's zip.
								items.get(5).value = mCurrLocation.zip;
								isModified = true;
								adapter.notifyDataSetChanged();
							}

						}
					}).create().show();
		}

	}

	protected void doListEdit(final UserInfoItem item, final String[] datas) {
		new AlertDialog.Builder(this).setTitle(R.string.title_select)
				.setItems(datas, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picking the current value changes nothing and leaves isModified alone.
						if (!datas[which].equals(item.value)) {
							item.value = datas[which];
							// A new state empties city and district, and a new city empties
							// district, so no city or district of the old choice can remain.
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
			UserInfoItem item = (UserInfoItem) data.getSerializableExtra("data");
			doUpdate(item);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void doUpdate(UserInfoItem item) {
		// The returned item is matched by id, which works because ids equal positions in items.
		UserInfoItem d = items.get(item.id);
		if (d.value != item.value) {
			d.value = item.value;
			adapter.notifyDataSetChanged();
			isModified = true;
		}
	}

	protected void doConfirm(View v) {

		internalSave();

	}

	protected void internalSave() {
		for (UserInfoItem item : items) {
			// District and zip are required unless the chosen state is in SPECIAL_STATE; for
			// example, an empty zip under a state not in that list stops the save with a required
			// message.
			if (item.id == 2 || item.id == 5) {
				UserInfoItem state = items.get(0);
				if (!SPECIAL_STATE.contains(state.value) && "".equals(item.value)) {
					Toast.makeText(this, "[" + item.name + "]" + getText(R.string.v_required), 1)
							.show();
					return;
				}
			}
			// validate returns an error message, or null when the field passes; the first failure
			// stops the save.
			String msg = item.validate();
			if (msg != null) {
				Toast.makeText(this, msg, 1).show();
				return;
			}
		}

		UserInfoItem item = items.get(0);
		String mobile = items.get(6).value;
		String phone = items.get(7).value;

		// At least one of mobile and phone must be given; if both are null or empty, the save
		// stops.
		if (("".equals(mobile) | mobile == null) & ("".equals(phone) | phone == null)) {
			Toast.makeText(this, R.string.setting_userinfo_valid_mobileandphone, Toast.LENGTH_LONG)
					.show();
		} else {
			// With nothing changed the activity closes without setting a result, so the caller
			// sees RESULT_CANCELED.
			if (!isModified) {
				this.finish();
				return;
			}

			final ProgressDialog pd = doShowProgress(R.string.msg_loading);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Copies the fields back by position, in the order doUpdate added them.
					int index = 0;
					address.state = items.get(index++).value;
					address.city = items.get(index++).value;
					address.district = items.get(index++).value;
					address.address = items.get(index++).value;
					address.name = items.get(index++).value;
					address.zip = items.get(index++).value;
					address.mobile = items.get(index++).value;
					address.phone = items.get(index++).value;

					try {
						// An address with no id is new and is added; one with an id is updated.
						if (address.id == null || "".equals(address.id)) {
							EndUserApi.addAddress(address);
						} else {
							EndUserApi.updateAddress(address);
						}

						// UserAddressActivity merges this returned address into its list by id.
						Intent intent = new Intent();
						intent.putExtra("data", address);
						setResult(RESULT_OK, intent);
						finish();
					} catch (TRException e) {
						// On failure the activity stays open with the edits kept, and the dialog
						// is still dismissed.
						BaseActivity.handleServerError(e);
					}

					pd.dismiss();
				}
			}).start();
		}
	}

}
