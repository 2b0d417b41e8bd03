/*
 * Shows the delivery form for a medicine order (address, delivery time, name and mobile) and hands
 * the collected data to the order confirmation view. On start it takes the address from the
 * incoming intent or fetches the address list on a background thread, and in both cases posts
 * MSG_GET_ADDRESS. The handler then builds the four items and the DeliveryAdapter, so adapter
 * stays null until that message runs. Row clicks start editors for result, onContentResult writes
 * the returned value into the item with the matching id, and doNextStep validates the form before
 * moving on.
 */
package com.branoren.turboradio.medicament;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.user.UserAddressActivity;
import com.branoren.turboradio.setting.user.UserInfoEdit1Activity;
import com.branoren.turboradio.setting.user.UserInfoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 配送信息
 */
public class DeliveryView extends MainContentView{
	private Icon icon;
	private ListView lvMenu;
	public static final int MSG_CLEAN = 0x65;
	protected final static String NEEDSESSION = "NEEDSESSION";
	List<UserInfoItem> datas = null;
	private MainActivity context = null;
	/**
	 * The intent passed in at construction; doEditor6 and doNextStep both write extras into this
	 * same object, so extras set by one are still present when the other uses it.
	 */
	private Intent intent = null;
	private DeliveryAdapter adapter = null;
	private UserAddress userAddress = null;
	private List<UserAddress> list = null;
	public static final String GET_ADDRESS = "GET_ADDRESS";

	protected final static int BACKGROUND = 0;
	/**
	 * Request code for every editor screen; onContentResult applies results only for this code.
	 */
	protected final static int REQ_EDITOR = 1;
	public static final int MSG_GET_ADDRESS = 0x66;
	/**
	 * Key under which the default address id is stored in TRCacheManager's LOADED_CATEGORIES map.
	 */
	public static String USER_DEFAULT_ADDRESS_ID = "USER_DEFAULT_ADDRESS_ID";

	public DeliveryView(MainActivity activity, Intent data) {
		super(activity, data);
		this.context = activity;
		this.intent = data;
	}	
	

	@Override
	protected int getContentView() {
		return R.layout.shopping_cart_detail;
	}

