/*
 * Shows the user's shopping cart. It loads the items on a background thread, then, on the handler
 * message, builds a ShoppingCartListAdapter, a next-step button and a ProcessLinearLayout for
 * freight. Quantity edits collect in the adapter and are sent to the server as one batch by
 * goToUpdateCart, which runs before moving on to DeliveryView and when the view detaches. The
 * freight control's forward callback finds the user's default address and asks the server for the
 * freight on the current items.
 */
package com.branoren.turboradio.medicament;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.ShoppingCartApi;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartListView extends MainContentView {
    
    public static final String TAG = "ShoppingCartListView";
    
    protected static final String NEEDSESSION = "NEEDSESSION";
    protected static final int BACKGROUND = 0;
    
    /**
     * Handler codes checked in onHandleMessage; MSG_UPDATE follows a successful load and
     * MSG_SHOPPINGCART_ERR a failed one.
     */
    public static final int MSG_UPDATE = 1001;
    public static final int MSG_CLEAN = 101;
    public static final int MSG_SHOPPINGCART_ERR = 1002;
    public static final int MSG_ADDRESS_ERR = 100303;

    /**
     * Intent extra key under which the cart items are passed on as a Serializable list.
     */
    public static String SHOPING_ITEMS = "SHOPING_ITEMS";
    
	private Icon icon;
	private ShoppingCartListAdapter adapter = null;
	private MainActivity mainActivity = null;
	private Intent intent = null;
	private TextView totalPriceTextView = null;
	/**
	 * Filled by the loading thread before it sends its message, and set to an empty list when the
	 * load fails.
	 */
	private List<Shopping> datas = null;
	private Button btnNextStep = null;
	private LinearLayout lvMenu;
	private ProcessLinearLayout process = null;
	
	public ShoppingCartListView(MainActivity context, Intent intent) {
        super(context, intent);
        mainActivity = context;
        this.intent = intent;
    }
	
	protected int getContentView() {
		return R.layout.shopping_cart_list;
	}
	
	protected void initContent() {
        
	    doShowLoading(false);
	    
	    icon = (Icon)getIntent().getSerializableExtra("icon");
	    
		UserSession session = TRCacheManager.manager.session;
		
		totalPriceTextView = (TextView) content.findViewById(R.id.text_total_price);
		lvMenu = (LinearLayout) findViewById(R.id.menu);

		// The cart loads off the UI thread. On TRException an empty list is used and
		// MSG_SHOPPINGCART_ERR is sent instead of MSG_UPDATE, so an error shows, not an empty cart.
		Thread t = new Thread(new Runnable() {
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
		});
		t.start();
		
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
	}

	/**
	 * Moves btnNextStep out of its layout parent into a new centered row, since a view can have
	 * only one parent, then adds an invisible 50x30 spacer and the freight control after it. Must
	 * run before adapter.setProcess, which receives the process created here.
	 */
	private void addBottomButtons() {
	    
	    ((ViewGroup) btnNextStep.getParent()).removeView(btnNextStep);

		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setPadding(15, 15, 15, 15);
		layout.setGravity(Gravity.CENTER);
		layout.addView(btnNextStep, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final Toast toast = new Toast(mainActivity);
		
		this.process = new ProcessLinearLayout(mainActivity, new ProcessLinearLayout.SetProcessLinearLayoutClickInterface() {
            public String updateUI() {
                // Clearing edit focus first commits any half-typed count before freight is
                // requested.
                adapter.clearEditTextFocus();
                return null;
            }
            
            public String forward() {
                
                try {
                    List<UserAddress> list = EndUserApi.getAddressList();

                    UserAddress defaultAddress = null;
                    if (list.size() > 0) {
                        // If more than one address is marked default, the last one wins; each
                        // match is also stored in the intent as defaultAddress.
                        for (UserAddress userAddress : list) {
                            if (userAddress.is_default != null && userAddress.is_default.equals("true")) {
                                defaultAddress =  userAddress;
                                getIntent().putExtra("defaultAddress", defaultAddress);
                            }
                        }
                    }

                    if (defaultAddress != null) {
                        // The freight text is the second element of the doFreight result.
                        return ShoppingCartApi.doFreight(adapter.getItems(), defaultAddress.id).get(1);
                    } else {
                        ActivityHelper.getToastLinear(mainActivity, toast, getResources().getString(R.string.medicament_no_address)).show();
                    }

                } catch (Exception e) {
                    handleServerError(e);
                    ActivityHelper.getToastLinear(mainActivity, toast, getResources().getString(R.string.medicament_error)).show();
                    e.printStackTrace();
                }
                // Reached when no default address exists or a call failed, so the control shows
                // the collect-freight prompt again.
                return getResources().getString(R.string.medicament_collect_freigh);
            }
        });
		
		TextView tEmpty = new TextView(mainActivity);
		tEmpty.setVisibility(View.INVISIBLE);
		layout.addView(tEmpty, 50 , 30);
		layout.addView(process);
		lvMenu.addView(layout);
	}
	
	/**
	 * With no items the view just closes; otherwise pending count changes are sent and the items
	 * are passed to DeliveryView in the intent.
	 */
	protected void doNextStep(View v) {

        List<Shopping> items = adapter.getItems();
        adapter.clearFocus();
        
        if (items == null || items.size() == 0) {
            this.finish();
        } else {
            goToUpdateCart();
            getIntent().putExtra(SHOPING_ITEMS, (Serializable)items);
            main.startContentView(DeliveryView.class, intent);
        }
    }

    /**
     * Sends pending count changes when the view leaves the window; nothing happens if the cart
     * never loaded, since the adapter is created only when a message arrives.
     */
    @Override
    protected void onDetachedFromWindow() {
        
        super.onDetachedFromWindow();
        
        if (adapter == null) {
            return;
        }
        final List<Shopping> items = adapter.getItems();
        adapter.clearFocus();
        
        new Thread(new Runnable() {

            public void run() {
                goToUpdateCart();
                getIntent().putExtra(SHOPING_ITEMS, (Serializable)items);
            }
        }).start();
    }

	/**
	 * Sends one request for all changed counts on its own thread, only when at least one id is
	 * pending; errors go to handleServerError and the result is only logged.
	 */
	private void goToUpdateCart() {
	    
	    final ToStringArray updateInfos = adapter.getUpdateInfos();
        if (updateInfos.getIdsStr() != null && updateInfos.getIdsStr().length() > 0) {
            
            Log.e("TAG", updateInfos.getIdsStr());
            Log.e("TAG", updateInfos.getNumbersStr());
            
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Log.e("TAG", ShoppingCartApi.doUpdateItems(updateInfos.getIdsStr(),
                                updateInfos.getNumbersStr()) ? "ok" : "error");
                    } catch (TRException e) {
                        handleServerError(e);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
	}

	/**
	 * A new adapter is built from datas for every message, before the message code is checked.
	 */
	protected void onHandleMessage(Message msg) {

		adapter = new ShoppingCartListAdapter(datas, totalPriceTextView, mainActivity);
		
		if (msg.what == MSG_CLEAN) {
		    
            main.doShowInfo(R.string.setting_msg_clean);
            doUpdateIcons();
            
        } else if (msg.what == MSG_UPDATE) {
            
            doShowLoading(true);
            // An empty cart turns the next-step button into a return button, shows the no-item
            // label, hides the menu's parent and returns before the base handler runs.
            if (datas == null || datas.size() == 0) {
                btnNextStep.setText(R.string.upomp_bypay_return);
                findViewById(R.id.text_no_item).setVisibility(View.VISIBLE);
                ((ViewGroup) lvMenu.getParent()).setVisibility(View.GONE);
                
                return;
            }
            // Order matters: the adapter is added first, then addBottomButtons creates process,
            // then the adapter receives it.
            totalPriceTextView.setText("：" + adapter.getTotalPrice());
            lvMenu.addView(adapter);
            addBottomButtons();
            adapter.setProcess(process);
            ((TextView) content.findViewById(R.id.text_total_price_title)).setText(R.string.total_price);
        } else if (msg.what == MSG_ADDRESS_ERR) {
            
            ActivityHelper.getToastLinearSmall(main, R.string.medicament_address_error);
            
        } else if (msg.what == MSG_SHOPPINGCART_ERR) {
            
            doShowLoading(true);
            ActivityHelper.getToastLinearSmall(main, R.string.medicament_shoppingcart_error);
        }
		
        super.onHandleMessage(msg);
    }

}
