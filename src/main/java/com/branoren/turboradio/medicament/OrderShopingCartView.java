/*
 * Shows one order as a compact card that, once tapped, grows step by step and then swaps in the
 * full order detail. A Timer thread enlarges width and height every 10 ms and posts a message for
 * each step to ChangeSizeHandler, which applies the new sizes on the handler's thread. When width
 * reaches maxWidth the handler stops the timer, and addDetails fetches the detail on a worker
 * thread, which posts 1001 so the handler inflates the detail layout. The view's own monitor
 * guards width, height and timer between the timer thread and the handler.
 */
package com.branoren.turboradio.medicament;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MyOrderInfoPojo;
import com.branoren.turboradio.api.MyOrderListPojo;
import com.branoren.turboradio.api.ShoppingCartApi;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderShopingCartView extends RelativeLayout {
	
	private Context context = null;				//上下文
	
	int width = 180;									//ViewWidth
	
	int height = 120;									//ViewHeight
	
	private int displayWidth = -1;				//手机屏幕宽度	
	
	private int displayHeight = -1;				//手机屏幕高度	
	
	private int maxWidth = -1;					//最大缩放宽度
	
	/**
	 * Set once the card is tapped and never cleared, so each card opens only once.
	 */
	boolean isClicked = false;				
	
	private Handler sizeHandler = null;						//改变view的大小
	
	private Timer timer = null;

	LinearLayout contentLayout = null;
			
	RelativeLayout.LayoutParams contentParams = null;
	
	/**
	 * Three entries filled by inisUseResouresIds: the background drawable at 0, a zero at 1, and
	 * the RelativeLayout alignment verb at 2.
	 */
	private List<Integer> useResouresIds = new ArrayList<Integer>();
	
	/**
	 * Order detail, written by the addDetails worker thread before it posts 1001 and read only in
	 * the 1001 branch.
	 */
	private MyOrderInfoPojo info = null;
	
	private MyOrderListPojo order = null;

	View viewDefulat = null;
	
	/**
	 * 创建订单的简略显示，点击后展开
	 * @param context
	 */
	public OrderShopingCartView (MainActivity context,final int index,MyOrderListPojo order) {
		super(context);
		Log.e("TAG", order.order_id);
		this.context = context;
		this.order = order;
		displayWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = context.getWindowManager().getDefaultDisplay().getHeight();
		// The Handler takes the looper of the thread running this constructor, so size and detail
		// updates coming from the timer and worker threads are applied on that thread.
		sizeHandler = new ChangeSizeHandler();
		
		inisViewWidth();
		
		inisUseResouresIds(index);
		
		setPadding(0, 10,0 , 10);
		
		contentLayout = new LinearLayout(context);
		
		contentLayout.setBackgroundResource(useResouresIds.get(0));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(15, 0, 0, 0);
		contentLayout.setGravity(Gravity.CENTER);
		contentParams = new LayoutParams(width,height);
		// Aligns the card to the parent's left or right edge, depending on the index parity chosen
		// below.
		contentParams.addRule(useResouresIds.get(2), 1);
		contentLayout.setLayoutParams(contentParams);
		
		addListInfo(order);
		addView(contentLayout);
		
		contentLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!isClicked)
					doOpen(index);
			}
		});
	}
	
	private void inisViewWidth () {
		// Example: a 720 px wide screen gives width 324, maxWidth 648 and height 324/6*4 = 216,
		// since integer division truncates before the multiply.
		width = (int) (displayWidth * 0.45);
		maxWidth = (int) (displayWidth * 0.9);
		height = width /6 *4;
	}
	
	private void inisUseResouresIds (int index) {
		// Even indexes get the second background and sit on the left, odd ones the first
		// background on the right, so consecutive cards alternate sides.
		if(index % 2 == 0){
			useResouresIds.add(R.drawable.weibo_list_bg_2);
			useResouresIds.add(0);
			useResouresIds.add(RelativeLayout.ALIGN_PARENT_LEFT);	
		}else {
			useResouresIds.add(R.drawable.weibo_list_bg_1);
			useResouresIds.add(0);
			useResouresIds.add(RelativeLayout.ALIGN_PARENT_RIGHT);		
		}
	}
	
	/**
	 * 给订单增加简略内容显示
	 * @param order
	 */
	private void addListInfo (MyOrderListPojo order) {
		// Five rows: heading, order id, receiver, total price and pre-order date; the date is
		// gray, the rest white.
		contentLayout.addView(createTextView(getResources().getString(R.string.orderInfo),Color.parseColor("#FFFFFF")));															
		contentLayout.addView(createTextView(order.order_id,Color.parseColor("#FFFFFF")));																								
		contentLayout.addView(createTextView(getResources().getString(R.string.medicament_delivery_man)+order.receiver,Color.parseColor("#FFFFFF")));				
		contentLayout.addView(createTextView(getResources().getString(R.string.total_price)+getResources().getString(R.string.maohao)+order.money,Color.parseColor("#FFFFFF")));				
		contentLayout.addView(createTextView(getResources().getString(R.string.medicament_date)+order.pre_order_date,Color.parseColor("#CCCCCC")));					
	}

	/**
	 *  创建一个TextView
	 * @param str
	 * @param textColor
	 * @return
	 */
	public TextView createTextView(String str,int textColor){
		TextView text = new TextView(context);
		text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		text.setText(str);
		text.setTextColor(textColor);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		return text;
	}
	
	/**
	 * 打开订单
	 * @param index
	 */
	public void doOpen(final int index){
		// Blocks further taps; the timer starts at once, and the summary is replaced by a 60x60
		// spinner until the detail arrives.
		isClicked = true;
		timer = new Timer();
		timer.schedule(sizeTask, 0,10);
		contentLayout.removeAllViews();
		ProgressBar progressBar = new ProgressBar(context);
		contentLayout.addView(new ProgressBar(context), new LayoutParams(60, 60));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	TimerTask sizeTask = new TimerTask() {
		
		public void run() {
			synchronized (OrderShopingCartView.this) {
			// The handler nulls timer after cancelling it, so a tick already running stops here
			// instead of growing the card further.
			if(timer == null)
				return;
			// Width grows 2 px and height 3 px per tick; from 324 in the 720 px example, width
			// reaches 648 after 162 ticks, about 1.6 s. Ticks past maxWidth + 5 post nothing.
			width += 2;
			height += 3;
			if(width < maxWidth + 5)
			sizeHandler.sendEmptyMessage(0);
			}
		}
	};
	
	private class ChangeSizeHandler extends Handler{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1001 comes from addDetails once the request succeeds. Any other what
			// is a resize tick.
			if(msg.what == 1001){
				// Drops the spinner and builds the detail view from info: default fields, freight
				// and total fee, then one row per Shopping entry in info.shopList.
				contentLayout.removeAllViews();
				View viewDefulat = LayoutInflater.from(context).inflate(R.layout.medicament_item,null);
				LinearLayout parent = (LinearLayout) viewDefulat.findViewById(R.id.linear_medicament_order_comfirm);
				
				OrderConfirmView.bindDefaultInfos(info, viewDefulat);
				OrderConfirmView.setFreightMoney(viewDefulat, info.freight, info.total_fee,context);
				for (Shopping data : info.shopList) {
					parent.addView(OrderConfirmView.addMedicamentItem(context, data));
				}
				contentLayout.addView(viewDefulat);
			}else {
				
				// Uses the params the parent assigned, so the view must already be in a parent
				// when the first tick is handled.
				ViewGroup.LayoutParams layMain = OrderShopingCartView.this.getLayoutParams();
				synchronized (OrderShopingCartView.this) {
				// The first tick at or past maxWidth stops the timer, lets the height wrap its
				// content and starts the detail fetch; the timer check keeps this from running
				// twice.
				if(width >= maxWidth && timer != null){
					timer.cancel();
					timer = null;
					height = LayoutParams.WRAP_CONTENT;
					addDetails();
				}
				}
				contentParams.addRule(useResouresIds.get(2),1);
				contentParams.height = height;
				contentParams.width = width;
				layMain.height = height;
				contentLayout.setLayoutParams(contentParams);
				setLayoutParams(layMain);
				
			}
		};
	}
	/**
	 * 载入更详细的信息
	 */
	private void addDetails () {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On TRException the stack trace is printed and no 1001 is posted, so the
					// spinner stays in place.
					info = ShoppingCartApi.getOrderDetail(order.order_id);
					sizeHandler.sendEmptyMessage(1001);
				} catch (TRException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
