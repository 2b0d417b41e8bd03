/*
 * Lets the user pick guests for a hotel order from the contacts fetched with
 * HotelApi.checkContact, and hands the picks back to the calling screen. LoadData fetches in the
 * background and builds one row map per guest in list, index-aligned with the static guests list.
 * The adapter draws those rows, and its checkbox listeners keep arrayList, guestsChoosed and
 * chooseCount in step. A long press deletes a contact on the server through showChoose, and the
 * add and edit screens trigger a reload when they return. The confirm button sends arrayList back
 * only when chooseCount does not exceed HotelOrderGuestRegister.hotelOrderHouseCount.
 */
package com.branoren.turboradio.hotel;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.api.HotelGuest;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelOrderChooseGuest extends HotelContentView{
	/**
	 * Replaced wholesale by each LoadData that gets a list; row i of list and of the adapter
	 * describes guests.get(i), so every removal must hit both lists at the same index.
	 */
	public static ArrayList<HotelGuest> guests=null;//酒店联系人data
	/**
	 * Static, so it is shared by every instance; entries are appended in the same order as
	 * arrayList so that getOutOf can remove from both with one index.
	 */
	public static ArrayList<HotelGuest> guestsChoosed=new ArrayList<HotelGuest>();
	/**
	 * Gains the mobile of each contact whose server delete succeeded; nothing in this class
	 * removes entries from it.
	 */
	protected static ArrayList<String> deleteMobiles=new ArrayList<String>();
	HotelOrderChooseGuestAdapter chooseGuestAdapter;
	ListView listView;
	static Activity activity;
	
	/**
	 * Raised only when isAdd accepts a new pick and lowered only when getOutOf finds one, so it
	 * tracks arrayList.size().
	 */
	int chooseCount=0;//选中项的计数器
	/**
	 * Set by the long-press listener and read by the delete dialog both when confirm is pressed
	 * and again after the server replies.
	 */
	int longItemCount=0;//长按返回选项的位置
	
	/**
	 * Each map holds "name" and "telephone" with their display prefixes stripped; this is what the
	 * confirm button returns under the "arrayList" extra.
	 */
	ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();//返回选中项
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();//listview适配器数据变量
	
	/**
	 * Set when the first load brings no guests, so no adapter was built; the next load with data
	 * then builds it instead of only notifying.
	 */
	private boolean isFirstLoadNoData=false;//判断是否第一次加载listView时数据为空
	
	public HotelOrderChooseGuest(MainActivity activity, Intent intent) {
		super(activity, intent);
	}

	@Override
	protected void initContent() {
		HotelOrderChooseGuest.activity=main;
		// Like arrayList, only the guests ticked in this chooser.
		guestsChoosed.clear();
		
		findViewById(R.id.hotel_order_but_add_contacts).setOnClickListener(this);
		findViewById(R.id.hotel_order_but_vitify_contacts).setOnClickListener(this);
		
		listView=(ListView)findViewById(R.id.hotel_order_listview);

		// isFirst true makes onPostExecute build the adapter and long-press listener rather than
		// just refresh them.
		new LoadData(true).execute();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.hotel_order_choose_guest;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_order_but_add_contacts:
			// 添加联系人
			main.startContentViewForResult(HotelOrderAddContacts.class, getIntent(), 1);
			break;

		case R.id.hotel_order_but_vitify_contacts:
			// 确定
			// 1.判断选中项个数是否超过房间数，超过给出提示信息，没有超过返回订单登记界面
			// 2.选中项带回登记界面：所选人员信息
			int hotelOrderHouseCount=HotelOrderGuestRegister.hotelOrderHouseCount;
			// Example: with hotelOrderHouseCount 2 and three guests ticked, 2<3 shows the too-many
			// toast and the screen stays; with two ticked, or none, the list is returned.
			if (hotelOrderHouseCount<chooseCount) {
				Toast.makeText(main, getResources().getString(R.string.hotel_choose_many),Toast.LENGTH_LONG).show();
				
			}else {
				Intent intent1=getIntent();
				intent1.putExtra("arrayList", arrayList);
				setResult(1, intent1);
				finish();
			}
			
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Binds each row map using the keys in strArrayForm ("choose", "name", "other") and the four
	 * view ids in intArrayTo; the resource argument is not stored, since getView inflates the row
	 * layout directly.
	 */
	class HotelOrderChooseGuestAdapter extends BaseAdapter {
		
		ListItemComponent listItemComponent = null;
		ArrayList<HashMap<String, Object>> loadDataList;
		String[] strArrayForm;
		int[] intArrayTo;
		LayoutInflater mInflater ;
		Context mContext;
		
		public class ListItemComponent {
			CheckBox cbChooseItem;
			TextView tvName;
			TextView tvOther;
			Button butUpdate;
		}

		public HotelOrderChooseGuestAdapter(Context context,
				ArrayList<HashMap<String, Object>> loadDataList, int resource,
				String[] Arrayfrom, int[] ArrayTo) {
			this.loadDataList = loadDataList;
			mContext = context;
			strArrayForm = Arrayfrom;
			intArrayTo = ArrayTo;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Recycled rows carry their ListItemComponent in the tag, so the findViewById lookups
			// run once per inflated row.
			if (convertView != null) {
				listItemComponent=(ListItemComponent) convertView.getTag();
			}else{
				convertView=mInflater.inflate(R.layout.hotel_order_guest_listview_item, null);
				listItemComponent=new ListItemComponent();
				
				listItemComponent.cbChooseItem=(CheckBox) convertView.findViewById(intArrayTo[0]);
				listItemComponent.tvName=(TextView) convertView.findViewById(intArrayTo[1]);
				listItemComponent.tvOther=(TextView) convertView.findViewById(intArrayTo[2]);
				listItemComponent.butUpdate=(Button) convertView.findViewById(intArrayTo[3]);
			
				convertView.setTag(listItemComponent);
			}
			HashMap<String, Object> row=loadDataList.get(position);
			if (row!=null) {
				// "choose" must hold a Boolean; LoadData sets it false and cbListener updates it,
				// so a row's tick survives scrolling and recycling.
				boolean isChecked=(Boolean)row.get(strArrayForm[0]);
				String strName=(String)row.get(strArrayForm[1]);
				String strOther=(String)row.get(strArrayForm[2]);
			
				listItemComponent.tvName.setText(strName);
				listItemComponent.tvOther.setText(strOther);
				// The listener is attached before setChecked, so when the recycled box changes
				// state here it fires with this row's position; isAdd then blocks a duplicate
				// pick, and getOutOf finds nothing to remove.
				listItemComponent.cbChooseItem.setOnCheckedChangeListener(
						new cbListener(strName,listItemComponent.cbChooseItem,strOther,position));
					if (isChecked) {
						listItemComponent.cbChooseItem.setChecked(true);
					}else {
						listItemComponent.cbChooseItem.setChecked(false);
					}
					listItemComponent.butUpdate.setOnClickListener(new updateListener(position));
			}
			return convertView;
		}
		
		class cbListener implements CompoundButton.OnCheckedChangeListener {
			String name;
			String telephone;
			CheckBox checkBox;
			int position;

			public cbListener(String name,CheckBox check,String telephone,int position) {
				this.name=name;
				this.telephone=telephone;
				this.checkBox=check;
				this.position=position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (checkBox.isChecked()) {
					// Row text is a string resource prefix plus the value (see LoadData), so
					// dropping three characters yields the bare name and mobile only while both
					// prefixes are three characters long; a text shorter than three throws.
					String tempName=name.substring(3);//去掉姓名前缀的3个字符
					String tempTelephone=telephone.substring(3);//去掉电话号码前缀的3个字符
					if (isAdd(arrayList,tempName,tempTelephone)) {
						HashMap<String, String> hashMap=new HashMap<String, String>();
						hashMap.put("name", tempName);
						hashMap.put("telephone", tempTelephone);
						// The guest is appended at the same index as the map below so the two
						// lists stay paired.
						guestsChoosed.add(guests.get(position));
						arrayList.add(hashMap);
						chooseCount++;
						chooseGuestAdapter.loadDataList.get(position).put("choose", true);//改变适配器中的选中状态
					}
				}else {
					String tempName=name.substring(3);//去掉姓名前缀的3个字符
					String tempTelephone=telephone.substring(3);//去掉电话号码前缀的3个字符
					
					// Unchecking removes the pick from arrayList and guestsChoosed and lowers
					// chooseCount in one step.
					getOutOf(arrayList,tempName,tempTelephone);
					chooseGuestAdapter.loadDataList.get(position).put("choose", false);//改变适配器中的选中状态
				}
			}
		}
		
		class updateListener implements View.OnClickListener{
			HotelGuest guest;
			
			public updateListener(int position) {
				// The guest is captured when the row is bound; after an edit the reload rebinds
				// rows with the fresh objects.
				guest = guests.get(position);
			}

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("guest", guest);
				// Request code 2 makes onContentResult reload the list when the edit screen
				// returns.
				main.startContentViewForResult(HotelOrderUpdateContacts.class, intent, 2);
			}
		}
	}
	
	/**
	 * 取出arrayList中的项
	 * @param arrayList
	 * @param name
	 * @param telephone
	 */
	private void getOutOf(ArrayList<HashMap<String, String>> arrayList,String name,String telephone){
		// Matches on both name and telephone and removes only the first match; guestsChoosed loses
		// the entry at the same index, which relies on both lists being appended together.
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> hashMap=arrayList.get(i);
			if (hashMap.get("name").equals(name) && hashMap.get("telephone").equals(telephone)) {
				arrayList.remove(i);
				guestsChoosed.remove(i);
				chooseCount--;
				break;
			}
		}
	}
	
	/**
	 * 判断是否添加
	 * @param arrayList
	 * @param name
	 * @param telephone
	 * @return true 添加 false 不添加
	 */
	private boolean isAdd(ArrayList<HashMap<String, String>> arrayList,String name,String telephone){
		// Returns false when a pick with the same name and telephone already exists, so a guest
		// cannot be counted twice; an empty list gives true.
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> hashMap=arrayList.get(i);
			if (hashMap.get("name").equals(name) && hashMap.get("telephone").equals(telephone)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 长按弹出提示删除框
	 */
	private void showChoose(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(main);
		dialog.setTitle(getResources().getString(R.string.hotel_delete_prompt));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(getResources().getString(R.string.hotel_is_delete));
		dialog.setPositiveButton(getResources().getString(R.string.hotel_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定删除执行该方法
				final HotelGuest tempGuest=guests.get(longItemCount);
				final String id=tempGuest.getId();
				AsyncTask asyncTask=new AsyncTask() {
					
					@Override
					protected Object doInBackground(Object... params) {
						Boolean deleteSucess=false;
						try {
							// A TRException leaves deleteSucess false, so onPostExecute shows
							// either HotelApi.errorInfo or the connection-failed text.
							deleteSucess=HotelApi.deleteContact(id);
							// The mobile is recorded only when the server confirms the delete.
							if (deleteSucess) {
								deleteMobiles.add(tempGuest.getMobile());
							}
							
						} catch (TRException e) {
							e.printStackTrace();
						}
						return deleteSucess;
					}

					@Override
					protected void onPreExecute() {
						doShowLoading(false);
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(Object result) {
						doShowLoading(true);
						Boolean isDeleted=(Boolean)result;
						if (isDeleted) {
							// Raw name and mobile are passed because the stored maps already hold
							// prefix-free values.
							getOutOf(arrayList,tempGuest.getName(),tempGuest.getMobile());
							// list and guests lose the same index so the rows stay aligned with
							// the guests they show.
							list.remove(longItemCount);
							guests.remove(longItemCount);
							chooseGuestAdapter.notifyDataSetChanged();
							
						}else {
							if (HotelApi.errorInfo!=null) {
								Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
								// errorInfo is a static field on HotelApi; clearing it after the
								// toast stops the same message from showing on a later failure.
								HotelApi.errorInfo = null;
							}else {
								Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
							}
						}
						super.onPostExecute(result);
					}
				};
				asyncTask.execute();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.hotel_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 放弃不做操作
				
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored: 1 comes from the add screen and 2 from the edit screen,
		// and both reload with isFirst false.
		if(requestCode==1){
			//添加联系人后重新加载数据
			new LoadData(false).execute();
		}else if (requestCode==2) {
			//修改联系人后重新加载数据
			new LoadData(false).execute();
		}
	}
	
	/**
	 * Fetches contacts off the UI thread, turns them into row maps, and in onPostExecute swaps the
	 * data in and resets every pick.
	 */
	class LoadData extends AsyncTask{

		boolean isFirst;
		ArrayList<HotelGuest> loadedGuests=null;
		ArrayList<HashMap<String, Object>> rows=new ArrayList<HashMap<String,Object>>();
		
		public LoadData(boolean isFirst) {
			this.isFirst=isFirst;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			ArrayList<HotelGuest> tempGuests=null;
			try {
				// The first TRException is ignored so the call below can try once more.
				loadedGuests=HotelApi.checkContact();
			} catch (TRException e) {

			}
			
			// A retry happens only while the first call has returned no list.
			if (loadedGuests==null) {
				try {
					loadedGuests=HotelApi.checkContact();
				} catch (TRException e) {
					e.printStackTrace();
					// A null return is read by onPostExecute as having no data.
					return tempGuests;
				}
			}
			
			for (int i = 0; i < loadedGuests.size(); i++) {
				HashMap<String, Object> hashMap=new HashMap<String, Object>();
				HotelGuest tempGuest=loadedGuests.get(i);
				// The stored text is a resource prefix plus the value; cbListener strips three
				// characters to undo this.
				hashMap.put("name", getResources().getString(R.string.hotel_name_only)+tempGuest.getName());
				hashMap.put("other",getResources().getString(R.string.hotel_mobile)+tempGuest.getMobile());
				hashMap.put("choose", false);
				rows.add(hashMap);
			}
			
			// An empty but non-null list still returns null. Example: a reply with 0 guests clears
			// guests and list in onPostExecute, yet the no-contacts toast appears.
			if (loadedGuests.size()>=1) {
				tempGuests=loadedGuests;
			}

			return tempGuests;
		}

		@Override
		protected void onPreExecute() {
			doShowLoading(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			doShowLoading(true);
			// A fresh list invalidates old positions, so arrayList, guestsChoosed and chooseCount
			// are reset and nothing stays picked after a reload.
			if (loadedGuests!=null) {
				guests=loadedGuests;
				list.clear();
				list.addAll(rows);
				arrayList.clear();
				guestsChoosed.clear();
				chooseCount=0;
				if (chooseGuestAdapter!=null) {
					chooseGuestAdapter.notifyDataSetChanged();
				}
			}
			if (result!=null) {
				// The adapter is built on the first load, or on the first load with data after an
				// empty one; otherwise the existing one is refreshed.
				if (!isFirst && !isFirstLoadNoData) {//除第一次加载listView时外，都notifyDataSetChanged
					chooseGuestAdapter.notifyDataSetChanged();
				}else {
					isFirstLoadNoData=false;
					chooseGuestAdapter=new HotelOrderChooseGuestAdapter(main, list, R.layout.hotel_order_guest_listview_item, new String[]{"choose","name","other"}, new int[]{R.id.hotel_order_listview_cb_item_choose,R.id.hotel_order_listview_tv_item_name,R.id.hotel_order_listview_item_tv_other,R.id.hotel_order_listview_item_but_update});
					listView.setAdapter(chooseGuestAdapter);
					listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							longItemCount=position;
							showChoose();
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}
			}else {
				if (isFirst) {
					isFirstLoadNoData=true;
				}
				
				if (HotelApi.errorInfo!=null) {
					Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
					HotelApi.errorInfo = null;
					// With a server message the screen closes with result code 1 and the incoming
					// intent; without one it stays open and only says there are no contacts.
					setResult(1 ,getIntent());
					finish();
				}else {
					Toast.makeText(main, getResources().getString(R.string.hotel_choose_no_contacts),Toast.LENGTH_LONG).show();	
				}
			}
		}
	}

}
