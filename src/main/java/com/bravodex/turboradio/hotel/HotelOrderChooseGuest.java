/*
 * Lists the user's saved travellers with checkboxes and lets the user tick some, add one, edit
 * one, or delete one by long press. LoadData fetches them with HotelApi.checkContact and rebuilds
 * list, the display rows the adapter shares. Ticking a row adds a name/telephone map to arrayList
 * and the HotelGuest to guestsChoosed, and unticking removes both at the same index. The confirm
 * button refuses more ticks than HotelOrderGuestRegister.hotelOrderHouseCount and otherwise
 * returns arrayList with result code 1. The add and edit screens are opened with request codes 1
 * and 2, and a return from either reloads the list. guests, guestsChoosed and deleteMobiles are
 * static, so they outlive this screen.
 */
package com.bravodex.turboradio.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.api.HotelGuest;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * 选择旅客信息
 */
public class HotelOrderChooseGuest extends HotelContentView{

	ListView listView;
	HotelOrderChooseGuestAdapter chooseGuestAdapter;
	//选择总个数
	int chooseCount=0;//选择项的个数 最好不超过总间数
	//长按选择项
	int longItemCount=0;
	/**
	 * Ticked guests as maps with keys "name" and "telephone", holding the values without their
	 * display label. This is the list the confirm button returns, and guestsChoosed holds the
	 * matching HotelGuest objects in the same order.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
	public static ArrayList<HotelGuest> guests=null;
	public static ArrayList<HotelGuest> guestsChoosed = new ArrayList<HotelGuest>();
	static Activity activity;
	/**
	 * One row per entry of guests, in the same order, with keys "name", "other" and "choose". The
	 * adapter holds this same object.
	 */
	ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	/**
	 * A mobile is appended only when deleteContact confirms the delete.
	 */
	protected static ArrayList<String> deleteMobiles = new ArrayList<String>();//被删除的联系人电话
	/**
	 * Set when the first load finds nothing, so a later successful load creates the adapter and
	 * long-click listener instead of notifying an adapter that was never built.
	 */
	private boolean isFirstLoadNoData = false;//第一次执行线程，无数据，点击添加按钮从新加载
	
	public HotelOrderChooseGuest(MainActivity main, Intent intent) {
		super(main, intent);

	}

	@Override
	protected void initContent() {
		
		activity = main;
		findViewById(R.id.hotel_order_but_add_contacts).setOnClickListener(this);
		findViewById(R.id.hotel_order_but_vitify_contacts).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.hotel_order_listview);
		
