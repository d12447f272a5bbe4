package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical layout of a header
 * label, the refreshable view and a footer label. A drag of 60dp down at the top (up at the
 * bottom) calls onPullDownToRefresh (onPullUpToRefresh) as the Mode allows; the label shows the
 * refreshing text until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED}

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2, UPDATED = 3;

    /** One end's label view and texts. */
    private static class Labels {
        final TextView view;
        final CharSequence[] text = {"Pull to refresh...", "Release to refresh...", "Loading...", null};
        int state = -1;

        Labels(TextView view) {
            this.view = view;
        }

        void show(int state) {
            this.state = state;
            view.setVisibility(state < 0 ? GONE : VISIBLE);
            if (state >= 0) {
                CharSequence updated = text[UPDATED];
                view.setText(TextUtils.isEmpty(updated) ? text[state] : text[state] + "\n" + updated);
            }
        }

        void set(int kind, CharSequence label) {
            text[kind] = label;
            show(state);
        }
    }

    private final T refreshableView;
    private final Labels start, end;
    private final int threshold, touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private Labels pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A fixed 60dp, measured one-to-one against the finger. The library instead compares the
        // pull with the height of its header and slides that header into view.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        start = new Labels(label(context));
        refreshableView = createRefreshableView(context);
        end = new Labels(label(context));
        addView(start.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(end.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView label(Context context) {
        TextView tv = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(GONE);
        return tv;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Ignores the argument: the view scrolls during a refresh either way. The library blocks
     * scrolling while refreshing when this is false.
     */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        // Scrolling is never blocked here.
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<Labels> targets = new ArrayList<>();
        if (includeStart) targets.add(start);
        if (includeEnd) targets.add(end);
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (Labels l : targets) l.set(UPDATED, label);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                for (Labels l : targets) l.set(PULL, label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (Labels l : targets) l.set(REFRESHING, label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (Labels l : targets) l.set(RELEASE, label);
            }
        };
    }

    /**
     * Hides the labels at once, where the library animates its header back out of view.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = null;
        start.show(-1);
        end.show(-1);
    }

    /** Starts a pull when the drag goes the way the Mode allows from an end the view rests at. */
    private boolean startPull(float dy) {
        if (refreshing || Math.abs(dy) < touchSlop) return false;
        if (dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
            pulling = start;
        } else if (dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
            pulling = end;
        }
        return pulling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = null;
            return false;
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && pulling == null && startPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return mode != Mode.DISABLED && !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null && !startPull(dy)) return true;
                pulling.show(Math.abs(dy) >= threshold ? RELEASE : PULL);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != null && Math.abs(dy) >= threshold) {
                    refreshing = true;
                    pulling.show(REFRESHING);
                    if (listener != null) {
                        if (pulling == start) listener.onPullDownToRefresh(this);
                        else listener.onPullUpToRefresh(this);
                    }
                } else if (pulling != null) {
                    pulling.show(-1);
                    pulling = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null && !refreshing) pulling.show(-1);
                pulling = null;
                return true;
            default:
                return true;
        }
    }
}
