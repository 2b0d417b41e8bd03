/*
 * Shows the outcome of an order submission in a result panel, using the intent's extras to pick
 * the message. initContent reads the extras and chooses a success text or one of two failure
 * texts. It then adds the panel to the layout's container. A click on the panel's button calls the
 * static forward listener, which every instance shares, so setForwardListener has to run before
 * the button is pressed.
 */
package com.branoren.turboradio.ticket;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.view.ResultPanelView;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

public class CreateOrderResultView extends MainContentView{
	private String mobile;
	private String exceptionStr;
	private String comefrom;
	ResultPanelView result;
	public final static int YIYAO = 1;
	public final static int JIUDIAN = 2;
	public final static int CAIPIAO = 3;
	
	public CreateOrderResultView(MainActivity main, Intent intent) {
		super(main, intent);
	}
	
	protected void initContent() {
		Intent intent = getIntent();
		String orderId = intent.getStringExtra("orderId");
		mobile = intent.getStringExtra("mobile");
		exceptionStr = intent.getStringExtra("exceptionStr");
		comefrom = intent.getStringExtra("comefrom");
		
		// A non-empty orderId means success. The empty check is safe on null because
		// "".equals(null) is false, and an orderId of "" falls through to the failure branches.
		if(!"".equals(orderId)&&orderId != null){
			String str = null;
			// With no comefrom, a wait notice follows the id. With comefrom "medicament", only the
			// id follows the success text. Any other comefrom leaves str null.
			if(comefrom==null||comefrom.equals("")) {
				str = getResources().getString(R.string.createFormSuccess) + orderId + getResources().getString(R.string.waitMessage);
			} else {
				if(comefrom.equals("medicament")) {
					str = getResources().getString(R.string.createFormSuccess) + orderId;
				}
			}
			result = new ResultPanelView(main, true,str);
		} else if(exceptionStr==null||exceptionStr.equals("")){
			result = new ResultPanelView(main, false,getResources().getString(R.string.createFormError));
		} else{
			result = new ResultPanelView(main, false,getResources().getString(R.string.createFormErrorForCancel));
		}
		result.setListener(new ButtonListener());
		
			ViewGroup vg = (ViewGroup)findViewById(R.id.ideLayout);
			vg.addView(result.resultLayout(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}
	
	private class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			forwardListener.forward();
		}
		
	}
	
	protected int getContentView() {
		return R.layout.resultpage;
	}
	
	public boolean isTopView() {
		return true;
	}
	
	/**
	 * Because this field is static, the listener set last by any instance serves every panel's
	 * button.
	 */
	public static ForwardToOrderList forwardListener;
	/**
	 * 转向按钮的事件处理接口
	 */
	public static interface ForwardToOrderList {
		public void forward();
	}
	
	public void setForwardListener(ForwardToOrderList l) {
		forwardListener = l;
	}
}
