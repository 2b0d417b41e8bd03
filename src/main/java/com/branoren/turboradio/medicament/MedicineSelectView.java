/*
 * Inflates a sort bar into this LinearLayout and reports taps on its price and sales-count
 * controls to an OnActionListener as PRICE (1) or SELL_NUM (2).
 */
package com.branoren.turboradio.medicament;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.branoren.turboradio.R;

/**
 * 药品排序
 */
public class MedicineSelectView extends LinearLayout {
	private Context context;

	public MedicineSelectView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public static final int PRICE = 1;

	public static final int SELL_NUM = 2;

	public MedicineSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	protected OnActionListener onActionListener;

	/**
	 * A null argument is ignored, so the current listener stays in place.
	 */
	public void setOnActionListener(OnActionListener onActionListener) {
		if (onActionListener != null)
			this.onActionListener = onActionListener;
	}

	protected void initView() {
		// Passing this with attach set to true makes the inflated children part of this layout, so
		// the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.medicine_sort_select, this, true);
		findViewById(R.id.price).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onActionListener.OnAction(PRICE);
			}
		});
		findViewById(R.id.sell_num).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onActionListener.OnAction(SELL_NUM);
			}
		});
	}

	public interface OnActionListener {
		public void OnAction(int action);
	}

}
