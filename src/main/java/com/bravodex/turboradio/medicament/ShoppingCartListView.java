/*
 * Shows the shopping cart and lets the user go on to delivery. initContent loads the items on a
 * background thread into datas and posts a result message. onHandleMessage then builds an adapter
 * from datas and either shows the empty-cart state or adds the item list, the total price and the
 * bottom buttons. The bottom ProcessLinearLayout asks forward for the freight text, which uses the
 * user's default address. Quantity edits are sent to the server by goToUpdateCart, both before
 * moving to DeliveryView and when the view is detached from its window.
 */
package com.bravodex.turboradio.medicament;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.ShoppingCartApi;
import com.bravodex.turboradio.api.UserAddress;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表
 */
public class ShoppingCartListView extends MainContentView {

	public static final String TAG = "ShoppingCartListView";

	/** 视图改变的消息(清空购物车) */
	public static final int MSG_CLEAN = 101;
	/** 视图更新的消息 */
	public static final int MSG_UPDATE = 1001;

	/** 地址错误 */
	public static final int MSG_ADDRESS_ERR = 100303;

	public static final  int MSG_SHOPPINGCART_ERR = 1002;
	
	protected static final String NEEDSESSION = "NEEDSESSION";

	protected static final int BACKGROUND = 0;

	/**
	 * Rebuilt from datas on every handled message, so it stays null until the first message
	 * arrives.
	 */
	private ShoppingCartListAdapter adapter = null;
	/** 主界面 */
	private MainActivity mainActivity = null;

	/**
	 * The constructor's intent, which doNextStep passes on when it starts DeliveryView.
	 */
	private Intent intent = null;
	/** 总价 */
	private TextView totalPriceTextView = null;
	/** 底部图标菜单 */
	private LinearLayout lvMenu;

	private Icon icon;

	/** 数据 */
	private List<Shopping> datas = null;
	/** 下一步按钮 */
	private Button btnNextStep = null;
	
	/**
	 * Extra key under which the current cart items are put into the intent for the next view.
	 */
	public static String SHOPING_ITEMS = "SHOPING_ITEMS";
	
	/**
	 * Created in addBottomButtons and handed to the adapter in onHandleMessage.
	 */
	private ProcessLinearLayout process = null;
	
	public ShoppingCartListView(MainActivity context, Intent intent) {
		super(context, intent);
		mainActivity = context;
		this.intent = intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.shopping_cart_list;
	}

	@Override
	protected void initContent() {
		// Paired with doShowLoading(true) in onHandleMessage, which runs when either load result
		// message arrives.
		doShowLoading(false);
		icon = (Icon) getIntent().getSerializableExtra("icon");
		UserSession session = TRCacheManager.manager.session;
		totalPriceTextView = (TextView) content.findViewById(R.id.text_total_price);
		lvMenu = (LinearLayout) findViewById(R.id.menu);
		// Items load off the UI thread. On TRException datas becomes an empty list and
		// MSG_SHOPPINGCART_ERR is sent instead of MSG_UPDATE, so the handler shows the error.
		new Thread(new Runnable() {
			public void run() {
				try {
					datas = ShoppingCartApi.getShoppingItems();
				} catch (TRException e) {
					datas = new ArrayList<Shopping>();
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SHOPPINGCART_ERR);
					return;
				}
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		}).start();

		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
	}

