/*
 * Shows the result of creating a hotel order. It reads the orderId and mobile extras from the
 * launching intent, builds a success or failure ResultPanelView and adds it full-size to the
 * ideLayout container of the resultpage layout. The panel's button closes this screen, clears the
 * content stacks for the intent's icon and reopens HotelSearchView with the same intent.
 */
package com.bravodex.turboradio.hotel;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.view.ResultPanelView;
import com.bravodex.turboradio.main.MainActivity;

/**
 * 创建订单成功或者失败后的结果界面
 */
public class HotelCreateOrderResultView extends HotelContentView {
	
	private String mobile;

	public HotelCreateOrderResultView(MainActivity context, Intent in) {
		super(context, in);
	}

	@Override
	protected void initContent() {
		Intent in = getIntent();
		String orderId = in.getStringExtra("orderId");
		mobile = in.getStringExtra("mobile");
		
		ResultPanelView resultPanelView = null;
		// Only a non-null, non-empty orderId counts as success, and the message is the
		// createFormSuccess text, the orderId and the waitMessage text in that order; null or ""
		// shows createFormError.
		if(!"".equals(orderId) && null != orderId){
			String content = getResources().getString(R.string.createFormSuccess) + orderId + 
					getResources().getString(R.string.waitMessage);
			resultPanelView = new ResultPanelView(main, true, content);
		}else {
			resultPanelView = new ResultPanelView(main, false, getResources().getString(R.string.createFormError));
		}
		resultPanelView.setListener(new ButtonListener());
		ViewGroup ideLayout = (ViewGroup) findViewById(R.id.ideLayout);
		ideLayout.addView(resultPanelView.resultLayout(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
	}

	@Override
	protected int getContentView() {
		return R.layout.resultpage;
	}

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 关闭本页面,回到查询页面
			finish();
			// Runs after finish and before the new screen starts, so HotelSearchView opens on the
			// cleared stack and receives this intent's extras, including the icon.
			main.clearContentStacks((Icon) getIntent().getSerializableExtra("icon"));

			main.startContentView(HotelSearchView.class, getIntent()); // 界面跳转
		}

	}

	@Override
	public boolean isTopView() {
		return true;
	}

}