	@Override
	protected void initContent() {
		icon = (Icon) getIntent().getSerializableExtra("icon");
		lvMenu = (ListView) this.findViewById(R.id.menu);
		datas = new ArrayList<UserInfoItem>();
		loadUserAddress();
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long itemid) {
				doEditor(datas.get(position));
			}
		});
		// 设置标题的名字
		TextView label_top = (TextView) this.content.findViewById(R.id.text_title);
		label_top.setText(getResources().getString(
				R.string.medicament_delivery_info)); // 送货信息
		
		findViewById(R.id.btn_next_step).setOnClickListener(this);
	}

	private void loadUserAddress() {
		userAddress = (UserAddress) this.getIntent().getSerializableExtra("defaultAddress");
		// An address passed in as defaultAddress skips the network fetch; either way the form is
		// built only when MSG_GET_ADDRESS reaches the handler.
		if(userAddress == null){
			//无用户数据则得到用户地址
			doShowLoading(false);
			new Thread(new Runnable() {
				public void run() {
					try{
					list = EndUserApi.getAddressList();
					// The first address in the list becomes the selection whether or not it is the
					// default. Each address flagged is_default "true" writes its id into the
					// cache, so with several flags the last one wins.
					if(list.size() > 0){
						userAddress = list.get(0);
						//默认值不能获取null
						for(UserAddress ua : list){
							if(ua.is_default != null && ua.is_default.equals("true")){
								TRCacheManager.manager.LOADED_CATEGORIES.put(USER_DEFAULT_ADDRESS_ID, ua.id);
							}
						}
					}
					handler.sendEmptyMessage(MSG_GET_ADDRESS);
					}catch(TRException e){
						e.printStackTrace();
						// The message is sent on failure too, so the form is still built, with an
						// empty address.
						handler.sendEmptyMessage(MSG_GET_ADDRESS);
					}
				}
			}).start();
		}else{
			handler.sendEmptyMessage(MSG_GET_ADDRESS);
		}
	}
	
	//点击每项开始编辑
	protected void doEditor(UserInfoItem item) {
		// The editor code comes from the item: initDatas gives the address 6 and a blank name 1,
		// while the time (2), a filled-in name and the mobile (3) fall to default and open
		// nothing.
		switch (item.editor) {
		case 1:
			doEditor1(item);
			break;
		case 6: 
			doEditor6(item);
			break;
		default:
			break;
		}
	}
		
	
	//  进入每项的编辑
	protected void doEditor1(UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(context, UserInfoEdit1Activity.class);
		intent.putExtra("data", item);
		main.startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEditor2(UserInfoItem item) {
		Intent intent = new Intent();		
		intent.setClass(context, TurboSpinner.class);
		List<String> datas = new ArrayList<String>();
		datas.add(getResources().getString(
				R.string.medicament_delivery_weekend)); // 周末
		datas.add(getResources().getString(R.string.medicament_delivery_workday)); // 工作日
		datas.add(getResources().getString(R.string.medicament_delivery_any)); // 随时			
		
		intent.putExtra(TurboSpinner.SHOW_ITEMS_KEY,(Serializable) datas);
		intent.putExtra("data", item);
		main.startActivityForResult(intent, REQ_EDITOR);
	}


	/**
	 * 进入配送地址的选择
	 * @param item
	 */
	protected void doEditor6(UserInfoItem item) {
		// Reuses the view's own intent rather than a new one, and passes GET_ADDRESS set to 1 to
		// the address screen.
		this.intent.setClass(context, UserAddressActivity.class);
		this.intent.putExtra(GET_ADDRESS, 1);
		this.intent.putExtra("data", item);		
		main.startActivityForResult(this.intent, REQ_EDITOR);
	}
	
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// Any result code is applied as long as the request was an editor and data is non-null.
		if(requestCode == REQ_EDITOR && data != null){
			UserInfoItem item = (UserInfoItem) data.getSerializableExtra("data");
			doUpdate(item,data);
		}
		super.onContentResult(requestCode, resultCode, data);
	}

	protected void doUpdate(UserInfoItem item,Intent data) {
		// item.id is used as a list index, which holds because initDatas adds the items with ids 0
		// to 3 in that order.
		UserInfoItem d = datas.get(item.id);
		d.value = item.value;
		if(d.id == 0){
			//优先使用返回的地址
			userAddress = (UserAddress)data.getExtras().get("userAddress") == null ? userAddress : (UserAddress) data.getExtras().get("userAddress");
			try {
				// If the server returns no address, or one without an id, for the selected id, the
				// selection becomes an empty UserAddress. The row text is then the concatenation
				// of state, city, district and address.
				if(EndUserApi.getAddress(userAddress.id) == null || EndUserApi.getAddress(userAddress.id).id == null){
					userAddress =new UserAddress();
				}
				d.value = userAddress.state+userAddress.city+userAddress.district+userAddress.address; 
			} catch (TRException e) {
				e.printStackTrace();
				// On a server error the selection is cleared, so doNextStep rejects the form until
				// an address is chosen again.
				userAddress = new UserAddress();
				d.value = userAddress.address;
			}
		}
		if(d.id == 2){
			//当更新用户名，则同时更新用户真实名字
			updateUserRealName(d.value );
		}
		adapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * 更新用户中心，当编辑了用户中心的用户名
	 * @param real_name 真实姓名
	 */
	private void updateUserRealName(String real_name){
		try {
			// The update sends the new real name together with the session's current mobile and
			// username; the session name is changed only after the call succeeds.
			String[] keys = {"real_name","mobile","username"};
			String[] values = {real_name,TRCacheManager.manager.session.mobile,TRCacheManager.manager.session.username};
			EndUserApi.doUpdate(keys ,values );
			TRCacheManager.manager.session.real_name = real_name;
		} catch (TRException e) {
			e.printStackTrace();
			String oldName = TRCacheManager.manager.session.real_name;
			// On failure the name row goes back to the session's old name, with null or the text
			// "null" shown as empty.
			datas.get(2).value = (oldName == null || oldName.equals("null")) ? "" : oldName;
			handleServerError(e);
		}
	}
		

	private void initDatas(List<UserInfoItem> datas) {
		if(userAddress == null){
			userAddress = new UserAddress();
		}
		
		// The fifth constructor argument is the editor code read by doEditor; the address row
		// shows the concatenated parts of userAddress, which are empty when no address was found.
		datas.add(new UserInfoItem(0, BACKGROUND, getResources().getString(
				R.string.postAddress), userAddress.state+userAddress.city+userAddress.district + userAddress.address
				, 6,
				1, false)); // 配送地址
		
		datas.add(new UserInfoItem(1, BACKGROUND, getResources().getString(
				R.string.postTime), getResources().getString(
				R.string.medicament_delivery_workday), 2,
				1, false)); // 配送时间
		
		// 为空则设置姓名的editor为1
		String username = TRCacheManager.manager.session.real_name == null  ? ""
					: TRCacheManager.manager.session.real_name.equals("null") ? ""
							: TRCacheManager.manager.session.real_name;
		//判断是否有姓名，无则可以进行修改姓名。
		if(username == null || username.trim().equals("")){
			datas.add(new UserInfoItem(2, BACKGROUND, getResources().getString(
					R.string.medicament_booking_name), username,
					1, 1, false)); // 用户姓名		
		}else{
			datas.add(new UserInfoItem(2, BACKGROUND, getResources().getString(
					R.string.medicament_booking_name), username,
					3, 1, false)); // 用户姓名	
		}
		// The mobile row must stay last, because DeliveryAdapter, onResume and doNextStep all
		// address it as the final item.
		datas.add(new UserInfoItem(3, BACKGROUND, getResources().getString(
				R.string.medicament_booking_mobile),Global.session.mobile, 3, 1, false)); // 手机号码
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before MSG_GET_ADDRESS has been handled there is no adapter to refresh; afterwards the
		// last two rows, name and mobile, are reloaded from Global.session.
		if(adapter != null){
			String username = Global.session.real_name == null ? "" :
				Global.session.real_name.equals("null") ? "" : Global.session.real_name ;
			datas.get(datas.size()-2).value = username;
			datas.get(datas.size()-1).value = Global.session.mobile;
			adapter.notifyDataSetChanged();
		}	
	}
	
	
	/**
	 * 进入下一个界面
	 * @param v
	 */
	protected void doNextStep(View v){
		// Copies the typed text from the last three rows into datas before validating.
		adapter.getEditTextValue(datas);
		// Checks run in order and stop at the first failure: address id, name present, mobile
		// present, then mobile length exactly 11. A 10-character mobile, for example, shows the
		// incorrect-mobile toast and stays on this view.
		if(userAddress == null || userAddress.id == null || userAddress.id.equals("")){
			ActivityHelper.getToastLinearSmall(context, R.string.medicament_please_address);
			return;
		}
		if(datas.get(datas.size() - 2).value == null || datas.get(datas.size() - 2).value.length() == 0){
			ActivityHelper.getToastLinearSmall(context, R.string.ticket_bookName);
		}else if(datas.get(datas.size() - 1).value == null ||
				datas.get(datas.size() -1).value.length() == 0){
			ActivityHelper.getToastLinearSmall(context, R.string.hotel_input_mobile);
		}else{
			if(!(datas.get(datas.size() -1).value.length() == 11)){
				ActivityHelper.getToastLinearSmall(context,R.string.hotel_mobile_nocorrect) ;
			}else{
				// The item list and the selected address travel to OrderConfirmView in the view's
				// shared intent.
				intent.putExtra("data", (Serializable)datas);
				intent.putExtra("userAddress", userAddress);
				main.startContentView(OrderConfirmView.class, intent);
			}
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		if (msg.what == DeliveryView.MSG_CLEAN) {
			main.doShowInfo(R.string.setting_msg_clean);
			doUpdateIcons();
		} else if (msg.what == DeliveryView.MSG_GET_ADDRESS) {
			// Calls doShowLoading(true), which pairs with the doShowLoading(false) made before the
			// fetch, then builds the items and the adapter that onResume and doNextStep rely on.
			doShowLoading(true);
			initDatas(datas);
			adapter = new DeliveryAdapter(datas,context);
			lvMenu.setAdapter(adapter);
		}
		super.onHandleMessage(msg);
	}

	

}
