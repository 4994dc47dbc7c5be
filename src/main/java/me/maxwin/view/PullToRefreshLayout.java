package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one Pullable child (given in XML) and adds a head above it and a foot below it, both made
 * here in code. Pulling the child down while canPullDown() holds shows the head; released past the
 * head's height it starts a refresh (OnRefreshListener.onRefresh). Pulling up while canPullUp()
 * holds shows the foot the same way and starts loading (onLoadMore). The listener ends the work
 * with refreshFinish / loadmoreFinish; the result is shown for a moment and the layout slides back.
 */
public class PullToRefreshLayout extends RelativeLayout {

    // states
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    // results given to refreshFinish and loadmoreFinish
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /** Pulled distance is the finger's distance divided by this. */
    private static final float RESISTANCE = 2f;
    /** How long the result text stays before the head or foot slides back. */
    private static final long RESULT_SHOW_TIME = 1000;
    private static final long HIDE_STEP_TIME = 10;

    private int state = INIT;
    private OnRefreshListener mListener;

    private float lastY;
    /** Distance the child is pulled down (>= 0) or up (<= 0). */
    private float pullDownY = 0;
    private float pullUpY = 0;
    /** Whether a pull may start in this gesture: set again on each finger down. */
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    private TextView headView;
    private TextView footView;
    private View pullableView;
    private final int indicatorHeight;

    private final Handler handler = new Handler();
    private final Runnable hideStep = new Runnable() {
        @Override
        public void run() {
            float target = state == REFRESHING ? indicatorHeight : 0;
            if (pullDownY > 0) {
                pullDownY = step(pullDownY, target);
            }
            float upTarget = state == LOADING ? -indicatorHeight : 0;
            if (pullUpY < 0) {
                pullUpY = step(pullUpY, upTarget);
            }
            if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
                changeState(INIT);
            }
            requestLayout();
            if ((pullDownY > 0 && pullDownY != target) || (pullUpY < 0 && pullUpY != upTarget)) {
                handler.postDelayed(this, HIDE_STEP_TIME);
            }
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        headView = makeIndicator(context);
        footView = makeIndicator(context);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
        addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
        showStateText();
    }

    private TextView makeIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends a refresh: the head shows the result (SUCCEED or FAIL), then slides back.
     */
    public void refreshFinish(int refreshResult) {
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finishLater();
    }

    /**
     * Ends a load: the foot shows the result (SUCCEED or FAIL), then slides back.
     */
    public void loadmoreFinish(int refreshResult) {
        footView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finishLater();
    }

    private void finishLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeState(DONE);
                hide();
            }
        }, RESULT_SHOW_TIME);
    }

    private void changeState(int to) {
        state = to;
        showStateText();
    }

    private void showStateText() {
        switch (state) {
            case INIT:
                headView.setText("下拉刷新");
                footView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("释放立即加载");
                break;
            case LOADING:
                footView.setText("正在加载...");
                break;
        }
    }

    private void hide() {
        handler.removeCallbacks(hideStep);
        handler.post(hideStep);
    }

    private static float step(float from, float to) {
        float d = to - from;
        float move = Math.max(4, Math.abs(d) / 4);
        if (Math.abs(d) <= move) {
            return to;
        }
        return from + Math.signum(d) * move;
    }

    /** The first child that implements Pullable. */
    private View pullable() {
        if (pullableView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof Pullable) {
                    pullableView = getChildAt(i);
                    break;
                }
            }
        }
        return pullableView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View child = pullable();
        if (child == null) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable p = (Pullable) child;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                handler.removeCallbacks(hideStep);
                canPullDown = true;
                canPullUp = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastY = ev.getY(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY(0) - lastY) / RESISTANCE;
                lastY = ev.getY(0);
                if (pullDownY > 0 || (dy > 0 && canPullDown && state != LOADING && p.canPullDown())) {
                    pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
                    canPullUp = false;
                } else if (pullUpY < 0 || (dy < 0 && canPullUp && state != REFRESHING && p.canPullUp())) {
                    pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
                    canPullDown = false;
                }
                if (state == INIT && pullDownY >= indicatorHeight) {
                    changeState(RELEASE_TO_REFRESH);
                } else if (state == RELEASE_TO_REFRESH && pullDownY < indicatorHeight) {
                    changeState(INIT);
                } else if (state == INIT && -pullUpY >= indicatorHeight) {
                    changeState(RELEASE_TO_LOAD);
                } else if (state == RELEASE_TO_LOAD && -pullUpY < indicatorHeight) {
                    changeState(INIT);
                }
                if (pullDownY > 0 || pullUpY < 0) {
                    requestLayout();
                    // While pulled, the child must not scroll or take a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                hide();
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = pullable();
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        int bottom = offset + (child != null ? child.getMeasuredHeight() : 0);
        if (child != null) {
            child.layout(0, offset, width, bottom);
        }
        footView.layout(0, bottom, width, bottom + footView.getMeasuredHeight());
    }

    public interface OnRefreshListener {
        /** A pull-down was released past the head: reload, then call refreshFinish. */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** A pull-up was released past the foot: load more, then call loadmoreFinish. */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
