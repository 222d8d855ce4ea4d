// Stand-in for the pull-to-refresh library's base container: a header loading view above the
// refreshable view; a downward drag that starts where the content is at its top (or, in the pull-up
// mode, an upward drag where it is at its end) is taken by the container, and released far enough it
// refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private final T mRefreshableView;
    private final LoadingView mHeaderLayout;
    private final int mTouchSlop;
    private boolean mDisableScrollingWhileRefreshing = true;
    private float mInitialY;
    private float mPulled;
    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;

    /** Told when a pull from the top is released far enough to refresh. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told which way the released pull went. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The direction a pull may start a refresh in: down from the top (the default) or up from the end. */
    public enum Mode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH
    }

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingView(context);
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is at its top, so a downward pull starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content is at its end, so an upward pull starts a refresh. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected LoadingView getHeaderLayout() {
        return mHeaderLayout;
    }

    /** Whether the content keeps its own scrolling while a refresh runs. */
    public void setDisableScrollingWhileRefreshing(boolean disable) {
        mDisableScrollingWhileRefreshing = disable;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** A refresh starts from the code: the header shows it. */
    public void setRefreshing() {
        mRefreshing = true;
        mHeaderLayout.c();
    }

    /** The refresh is over: the header goes back to its idle state. */
    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.e();
        }
    }

    /** A pull taken from the content: the header follows it; released past the header's height (at least the touch slop) it refreshes. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing) {
                    float dy = event.getY() - mInitialY;
                    mPulled = Math.max(0, mMode == Mode.PULL_UP_TO_REFRESH ? -dy : dy);
                    mHeaderLayout.a(mPulled / Math.max(1, mHeaderLayout.getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing && mPulled >= Math.max(mHeaderLayout.getHeight(), mTouchSlop)) {
                    mRefreshing = true;
                    mHeaderLayout.c();
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                    if (mOnRefreshListener2 != null && mMode == Mode.PULL_UP_TO_REFRESH) {
                        mOnRefreshListener2.onPullUpToRefresh(this);
                    } else if (mOnRefreshListener2 != null) {
                        mOnRefreshListener2.onPullDownToRefresh(this);
                    }
                } else if (!mRefreshing) {
                    mHeaderLayout.e();
                }
                mPulled = 0;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                return mMode == Mode.PULL_UP_TO_REFRESH ? (-dy > mTouchSlop && isReadyForPullEnd()) : (dy > mTouchSlop && isReadyForPullStart());
            default:
                return false;
        }
    }
}
