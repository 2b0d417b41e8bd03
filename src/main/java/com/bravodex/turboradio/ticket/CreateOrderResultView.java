/*
 * Shows the outcome of placing an order. initContent reads orderId, exceptionStr and comefrom from
 * the launching Intent and picks a success text or one of two failure texts. It wraps that text in
 * a ResultPanelView and adds the panel to the ideLayout container. A press on the panel's button
 * is passed to the static ForwardToOrderList callback, so setForwardListener must have been called
 * before that button is clicked.
 */
package com.bravodex.turboradio.ticket;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.view.ResultPanelView;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

public class CreateOrderResultView extends MainContentView{

	public static final int YIYAO = 1;
	public static final int JIUDIAN = 2;
	public static final int CAIPIAO = 3;
	
	private String mobile;
	
	private String exceptionStr;
	
	private String comefrom;
	
	/**
	 * Static, so every instance shares one callback and each setForwardListener call replaces it
	 * for all of them.
	 */
	public static ForwardToOrderList forwardListener; 
	
	ResultPanelView result;
	
	
	public CreateOrderResultView(MainActivity context, Intent intent) {
        super(context, intent);
    }
	
	@Override
	protected void initContent() {
		Intent intent = getIntent();
		
		final String orderId = intent.getStringExtra("orderId"); 
		mobile  =  intent.getStringExtra("mobile");
		
		exceptionStr = intent.getStringExtra("exceptionStr");
		
		comefrom = intent.getStringExtra("comefrom");
		
		String message = null;
		ResultPanelView result;
		// A null orderId passes the first test, because "".equals(null) is false, and is then
		// stopped by the null check, so only a non-empty id counts as success.
		if(!"".equals(orderId) && orderId != null)
		{
			// A comefrom of "medicament" gives the success text plus the id. A null or empty
			// comefrom also appends the wait text. Any other non-empty comefrom leaves message
			// null.
			if(comefrom!= null && !comefrom.equals(""))
			{
				if(comefrom.equals("medicament"))
				{
					// medicament order
					message=getResources().getString(R.string.createFormSuccess)+orderId;
				}
			}else {
				// other orders
				message=getResources().getString(R.string.createFormSuccess)+orderId+getResources().getString(R.string.waitMessage);
			}
		{
			result = new ResultPanelView(main,true,message);
		}
				
		}else if(exceptionStr!=null && !exceptionStr.equals(""))
		{
			
			// Reached when there is no order id but exceptionStr is non-empty, and shows the
			// cancel-related error text.
			result =  new ResultPanelView(main,false,getResources().getString(R.string.createFormErrorForCancel));
		}		
		else
		{
			
			// Neither an order id nor an exception string was supplied, so the generic failure
			// text is shown.
			result =  new ResultPanelView(main,false,getResources().getString(R.string.createFormError));
		}
		
		result.setListener(new ButtonListener());
		
		ViewGroup ideLayout = (ViewGroup)findViewById(R.id.ideLayout);
		
		// The panel fills the container in both width and height.
		ideLayout.addView(result.resultLayout(),ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	}
	private class ButtonListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View arg0) {
				forwardListener.forward();
		}
		
	}
	@Override
	protected int getContentView() {
		return R.layout.resultpage;
	}
	
	
	@Override
	public boolean isTopView() {
		return true;
	}
	
	public void setForwardListener(ForwardToOrderList forwardListener){
		CreateOrderResultView.forwardListener = forwardListener;
	}
	public interface ForwardToOrderList
	{
		void forward();
	}
}
