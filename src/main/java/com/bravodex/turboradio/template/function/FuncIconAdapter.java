/*
 * A grid adapter for function icons that hides the first four entries of its list. getCount,
 * getItem and getView all offset positions by four, so grid position 0 shows list entry 4. Cell
 * margins are computed once from the first icon's drawable so each icon sits centred in a square
 * cell one column wide. The icon equal to current is drawn with its alternate image, and cells
 * with a count get a badge bitmap. Drag and highlight indices from the base class set visibility
 * and background.
 */
package com.bravodex.turboradio.template.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.IconUtil;
import com.bravodex.turboradio.common.view.DragFuncIconAdapter;

import java.util.ArrayList;

public class FuncIconAdapter extends DragFuncIconAdapter {
	protected Context mContext;
	protected ArrayList<Icon> iconsData;
	protected int columns;
	protected int itemHMargin, itemVMargin;
	protected Icon current;

	public FuncIconAdapter(Context context, ArrayList<Icon> icons, int columns, Icon current) {
		mContext = context;
		// The list is cloned, so reordering here leaves the caller's list alone, though the Icon
		// objects are shared.
		iconsData = (ArrayList<Icon>) icons.clone();
		this.columns = columns;
		this.current = current;
		init();
	}

	public void setCurrentIcon(Icon icon) {
		// Reference comparison, so only a different object triggers a redraw.
		if(current == icon)
			return;
		current = icon;
		notifyDataSetChanged();
	}
	
	protected void init() {
		if (iconsData.size() > 0) {
			// Example: a Global.SIZE.x of 720 over 4 columns gives 180-pixel cells, and a 100x80
			// drawable then gets margins of 40 horizontally and 50 vertically; with an empty list
			// both margins stay 0.
			int width = Global.SIZE.x / columns;
			Drawable img = mContext.getResources().getDrawable(iconsData.get(0).icon);
			int w = img.getMinimumWidth();
			int h = img.getMinimumHeight();
			itemHMargin = (width - w) / 2;
			itemVMargin = (width - h) / 2;
		}
	}

	public ArrayList<Icon> getIconsData() {
		return iconsData;
	}

	public void setIconsData(ArrayList<Icon> iconsData) {
		// Stores the given list itself, unlike the constructor's copy.
		this.iconsData = iconsData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int rowIndex = position;
		Icon icon = iconsData.get(rowIndex + 4);
		ImageView iv;
		LinearLayout llItem;

		// New cells are a LinearLayout wrapping one ImageView, and recycled cells are read back in
		// that same shape.
		if (convertView == null) {
			iv = new ImageView(parent.getContext());

			llItem = new LinearLayout(parent.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
			lp.gravity = Gravity.CENTER;
			lp.topMargin = lp.bottomMargin = itemVMargin;
			lp.leftMargin = lp.rightMargin = itemHMargin;
			llItem.addView(iv, lp);
			convertView = llItem;
		} else {
			llItem = (LinearLayout) convertView;
			iv = (ImageView) llItem.getChildAt(0);
		}

		// equals is used here, while setCurrentIcon compares references.
		Integer iconId = (current != null && current.equals(icon)) ? icon.icon2 : icon.icon;
		Drawable drawIcon = parent.getResources().getDrawable(iconId);

		// A zero count shows the plain drawable; otherwise IconUtil draws the count onto a bitmap.
		if (icon.getCount() == 0)
			iv.setImageDrawable(drawIcon);
		else {
			Bitmap bitmap = IconUtil.addCount(parent.getContext(), drawIcon, icon.getCount());
			iv.setImageBitmap(bitmap);
		}
		// nDragIdx and getHilightIdx are compared with grid positions, not list indices.
		iv.setVisibility(nDragIdx == position ? View.INVISIBLE : View.VISIBLE);
		int bg = parent.getResources().getColor(getHilightIdx() == position ? R.color.drag_hilight : R.color.drag_normal);
		llItem.setBackgroundColor(bg);
		llItem.setTag(icon);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// 头4项是固定不变的，从第5项开始的需要保存位置
		return iconsData.get(position + 4);
	}

	@Override
	public int getCount() {
		// 头4项是固定不变的，从第5项开始的需要保存位置
		return iconsData.size() - 4;
	}

	public void exchange(int srcPosition, int destPosition) {
		// These indices address the full list without the four-entry offset. A destination past
		// the end after removal is clamped, so moving to 10 in a 6-entry list appends.
		Icon icon = iconsData.remove(srcPosition);
		iconsData.add(destPosition > iconsData.size() ? iconsData.size() : destPosition, icon);
		notifyDataSetChanged();
	}

}
