/*
 * Adapter for the function-icon grid that shows only the entries after the first four. The icon
 * equal to current is drawn with its icon2 image, and a nonzero count is drawn onto the image. The
 * item at the drag index inherited from DragFuncIconAdapter is hidden, and the highlight index
 * gets a different background. Cell margins come from the screen width divided by the column
 * count, which centres each icon in its cell. exchange reorders the list while dragging.
 */
package com.branoren.turboradio.template.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.IconUtil;
import com.branoren.turboradio.common.view.DragFuncIconAdapter;

import java.util.ArrayList;

public class FuncIconAdapter extends DragFuncIconAdapter {

	protected ArrayList<Icon> iconsData;
	protected Context mContext;
	protected int columns;
	protected int itemHMargin;
	protected int itemVMargin;
	/**
	 * getView compares this with equals, but setCurrentIcon compares by reference before
	 * refreshing.
	 */
	protected Icon current;
	
	
	public void setCurrentIcon(Icon icon) {
		if(current != icon) {
			current = icon;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sizes every cell from the first icon's drawable. For example, a 480 px screen with 4 columns
	 * gives 120 px cells, so a 72 px icon gets 24 px margins on each side. It runs only from the
	 * constructor, so setIconsData does not recompute margins.
	 */
	protected void init(){
		if(iconsData.size() > 0){
			int width = Global.SIZE.x / columns;
			Drawable img = mContext.getResources().getDrawable(iconsData.get(0).icon);
			int w = img.getMinimumWidth();
			int h = img.getMinimumHeight();
			
			itemHMargin =  (width - w) / 2;
			itemVMargin =  (width - h) / 2;
		}
	}
	
	public FuncIconAdapter(Context context,ArrayList<Icon> icons,int columns,Icon icon){
		mContext = context;
		// The shallow clone lets exchange reorder without touching the caller's list;
		// setIconsData, by contrast, keeps the given list itself.
		iconsData = (ArrayList<Icon>) icons.clone();
		this.columns = columns;
		current = icon;
		init();
	}
	
	public ArrayList<Icon> getIconsData() {
		return iconsData;
	}
	
	public void setIconsData(ArrayList<Icon> iconsData) {
		this.iconsData = iconsData;
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	// The first 4 icons are background entries and are not shown in the grid
	@Override
	public Object getItem(int position) {
		return iconsData.get(position + 4);
	}

	@Override
	public int getCount() {
		// At least four entries are needed; fewer would give a negative count.
		return iconsData.size() - 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Icon icon = iconsData.get(position + 4);

		ImageView iv;
		LinearLayout llItem;
		// Recycled cells keep the margins set when they were created.
		if(convertView == null) {
			iv = new ImageView(parent.getContext());
			llItem = new LinearLayout(parent.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			lp.topMargin = lp.bottomMargin = itemVMargin;
			lp.leftMargin = lp.rightMargin = itemHMargin;
			llItem.addView(iv, lp);
			convertView = llItem;
		} else {
			llItem = (LinearLayout)convertView;
			iv = (ImageView)llItem.getChildAt(0);
		}
		
		int iconId;
		if(current != null && current.equals(icon)) {
			iconId = icon.icon2;
		} else {
			iconId = icon.icon;
		}
		Drawable drawIcon = parent.getResources().getDrawable(iconId);
		if(icon.getCount() == 0) {
			iv.setImageDrawable(drawIcon);
		} else {
			iv.setImageBitmap(IconUtil.addCount(parent.getContext(), drawIcon, icon.getCount()));
		}
		// Hides the icon being dragged while leaving its cell in place.
		iv.setVisibility(nDragIdx == position ? View.INVISIBLE : View.VISIBLE);
		
		int bg = parent.getResources().getColor(getHilightIdx() == position ? R.color.drag_hilight : R.color.drag_normal);
		llItem.setBackgroundColor(bg);
		
		llItem.setTag(icon);

		return convertView;
	}

	/**
	 * Positions index iconsData directly, including the four leading entries. After the remove, an
	 * end past the shortened list is clamped so the icon is appended.
	 */
	public void exchange(int startPosition, int endPosition) {
		Icon icon = iconsData.remove(startPosition);
		iconsData.add(endPosition > iconsData.size() ? iconsData.size() : endPosition, icon);
		notifyDataSetChanged();
	}
}
