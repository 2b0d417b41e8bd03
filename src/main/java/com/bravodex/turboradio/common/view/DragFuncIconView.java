/*
 * A GridView that lets the user long-press an item and drag a floating enlarged copy of it,
 * highlighting the cell under the finger, then reports the source and target positions to an
 * OnDropListener. On ACTION_DOWN, onInterceptTouchEvent records the item under the finger and the
 * offsets. The internal long-click listener then snapshots that item and calls startDrag, which
 * adds an ImageView to the WindowManager. While that image exists, onTouchEvent sends moves to
 * onDrag and up or cancel to stopDrag and then onDrop. The adapter must be a DragFuncIconAdapter,
 * since the drag code casts to it to set the highlight and drag indexes.
 */
package com.bravodex.turboradio.common.view;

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
 * 拖拽功能图标View
 */
public class DragFuncIconView extends GridView
{
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	
	private int dragPosition;	//当前拖拽位置
	private int dragSrcPosition;	//拖拽起始位置
	private View dragSource;	//拖拽视图
	private ImageView dragImageView;	//拖拽图片
	private int dragOffsetX;
	private int dragOffsetY;
	private int dragPointX;
	private int dragPointY;
	private int dragX;	//按下位置坐标
	private int dragY;
	private int upScrollBounce;
	private int downScrollBounce;
	private int scaledTouchSlop;
	protected OnDropListener onDropListener;
    
	/**
	 * Last highlighted position; reset to -1 at each drag start so the first onDrag always updates
	 * the highlight.
	 */
	protected int prevPosition=-1;
	
