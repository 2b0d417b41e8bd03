/*
 * Sort selector bar that inflates its buttons into itself and reports a price or sales-count
 * choice to one listener. Both constructors run initView, so the click handlers always exist.
 */
package com.bravodex.turboradio.medicament;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravodex.turboradio.R;

public class MedicineSelectView extends LinearLayout {
	private Context context;
	public static final int PRICE=1;
	public static final int SELL_NUM=2;
	
	public MedicineSelectView(Context context) {
		super(context);
		this.context=context;
		this.initView();
	}
	
	public MedicineSelectView(Context context,  AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		this.initView();
	}

	protected void initView(){
		// Inflating with attachToRoot true makes vg this view, so the lookups search its own
		// children.
		ViewGroup vg=(ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.medicine_sort_select, this, true);
		vg.findViewById(R.id.price).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so it must be set before a button
				// can be tapped.
				onActionListener.OnAction(PRICE);
			}
		});
		vg.findViewById(R.id.sell_num).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionListener.OnAction(SELL_NUM);
				
			}
		});
	}

	protected OnActionListener onActionListener;
	public void setOnActionListener(OnActionListener onActionListener) {
		// Null is ignored, so once set the listener can be replaced but never cleared.
		if(onActionListener != null)
			this.onActionListener=onActionListener;
		
	}
	public interface OnActionListener {
		void OnAction(int action);
	}
}
