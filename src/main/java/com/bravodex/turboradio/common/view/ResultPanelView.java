/*
 * Holds the texts, icon state and button listener for an order result screen and turns them into a
 * fresh view on demand. The constructor fills the title and button text from resources, and the
 * setters may change any of them. resultLayout reads the current values each time it is called.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;

/**
 * 操作成功或失败界面的视图
 */
public class ResultPanelView {
	private String title;
	private String message;
	private String buttonText;
	private boolean success = false;
	private Context context;
	/**
	 * Attached to the result button as it stands; if it was never set, the button gets a null
	 * listener.
	 */
	private View.OnClickListener listener;
	/**
	 * success picks the title and button text from string resources; message is shown unchanged.
	 * Calling setSuccess later changes only the icon, not these texts.
	 */
	public ResultPanelView(Context context,boolean success,String message){
		this.context = context;
		this.success = success;
		this.message = message;
		if(success){
			title = context.getResources().getString(R.string.createOrderSuccess);
			buttonText = context.getResources().getString(R.string.continueBuy);
		}else{
			title = context.getResources().getString(R.string.createOrderFail);
			buttonText = context.getResources().getString(R.string.reBuy);
		}
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getButtonText() {
		return buttonText;
	}
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public Context getContext() {
		return context;
	}
	/**
	 * context is also the inflater source for resultLayout, so replacing it changes where later
	 * layouts are inflated from.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	public boolean isSuccess() {
		return success;
	}
	public View.OnClickListener getListener() {
		return listener;
	}
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	/**
	 * 根据提交状态和内容获取显示视图
	 * 
	 * @return 显示的界面
	 */
	public LinearLayout resultLayout(){
		// A new layout is inflated on every call, so changes made through the setters reach only
		// views built after them; views already returned keep their old texts.
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout resultLayout = (LinearLayout)inflater.inflate(R.layout.ticket_result, null);
		TextView mTitle = (TextView)resultLayout.findViewById(R.id.ticket_submit_title);
		ImageView icon = (ImageView)resultLayout.findViewById(R.id.resut_icon);
		TextView mInfo = (TextView)resultLayout.findViewById(R.id.result_error);
		Button button = (Button)resultLayout.findViewById(R.id.result_buy);
		mInfo.setText(message);
		mTitle.setText(title);
		if(success){
			// 显示成功的背景
			icon.setBackgroundResource(R.drawable.ok);
		}else{
			// 显示失败的背景
			icon.setBackgroundResource(R.drawable.error);
		}
		button.setText(buttonText);
		button.setOnClickListener(listener);
		return resultLayout;
	}
}
