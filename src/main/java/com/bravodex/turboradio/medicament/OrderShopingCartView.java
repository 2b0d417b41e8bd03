/*
 * Shows one order as a card that expands into its full detail when tapped. The constructor sizes
 * the card from the screen width, places it at the left or right edge by index parity and fills it
 * with five summary lines. A tap starts a Timer whose task grows the size every 10 ms and posts
 * message 0 to a Handler, which applies it. Once width reaches maxWidth, the handler stops the
 * timer and a worker thread loads the order detail, then posts message 1001, and the handler swaps
 * in an inflated detail layout. width, height and timer are shared by the timer thread and the
 * handler.
 */
package com.bravodex.turboradio.medicament;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MyOrderInfoPojo;
import com.bravodex.turboradio.api.MyOrderListPojo;
import com.bravodex.turboradio.api.ShoppingCartApi;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderShopingCartView extends RelativeLayout{
	private Context context = null;
	int width = 180; 
	int height = 120; 
	private int displayWidth = -1; // 屏幕的宽  
	private int displayHeight = -1; // 屏幕的高 
	private int maxWidth = -1;
	boolean isClicked = false;
	
	private Handler sizeHandler = null;
	private Timer timer = null;
	LinearLayout contentLayout = null;
	RelativeLayout.LayoutParams contentParams = null;
	/**
	 * Slot 0 is the background drawable and slot 2 is the RelativeLayout alignment verb; both are
	 * filled by inisUseResouresIds from the index parity.
	 */
	private List<Integer> useResouresIds = new ArrayList<Integer>();
	private MyOrderInfoPojo info = null;
	View viewDefulat = null;
	private MyOrderListPojo order;
	// Grows the card step by step until it reaches the maximum width
	TimerTask sizeTask = new TimerTask(){
		@Override
		public void run() {
			// The lock is the view itself, the same one the handler holds when it cancels the
			// timer. Once the handler has set timer to null, a tick that is already queued returns
			// without growing the card.
			synchronized(OrderShopingCartView.this){
				if(timer == null){
					return;
				}
				// Each tick adds 2 to width and 3 to height. Example: going from 486 to 972 takes
				// 243 ticks, about 2.4 s at the 10 ms period.
				width += 2;
				height += 3;
				// Ticks keep growing width even when no message is sent. The handler reads width
				// when it runs, so it may see a value a few steps past maxWidth.
				if(width < maxWidth + 5){
					sizeHandler.sendEmptyMessage(0);
				}
			}
		}
		
		
	};
	
	public OrderShopingCartView(MainActivity context , int index , MyOrderListPojo order) {
		super(context);
		Log.e("TAG", order.order_id);
		this.context = context;
		this.order = order;
		// The Handler is created on the thread that builds the view, so its messages are handled
		// there. Messages from the timer and the worker thread therefore apply their layout
		// changes on that thread.
		displayWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		displayHeight =context.getWindowManager().getDefaultDisplay().getHeight();
		sizeHandler = new ChangeSizeHandler();
		// Must run before inisUseResouresIds and the LayoutParams below, because contentParams is
		// built from the width and height it computes.
		inisViewWidth();
		inisUseResouresIds(index);
		setPadding(0, 10, 0, 10);
		contentLayout = new LinearLayout(context);
		contentLayout.setBackgroundResource(useResouresIds.get(0));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(15, 0, 0, 0);
		contentLayout.setGravity(Gravity.CENTER);
		contentParams = 
			new RelativeLayout.LayoutParams(width , height);
		// Applies the left or right alignment verb chosen by index parity. The handler re-applies
		// it on every resize.
		contentParams.addRule(useResouresIds.get(2), 1);
		contentLayout.setLayoutParams(contentParams);
		
		addListInfo(order);		
		this.addView(contentLayout);
		contentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isClicked is set in doOpen and never cleared, so only the first tap opens the
				// card.
				if(!isClicked){
					doOpen(index);
				}
			}
		});
	}
	
	/**
	 * Example: displayWidth 1080 gives width 486, maxWidth 972 and height (486 / 6) * 4 = 324. The
	 * integer division makes height a multiple of 4.
	 */
	private void inisViewWidth() {
		width = (int)(displayWidth * 0.45);
		maxWidth = (int)(displayWidth * 0.9);
		height = (width / 6) * 4;
	}
	
	private void inisUseResouresIds(int index) {
		// Even indexes use weibo_list_bg_2 and align left; odd indexes use weibo_list_bg_1 and
		// align right, so consecutive cards alternate sides.
		if(index % 2 == 0){
			useResouresIds.add(R.drawable.weibo_list_bg_2);
			useResouresIds.add(0);
			useResouresIds.add(RelativeLayout.ALIGN_PARENT_LEFT);
		}else{
			useResouresIds.add(R.drawable.weibo_list_bg_1);
			useResouresIds.add(0);
			useResouresIds.add(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
	}
	
	/**
	 * Adds five lines in order: a title, the order id, the receiver, the total money and the
	 * pre-order date. The date is shown in grey, the rest in white.
	 */
	private void addListInfo(MyOrderListPojo order) {
		contentLayout.addView(createTextView(getResources().getString(R.string.orderInfo) , Color.parseColor("#FFFFFF")));
		contentLayout.addView(createTextView(order.order_id , Color.parseColor("#FFFFFF")));
		contentLayout.addView(createTextView(getResources().getString(R.string.medicament_delivery_man) + order.receiver , Color.parseColor("#FFFFFF")));
		contentLayout.addView(createTextView(getResources().getString(R.string.total_price)
				+ getResources().getString(R.string.maohao)+
				order.money , Color.parseColor("#FFFFFF")));
		contentLayout.addView(createTextView(getResources().getString(R.string.medicament_date) + 
				order.pre_order_date , Color.parseColor("#CCCCCC")));
		}
	
	public TextView createTextView(String text ,int colorInt){
		TextView t = new TextView(context);
		t.setLayoutParams(new 
				RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		t.setText(text);
		t.setTextColor(colorInt);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		return t;
	}
	
	
	/**
	 * A TimerTask can be scheduled only once, so this must run at most once per view. In the click
	 * listener, the isClicked guard keeps it from running a second time.
	 */
	public void doOpen(final int index) {
		isClicked = true;
		
		timer = new Timer();
		// Starts immediately and repeats every 10 ms on the Timer's own thread, not the UI thread.
		timer.schedule(sizeTask, 0, 10);

		// The summary lines are replaced by a 60x60 spinner, which stays until message 1001 puts
		// in the detail layout.
		contentLayout.removeAllViews();
		ProgressBar bar = new ProgressBar(context);
		ProgressBar progressBar = new ProgressBar(context);
		contentLayout.addView(progressBar, new RelativeLayout.LayoutParams(60, 60));
	}
	
	/**
	 * Called from the handler once growth stops. info is assigned on the worker thread before
	 * message 1001 is sent, and the handler reads it only after receiving that message.
	 */
	private void addDetails() {

		// The network call runs off the UI thread. Message 1001 is sent only if the call did not
		// throw.
		new Thread(new Runnable() {
			public void run() {
				try {
					info = ShoppingCartApi.getOrderDetail(order.order_id);
				} catch (TRException e) {
					e.printStackTrace();
					// On failure no message is sent, so the card keeps its spinner and never shows
					// the detail.
					return;
				}
				sizeHandler.sendEmptyMessage(1001);
			}
		}).start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}



	/**
	 * Handles two message kinds: 1001 fills in the order detail, and any other message applies the
	 * current width and height.
	 */
	private class ChangeSizeHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The detail branch returns early, so it does not touch the card's size, which is
			// already WRAP_CONTENT by this point.
			if(msg.what == 1001){
				contentLayout.removeAllViews();
				View viewDefulat = LayoutInflater.from(context).inflate(R.layout.medicament_item, null);
				LinearLayout parent = (LinearLayout) viewDefulat.findViewById(R.id.linear_medicament_order_comfirm);
				OrderConfirmView.bindDefaultInfos(info, viewDefulat);
				OrderConfirmView.setFreightMoney(viewDefulat, info.freight , info.total_fee, context);
				// Each product in info.shopList becomes one row inside the detail layout's order
				// container.
				for(Shopping data : info.shopList){
				parent.addView(OrderConfirmView.
						addMedicamentItem(context, data));
				}
				contentLayout.addView(viewDefulat);			
				return;
			}
			// The outer view's own LayoutParams are resized along with the inner card, so the
			// parent list gives the row the growing height.
			ViewGroup.LayoutParams layMain = getLayoutParams();
			if(width >= maxWidth
					){
				// The timer null check under the lock makes the stop-and-load step run once even
				// if several size messages are already queued.
				synchronized(OrderShopingCartView.this){
					if(timer != null){
						timer.cancel();
						timer = null;
						// From here on the card wraps its content, so the detail layout decides
						// the final height.
						height = MarginLayoutParams.WRAP_CONTENT;
						addDetails();
					}
				}
			}
			
				
			contentParams.addRule(useResouresIds.get(2), 1);
			contentParams.height = height;
			contentParams.width = width;
			// Setting the outer height to the same value keeps the row as tall as the card,
			// including the WRAP_CONTENT value set on the last step.
			layMain.height = height;
			contentLayout.setLayoutParams(contentParams);
			setLayoutParams(layMain);
			
		}
		
	}




	

}
