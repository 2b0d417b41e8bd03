/*
 * Pull-to-refresh and load-more list: while the list is at its top, the finger's drag sets the
 * height of a header row to half the finger travel. Releasing past the header's resting height
 * starts a refresh through OnRefreshListener. A footer row, hidden until setHideGetMore(false),
 * starts a load through OnGetMoreListener when it is clicked, or when at least a quarter of it is
 * on screen after scrolling stops or the header is resized. The finish and show/hide calls post
 * messages to mHandler, which also steps the header height toward its target over repeated
 * messages. mIsRefreshing and mIsRefreshingMore keep a second refresh or load from starting while
 * one is running.
 */
package com.bravodex.turboradio.common.view;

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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravodex.turboradio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>使用方法：</b>
 * <ul>
 * <li> 将AutoGetMoreListView及父级容器ViewGroup的longClickable和clickable均设为false，避免Item的长按、点击事件被处理
 * <li> 在DemoActivity的onCreate中 listView.setOnRefreshListener(listener)
 * 设置监听（在监听的onRefresh中加载数据，加载完成后调用listView.refreshFinished()）
 * <li> 在DemoActivity的onResume（初次加载）中 listView.startRefresh()，手动加载一次数据
 * </ul>
 * <br>
 */
public class AutoGetMoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Resting header height in dp; initHeader converts it to pixels (124 px at density 2), and
     * every height comparison uses those pixels.
     */
    private static final int HEADER_HEIGHT_DP = 62;

    /**
     * Set in startRefresh and startGetMore and cleared only by the handler-run finish methods, so
     * a second trigger is ignored until the finish message has run.
     */
    private boolean mIsRefreshing, mIsRefreshingMore; // 是否正在刷新
    private OnRefreshListener mListener;
    private OnGetMoreListener mMoreListener;
    public View mHeaderContainer;
    private View mHeaderView, mFooterContainer, mFooterView;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress, mFooterProgress;
    private TextView mHeaderText, mHeaderUpdate, mFooterText;
    /**
     * True once the header has been pulled past mHeaderHeight; ACTION_UP reads it to decide
     * whether to start a refresh.
     */
    private boolean mArrowUp;// 下拉箭头是否向上
    /**
     * Static, so one lazily built formatter is shared by every instance; its pattern comes from a
     * string resource.
     */
    static SimpleDateFormat sdf_update;
    /**
     * mHeaderHeight is the resting height in px; mInitialHeight is the header container's height
     * captured on ACTION_DOWN, the base that the pull distance is added to.
     */
    private int mHeaderHeight, mInitialHeight;// 下拉刷新容器的高度
    /**
     * Y the current pull is measured from; dispatchTouchEvent can move it forward when the first
     * row first reaches top 0.
     */
    private float mY;

    /**
     * Y of the previous move event, used for the per-event direction test.
     */
    private float mHistoricalY;
    private int mHistoricalTop; // 第一个子项的top，0表示已记录初始值mY
    /**
     * Keeps the upward branch of dispatchTouchEvent from turning more than one move event into
     * ACTION_DOWN before it is cleared.
     */
    private boolean mFlag;
    /**
     * Makes the first height message that reaches its target only snap to that target instead of
     * starting the stepped animation.
     */
    private boolean isFirstTime = true;

    private static final int REFRESH = 0;
    private static final int NORMAL = 1;
    private static final int REFRESH_FINISH = 2;
    private static final int GETMORE_FINISH = 3;
    private static final int GETMORE_SHOW = 4;
    private static final int GETMORE_UPDATE = 5;

    /**
     * Created without a Looper argument, so it runs on the thread that built the view, and the
     * posted finish and show/hide work runs there too. For REFRESH and NORMAL, arg1 is the current
     * header height and the target is mHeaderHeight or 0.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int height = 0;
            switch (msg.what) {
            case REFRESH:
                height = mHeaderHeight;
                break;
            case NORMAL:
                height = 0;
                break;
            case REFRESH_FINISH:
                _refreshFinished(1 == msg.arg1);
                return;
            case GETMORE_FINISH:
                _getMoreFinished();
                return;
            case GETMORE_SHOW:
                _setHideGetMore(0 == msg.arg1);
                return;
            case GETMORE_UPDATE:
                processGetMore();
                return;
            }
            // 逐步把头部高度收回到目标高度
            if (msg.arg1 >= height) {
                setHeaderHeight(height);
                if (!isFirstTime) {
                    setHeaderHeight(msg.arg1);
                    // Each step removes half the remaining gap, or 1 px when the half rounds to 0,
                    // and the chain ends once arg1 falls below the target. Collapsing from 124 to
                    // 0 goes 124, 62, 31, 16, 8, 4, 2, 1, 0, then -1 ends it.
                    if (((msg.arg1 - height) / 2) == 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - 1, 0));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - ((msg.arg1 - height) / 2), 0));
                    }
                }
                // Only reached when arg1 was at or above the target; a REFRESH message that starts
                // below mHeaderHeight does nothing at all.
                isFirstTime = false;
            }
        }
    };

    /**
     * Fixed before initialize runs: false skips building the header, leaving mHeaderContainer and
     * the other header views null.
     */
    private boolean needRefresh = true;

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

    /**
     * The only constructor that can build the list without a header; field initializers run before
     * the assignment, so the argument's value is the one initialize sees.
     */
    public AutoGetMoreListView(Context context, boolean needRefresh) {
        super(context);
        this.needRefresh = needRefresh;
        initialize();
    }

    public void setNeedRefresh(boolean needRefresh) {
        // Can only be turned on when a header was built, since the header methods use the header
        // views.
        this.needRefresh = needRefresh && mHeaderContainer != null;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mListener = l;
    }

    public void setOnGetMoreListener(OnGetMoreListener l) {
        mMoreListener = l;
    }

    /**
     * Starts a refresh from code, e.g. on first display; does nothing without a header or while a
     * refresh is running.
     */
    public void startRefresh() {
        if (needRefresh) {
            if (!mIsRefreshing) {
                // The refresh was triggered via code so simulate it
                if (mHeaderView.getVisibility() != View.VISIBLE) {
                    // Opens a hidden header to its resting height so the progress spinner can be
                    // seen.
                    setHeaderHeight(mHeaderHeight);
                    invalidateViews();
                }
                mHeaderArrow.setVisibility(View.INVISIBLE);
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
                mIsRefreshing = true;
                if (mListener != null) {
                    mListener.onRefresh();
                } else {
                    // With no listener the refresh is finished at once, still through the 100 ms
                    // delayed message.
                    refreshFinished();
                }
            }
        }
    }

    public void refreshFinished() {
        refreshFinished(true);
    }

    public void refreshFinished(boolean isUpdate) {
        // arg1 carries isUpdate as 1 or 0; the header reset runs 100 ms later on the handler's
        // thread.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH_FINISH, isUpdate ? 1 : 0, 0), 100);
    }

    /**
     * Restores the idle arrow, stamps the last-update label when isUpdate is true, then animates
     * the header from its resting height down to 0.
     */
    protected void _refreshFinished(boolean isUpdate) {
        mHeaderProgress.setVisibility(View.INVISIBLE);
        mHeaderArrow.setVisibility(View.VISIBLE);
        mIsRefreshing = false;
        if (isUpdate) {
            if (sdf_update == null) {
                sdf_update = new SimpleDateFormat(getResources().getText(R.string.pull_to_refresh_update_label)
                        .toString());
            }
            setLastUpdated(sdf_update.format(new Date()));
        }
        mHandler.sendMessage(mHandler.obtainMessage(NORMAL, mHeaderHeight, 0));
        // With the header at position 0, position 1 is the first data row.
        setSelection(1);
        invalidateViews();
    }

    public void startGetMore() {
        // Runs only while the footer row is visible, so callers must first show it with
        // setHideGetMore(false).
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
        // Posted without delay; the footer reset still runs on the handler's thread.
        mHandler.sendMessage(mHandler.obtainMessage(GETMORE_FINISH));
    }

    protected void _getMoreFinished() {
        mFooterProgress.setVisibility(View.INVISIBLE);
        mFooterText.setText(R.string.pull_to_refresh_more);
        mIsRefreshingMore = false;
        invalidateViews();
    }

    public void setHideGetMore(boolean isHide) {
        // arg1 is 0 to hide and 1 to show, the reverse of isHide.
        mHandler.sendMessage(mHandler.obtainMessage(GETMORE_SHOW, isHide ? 0 : 1, 0));
    }

    protected void _setHideGetMore(boolean isHide) {
        if (isHide) {
            mFooterView.setVisibility(View.GONE);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On release the pulled height is half the finger travel from mY plus mInitialHeight, and the
     * header is animated from there to its resting height or to 0.
     */
    public boolean onTouchEvent(android.view.MotionEvent event) {
        boolean touchResult = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mHandler.removeMessages(REFRESH); // 手指放上去就不需要了，避免跟Gesture冲突
            mHandler.removeMessages(NORMAL);
            mY = mHistoricalY = event.getY();
            if (needRefresh && mHeaderContainer.getLayoutParams() != null) {
                // Remembers the height left by an earlier pull or an interrupted animation, so a
                // new pull continues from it.
                mInitialHeight = mHeaderContainer.getLayoutParams().height;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!mIsRefreshing) {
                if (mArrowUp) { // 松手后手指的位置超过了头部的高度则刷新
                    startRefresh();
                    // Example: mY 100, release at 360 and mInitialHeight 0 give 260 / 2 = 130 px,
                    // which REFRESH steps down to mHeaderHeight.
                    mHandler.sendMessage(mHandler.obtainMessage(REFRESH, (int) (event.getY() - mY) / 2 + mInitialHeight,
                            0));
                } else if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                    // Collapses only when the first row, the header, sits at top 0, so a release
                    // in mid-list leaves it alone.
                    mHandler.sendMessage(mHandler.obtainMessage(NORMAL, (int) (event.getY() - mY) / 2 + mInitialHeight,
                            0));
                }
            } else {
                // While refreshing, a release short of the resting height snaps straight to it,
                // because REFRESH does nothing when it starts below its target.
                int start = (int) (event.getY() - mY) / 2 + mInitialHeight;
                if (start < mHeaderHeight) {
                    setHeaderHeight(mHeaderHeight);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(REFRESH, start, 0));
                }
            }
            mFlag = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (getChildAt(0) != null) {
                // Records the first row's top; a negative value tells dispatchTouchEvent the list
                // had been scrolled when the pull began.
                mHistoricalTop = getChildAt(0).getTop();
            }
            break;

        }

        // super.onTouchEvent偶发抛出异常，在此捕获
        try {
            // If the call throws, the event is reported as not handled.
            touchResult = super.onTouchEvent(event);
        } catch (Exception ex) {
        }
        return touchResult;
    }

    /**
     * 列表处于顶部时，根据滑动方向调整下拉头部的高度。
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only while the first adapter position is on screen; every other event goes straight
        // to ListView.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getFirstVisiblePosition() == 0) {
            float offset = event.getY() - mHistoricalY;
            // Example: mY 100, finger at 350 and mInitialHeight 0 give 125 px; with mHeaderHeight
            // 124 that flips the arrow to its release state.
            int height = (int) (event.getY() - mY) / 2 + mInitialHeight;
            if (height < 0)
                height = 0;
            // offset is the move since the previous event. More than 10 px down counts as a pull;
            // anything else, including small moves, takes the upward branch.
            if (offset > 10) {
                // 向下滑动
                // 当前的第一条Item的getTop为0
                if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                    if (mHistoricalTop < 0) { // 第一次从-1到0则应该把当前的y值赋值给mY
                        mY = event.getY();
                        mHistoricalTop = 0; // 0表示已经记录了初始值mY
                    }
                    // Recomputed after mY may have moved, so the first pulled frame starts at
                    // mInitialHeight instead of jumping by the distance already scrolled.
                    height = (int) (event.getY() - mY) / 2 + mInitialHeight;
                    setHeaderHeight(height);
                    // Turning the move into a cancel keeps ListView from also scrolling the rows
                    // while the header stretches.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    mFlag = false;
                }
            } else if (offset < 10) {
                // 向上滑动
                if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                    // The header follows the finger upward, held at 0 by the clamp above.
                    setHeaderHeight(height);
                    // 如果向上滑动的时候下面有Item是第1个Visible的（有一个Item曝光了，则取消之前的事件，并deal之前把mFlag置false）
                    if (getChildAt(1) != null && getChildAt(1).getTop() <= 1 && !mFlag) {
                        // Hands ListView a fresh gesture start from this point, once, so it
                        // scrolls normally after the header has shrunk; mFlag blocks repeats until
                        // a pull or a release clears it.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        mFlag = true;
                    }
                }
            }
            mHistoricalY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) { // 滚到停止则进行判断是否加载更多
            // Removing the pending check first means only the last request within 100 ms runs.
            mHandler.removeMessages(GETMORE_UPDATE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(GETMORE_UPDATE), 100);
        }
    }

    protected void processGetMore() {
		ListAdapter adapter = getAdapter();
		if (adapter != null) {
			View lastV = null;
			// getChildAt counts on-screen children, so this is the bottom-most visible row.
			lastV = getChildAt(getChildCount() - 1);
			// 底部加载更多露出四分之一以上时开始加载
			if (lastV != null && lastV.equals(mFooterContainer)) {
				int fTop = lastV.getTop();
				int fBottom = getHeight();
				// Example: list height 800, footer 80 tall at top 760: 760 + 20 = 780 ≤ 800, so
				// loading starts; at top 790 it would not.
				if ((fTop + lastV.getHeight() / 4) <= fBottom) {
					startGetMore();
				}
			}
		}
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void initialize() {
        if (needRefresh) {
            initHeader();
        }
        initFooter();
        // The list listens to its own scroll state to schedule the load-more check.
        setOnScrollListener(this);
    }

    private void initHeader() {
        mHeaderContainer = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.refreshable_list_header, null);
        mHeaderView = mHeaderContainer.findViewById(R.id.refreshable_list_header);
        mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.refreshable_list_arrow);
        mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.refreshable_list_progress);
        mHeaderText = (TextView) mHeaderContainer.findViewById(R.id.refreshable_list_text);
        mHeaderText.setText(R.string.pull_to_refresh_pull_label);
        mHeaderUpdate = (TextView) mHeaderContainer.findViewById(R.id.refreshable_list_update);
        addHeaderView(mHeaderContainer);
        // Truncated to int: at density 1.5 this is 93 px.
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        // Starts collapsed and hidden until a pull or startRefresh opens it.
        setHeaderHeight(0);
    }

    private void initFooter() {
        mFooterContainer = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.refreshable_list_footer, null);
        // Looked up inside the footer layout with the same IDs the header uses.
        mFooterView = mFooterContainer.findViewById(R.id.refreshable_list_header);
        mFooterProgress = (ProgressBar) mFooterContainer.findViewById(R.id.refreshable_list_progress);
        mFooterText = (TextView) mFooterContainer.findViewById(R.id.refreshable_list_text);
        mFooterText.setText(R.string.pull_to_refresh_more);
        addFooterView(mFooterContainer);
        // Hidden until setHideGetMore(false), which also keeps startGetMore from running.
        _setHideGetMore(true);
    }

    /**
     * Resizes the header and updates its arrow and label; does nothing when no header was built.
     */
    private void setHeaderHeight(int height) {
        if (needRefresh) {
            if (height <= 1) {
                // At 0 or 1 px the header content is removed from layout.
                mHeaderView.setVisibility(View.GONE);
            } else {
                mHeaderView.setVisibility(View.VISIBLE);
            }

            // 这是header container的 LayoutParams
            // 依附在ListView的container的高度是header view的高度
            // 因为有下拉操作存在，所以这个高度大多数情况下是大于 container要显示自己的高度的，大出来的部分正好处于屏幕上方，等待被撑开
            //
            // 撑开的过程就是 高度从 container LayoutParams 的height 变到 header view 的 LayoutParams的height这个过程
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderContainer.getLayoutParams();

            if (lp == null) {
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // 关键的一步 虽然container的高度被撑大 但是header view 实际的高度还是 传入进来的高度
            lp.height = height;
            mHeaderContainer.setLayoutParams(lp);

            // 这是header view的LayoutParams
            // 这个的作用是上下纠正,
            // header view的高度，如果 在默认的高度 mHeaderHeight 之上，那么他的偏移就是负的
            // 如果 在默认的高度下 mHeaderHeight 之下，那么他的偏移就是正的
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
            if (lp2 == null) {
                lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // 当前高度距离默认高度的偏移值
            lp2.topMargin = -mHeaderHeight + height;
            mHeaderView.setLayoutParams(lp2);
            if (!mIsRefreshing) { // 如果不是在刷新状态则进行箭头动画处理
                // Crossing mHeaderHeight in either direction flips the arrow and label once; a
                // height equal to it changes nothing, and nothing flips during a refresh.
                if (height > mHeaderHeight && !mArrowUp) { // 超过一个头部高度则箭头向上（此时应该是松开刷新）
                    mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                    mHeaderText.setText(R.string.pull_to_refresh_release_label);
                    rotateArrow();
                    mArrowUp = true;
                } else if (height < mHeaderHeight && mArrowUp) { // 低于一个头部高度并且箭头向上则重置原始状态
                    mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                    mHeaderText.setText(R.string.pull_to_refresh_pull_label);
                    rotateArrow();
                    mArrowUp = false;
                }
            }
            // A resize moves the footer, so the load-more check is scheduled again.
            mHandler.removeMessages(GETMORE_UPDATE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(GETMORE_UPDATE), 100);
        }
    }

    /**
     * Draws the current drawable turned 180° into a new bitmap and sets it, so each call flips the
     * arrow relative to how it looks now.
     */
    private void rotateArrow() {
        Bitmap bitmap;
        Canvas canvas;
        Drawable drawable = mHeaderArrow.getDrawable();

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.save();
        canvas.rotate(180, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();
        mHeaderArrow.setImageBitmap(bitmap);
    }

    private void setLastUpdated(CharSequence lastUpdated) {
        // Null hides the label instead of showing empty text.
        if (lastUpdated != null) {
            mHeaderUpdate.setVisibility(View.VISIBLE);
            mHeaderUpdate.setText(lastUpdated);
        } else {
            mHeaderUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * The header is position 0 and the footer is matched by view, so a click on either starts its
     * action and is reported handled without reaching ListView.
     */
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = true;
        if (position == 0 && mHeaderContainer != null) {
            startRefresh();
        } else if (view.equals(mFooterContainer)) {
            startGetMore();
        } else {
            handled = super.performItemClick(view, position, id);
        }
        return handled;
    }
}