	/**
	 * 在当前界面底部添加相应按钮
	 */
	private void addBottomButtons() {


		((ViewGroup) btnNextStep.getParent()).removeView(btnNextStep);
		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setPadding(15,15,15,15);
		layout.setGravity(Gravity.CENTER);
		layout.addView(btnNextStep,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// This one Toast is reused by forward for both its no-address message and its error
		// message.
		final Toast toast = new Toast(mainActivity);
		 process = new ProcessLinearLayout(mainActivity, new ProcessLinearLayout.SetProcessLinearLayoutClickInterface() {
			
			@Override
			public String forward() {
				// 请求运费
				List<String> info;
				try {
					List<UserAddress>	list = EndUserApi.getAddressList();
					UserAddress defaultAddress = null;
					if(list.size() > 0) {
						// Each address whose is_default is "true" overwrites defaultAddress and
						// the "defaultAddress" extra, so if two are marked, the later one in the
						// list wins.
						for (UserAddress userAddress : list) {
							if(userAddress.is_default != null)
							if(userAddress.is_default.equals("true")) {
								defaultAddress = userAddress;
								getIntent().putExtra("defaultAddress", defaultAddress);
							}
						}
					}
					if(defaultAddress != null) {
						info = ShoppingCartApi.doFreight(adapter.getItems(), defaultAddress.id);
						return info.get(1);
					} else {
						ActivityHelper.getToastLinear(mainActivity, toast, getResources().getString(R.string.medicament_no_address)).show();
					}
				} catch (Exception e) {
					// The server error is handled first, then the generic error toast is shown.
					handleServerError(e);			
					ActivityHelper.getToastLinear(mainActivity, toast, getResources().getString(R.string.medicament_error)).show();
					e.printStackTrace();
				}
				
				return getResources().getString(R.string.medicament_collect_freigh);
			}
			
			@Override
			public String updateUI() {
				//把所有编辑框失去焦点。
				adapter.clearEditTextFocus();
				return null;
			}
		});
		TextView tEmpty = new TextView(mainActivity);
		tEmpty.setVisibility(View.INVISIBLE);
		// An invisible 50 by 30 spacer is placed before the process view in the centred row.
		layout.addView(tEmpty,50,30);
		layout.addView(process);
		lvMenu.addView(layout);

	}

	/**
	 * 进入地址列表界面
	 * 
	 * @param v
	 */
	protected void doNextStep(View v) {
		// An empty cart finishes this view instead of navigating. goToUpdateCart sends edits on
		// its own thread, so the update may still be running when DeliveryView starts.
		List<Shopping> items = adapter.getItems();
		adapter.clearFocus();
		if (items == null || items.size() == 0) {
			finish();
			return;
		}
		goToUpdateCart();
		getIntent().putExtra(SHOPING_ITEMS, (Serializable) items);
		main.startContentView(DeliveryView.class, intent);
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter == null) {
			return;
		}
		// The items are read and the focus is cleared on the calling thread. Only the update call
		// and the intent write run on the new thread.
		final List<Shopping> items = adapter.getItems();
		adapter.clearFocus();
		new Thread(new Runnable() {
			public void run() {
				goToUpdateCart();
				getIntent().putExtra(SHOPING_ITEMS, (Serializable) items);
			}
		}).start();
	}
	
	private void goToUpdateCart() {
		// The adapter's pending changes come back as comma-joined id and quantity strings. A null
		// or empty id string means there is nothing to send, so no request is made.
		final ToStringArray updateInfos = adapter.getUpdateInfos();
		if (null != updateInfos.getIdsStr() && updateInfos.getIdsStr().length() > 0) {
			Log.e("TAG",updateInfos.getIdsStr());
			Log.e("TAG",updateInfos.getNumbersStr());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The boolean result is only logged. A TRException goes to
						// handleServerError.
						boolean check = ShoppingCartApi.doUpdateItems(
								updateInfos.getIdsStr(), updateInfos.getNumbersStr());
						Log.e("TAG",check ? "ok" : "error");
					} catch (TRException e) {
						handleServerError(e);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	
	protected void onHandleMessage(Message msg) {
		// Every message type, including MSG_CLEAN and MSG_ADDRESS_ERR, replaces the adapter with a
		// fresh one built from the current datas.
		adapter = new ShoppingCartListAdapter(datas, totalPriceTextView,
				mainActivity);
		if (msg.what == MSG_CLEAN) {
			main.doShowInfo(R.string.setting_msg_clean);
			doUpdateIcons();
		} else if (msg.what == MSG_UPDATE) {
			doShowLoading(true);
			// For an empty cart the button becomes a return button, so doNextStep will finish the
			// view. The menu's parent is hidden and the no-item text is shown.
			if(datas ==null || datas.size()==0){
				btnNextStep.setText(R.string.upomp_bypay_return);
				this.findViewById(R.id.text_no_item).setVisibility(View.VISIBLE);
				((ViewGroup)lvMenu.getParent()).setVisibility(View.GONE);
			}else{
				
				// 得到价格并转化成字符串放入到对应文本框
				totalPriceTextView.setText("："+adapter.getTotalPrice());
				lvMenu.addView(adapter);
				addBottomButtons();
				// This must come after addBottomButtons, because process is still null until that
				// call creates it.
				adapter.setProcess(process);
				((TextView)content.findViewById(R.id.text_total_price_title)).setText(R.string.total_price);
			}
		} else if (msg.what == MSG_ADDRESS_ERR) {
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_address_error);
		}else if(msg.what == MSG_SHOPPINGCART_ERR ){
			doShowLoading(true);
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_shoppingcart_error);
		}
		super.onHandleMessage(msg);
	}

}
