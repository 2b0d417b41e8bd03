/*
 * Shows a grid in which a long press lifts a floating copy of an item that the user can drag to a
 * new position, and the move is then reported to an OnDropListener. A touch down records the item
 * under the finger and the finger's offsets; the long click takes a snapshot of that item and adds
 * an enlarged, non-touchable image window through WindowManager. While that window exists,
 * onTouchEvent consumes move events to reposition it and update the adapter's highlight. On up or
 * cancel it removes the window and works out the drop position. The adapter must be a
 * DragFuncIconAdapter, which receives the drag and highlight indices.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Drag grip to reorder items in the list
 */
public class DragFuncIconView extends GridView{
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	private ImageView dragImageView;
	/**
	 * Position pressed at touch down. It stays fixed for the whole drag, while dragPosition
	 * follows the finger.
	 */
	private int dragSrcPosition;
	private int dragPosition;
	private View dragSource;
	/**
	 * Touch point inside the pressed item, so the floating image keeps the same grip as the finger
	 * moves.
	 */
	private int dragPointX;
	private int dragPointY;
	/**
	 * Difference between screen and grid coordinates, used to place the window in screen space.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	private int dragX; 
	private int dragY;
	/**
	 * Last highlighted position. startDrag resets it to -1, so the first move always refreshes the
	 * highlight.
	 */
	protected int prevPosition = -1;

	private int upScrollBounce, downScrollBounce;
	
	private int scaledTouchSlop;

	public DragFuncIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DragFuncIconView(Context context) {
		super(context);
		init();
	}

	public DragFuncIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	protected void init() {
		// Uses super's setter because this class overrides setOnItemLongClickListener to only
		// store the caller's listener; the internal listener starts the drag and then forwards the
		// event to it.
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (dragSource != null) {
					dragSource.setDrawingCacheEnabled(true);
					// Snapshot of the pressed item from its drawing cache. dragX and dragY are the
					// down coordinates, so the window opens right over the item.
					startDrag(Bitmap.createBitmap(dragSource.getDrawingCache()), dragX, dragY); 
				}
				
				if (onItemLongClickListener != null) {
					return onItemLongClickListener.onItemLongClick(parent, view, position, id);
				}
				return false;
			}
		});
		mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public interface OnDropListener {
		void onDrop(DragFuncIconView parent, Object dropView, int from, int to);
	}

	protected OnDropListener onDropListener;
	protected Vibrator mVibrator;

	public void setOnDropListener(OnDropListener onDropListener) {
		this.onDropListener = onDropListener;
	}

	AdapterView.OnItemLongClickListener onItemLongClickListener;

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = true;
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			dragSrcPosition = dragPosition = pointToPosition(x,y);
			if (dragPosition == AdapterView.INVALID_POSITION) {
				// A press off any item gets normal grid handling.
				return super.onInterceptTouchEvent(ev);
			}
			
			View item = getChildAt(dragPosition - getFirstVisiblePosition());

			dragPointX = x - item.getLeft();
			dragPointY = y - item.getTop();
			// Example: a touch at grid (120,300) on an item whose top-left is (100,250) gives
			// dragPoint (20,50). With raw (140,500) the offset is (20,200), so the window goes to
			// (120-20+20, 300-50+200) = (120,450), which is the item's top-left on screen.
			dragOffsetX = (int) (ev.getRawX() - x);
			dragOffsetY = (int) (ev.getRawY() - y);

			upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 4);
			downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 3 / 4);

			dragSource = item;
			// A down event is never intercepted here, so children still receive it and the long
			// press can be detected.
			ret = false;

                       dragX = (int) ev.getX();
                       dragY = (int) ev.getY();
		} else {
			ret = super.onInterceptTouchEvent(ev);
		}
		
		return ret;
	}

	public void stopDrag() {
		if (dragImageView != null) {
			// The adapter's indices are reset only when a drag window existed.
			dragImageView.setBackgroundDrawable(null);
                	windowManager.removeView(dragImageView);
                	dragImageView = null;
			
			DragFuncIconAdapter adapter = (DragFuncIconAdapter) getAdapter();
                	adapter.setHilightIdx(-1);
                	adapter.setDragIdx(-1);				
		}
	}

	public void startDrag(Bitmap bm, int x, int y) {
		// Clears any earlier window first, so only one floating image exists at a time.
		stopDrag();
		prevPosition = -1;
		
		if (dragSource != null) {
			DragFuncIconAdapter adapter = (DragFuncIconAdapter) getAdapter();
			adapter.setHilightIdx(-1);
			adapter.setDragIdx(dragPosition);
		}		

		int w = bm.getWidth();
        	int h = bm.getHeight();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;
		// The floating copy is one and a half times the item's size.
		windowParams.width = (int) (1.5 * w);
		windowParams.height = (int) (1.5 * h);
		// Not touchable and not focusable, so touch events keep reaching the grid underneath,
		// which drives the drag.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;  
		windowParams.windowAnimations = 0;

          		ImageView v = new ImageView(getContext());

		v.setImageBitmap(bm);  

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		dragImageView = v;

		mVibrator.vibrate(200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;
		// While a drag window is up, every event is consumed here, so the grid neither scrolls nor
		// clicks; otherwise normal handling applies.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				// The window is removed before onDrop, so the adapter's highlight and drag indices
				// are already cleared when onDrop refreshes the views.
				stopDrag();
                		onDrop(x, y);
				break;

			case MotionEvent.ACTION_MOVE:
				x = (int) ev.getX();
		   	 	y = (int) ev.getY();
                		onDrag(x, y);
				break;
			}
		} else {
			ret = super.onTouchEvent(ev);
		}

		return ret;
	}

	public void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.x = x - dragPointX + dragOffsetX;
                	windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
				
		// Over a gap or outside the items pointToPosition is invalid, and the last valid position
		// is kept.
		int tempPosition = pointToPosition(x,y);
                if (tempPosition != INVALID_POSITION) {
                	dragPosition = tempPosition;
                }

		// The adapter is refreshed only when the target changes, not on every move event.
		if ( dragPosition != prevPosition ){
			prevPosition = dragPosition;

                	DragFuncIconAdapter adapter = (DragFuncIconAdapter) getAdapter();
                	adapter.setHilightIdx(dragPosition);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onDrop(int x, int y) {
		int tempPosition = pointToPosition(x,y);

		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

		// If we have moved out of the view, set it to the last one if we are
		// lower, or to the first one if we are higher
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom() ||
			(y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(getChildCount() - 1).getRight())) {
			dragPosition = getAdapter().getCount() - 1;
		}

		// Dropping on the source position, or outside 0..count-1, calls no listener. The grid
		// itself moves nothing; any reordering is left to the listener, which receives the source
		// item and both positions.
		if (dragPosition != dragSrcPosition && dragPosition > -1 && dragPosition < getAdapter().getCount()) {
			Object dropView = getAdapter().getItem(dragSrcPosition);
			if (onDropListener != null) {
				onDropListener.onDrop(this, dropView, dragSrcPosition, dragPosition);
			}
		}	
 		
		// Notifying the adapter rebuilds all item views and keeps the scroll position.
		((DragFuncIconAdapter) getAdapter()).notifyDataSetChanged();
	}		
}
