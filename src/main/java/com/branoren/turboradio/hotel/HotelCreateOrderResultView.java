/*
 * Shows the result of creating an order on the result page, marked as a top view. An orderId extra
 * that is null or empty gives a failure panel. Any other orderId gives a success message that
 * includes the id. The panel's button clears the content stacks for the icon in the intent and
 * then opens HotelSearchView.
 */
package com.branoren.turboradio.hotel;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.view.ResultPanelView;
import com.branoren.turboradio.main.MainActivity;

/**
 * create order result
 *
 */
public class HotelCreateOrderResultView extends HotelContentView{	
	
	private String mobile;
	
	public HotelCreateOrderResultView(MainActivity context,Intent intent){
		super(context,intent);
	}
	
	private class ButtonListener implements View.OnClickListener{
		public void onClick(View v){
			
			// Finishes this view first, then clears the stacks for the icon, so the search view
			// starts on an emptied stack. The search view is passed this view's intent.
			finish();
			
			main.clearContentStacks(
					(Icon) getIntent().getSerializableExtra("icon"));
			
			main.startContentView(HotelSearchView.class, getIntent());
		}
	}

	@Override
	public boolean isTopView() {
		return true;
	}

	@Override
	protected int getContentView() {
		return R.layout.resultpage;
	}

	@Override
	protected void initContent() {
		//show the order result message
		Intent intent = getIntent();
		String oid = intent.getStringExtra("orderId");
		mobile = intent.getStringExtra("mobile");
		ResultPanelView resultPanelView;
		if("".equals(oid) || oid == null){
			resultPanelView = new ResultPanelView(
					main, false,
					this.getResources().getString(R.string.createFormError));
		}else{
		 // The message is built as the success text, then the order id, then the wait text, for
		 // example success text + "123" + wait text.
		 String msg = this.getResources().getString(R.string.createFormSuccess) 
		+ oid + this.getResources().getString(R.string.waitMessage);
			resultPanelView = new ResultPanelView(
					main, true,msg);
		}
		
		resultPanelView.setListener(new ButtonListener());
		ViewGroup contentPane = (ViewGroup) this.findViewById(R.id.ideLayout);
		// The panel fills ideLayout in both directions.
		contentPane.addView(resultPanelView.resultLayout(),ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
	}
}
