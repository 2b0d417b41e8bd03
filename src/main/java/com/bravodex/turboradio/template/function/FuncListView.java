/*
 * A frame wrapper that builds a four-column GridView on the first init call and gives it a fresh
 * FuncIconAdapter on each call. The accessor methods all go through that adapter, so init must run
 * before them. Taps are converted to the adapter's Icon and handed to the click listener.
 */
package com.bravodex.turboradio.template.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bravodex.turboradio.common.Icon;

import java.util.ArrayList;

public class FuncListView extends FrameLayout {

	protected FuncIconAdapter mAdapter;
	protected GridView gvList;
	protected OnIconResortListener monIconResortListener;
	protected OnIconClickListener monIconClickListener;
	/**
	 * Also passed to the adapter, so its cell margins match the grid's column count.
	 */
	static final int COLUMN_NUM = 4;

	public interface OnIconClickListener {
		public void onIconClick(Icon icon);
	}

	public interface OnIconResortListener {
		public void onResort();
	}

	public FuncListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FuncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FuncListView(Context context) {
		super(context);
	}

	public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
		monIconClickListener = onIconClickListener;
	}

	public void setOnIconResortListener(OnIconResortListener onIconResortListener) {
		monIconResortListener = onIconResortListener;
	}

	public void init(ArrayList<Icon> icons, Icon current) {
		// The grid and its click listener are created only once; later calls just replace the
		// adapter with new icons and a new current icon.
		if (gvList == null) {
			gvList = new GridView(getContext());
			gvList.setNumColumns(COLUMN_NUM);
			gvList.setSelector(android.R.color.transparent);
			addView(gvList, new FrameLayout.LayoutParams(-1, -1));

			gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (monIconClickListener != null) {
						// getItem applies the adapter's four-entry offset, so position 0 yields
						// the fifth icon.
						Icon icon = (Icon) parent.getAdapter().getItem(position);
						monIconClickListener.onIconClick(icon);
					}
				}
			});
		}
		mAdapter = new FuncIconAdapter(getContext(), icons, COLUMN_NUM, current);
		gvList.setAdapter(mAdapter);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		// gvList stays null until init, and requestLayout can run during construction, hence the
		// check.
		if (gvList != null)
			gvList.requestLayout();
	}

	public ArrayList<Icon> getIcons() {
		// Returns the adapter's own full list, including the four leading entries the grid does
		// not show.
		return mAdapter.getIconsData();
	}

	public Icon getIcon(int position) {
		return (Icon) mAdapter.getItem(position);
	}

	public void setIcons(ArrayList<Icon> icons) {
		mAdapter.setIconsData(icons);
	}

	public GridView getIconGrid() {
		return gvList;
	}

	public void setCurrentIcon(Icon icon) {
		mAdapter.setCurrentIcon(icon);
	}

}
