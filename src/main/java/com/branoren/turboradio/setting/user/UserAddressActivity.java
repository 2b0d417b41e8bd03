/*
 * Lists the user's saved addresses and lets the user pick, view, add, delete or mark one as
 * default. Loads run on worker threads that fill datas and send MSG_UPDATEUI through handler, and
 * onHandleMessage answers it with doUpdateUI, which builds the adapter once and afterwards points
 * it at the current list. When the intent carries GET_ADDRESS, a tap hands the chosen address back
 * as the result instead of opening it, and the adapter hides the default markers. Addresses saved
 * in the screens opened under REQ_EDIT come back through onActivityResult and are merged into
 * datas by id.
 */
package com.branoren.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

public class UserAddressActivity extends TRActivity {

	protected static final int MSG_UPDATEUI = 100;
	protected static final int REQ_EDIT = 1;
	
	protected ListView lvContent;
	protected UserAddressAdapter adapter;
	
	protected List<UserAddress> datas;
	/**
	 * Set when an add is asked for before any list is loaded; doUpdateUI reads it after the load
	 * and clears it.
	 */
	protected boolean isAdd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(com.branoren.turboradio.R.layout.setting_useraddress);
		initContent();
	}
	
	/**
	 * Returns false for every key. Back first finishes with RESULT_CANCELED, handing the incoming
	 * intent back.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, getIntent());
			this.finish();
		}
		return false;
	}
	
	protected void initContent(){
		
		this.findViewById(R.id.add).setOnClickListener(this);
		
		this.lvContent = (ListView) this.findViewById(R.id.list);
		
		// The worker thread dismisses the dialog after doUpdate returns, on success or failure,
		// because doUpdate catches TRException itself.
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
            @Override
            public void run() {
            	doUpdate();
            	pd.dismiss();
            }
        }).start();
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setHotIdx(position);
				adapter.setDeleteState(false);
				doUpdateUI();
				// Picker mode: getExtras() must not be null here. The value joins city, district
				// and street with nothing between them, so city "A", district "B" and street "C 1"
				// give "ABC 1".
				if(getIntent().getExtras().get("GET_ADDRESS") != null){
					UserInfoItem user = (UserInfoItem) getIntent().getExtras().get("data");
					user.value = datas.get(position).city+""+datas.get(position).district+""+datas.get(position).address;
					getIntent().putExtra("data", user);
					getIntent().putExtra("userAddress", datas.get(position));
					setResult(RESULT_OK, getIntent());
					UserAddressActivity.this.finish();
				}else{
					doEdit(datas.get(position));	
				}
			}
		});
		
		this.lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setHotIdx(position);
				adapter.setDeleteState(true);
				doUpdateUI();
				
				return true;
			}
		});
	}
	
	/**
	 * Runs on a worker thread, so datas is assigned there and only read once the posted
	 * MSG_UPDATEUI reaches doUpdateUI.
	 */
	protected void doUpdate() {
		try {
			this.datas = EndUserApi.getAddressList();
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
	
	protected void doUpdateUI(){
		// In picker mode the adapter gets false, which blanks the default markers and leaves them
		// unclickable.
		if (adapter == null) {
			if(getIntent().getExtras().get("GET_ADDRESS") != null){
				adapter = new UserAddressAdapter(datas, this, false);
			}else{
				adapter = new UserAddressAdapter(datas, this);		
			}
			lvContent.setAdapter(adapter);
		} else {
			// Needed because doDelAddress replaces datas with a new list, which the adapter would
			// otherwise not see.
			adapter.datas = datas;
			adapter.notifyDataSetChanged();
		}
		if(this.isAdd){
			doAddAddress(null);
			isAdd = false;
		}
	}
	
	/**
	 * Deletes the row at the adapter's hot index, which a long press or tap has set. If that row
	 * was the default and others remain, the first remaining row becomes the default on the server
	 * too.
	 */
	protected void doDelAddress(View v){
		final UserAddress address = datas.get(adapter.getHotIdx());
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
					EndUserApi.deleteAddress(address);
					adapter.setDeleteState(false);
					// A copy loses the row, so the list shown changes only when the update is handled.
					datas = new ArrayList<UserAddress>(datas);
					datas.remove(address);
					if("true".equals(address.is_default)&&datas.size()>0){
						datas.get(0).is_default="true";
						EndUserApi.updateAddress(datas.get(0));
					}
					handler.sendEmptyMessage(MSG_UPDATEUI);
				} catch (Exception e) {
					handleServerError(e);
				}
				pd.dismiss();
            }
        }).start();
	}
	
	/**
	 * Leaves delete mode and hides the cover view that was clicked.
	 */
	protected void doDeleteCover(View v){
		adapter.setDeleteState(false);
		v.setVisibility(View.GONE);
	}
	
	protected void doAddAddress(View v){
		
		// With no list yet, it is loaded first, off the main thread; doUpdateUI then calls back here
		// through isAdd.
		if(datas == null){
			this.isAdd = true;
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	doUpdate();
	            }
	        }).start();
			return ;
		}
		Intent intent = new Intent();
		intent.setClass(this, UserAddressContentActivity.class);
		UserAddress data = new UserAddress();
		// The first address saved becomes the default: with an empty list the new one starts as
		// "true".
		data.is_default = datas.size()==0 ? "true":"false";
		intent.putExtra("data", data);
		startActivityForResult(intent, REQ_EDIT);
	}
	
	protected void doEdit(UserAddress userAddress){
		Intent intent = new Intent();
		intent.setClass(this, UserAddressViewActivity.class);
		intent.putExtra("data", userAddress);
		startActivityForResult(intent, REQ_EDIT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Listed addresses must have non-null ids. A returned id that matches replaces that entry
		// in place, keeping its position; an unknown id, such as a newly added address, is
		// appended.
		if(REQ_EDIT == requestCode && RESULT_OK == resultCode){
			UserAddress returnData = (UserAddress) data.getSerializableExtra("data");
			int n = -1;
			for(UserAddress address:datas){
				if(address.id.equals(returnData.id)){
					n = datas.indexOf(address);
				}
			}
			if(-1 != n){
				datas.remove(n);
				datas.add(n, returnData);
			}
			else{
				datas.add(returnData);
			}
			doUpdateUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called from the adapter when a marker is tapped. The chosen entry is sent with is_default
	 * "true", and only after updateAddress returns are all other entries cleared, leaving one
	 * default in the list.
	 */
	public void doSetDefault(int pos){
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
					datas.get(pos).is_default="true";
					EndUserApi.updateAddress(datas.get(pos));
					for(UserAddress addr:datas){
						addr.is_default="false";
					}
					datas.get(pos).is_default="true";
					handler.sendEmptyMessage(MSG_UPDATEUI);
				} catch (TRException e) {
					handleServerError(e);
				}
				pd.dismiss();
            }
        }).start();
	}
}