    public DragFuncIconView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init();
    }
    
    public DragFuncIconView(Context context) 
    {
        super(context);
        init();
    }

    public DragFuncIconView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }
    
    /**
     * All three constructors call this to install the internal long-click handler and get the
     * vibrator.
     */
    protected void init()
    {
    	super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    	{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (dragSource != null)
				{
					dragSource.setDrawingCacheEnabled(true);
					startDrag(Bitmap.createBitmap(dragSource.getDrawingCache()), dragX, dragY);	//执行拖拽
				}
				if (onItemLongClickListener != null)
				{
					onItemLongClickListener.onItemLongClick(parent, view, position, id);
				}
				// The result is false whatever the forwarded listener returns, so the long press
				// is reported as not consumed.
				return false;
			}
		});
    	mVibrator=((Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE));
    }
    
    public void setOnDropListener(OnDropListener onDropListener) 
    {
    	this.onDropListener=onDropListener;
    }
    
    /**
     * The handler installed in init stays registered with super; the caller's listener is only
     * stored and is called after the drag starts.
     */
    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
    {
    	this.onItemLongClickListener=listener;
    }
    
    AdapterView.OnItemLongClickListener onItemLongClickListener;
    protected Vibrator mVibrator;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Both start at the touched cell; dragSrcPosition stays fixed while dragPosition later
			// follows the finger.
			dragSrcPosition = dragPosition = pointToPosition(x, y);	//获得当前位置标志
			if (dragPosition == AdapterView.INVALID_POSITION)
			{
				return super.onInterceptTouchEvent(ev);
			}
			View item = getChildAt(dragPosition	- getFirstVisiblePosition());
			// dragPoint is the touch offset inside the item and dragOffset is the gap between
			// screen and view coordinates. Example: item left 100, touch x 130, raw x 230 gives
			// dragPointX 30, dragOffsetX 100, and a window x of 130 - 30 + 100 = 200, the item's
			// left edge on screen.
			dragPointX = x - item.getLeft();	//坐标调整为本地坐标（相对位置）
			dragPointY = y - item.getTop();
			dragOffsetX = (int) (ev.getRawX() - x);
			dragOffsetY = (int) (ev.getRawY() - y);

			upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 4);
			downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 3 / 4);
			
			dragSource=item;
			dragX=x;
			dragY=y;
			
			// The touch is never intercepted here, so the grid handles the gesture as usual and
			// the long press can still fire.
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}
    
	//停止拖拽：从WindowManager移除拖滽的图片
	public void stopDrag()
	{
		// Only acts while a floating image exists. It resets the adapter indexes but does not
		// notify the adapter; onDrop does that afterwards.
		if (dragImageView != null)
		{
			dragImageView.setBackgroundDrawable(null);
			windowManager.removeView(dragImageView);
			dragImageView = null;
			DragFuncIconAdapter adapter=(DragFuncIconAdapter)getAdapter();
			adapter.setHilightIdx(-1);
			adapter.setDragIdx(-1);
		}
	}
	
	//开始拖拽：向WindowManager添加(显示出)拖拽图片
	public void startDrag(Bitmap bm, int x, int y) 
	{
		// Removes any earlier floating image before another is added.
		stopDrag();	//停止拖拽
		prevPosition=-1;
		if (dragSource!=null)
		{
			DragFuncIconAdapter adapter=(DragFuncIconAdapter)getAdapter();
			adapter.setHilightIdx(-1);
			adapter.setDragIdx(dragPosition);
		}
		int w=bm.getWidth();
		int h=bm.getHeight();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;
		// The copy is shown 1.5 times larger, e.g. a 100x80 bitmap gets a 150x120 window anchored
		// at its top-left, so it grows right and down.
		windowParams.width = (int)(w*1.5);
		windowParams.height = (int)(h*1.5);
		// Not focusable and not touchable, so touch events keep going to the grid beneath it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;	//设置拖拽图片透明
		windowParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);	//根据WindowManager.LayoutParams将图片添加到WindowManager
		dragImageView = imageView;
		mVibrator.vibrate(200);
	}
	
	/**
	 * 处理移动逻辑。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// While a drag is active every event is consumed; otherwise the grid's normal handling
		// runs.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION)
		{
			int action = ev.getAction();
			switch (action)
			{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int upX = (int) ev.getX();
				int upY = (int) ev.getY();
				// Clearing the indexes first means the notify at the end of onDrop redraws cells
				// without highlight or drag state.
				stopDrag();
				onDrop(upX, upY);	//处理拖拽后放下事件
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				onDrag(moveX, moveY);	//处理拖拽事件
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 在拖动操作期间被调用。 
	 */
	public void onDrag(int x, int y) 
	{
		if (dragImageView != null)
		{
			// The image turns slightly transparent from the first move on.
			windowParams.alpha=0.8f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		
		int tempPosition = pointToPosition(x, y);
		// Over a gap between cells, dragPosition keeps the last valid cell.
		if (tempPosition != INVALID_POSITION)
		{
			dragPosition = tempPosition;	//用鼠标当前的位置，而非左上角位置
		}
		
		// The adapter is notified only when the cell under the finger changes, not on every move
		// event.
		if(dragPosition!=prevPosition)	//遮罩当前图标，移除上一个遮罩图标
		{
			prevPosition=dragPosition;
			DragFuncIconAdapter adapter=(DragFuncIconAdapter)getAdapter();
			adapter.setHilightIdx(dragPosition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 移动停止后触发的事件。 
	 */
	public void onDrop(int x, int y)
	{
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION)
		{
			dragPosition = tempPosition;	//用鼠标当前的位置，而非左上角位置
		}
		// A drop above the first visible child goes to position 0; one below the last child, or on
		// its row to the right of it, goes to the adapter's last position. With 10 items, dropping
		// right of item 9 gives 9.
		if(y<getChildAt(0).getTop())	//排在最前
		{
			dragPosition=0;	
		}
		else if(y>getChildAt(getChildCount()-1).getBottom() ||	//排在最后
				(y>getChildAt(getChildCount()-1).getTop() && x>getChildAt(getChildCount()-1).getRight()))	//排在最后
		{
			dragPosition=getAdapter().getCount()-1;
		}
		// The listener is called only when the target differs from the source and is in range, and
		// it gets the source item; reordering the data is left to the listener.
		if (dragPosition!=dragSrcPosition && dragPosition>-1 && dragPosition<getAdapter().getCount())
		{
			Object dragItem=getAdapter().getItem(dragSrcPosition);
			if(onDropListener!=null)
			{
				onDropListener.onDrop(this, dragItem, dragSrcPosition, dragPosition);
			}
		}
		// Notifying the adapter refreshes all item views, clearing highlight and drag state and
		// showing any reordering.
		((DragFuncIconAdapter)getAdapter()).notifyDataSetChanged();
	}
    
	/**
	 * 拖动元素放下时的监听事件 
	 */
    public interface OnDropListener 
    {
    	/**
    	 * 拖动元素放下时被调用
    	 * @param view		DragFuncIconView
    	 * @param dragItem	拖拽图标元素
    	 * @param fromPos 	拖拽起始位置
    	 * @param toPos 	拖拽移动后位置
    	 */
    	public void onDrop(DragFuncIconView view, Object dragItem, int fromPos, int toPos);
    }
}
