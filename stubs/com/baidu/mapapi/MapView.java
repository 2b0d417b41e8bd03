// Stand-in for com.baidu.mapapi.MapView of the Baidu map SDK 1.x (not served by any registry).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map area: no map is drawn, only its background and the overlays on it. A drag moves the
 * centre and a tap goes to the overlays (the top one first) until one handles it. The built-in
 * zoom controls are zoom buttons at the bottom right.
 */
public class MapView extends ViewGroup {

	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final GestureDetector gestureDetector;
	private final ZoomControls zoomControls;
	// set by MapController
	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = 3;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				controller.setCenter(projection.fromPixels(getWidth() / 2 + (int) distanceX, getHeight() / 2 + (int) distanceY));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				GeoPoint point = projection.fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, MapView.this))
						break;
				}
				invalidate();
				return true;
			}
		});
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.zoomIn();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.zoomOut();
			}
		});
		zoomControls.setVisibility(View.GONE);
		addView(zoomControls);
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The zoom buttons sit at the bottom right.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		zoomControls.layout(r - l - zoomControls.getMeasuredWidth(), b - t - zoomControls.getMeasuredHeight(), r - l, b - t);
	}
}
