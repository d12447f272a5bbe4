package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for the modified fork's PullToRefreshScrollView. The children written inside it in
 * XML are moved into its ScrollView. RefreshDownListener hears every scroll change,
 * RefreshUpListener hears the scroll reaching the bottom.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public interface RefreshDownListener {
        void onDownScrollChanged(PullToRefreshScrollView v, int l, int t, int oldl, int oldt);
    }

    public interface RefreshUpListener {
        void onUpScrollChanged(PullToRefreshScrollView v, int y);
    }

    private RefreshDownListener downListener;
    private RefreshUpListener upListener;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (downListener != null) {
                    downListener.onDownScrollChanged(PullToRefreshScrollView.this, l, t, oldl, oldt);
                }
                if (upListener != null && !canScrollVertically(1)) {
                    upListener.onUpScrollChanged(PullToRefreshScrollView.this, t);
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Header, ScrollView and footer come first; what follows came from the XML.
        while (getChildCount() > 3) {
            View child = getChildAt(3);
            removeViewAt(3);
            getRefreshableView().addView(child);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    public void setRefreshDownListener(RefreshDownListener listener) {
        this.downListener = listener;
    }

    public void setRefreshUpListener(RefreshUpListener listener) {
        this.upListener = listener;
    }
}
