/*
 * Hosts a ViewPager with a row of dots laid over its bottom-right corner, both built in code in
 * onCreateView; setData then fills them from pages the caller builds. Pager positions become dot
 * and click indices through realIndex, which undoes the one-page shift of cycle mode. A
 * main-thread Handler drives auto-advance: restartWheel requeues the runnable after a data change,
 * a setting change or a settled swipe, and a drag cancels it. setCycle must come before setData,
 * since setData reads isCycle to pick the starting page.
 */
package com.dm.xiche.method.banner;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dm.xiche.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: a ViewPager with a row of dots. When cycling, the views are
 * [last, 0..n-1, first]; settling on a padding copy jumps without animation to the real page, so
 * swiping never reaches an end. With setWheel(true) it moves on every `time` ms.
 */
public class CycleViewPager extends Fragment {

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final List<View> dots = new ArrayList<>();
    private List<ImageView> views = new ArrayList<>();
    private List<ADInfo> infos = new ArrayList<>();
    private ImageCycleViewListener listener;
    private boolean isCycle;
    private boolean isWheel;
    private int time = 5000;
    private int currentPosition;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Advances one page per tick and requeues itself; it stops once isWheel is off or there is at
     * most one page. The modulo sends the last position back to 0, which in non-cycle mode returns
     * from the last page to the first.
     */
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && views.size() > 1) {
                viewPager.setCurrentItem((currentPosition + 1) % views.size(), true);
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(dp(10), dp(10), dp(10), dp(10));
        root.addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The non-animated jumps below also arrive here, so currentPosition follows the
                // page actually shown.
                currentPosition = position;
                showDot(realIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending advance so the page doesn't move under the finger;
                // reaching idle restarts the full delay.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(wheelRunnable);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // With n real pages there are n+2 views and last is n+1. Resting on the copy
                    // at 0 jumps to n, the real last page, and resting on the copy at n+1 jumps to
                    // 1. For example, with n=3, position 0 goes to 3 and position 4 goes to 1.
                    int last = views.size() - 1;
                    if (isCycle && currentPosition == 0) {
                        viewPager.setCurrentItem(last - 1, false);
                    } else if (isCycle && currentPosition == last) {
                        viewPager.setCurrentItem(1, false);
                    }
                    restartWheel();
                }
            }
        });
        return root;
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * Shows the given pages. The lists are copied, since callers clear and refill theirs before
     * the next call.
     */
    public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
        this.views = new ArrayList<>(views);
        this.infos = new ArrayList<>(infos);
        this.listener = listener;

        // Needs onCreateView to have run, because indicatorLayout and viewPager are created there.
        // There is one dot per info, not per view, so in cycle mode the padding views light the
        // dot of the page they copy.
        indicatorLayout.removeAllViews();
        dots.clear();
        for (int i = 0; i < this.infos.size(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicatorLayout.addView(dot, lp);
            dots.add(dot);
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return CycleViewPager.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View v = CycleViewPager.this.views.get(position);
                // The listener keeps the pager position and converts it with realIndex on click,
                // so a padding copy reports the info and index of the page it copies.
                v.setOnClickListener(clicked -> {
                    if (CycleViewPager.this.listener != null) {
                        int real = realIndex(position);
                        CycleViewPager.this.listener.onImageClick(CycleViewPager.this.infos.get(real), real, clicked);
                    }
                });
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Cycle mode starts on position 1, the first real page, when there is more than one view;
        // otherwise it starts on 0.
        currentPosition = isCycle && this.views.size() > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        showDot(realIndex(currentPosition));
        restartWheel();
    }

    public void setWheel(boolean wheel) {
        isWheel = wheel;
        restartWheel();
    }

    public void setTime(int time) {
        this.time = time;
        restartWheel();
    }

    /**
     * Also needs the view created; only the gravity changes, and the margins set in onCreateView
     * stay.
     */
    public void setIndicatorCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        // Drops every queued advance, so the runnable can't move the pager after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Removing first keeps at most one advance queued, however often this is called.
     */
    private void restartWheel() {
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /** Index into infos for a pager position (the padding copies map to the pages they copy). */
    private int realIndex(int position) {
        // With no infos it returns 0, avoiding a modulo by zero. In cycle mode with n=3, position
        // 0 gives 2, position 1 gives 0, and position 4 gives 0.
        int n = infos.size();
        if (n == 0) {
            return 0;
        }
        return isCycle ? (position - 1 + n) % n : position;
    }

    /**
     * Rebuilds every dot's background: the selected dot is opaque white and the rest are white at
     * about half opacity.
     */
    private void showDot(int selected) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            dots.get(i).setBackground(circle);
        }
    }

    /**
     * Converts dp to px with the screen density and rounds; at density 2, dp(6) is 12.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
