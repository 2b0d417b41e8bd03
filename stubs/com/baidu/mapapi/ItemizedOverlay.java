// Stand-in for com.baidu.mapapi.ItemizedOverlay of the Baidu map SDK 1.x (not served by any registry).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A layer of items, each drawn as its marker (or the default marker) at its point. A tap on a
 * marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Bounds the drawable so that the middle of its bottom edge sits on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/**
	 * Reads the items again through size() and createItem(int).
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
		if (!items.contains(focus))
			focus = null;
	}

	/**
	 * The focused item is drawn above the others.
	 */
	public void setFocus(Item item) {
		focus = item;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Looks for a marker under p, the one drawn on top first.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		if (focus != null) {
			mapView.getProjection().toPixels(focus.getPoint(), at);
			if (markerOf(focus).getBounds().contains(tap.x - at.x, tap.y - at.y))
				return onTap(items.indexOf(focus));
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), at);
			if (markerOf(items.get(i)).getBounds().contains(tap.x - at.x, tap.y - at.y))
				return onTap(i);
		}
		return false;
	}

	/**
	 * Draws the markers; no shadows here.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		for (Item item : items) {
			if (item != focus)
				drawMarker(canvas, mapView, item);
		}
		if (focus != null)
			drawMarker(canvas, mapView, focus);
	}

	private void drawMarker(Canvas canvas, MapView mapView, Item item) {
		Point at = mapView.getProjection().toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(at.x, at.y);
		markerOf(item).draw(canvas);
		canvas.restore();
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}
}
