/*
 * A frame holding a four-column GridView of function icons backed by FuncIconAdapter. init must
 * run before any method that uses mAdapter. It creates the grid only on the first call but builds
 * a new adapter from the given icons each time. Taps are resolved through the adapter's getItem,
 * so the listener receives the icon with the four-entry offset already applied. The resort
 * listener is only stored by this class.
 */
package com.branoren.turboradio.template.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.branoren.turboradio.common.Icon;

import java.util.ArrayList;

public class FuncListView extends FrameLayout {
	static final int COLUMN_NUM = 4;

	public interface OnIconClickListener {
		public void onIconClick(Icon icon);
	};

	public interface OnIconResortListener {
		public void onResort();
	};

	protected FuncIconAdapter mAdapter;
	protected OnIconClickListener monIconClickListener;
	protected OnIconResortListener monIconResortListener;
	protected GridView gvList;

	public void setOnIconClickListener(
			OnIconClickListener onIconClickListener) {
		monIconClickListener = onIconClickListener;
	}

	public void setOnIconResortListener(
			OnIconResortListener onIconResortListener) {
		monIconResortListener = onIconResortListener;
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

	public void init(ArrayList<Icon> icons, Icon current) {
		if(gvList == null) {
			gvList = new GridView(getContext());
			gvList.setNumColumns(COLUMN_NUM);
			gvList.setSelector(android.R.color.transparent);
			addView(gvList, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	
			gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(monIconClickListener != null) {
						// position is a grid position; the adapter's getItem adds the four-entry
						// offset.
						Icon icon = (Icon)parent.getAdapter().getItem(position);
						monIconClickListener.onIconClick(icon);
					}
				}
			});
		}

		mAdapter = new FuncIconAdapter(getContext(), icons,
				COLUMN_NUM, current);
		gvList.setAdapter(mAdapter);
	}
	
	public void requestLayout() {
		// Also forwards the request to the grid; the null check covers calls made before init has
		// created it.
		super.requestLayout();
		if(gvList != null)
			gvList.requestLayout();
	}

	public ArrayList<Icon> getIcons() {
		// Returns the adapter's own list, so changes made to it affect what the grid shows.
		return mAdapter.getIconsData();
	}
	
	public Icon getIcon(int position) {
		return (Icon)mAdapter.getItem(position);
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
