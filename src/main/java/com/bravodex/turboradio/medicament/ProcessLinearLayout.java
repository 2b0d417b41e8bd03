/*
 * A button-like layout that runs one background action per tap and shows the action's result as
 * its label. A tap swaps the label for a spinner sized to 70% of the view's height, calls updateUI
 * on the tapping thread, then calls forward on a new thread. forward's return value is posted to a
 * handler, which puts the label back with that text and clears the processing flag. Taps made
 * while processing is set are ignored.
 */
package com.bravodex.turboradio.medicament;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravodex.turboradio.R;

public class ProcessLinearLayout extends LinearLayout {

	private SetProcessLinearLayoutClickInterface clickInterfce = null; 
	private TextView textView = null;
	private Handler handler = null;
	private boolean processing = false;
	private Context context;
	
	public ProcessLinearLayout(Context context , SetProcessLinearLayoutClickInterface clickInterfce){
		super(context);
		this.context = context;
		this.clickInterfce = clickInterfce;
		setBackgroundResource(R.drawable.btn1_1);
		String text = this.getResources().getString(R.string.medicament_collect_freigh);
		textView = createTextView(text);
		this.setGravity(Gravity.CENTER);
		this.addView(textView);
		setOnClickEvent();
		handler = new UpdateHandler();
	}
	
	/**
	 * The text changes only after the first tap has replaced the initial collect-freight label.
	 * Before then, calls have no effect.
	 */
	public void setTextViewText(String text){
		if(textView != null){		
			if(!textView.getText().toString().equals(getResources()
									.getString(R.string.medicament_collect_freigh))){
				textView.setText(text);
			}			
		}				
	}
	
	private void setOnClickEvent() {
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks a second tap until UpdateHandler clears the flag, so forward never runs
				// twice at once.
				if(processing){
					return;
				}
				processing = true;
				removeAllViews();
				addView(new ProgressBar(context),
						new LinearLayout.LayoutParams((int)(v.getHeight() * 0.7),
								(int)(v.getHeight() * 0.7)));
				// The label is already replaced by the spinner before this call, and the worker
				// thread starts only after it returns.
				clickInterfce.updateUI();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						// forward runs off the UI thread, and its result travels to the handler in
						// msg.obj. It must not return null, because the handler calls toString on
						// it.
						msg.obj = clickInterfce.forward();
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
	}

	private TextView createTextView(String text){
		TextView t = new TextView(context);
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		t.setTextAppearance(context,R.style.text_White);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		return t;
	}
	
	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message, whatever its what
	 * code, restores the label and ends the processing state.
	 */
	private class UpdateHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {

			removeAllViews();
			addView(textView);
			processing = false;
			textView.setText(msg.obj.toString());
			super.dispatchMessage(msg);
		}
		
	}
	
	public static interface SetProcessLinearLayoutClickInterface{
		public String updateUI();
		public String forward();
	}
}
