/*
 * A clickable labelled layout that runs a caller-supplied task on a worker thread. A tap swaps the
 * label for a spinner, calls updateUI on the click's thread, then runs forward on a new thread.
 * Its result goes to UpdateHandler, which restores the label with that text and clears processing
 * so taps work again.
 */
package com.branoren.turboradio.medicament;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoren.turboradio.R;

public class ProcessLinearLayout extends LinearLayout {

	/**处理按钮的连接处理接口类*/
	public interface SetProcessLinearLayoutClickInterface {
		/**
		 * forward runs on a worker thread and must return non-null, since its toString becomes the
		 * new label; updateUI runs on the click's thread first.
		 */
		String forward ();			//继续处理
		String updateUI ();		//UI更新
	}
	
	private SetProcessLinearLayoutClickInterface clickInterfce = null;
	
	private Context context;
	
	private TextView textView = null;
	
	private Handler handler = null;
	
	private boolean processing = false;
	
	public ProcessLinearLayout(Context context,SetProcessLinearLayoutClickInterface clickInterfce) {
		super(context);
		this.context = context;
		this.clickInterfce = clickInterfce;
		setBackgroundResource(R.drawable.btn1_1);
		String text = getResources().getString(R.string.medicament_collect_freigh);	
		textView = createTextView(text);
		setGravity(Gravity.CENTER);
		addView(textView);
		setOnClickEvent ();
		handler = new UpdateHandler ();
	}

	public void setTextViewText (String text) {
		// Only replaces the text once the label no longer shows the default collect-freight
		// string, so the first label change must come from a click result.
		if(textView != null && !(textView.getText().toString().equals(getResources().getString(R.string.medicament_collect_freigh)))){
			textView.setText(text);
		}
			
	}
	/**
	 * 设置监听事件 ，如果是点击事件需要做的处理是，去掉所有View换上一个progressbar，等点击的线程结束刷新
	 */
	private void setOnClickEvent () {
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A click while forward() still runs is ignored.
				if(processing)
					return;
				processing = true;
				ProcessLinearLayout.this.removeAllViews();
				ProcessLinearLayout.this.addView(new ProgressBar(context),
						new LinearLayout.LayoutParams((int)(v.getHeight() * 0.7), (int)(v.getHeight() * 0.7)));
				clickInterfce.updateUI();
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message ();
						msg.obj = clickInterfce.forward();
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
	}
	
	/**
	 *  创建一个TextView
	 * @param str
	 * @return
	 */
	private TextView createTextView(String str){
		TextView text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		text.setTextAppearance(context, R.style.text_White);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		text.setText(str);
		text.setGravity(Gravity.CENTER);
		return text;
	}
	
	/**因点击会出现USerface的线程，的更新回调类*/
	private class UpdateHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage runs this for every message on the handler's thread,
			// ahead of any handleMessage.
			ProcessLinearLayout.this.removeAllViews();
			ProcessLinearLayout.this.addView(textView);
			processing = false;
			textView.setText(msg.obj.toString());
			super.dispatchMessage(msg);
		}
	} 
	
}
