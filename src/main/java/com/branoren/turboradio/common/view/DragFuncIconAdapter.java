/*
 * Base for adapters of the drag grid: it holds the position of the item being dragged and of the
 * highlighted drop target, each -1 when no drag is running.
 */
package com.branoren.turboradio.common.view;

import android.widget.BaseAdapter;

public abstract class DragFuncIconAdapter extends BaseAdapter {
	protected int nHilightIdx = -1;
	protected int nDragIdx = -1;

	public int getHilightIdx() {
		return nHilightIdx;
	}

	public void setHilightIdx(int nHilightIdx) {
		this.nHilightIdx = nHilightIdx;
	}

	public int getDragIdx() {
		return nDragIdx;
	}

	public void setDragIdx(int nDragIdx) {
		this.nDragIdx = nDragIdx;
	}
}
