/*
 * A ListView with a pull-to-refresh header and a "get more" footer. The header row exists only
 * when needRefresh is true at construction, and its layout height follows the finger. While
 * dragging at the top of the list, dispatchTouchEvent resizes the header to half the drag distance
 * plus its height at touch-down. On release, onTouchEvent either starts a refresh or springs the
 * header back. State changes and the spring animation are queued through mHandler. Each header
 * resize, and each scroll that comes to rest, schedules a check for whether the footer has come
 * into view, which triggers startGetMore. Callers answer onRefresh and onGetMore with
 * refreshFinished and getMoreFinished; the footer stays hidden until setHideGetMore(false).
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoren.turboradio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoGetMoreListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The header row whose layout height is changed during pulls; it stays null when the view was
	 * built with needRefresh false, which is why setNeedRefresh and performItemClick test it.
	 */
	public View mHeaderContainer;
	private View mHeaderView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdate;

	private View mFooterContainer;
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	/**
	 * Only read in initialize to decide whether the header is built, then guards every header
	 * operation so a list without a header never touches the null header views.
	 */
	private boolean needRefresh = true;

	/**
	 * Set once the header is pulled past mHeaderHeight and cleared when it drops back below; on
	 * release it decides between refreshing and collapsing.
	 */
	private boolean mArrowUp;
	private OnRefreshListener mListener;
	private boolean mIsRefreshing;

	private OnGetMoreListener mMoreListener;
	private boolean mIsRefreshingMore;

	/**
	 * Full header height in pixels; the arrow flips when the header crosses it, and a refresh
	 * settles the header at this height.
	 */
	private int mHeaderHeight;
	/**
	 * The y position the current drag is measured from, taken at touch-down and reset in
	 * dispatchTouchEvent; mInitialHeight is the header height at that moment.
	 */
	private float mY;
	private int mInitialHeight;

	/**
	 * Makes the first animation message only snap the header to its target; every later message
	 * steps toward it gradually.
	 */
	private boolean isFirstTime = true;
	
	/**
	 * The y of the previous move event and the first child's top at that move; mFlag allows only
	 * one rewrite of a move into ACTION_DOWN per gesture.
	 */
	private float mHistoricalY;
    private int mHistoricalTop;
    private boolean mFlag;
	
	private static final int HEADER_HEIGHT_DP = 62;

	public AutoGetMoreListView(Context context) {
		super(context);
		initialize();
	}

	public AutoGetMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AutoGetMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public AutoGetMoreListView(Context context, boolean needRefresh) {
		super(context);
		this.needRefresh = needRefresh;
		initialize();
	}

	/**
	 * Refresh can only be switched on if the header was built at construction, otherwise the
	 * header views are null.
	 */
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh && mHeaderContainer != null;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mListener = l;
	}

	public void setOnGetMoreListener(OnGetMoreListener l) {
		mMoreListener = l;
	}

	public void startRefresh() {

		if (needRefresh && !mIsRefreshing) {

			// A refresh started by code or by a click, rather than by a pull, first opens the
			// header to full height.
			if (mHeaderView.getVisibility() != View.VISIBLE) {
				setHeaderHeight(mHeaderHeight);
				invalidateViews();
			}

			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);

			mIsRefreshing = true;

			// Without a listener the refresh finishes at once, still through the 100 ms delayed
			// message.
			if (mListener != null) {
				mListener.onRefresh();
			} else {
				refreshFinished();
			}

		}

	}

	public void refreshFinished() {
		refreshFinished(true);
	}

	public void refreshFinished(boolean isUpdate) {

		// arg1 carries isUpdate as 1 or 0; the short delay lets the header show its progress state
		// before it collapses.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH_FINISH,
				isUpdate ? 1 : 0, 0), 100);
	}

	protected void _refreshFinished(boolean isUpdate) {

		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderArrow.setVisibility(View.VISIBLE);

		mIsRefreshing = false;

		if (isUpdate) {
			// The date pattern comes from a string resource and is cached in a static field, so
			// all instances share the formatter built by the first one.
			if (sdf_update == null)
				sdf_update = new SimpleDateFormat(
						getResources()
								.getText(
										R.string.pull_to_refresh_update_label)
								.toString());
			setLastUpdated(sdf_update.format(new Date()));
		}

		// Animates the header closed from full height to 0 through the NORMAL branch of the
		// handler.
		mHandler.sendMessage(mHandler.obtainMessage(NORMAL, mHeaderHeight, 0));
		
		// Position 1 is the first row after the header, so the list scrolls back to its first real
		// item.
		this.setSelection(1);

		invalidateViews();
	}

	public void startGetMore() {

		// Loading only starts when the footer is shown and no load is already running, so repeated
		// triggers from scrolling or clicks are ignored.
		if (!mIsRefreshingMore && mFooterView.getVisibility() == View.VISIBLE) {

			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText(R.string.pull_to_refresh_refreshing_label);

			mIsRefreshingMore = true;

			if (mMoreListener != null) {
				mMoreListener.onGetMore();
			} else {
				getMoreFinished();
			}

		}

	}

	public void getMoreFinished() {

		// Posting to mHandler makes the footer reset run on the thread whose looper the handler
		// was created with, the one that built the view.
		mHandler.sendMessage(mHandler.obtainMessage(GETMORE_FINISH));

	}

	protected void _getMoreFinished() {

		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_more);

		mIsRefreshingMore = false;

		invalidateViews();
	}

	public void setHideGetMore(boolean isHide) {

		// arg1 0 means hide and 1 means show, and the handler decodes it the same way.
		mHandler.sendMessage(mHandler.obtainMessage(GETMORE_SHOW, isHide ? 0
				: 1, 0));
	}

	protected void _setHideGetMore(boolean isHide) {

		if (isHide)
			mFooterView.setVisibility(View.GONE);
		else
			mFooterView.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any spring-back in progress, and the drag continues from whatever
			// height the header has at that moment.
			mHandler.removeMessages(REFRESH);
			mHandler.removeMessages(NORMAL);
			mY = event.getY();
			mHistoricalY = event.getY();
			if (needRefresh) {

				if (mHeaderContainer.getLayoutParams() != null)
					mInitialHeight = mHeaderContainer.getLayoutParams().height;
			}
			break;

		// 释放
		case MotionEvent.ACTION_UP:
			if (!mIsRefreshing) {
				// Past the threshold, the release starts the refresh and animates from the
				// released height down to full height. Example: a 200 px drag starting at height 0
				// sends 100.
				if (mArrowUp) {
					startRefresh();
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH,
							(int) (event.getY() - mY) / 2 + mInitialHeight, 0));
				} else if (getChildAt(0) != null) {
					// The header only springs closed when the list sits at its very top; otherwise
					// it is left as is.
					if (getChildAt(0).getTop() == 0)
						mHandler.sendMessage(mHandler.obtainMessage(NORMAL,
								(int) (event.getY() - mY) / 2 + mInitialHeight,
								0));
				}
			} else {
				// During a refresh the header springs back to full height, from below it too.
				int start = (int) (event.getY() - mY) / 2 + mInitialHeight;
				if (start < mHeaderHeight)
					setHeaderHeight(mHeaderHeight);
				else
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH, start, 0));
			}
			mFlag = false;
			break;

		// 移动
		case MotionEvent.ACTION_MOVE:
			if (getChildAt(0) != null)
				mHistoricalTop = getChildAt(0).getTop();
			break;

		}

		boolean touchResult;
		try {
			// Any exception from ListView's own handling is caught and the event is reported as
			// not consumed.
			touchResult = super.onTouchEvent(event);
		} catch (Exception e) {
			touchResult = false;
		}
		return touchResult;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Pull gestures are only handled while the first adapter position is on screen.
			if (getFirstVisiblePosition() == 0) {
				// 获取滑动偏移量
				float offset = event.getY() - mHistoricalY;

				// 垂直滑动,获取高度
				int height = (int) (event.getY() - mY) / 2 + mInitialHeight;
				// This clamp only affects the shrinking branch, because the growing branch
				// recomputes the height.
				if (height < 0) {
					height = 0;
				}

				// 滑动距离大于10，重绘headerview
				if (offset > 10) {
					if (getChildAt(0) != null) {
						if (getChildAt(0).getTop() == 0) {
							// The list was still scrolled on the last move, so the start point is
							// reset and the header grows from its height at touch-down.
							if (mHistoricalTop < 0) {
								mY = event.getY();
								mHistoricalTop = 0;
							}
							height = (int) (event.getY() - mY) / 2 + mInitialHeight;
							setHeaderHeight(height);
							// Turning the move into a cancel stops ListView from scrolling while
							// the header stretches.
							event.setAction(MotionEvent.ACTION_CANCEL);
							mFlag = false;
						}

					}
				} else if (offset < 10) {
					// Any move that is not more than 10 px downward, including upward moves,
					// resizes the header to follow the finger. An offset of exactly 10 takes
					// neither branch.
					if (getChildAt(0) != null) {
						if (getChildAt(0).getTop() == 0) {
							setHeaderHeight(height);
							if (getChildAt(1) != null) {
								// Once the header has shrunk so the second child is at the top,
								// this move is rewritten once per gesture as ACTION_DOWN, so the
								// list starts tracking a fresh gesture from this point.
								if (getChildAt(1).getTop() <= 1) {
									if (!mFlag) {
										event.setAction(MotionEvent.ACTION_DOWN);
										mFlag = true;
									}
								}

							}
						}
					}
				}
				mHistoricalY = event.getY();

			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each idle state replaces any pending check with one 100 ms later, so bursts of events
		// trigger a single check.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mHandler.removeMessages(GETMORE_UPDATE);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(GETMORE_UPDATE), 100);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	protected void processGetMore() {

		ListAdapter adapter = this.getAdapter();
		if (adapter != null) {

			// 最后一条
			View lastV = this.getChildAt(this.getChildCount() - 1);
			if (lastV != null) {
				// The check only applies when the footer is the last child on screen.
				if (lastV.equals(mFooterContainer)) {

					int footerTop = lastV.getTop();
					int listBottom = this.getHeight();
					int quarterLine = footerTop + lastV.getHeight() / 4;

					// Fires once the top quarter of the footer is inside the list. Example: list
					// height 800, footer top 760 and footer height 120 give 790, which is at most
					// 800, so loading starts.
					if (quarterLine <= listBottom) {
						startGetMore();
					}

				}
			}

		}
	}

	private void initialize() {

		if (needRefresh)
			initHeader();

		initFooter();

		setOnScrollListener(this);

	}

	private void initHeader() {
		mHeaderContainer = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.refreshable_list_header, null);
		mHeaderView = mHeaderContainer
				.findViewById(R.id.refreshable_list_header);
		mHeaderArrow = (ImageView) mHeaderContainer
				.findViewById(R.id.refreshable_list_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer
				.findViewById(R.id.refreshable_list_progress);
		mHeaderText = (TextView) mHeaderContainer
				.findViewById(R.id.refreshable_list_text);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mHeaderUpdate = (TextView) mHeaderContainer
				.findViewById(R.id.refreshable_list_update);

		addHeaderView(mHeaderContainer);

		// Converts 62 dp to pixels; at density 1.5 this is 93 px. The header then starts collapsed
		// at height 0.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources()
				.getDisplayMetrics().density);

		setHeaderHeight(0);
	}

	private void initFooter() {
		mFooterContainer = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.refreshable_list_footer, null);
		mFooterView = mFooterContainer
				.findViewById(R.id.refreshable_list_header);
		mFooterProgress = (ProgressBar) mFooterContainer
				.findViewById(R.id.refreshable_list_progress);
		mFooterText = (TextView) mFooterContainer
				.findViewById(R.id.refreshable_list_text);
		mFooterText.setText(R.string.pull_to_refresh_more);

		addFooterView(mFooterContainer);

		// The footer starts hidden, so nothing loads until setHideGetMore(false).
		_setHideGetMore(true);
	}

	private void setHeaderHeight(int height) {

		if (needRefresh) {
			// At height 1 or less the header content is hidden, so a collapsed header shows
			// nothing.
			if (height <= 1)
				mHeaderView.setVisibility(View.GONE);
			else
				mHeaderView.setVisibility(View.VISIBLE);

			// 设置高度
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderContainer
					.getLayoutParams();
			if (lp == null) {
				lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
			}
			lp.height = height;

			mHeaderContainer.setLayoutParams(lp);

			// 设置Header距离顶部的距离
			LinearLayout.LayoutParams hp = (LinearLayout.LayoutParams) mHeaderView
					.getLayoutParams();
			if (hp == null) {
				hp = new LinearLayout.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
			}
			// Keeps the content aligned to the bottom of the row as it grows. With mHeaderHeight
			// 93: height 0 gives margin -93, height 93 gives 0, and height 150 gives +57.
			hp.topMargin = -mHeaderHeight + height;

			mHeaderView.setLayoutParams(hp);

			// 图标旋转
			if (!mIsRefreshing) {
				// The arrow flips only when the height crosses mHeaderHeight in the direction
				// mArrowUp does not yet record; a height exactly equal to mHeaderHeight changes
				// nothing, and no flip happens during a refresh.
				if (height > mHeaderHeight && !mArrowUp) {
					mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate));
					mHeaderText.setText(R.string.pull_to_refresh_release_label);
					rotateArrow();

					mArrowUp = true;
				} else if (height < mHeaderHeight && mArrowUp) {
					mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate));
					mHeaderText.setText(R.string.pull_to_refresh_pull_label);
					rotateArrow();

					mArrowUp = false;
				}
			}

			// A resize moves the footer as well, so the footer check is scheduled again.
			mHandler.removeMessages(GETMORE_UPDATE);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(GETMORE_UPDATE), 100);

		}

	}

	private void rotateArrow() {
		// Draws the current arrow image rotated 180 degrees into a new bitmap of the same size, so
		// two calls bring it back to its first orientation.
		Drawable drawable = mHeaderArrow.getDrawable();
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		canvas.rotate(180, (float) canvas.getWidth() / 2f,
				(float) canvas.getHeight() / 2f);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		canvas.restore();
		mHeaderArrow.setImageBitmap(bitmap);
	}

	private void setLastUpdated(CharSequence lastUpdated) {
		// A null text hides the last-updated line.
		if (lastUpdated != null) {
			mHeaderUpdate.setVisibility(View.VISIBLE);
			mHeaderUpdate.setText(lastUpdated);
		} else {
			mHeaderUpdate.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean result = false;

		// Position 0 is the header whenever it exists, so clicking it starts a refresh.
		if (mHeaderContainer != null && position == 0) {
			startRefresh();
			result = true;
		} else if (view.equals(mFooterContainer)) {
			startGetMore();
			result = true;
		} else {
			result = super.performItemClick(view, position, id);
		}

		return result;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// For REFRESH the target is full header height and for NORMAL it is 0. While arg1 is
			// not below the target, the header is set to arg1 and the message is re-sent with arg1
			// reduced by half the remaining distance, or by 1 when that half is 0. Example toward
			// 0: 10, 5, 3, 2, 1, 0, then -1 stops.
			int height = 0;

			switch (msg.what) {
			case GETMORE_FINISH:
				_getMoreFinished();
				return;

			case GETMORE_SHOW:
				_setHideGetMore(msg.arg1 == 0 ? true : false);
				return;

			case GETMORE_UPDATE:
				processGetMore();
				return;

			case REFRESH_FINISH:
				_refreshFinished(msg.arg1 == 1);
				return;

			case REFRESH:
				height = mHeaderHeight;
				break;

			case NORMAL:
				height = 0;
				break;
			}

			if (msg.arg1 >= height) {
				setHeaderHeight(height);
				
				if (!isFirstTime) {
					setHeaderHeight(msg.arg1);
					int step = (msg.arg1 - height) / 2;
					if (step == 0)
						mHandler.sendMessage(mHandler.obtainMessage(msg.what,
								msg.arg1 - 1, 0));
					else
						mHandler.sendMessage(mHandler.obtainMessage(msg.what,
								msg.arg1 - step, 0));
				}
				
				isFirstTime = false;
			}

		}

	};

	/**
	 * Message codes for mHandler; REFRESH and NORMAL carry the current height in arg1, and
	 * GETMORE_SHOW and REFRESH_FINISH carry a flag in arg1.
	 */
	private static final int GETMORE_UPDATE = 5;

	private static final int GETMORE_SHOW = 4;

	private static final int GETMORE_FINISH = 3;

	private static final int REFRESH_FINISH = 2;

	private static final int NORMAL = 1;

	private static final int REFRESH = 0;

	static SimpleDateFormat sdf_update;

}