		// isFirst true makes the first successful load build the adapter.
		new LoadData(true).execute();//加载旅客信息
	}

	/** 
	 * 加载旅客信息
	 *
	 */
	class LoadData extends AsyncTask<Object, Object, Object>{
		 boolean isFirst;
		public LoadData(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		protected Object doInBackground(Object... params) {
			ArrayList<HotelGuest> loaded = null;
			// The first attempt's TRException is dropped so the second call still runs; only a
			// failure on the second call returns null.
			try {
				loaded=HotelApi.checkContact();
			} catch (TRException e) {
			}
			if(loaded==null){
				// 首次加载失败时重试一次
				try {
					loaded=HotelApi.checkContact();
				} catch (TRException e) {
					e.printStackTrace();
					return null;
				}
			}
			return loaded;
		}

		@Override
		protected void onPreExecute() {
			HotelOrderChooseGuest.this.doShowLoading(false);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			HotelOrderChooseGuest.this.doShowLoading(true);
			if(result !=null){
				guests=(ArrayList<HotelGuest>) result;
				// Cleared and refilled in place because the adapter holds this same list object, so
				// later loads only need notifyDataSetChanged. Every row starts unchecked, so the
				// previous selection is dropped as well.
				arrayList.clear();
				guestsChoosed.clear();
				chooseCount=0;
				list.clear();
				for(int i=0;i<guests.size();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					HotelGuest guest = guests.get(i);
					// Both values get a display label in front; cbListener recovers the raw values
					// with substring(3), so each label must be exactly three characters.
					map.put("name", getResources().getString(R.string.hotel_name_only)+guest.getName());
					map.put("other", getResources().getString(R.string.hotel_mobile)+guest.getMobile());
					map.put("choose", false);
					list.add(map);
				}
				// An empty list is reported as null so the no-data path below is taken.
				if(guests.size()<1){
					result=null;
					if(chooseGuestAdapter != null){
						chooseGuestAdapter.notifyDataSetChanged();
					}
				}
			}
			if(result !=null){
				// The adapter and long-click listener are built once. Later loads only notify,
				// since the adapter shares list.
				if(isFirst || isFirstLoadNoData){//（第一次加载，或从上次无数据中加载）
					isFirstLoadNoData=false;
					chooseGuestAdapter = new HotelOrderChooseGuestAdapter(main, list,
							  R.layout.hotel_order_guest_listview_item, 
							  new String[]{"choose","name","other"}, 
							  new int[]{R.id.hotel_order_listview_cb_item_choose,
						   											R.id.hotel_order_listview_tv_item_name,
						   											R.id.hotel_order_listview_item_tv_other,
						   											R.id.hotel_order_listview_item_but_update});
					listView.setAdapter(chooseGuestAdapter);
					//长按删除
					listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							longItemCount=position;
							showChoose();
							// Returns false, so the long press is not marked as consumed.
							return false;
						}
					});
				}else{
					chooseGuestAdapter.notifyDataSetChanged();
				}
			
			}else{
				// Only the first load sets the flag; a later empty reload leaves it unchanged.
				if(isFirst){
					isFirstLoadNoData=true;
				}
				// A server message closes the screen with result code 1. Without one, an empty or
				// failed load only shows a toast and the screen stays open.
				if(HotelApi.errorInfo != null){
                   	
                   Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
                   HotelApi.errorInfo = null;
                   HotelOrderChooseGuest.this.setResult(1, HotelOrderChooseGuest.this.getIntent());
   				   HotelOrderChooseGuest.this.finish();
                }else{
					Toast.makeText(main, 
							HotelOrderChooseGuest.this.getResources().getString(R.string.hotel_choose_no_contacts),
							Toast.LENGTH_LONG).show();
                }
			}
		}
	}
	
	
	@Override
	protected int getContentView() {
		return R.layout.hotel_order_choose_guest;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_order_but_add_contacts:
			main.startContentViewForResult(HotelOrderAddContacts.class, this.getIntent(), 1);
			break;
		//确定
		case R.id.hotel_order_but_vitify_contacts:
			// Compares ticks with the room count; e.g. 2 rooms and 3 ticks shows the toast and
			// stays, while 2 or fewer ticks pass.
			int count= HotelOrderGuestRegister.hotelOrderHouseCount;
			if(count<chooseCount){
				Toast.makeText(main, getResources().getString(R.string.hotel_choose_many), 
						Toast.LENGTH_LONG).show();
				break;
			}
			Intent intent2 = getIntent();
			// Passed as a Serializable extra, since ArrayList and HashMap are both serializable.
			intent2.putExtra("arrayList", arrayList);
			setResult(1, intent2);
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Removes the first entry matching both name and telephone, removes the guestsChoosed entry at
	 * the same index, and decrements chooseCount. With no match nothing changes. This relies on
	 * arrayList and guestsChoosed staying index-aligned.
	 */
	private void getOutOf(ArrayList<HashMap<String, String>> arrayList, String name,String telephone) {
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> map = arrayList.get(i);
			if (map.get("name").equals(name)	&& map.get("telephone").equals(telephone)) {
				arrayList.remove(i);
				guestsChoosed.remove(i);
				chooseCount--;
				break;
			}
		}
	}
    
    /**
     * Returns false when an entry already has both the same name and telephone, so a pair is never
     * added twice.
     */
    private boolean isAdd(ArrayList<HashMap<String, String>> arrayList,String name,String telephone) {
		boolean tag = true;
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> map = arrayList.get(i);
			if (map.get("name").equals(name) && map.get("telephone").equals(telephone)) {
				tag = false;
				break;
			}
		}
		return tag;
	}
    
    /**
     * The view ids in intArrayTo are used in the order checkbox, name, other, update button. The
     * keys in strArrayForm are read in the order choose, name, other.
     */
    class HotelOrderChooseGuestAdapter extends BaseAdapter{
    	ListItemComponent listItemComponent =null;
    	Context mContext;
    	LayoutInflater mInflater;
    	String[] strArrayForm=null;
    	int[] intArrayTo=null;
    	
    	ArrayList<HashMap<String, Object>> loadDataList;

		public HotelOrderChooseGuestAdapter(Context context,ArrayList<HashMap<String,Object>> loadDataList,
				int resource, String[] Arrayfrom, int[] ArrayTo) {
			this.loadDataList=loadDataList;
			mContext =context;
			strArrayForm=Arrayfrom;
			intArrayTo=ArrayTo;
			mInflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return loadDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return loadDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag; a new row is inflated and tagged
			// once.
			if(convertView != null){
				listItemComponent=(ListItemComponent) convertView.getTag();
			}else{
				convertView =mInflater.inflate(R.layout.hotel_order_guest_listview_item, null);
				listItemComponent=new ListItemComponent();
				listItemComponent.cbChooseItem = (CheckBox)convertView.findViewById(intArrayTo[0]);
				listItemComponent.tvName = (TextView) convertView.findViewById(intArrayTo[1]);
				listItemComponent.tvOther = (TextView) convertView.findViewById(intArrayTo[2]);
				listItemComponent.butUpdate = (Button) convertView.findViewById(intArrayTo[3]);
				convertView.setTag(listItemComponent);
			}
			HashMap<String,Object> row =loadDataList.get(position);
			if(row != null){
				boolean isChecked =(Boolean) row.get(strArrayForm[0]);
				String strName =(String) row.get(strArrayForm[1]);
				String strOther =(String) row.get(strArrayForm[2]);
				
				listItemComponent.tvName.setText(strName); 
				listItemComponent.tvOther.setText(strOther); 
				
				// The new listener is attached before setChecked, so redrawing may fire it with
				// this row's values. For a ticked row, isAdd blocks a duplicate. For an unticked
				// row, getOutOf finds no match and changes nothing.
				listItemComponent.cbChooseItem.setOnCheckedChangeListener(new cbListener(strName,listItemComponent.cbChooseItem,strOther,position));
				if (isChecked) {
					listItemComponent.cbChooseItem.setChecked(true);
				} else {
					listItemComponent.cbChooseItem.setChecked(false);
				}
				// The position indexes guests, which lines up with list because both are rebuilt
				// and trimmed together.
				listItemComponent.butUpdate.setOnClickListener(new updateListener(position));
				
			}
			return convertView;
		}
		
	/**
	 * Opens the edit screen with the row's HotelGuest in the "guest" extra and request code 2.
	 */
	class updateListener implements View.OnClickListener{
			HotelGuest guest = null;
			public updateListener(int position) {
				guest = guests.get(position);
			}
			@Override
			public void onClick(View v) {
				Intent intent = HotelOrderChooseGuest.this.getIntent();
				intent.putExtra("guest", guest);
				HotelOrderChooseGuest.this.main.startContentViewForResult(HotelOrderUpdateContacts.class, intent,2);
			}
		}
		
		class cbListener implements	 CompoundButton.OnCheckedChangeListener{
			String name;
			String telephone;
			int position;
			CheckBox checkBox;
			public cbListener(String name,CheckBox checkBox,String telephone,int position) {
				this.name = name;
				this.telephone=telephone;
				this.checkBox=checkBox;
				this.position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (checkBox.isChecked()) {//在集合中添加元素
					// substring(3) strips the display label so the values match the raw name and
					// mobile.
					if (isAdd(arrayList, name.substring(3), telephone.substring(3))) {
						HashMap<String, String> map = new HashMap<String, String>();
						
						map.put("name", name.substring(3));
						map.put("telephone", telephone.substring(3));
						guestsChoosed.add(guests.get(position));
						arrayList.add(map);
						chooseCount++;
						// Records the tick in the row so getView restores it when the row is
						// redrawn.
						chooseGuestAdapter.loadDataList.get(position).put("choose", true);
					}
				} else {
					getOutOf(arrayList, name.substring(3),telephone.substring(3));
					chooseGuestAdapter.loadDataList.get(position).put("choose", false);
				}
				
			}
			
		}
    	
	public class ListItemComponent{
		CheckBox cbChooseItem;
		TextView tvName;
		TextView tvOther;
		Button butUpdate;
	}
    }
    
	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// The add screen (1) and the edit screen (2) both lead to a reload, whatever the
		// resultCode.
		if(requestCode == 1){
			new LoadData(false).execute();
			
		}else if(requestCode == 2){
			new LoadData(false).execute();
		}
	}
    
    
    /**
     * Asks for confirmation. On confirm, it deletes the guest at longItemCount by id on a
     * background thread, then updates the list.
     */
    private void showChoose(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(main);
		dialog.setTitle(getResources().getString(R.string.hotel_delete_prompt));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(getResources().getString(R.string.hotel_is_delete));
		dialog.setPositiveButton(getResources().getString(R.string.hotel_confirm),
								 new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The guest and its id are captured when the user
										// confirms, and the task works on that guest.
										HotelGuest guest = guests.get(longItemCount);
										String id = guest.getId();
										new AsyncTask<Object, Object, Object>(){
											@Override
											protected Object doInBackground(
													Object... params) {
												boolean deleteSucess =false ;
												try {
													 // Any TRException leaves deleteSucess false,
													 // which onPostExecute treats like a refused delete.
													 deleteSucess = HotelApi.deleteContact(id);
													 if(deleteSucess){
														 // Filled from the background thread, and only after
														 // the server confirms the delete.
														 deleteMobiles.add(guest.getMobile());
													 }
												} catch (TRException e) {
													e.printStackTrace();
												}
												return deleteSucess;
											}
											
											@Override
											protected void onPreExecute() {
												HotelOrderChooseGuest.this.doShowLoading(false);
												super.onPreExecute();
											}
											
											@Override
											protected void onPostExecute(Object result) {
												HotelOrderChooseGuest.this.doShowLoading(true);
												if((Boolean) result){
													// Removes the long-pressed row from guests and
													// list and redraws; a ticked guest also leaves
													// the selection.
													getOutOf(arrayList, guest.getName(), guest.getMobile());
													// Removes the same index from guests and list to
													// keep them aligned with the adapter rows.
													guests.remove(longItemCount);
													list.remove(longItemCount);
													chooseGuestAdapter.notifyDataSetChanged();
												}else{
													// A server message is shown and cleared; otherwise a
													// generic connection-failure toast is shown. The row
													// stays in either case.
													if(HotelApi.errorInfo != null){
							                       	
								                        Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
								                        HotelApi.errorInfo = null;
								                    }else{
														Toast.makeText(main, 
																HotelOrderChooseGuest.this.getResources().getString(R.string.hotel_service_conn_failed),
																Toast.LENGTH_LONG).show();
								                    }
												}
												super.onPostExecute(result);
											}
										}.execute();
									}
								});
		// Cancel only closes the dialog.
		dialog.setNegativeButton(getResources().getString(R.string.hotel_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								 });
		dialog.show();
	}
}
