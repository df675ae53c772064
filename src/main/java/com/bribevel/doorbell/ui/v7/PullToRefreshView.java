/*
 * Wraps one list in a vertical layout and turns a vertical drag at the list's first or last row
 * into a refresh or load-more request. onInterceptTouchEvent watches each gesture. Once the drag
 * passes the touch slop in a direction where the list is at its end, it sets mPullState, and the
 * rest of the gesture then goes to onTouchEvent. onTouchEvent grows the header or footer with the
 * drag, and on lift release checks whether the pull went past mReleaseDistance; if so,
 * startLoading sets mRefreshing and the listener is called. While mRefreshing is set, both touch
 * methods let every event pass until a complete method hides the indicator and clears the state.
 */
package com.bribevel.doorbell.ui.v7;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribevel.doorbell.R;

/**
 * A vertical container around one list. Pulled down while the list shows its first row, it shows
 * a header and asks its OnHeaderRefreshListener to refresh; pulled up while the list shows its last
 * row, it shows a footer and asks its OnFooterRefreshListener for more. The header or footer stays
 * until onHeaderRefreshComplete or onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Pull states: none, a downward pull at the list's top that uses the header, and an upward
     * pull at its bottom that uses the footer.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private TextView mHeaderView;
    private TextView mFooterView;
    private AbsListView mAdapterView;
    private boolean mEnablePullToRefresh = true;
    private boolean mEnablePullLoadMore = true;
    /**
     * Set when a release starts a load and cleared only by hideIndicator, so the caller must call
     * the matching complete method or this view stops handling touches.
     */
    private boolean mRefreshing;
    private int mPullState = PULL_NONE;
    /**
     * Y of the gesture's ACTION_DOWN; every pull distance is measured from it.
     */
    private float mStartY;
    private final int mTouchSlop;
    // The pull distance, in pixels, past which a release starts the refresh or the load.
    private final int mReleaseDistance;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels. At density 2.0, for example, a pull must pass 120 px to start a load,
        // and the loading indicator is then 60 px high.
        mReleaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
        // Both indicators start hidden and outside the layout; onFinishInflate adds them.
        mHeaderView = newIndicator(context);
        mFooterView = newIndicator(context);
    }

    private TextView newIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.black));
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several children are lists, the last one is kept. With none, mAdapterView stays null
        // and the edge checks treat the list as being at both ends.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                mAdapterView = (AbsListView) getChildAt(i);
            }
        }
        // The header is added first and the footer last, both at height 0 until a pull sets their
        // height.
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setEnablePullTorefresh(boolean enable) {
        mEnablePullToRefresh = enable;
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        mEnablePullLoadMore = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public void onHeaderRefreshComplete() {
        hideIndicator(mHeaderView);
    }

    public void onFooterRefreshComplete() {
        hideIndicator(mFooterView);
    }

    private void hideIndicator(TextView indicator) {
        indicator.setVisibility(View.GONE);
        mRefreshing = false;
        mPullState = PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a load runs, the child list keeps every touch.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                // Each new gesture starts with no pull.
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mStartY;
                // The downward check comes first. With a slop of 16 px, for example, a 20 px drag
                // down while the list is at its top starts a header pull. Once the state is not
                // none, returning true takes the rest of the gesture away from the list.
                if (dy > mTouchSlop && mEnablePullToRefresh && isListAtTop()) {
                    mPullState = PULL_DOWN;
                } else if (-dy > mTouchSlop && mEnablePullLoadMore && isListAtBottom()) {
                    mPullState = PULL_UP;
                }
                break;
            default:
                break;
        }
        return mPullState != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            // Reached when no child takes the down event; returning true keeps the rest of the
            // gesture coming here.
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mStartY;
                // With no pull state set, moves are consumed but nothing is shown.
                if (mPullState == PULL_DOWN) {
                    showPull(mHeaderView, dy, R.string.pull_to_refresh, R.string.release_to_refresh);
                } else if (mPullState == PULL_UP) {
                    // The upward distance is made positive, so showPull and release compare both
                    // directions the same way.
                    showPull(mFooterView, -dy, R.string.pull_to_load_more, R.string.release_to_load_more);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel passes 0, which can never exceed mReleaseDistance, so a cancel only
                // hides the indicators.
                release(ev.getAction() == MotionEvent.ACTION_UP ? ev.getY() - mStartY : 0);
                return true;
            default:
                return true;
        }
    }

    /**
     * The indicator grows with half the pull distance, and tells whether a release now would start.
     */
    private void showPull(TextView indicator, float distance, int pullText, int releaseText) {
        // A finger moved back past the start gives a negative distance and so height 0. A 150 px
        // pull gives a 75 px indicator and, at density 2.0, the release text, since 150 > 120.
        int height = (int) Math.max(0, distance / 2);
        indicator.getLayoutParams().height = height;
        indicator.setText(distance > mReleaseDistance ? releaseText : pullText);
        indicator.setVisibility(View.VISIBLE);
        indicator.requestLayout();
    }

    private void release(float dy) {
        // The state is cleared before any listener runs, so the next gesture starts with no pull.
        int state = mPullState;
        mPullState = PULL_NONE;
        // A load starts only after a pull past mReleaseDistance with a listener set; the footer
        // also needs load-more to be still enabled.
        if (state == PULL_DOWN && dy > mReleaseDistance && mOnHeaderRefreshListener != null) {
            startLoading(mHeaderView);
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else if (state == PULL_UP && -dy > mReleaseDistance && mEnablePullLoadMore
                && mOnFooterRefreshListener != null) {
            startLoading(mFooterView);
            mOnFooterRefreshListener.onFooterRefresh(this);
        } else {
            // Otherwise both indicators are hidden; they keep their last height until the next
            // pull sets it again.
            mHeaderView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
        }
    }

    private void startLoading(TextView indicator) {
        mRefreshing = true;
        // The loading height is half the release distance, the height a pull exactly at the
        // threshold gives.
        indicator.getLayoutParams().height = mReleaseDistance / 2;
        indicator.setText(R.string.pull_loading);
        indicator.setVisibility(View.VISIBLE);
        indicator.requestLayout();
    }

    private boolean isListAtTop() {
        // An empty or missing list counts as being at the top, so pulling down still refreshes it.
        if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
            return true;
        }
        // The first visible row must be item 0 and must not be scrolled above the top padding.
        return mAdapterView.getFirstVisiblePosition() == 0
                && mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
    }

    private boolean isListAtBottom() {
        if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
            return true;
        }
        View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
        // The last visible row must be the adapter's last item and must end within the bottom
        // padding.
        return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                && last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
    }

    /**
     * Called right after the header shows its loading text; touches stay ignored until
     * onHeaderRefreshComplete.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * Called right after the footer shows its loading text; touches stay ignored until
     * onFooterRefreshComplete.
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
