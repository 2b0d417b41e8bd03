/*
 * Shows the user's saved addresses in a list and lets the user pick, edit, add, delete or mark one
 * as default. Each server call through EndUserApi runs on a new thread behind a progress dialog.
 * The thread updates datas and sends MSG_UPDATEUI, and onHandleMessage then builds or refreshes
 * UserAddressAdapter through doUpdateUI. When the launching intent carries a GET_ADDRESS extra,
 * tapping a row returns that address to the caller instead of opening it. Adds and edits go to
 * other activities under REQ_EDIT, and the address they return is merged back into datas by id.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.UserAddress;
import com.bravodex.turboradio.common.BaseActivity;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

public class UserAddressActivity extends TRActivity {

	/**
	 * Handler message asking for the list to be redrawn from datas.
	 */
	protected static final int MSG_UPDATEUI = 100;

	protected static final int REQ_EDIT = 1;

	/**
	 * Addresses last loaded from the server; null until the first load finishes, which
	 * doAddAddress checks.
	 */
	protected List<UserAddress> datas;
	protected ListView lvContent;

	protected UserAddressAdapter adapter;

	/**
	 * Set when add is pressed before datas has loaded, so the next doUpdateUI opens the add screen
	 * once the load arrives.
	 */
	protected boolean isAdd;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_useraddress);

		initContent();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so the event is never reported as consumed here, even after
		// Back cancels and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
		return false;
	}

	protected void initContent() {

		findViewById(R.id.add).setOnClickListener(this);

		lvContent = (ListView) findViewById(R.id.list);

		// The load runs off the main thread; the list itself is built later in onHandleMessage,
		// after doUpdate sends MSG_UPDATEUI.
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				doUpdate();
				pd.dismiss();
			}
		}).start();

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setHotIdx(position);
				adapter.setDeleteState(false);
				doUpdateUI();
				// Picker mode: the caller's UserInfoItem gets the address text (city, district and
				// street joined with no separator), and the full UserAddress goes along as
				// userAddress.
				if (getIntent().getExtras().get("GET_ADDRESS") != null) {
					UserInfoItem user = (UserInfoItem) getIntent().getExtras().get("data");
					user.value = datas.get(position).city + datas.get(position).district
							+ datas.get(position).address;
					getIntent().putExtra("data", user);
					getIntent().putExtra("userAddress", datas.get(position));
					setResult(RESULT_OK, getIntent());
					finish();

				} else {
					// Otherwise the row opens UserAddressViewActivity, whose RESULT_OK is merged
					// in onActivityResult.
					doEdit(datas.get(position));
				}
			}

		});

		lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press marks the row as hot and shows its delete cover; the adapter wires
				// the cover and delete button clicks to this activity.
				adapter.setHotIdx(position);
				adapter.setDeleteState(true);
				doUpdateUI();
				return true;
			}
		});
	}

	protected void doUpdate() {

		try {
			// If the call throws TRException, datas keeps its previous value and no redraw is
			// requested.
			datas = EndUserApi.getAddressList();
			handler.sendEmptyMessage(MSG_UPDATEUI);

		} catch (TRException e) {
			handleServerError(e);
		}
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

			// Picker mode builds the adapter with isShowDefault false, so rows show no default
			// marker to tap.
			if (getIntent().getExtras().get("GET_ADDRESS") != null) {
				adapter = new UserAddressAdapter(datas, this, false);
			} else {
				adapter = new UserAddressAdapter(datas, this);
			}

			lvContent.setAdapter(adapter);
		} else {
			// The adapter must be pointed at the current list because doDelAddress swaps datas for
			// a new copy.
			adapter.datas = datas;
			adapter.notifyDataSetChanged();
		}
		// Finishes an add requested before the first load; clearing the flag keeps later redraws
		// from reopening the add screen.
		if (isAdd) {
			doAddAddress(null);
			isAdd = false;
		}
	}

	protected void doDelAddress(View v) {
		// The address to delete is the row last long-pressed, taken from the adapter's hot index.
		final UserAddress address = datas.get(adapter.getHotIdx());

		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EndUserApi.deleteAddress(address);
					adapter.setDeleteState(false);
					// Removes by object, not by index, so the local list drops the same entry the
					// server deleted. A copy loses it, so the list shown changes only when the
					// update is handled.
					datas = new ArrayList<UserAddress>(datas);
					datas.remove(address);
					// 删除的是默认地址,则将第新的地址设置默认地址
					if ("true".equals(address.is_default) && datas.size() > 0) {
						datas.get(0).is_default = "true";
						EndUserApi.updateAddress(datas.get(0));
					}
					handler.sendEmptyMessage(MSG_UPDATEUI);

				} catch (Exception e) {
					BaseActivity.handleServerError(e);
				}
				pd.dismiss();
			}
		}).start();
	}

	protected void doDeleteCover(View v) {
		// Hides the clicked cover and leaves delete mode without a redraw.
		adapter.setDeleteState(false);
		v.setVisibility(View.GONE);
	}

	protected void doAddAddress(View v) {
		if (datas == null) {
			isAdd = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					doUpdate();
				}
			}).start();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, UserAddressContentActivity.class);
			UserAddress address = new UserAddress();
			// The first address starts as default: with an empty list is_default is "true",
			// otherwise "false".
			address.is_default = datas.size() == 0 ? "true" : "false";
			intent.putExtra("data", address);
			startActivityForResult(intent, REQ_EDIT);
		}
	}

	protected void doEdit(UserAddress userAddress) {
		Intent intent = new Intent();
		intent.setClass(this, UserAddressViewActivity.class);
		intent.putExtra("data", userAddress);
		startActivityForResult(intent, REQ_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQ_EDIT == requestCode && RESULT_OK == resultCode) {

			UserAddress address = (UserAddress) data.getSerializableExtra("data");
			// n ends as the index of the last entry with the same id. For example, ids [a, b] with
			// b returned give n = 1 and an in-place replacement, while an unknown id leaves n = -1
			// and the address is appended.
			int n = -1;

			for (UserAddress addr : datas) {
				if (addr.id.equals(address.id)) {
					n = datas.indexOf(addr);
				}
			}

			if (-1 != n) {
				datas.remove(n);
				datas.add(n, address);
			} else {
				datas.add(address);
			}

			doUpdateUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void doSetDefault(final int pos) {
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The chosen entry is flagged before the server call so updateAddress sends it
					// as default. Afterwards every local entry is cleared and only pos is set
					// again, so defaults [true, false] with pos 1 end as [false, true].
					datas.get(pos).is_default = "true";
					EndUserApi.updateAddress(datas.get(pos));
					for (UserAddress addr : datas) {
						addr.is_default = "false";
					}
					datas.get(pos).is_default = "true";
					handler.sendEmptyMessage(MSG_UPDATEUI);

				} catch (TRException e) {
					BaseActivity.handleServerError(e);
				}
				pd.dismiss();
			}
		}).start();
	}
}
