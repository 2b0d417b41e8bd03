/*
 * Base adapter that stores the highlighted and dragged cell indexes, both -1 when unset, which
 * DragFuncIconView sets during a drag for subclasses to draw.
 */
package com.bravodex.turboradio.common.view;

import android.widget.BaseAdapter;

public abstract class DragFuncIconAdapter extends BaseAdapter
{
	protected int nHilightIdx=-1;
	protected int nDragIdx=-1;
	
	public int getHilightIdx()
	{
		return nHilightIdx;
	}
	public void setHilightIdx(int nHilightIdx)
	{
		this.nHilightIdx=nHilightIdx;
	}
	
	public int getDragIdx()
	{
		return nDragIdx;
	}
	public void setDragIdx(int nDragIdx)
	{
		this.nDragIdx=nDragIdx;
	}
}
