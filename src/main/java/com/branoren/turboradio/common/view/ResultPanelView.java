/*
 * Holds the title, message, button text, success flag and click listener for an order result
 * panel, and builds its view. The constructor picks the title and button text from string
 * resources according to success. Setters can override any field afterwards. resultLayout inflates
 * a new layout on each call and fills it from the current fields, so changes must be made before
 * calling it. Layouts that were already built keep their old values.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoren.turboradio.R;

/**
 *@category 门票新生成的Layout
 */
public class ResultPanelView {
	//是否显示错误信息
	private boolean success = false;
	//界面显示的信息
	private String title;
	private String message;
	private String buttonText;
	private Context context;
	private View.OnClickListener listener;
	
	public ResultPanelView(Context context, boolean success, String message){
		this.context = context;
		this.success = success;
		this.message = message;
		if(success){
			this.title = context.getResources().getString(R.string.createOrderSuccess);
			this.buttonText = context.getResources().getString(R.string.continueBuy);
		}else{
			this.title = context.getResources().getString(R.string.createOrderFail);
			this.buttonText = context.getResources().getString(R.string.reBuy);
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


	/**
	 * Changes only which icon resultLayout shows. The title and button text keep the values chosen
	 * in the constructor unless they are set separately.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}


	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isSuccess() {
		return success;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	/**
	 * Handed to the button when resultLayout runs, so setting it later does not reach layouts that
	 * were already returned.
	 */
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * @category 加载门票生成结果Layout
	 * @return
	 */
	public LinearLayout resultLayout(){
		// Inflated without a parent, so the caller must attach the returned layout itself.
		LinearLayout resultLayout = (LinearLayout) LayoutInflater.from(context)
		.inflate(R.layout.ticket_result, null);//实例化layout文件
    	
    	TextView mTitle = (TextView)resultLayout.findViewById(R.id.ticket_submit_title);
    	ImageView icon = (ImageView)resultLayout.findViewById(R.id.resut_icon);
    	TextView mInfo = (TextView)resultLayout.findViewById(R.id.result_error);
    	Button button = (Button)resultLayout.findViewById(R.id.result_buy);
    	
    	mInfo.setText(message);
    	mTitle.setText(title);
    	
    	if(success){
    		icon.setBackgroundResource(R.drawable.ok);
    	}else{
    		icon.setBackgroundResource(R.drawable.error);
    	}
    	button.setText(buttonText);
    	button.setOnClickListener(listener);
    	return resultLayout;
	}
}
