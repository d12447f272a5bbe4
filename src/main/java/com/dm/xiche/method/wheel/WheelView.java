/*
 * Draws its items itself and keeps its position as currentItem plus a fractional pixel offset.
 * Touch goes to a GestureDetector: scrolls feed scrollItems directly, and flings start a Scroller
 * whose steps computeScroll feeds into the same scrollItems. When motion ends, snap animates the
 * leftover offset to zero along the same path. scrollItems is the only place a drag changes the
 * item, and changeItem notifies listeners only on a real change.
 */
package com.dm.xiche.method.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dm.xiche.method.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle row between two lines, its neighbours
 * above and below. Dragging or flinging moves item by item; each change of the middle item is
 * reported to the changing listeners, and on release the wheel snaps to the nearest item.
 */
public class WheelView extends View {
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /** Drag distance of the middle item from the centre, in px (positive = moved down). */
    private float offset;
    /**
     * Holds the scroller position already applied. computeScroll passes on only the difference
     * since the last frame, so this is reset to 0 whenever a fling or snap starts from 0.
     */
    private int lastScrollY;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = dp(40);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops any running fling or snap, so the finger takes over at the
                // current position.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector's dy is the previous y minus the current y, so negating it makes
                // a downward finger move positive, matching offset.
                scrollItems(-dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling may travel at most the whole list in either direction; scrollItems also
                // clamps at the ends.
                int range = getItemsCount() * itemHeight;
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) vy, 0, 0, -range, range);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        // keeps the position, unless the new data is shorter
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        offset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items nothing changes, so a wheel without an adapter keeps its old index.
        if (count == 0) {
            return;
        }
        offset = 0;
        changeItem(Math.max(0, Math.min(index, count - 1)));
        invalidate();
    }

    private void changeItem(int index) {
        // Listeners run only when the index actually differs, and after currentItem is updated, so
        // getCurrentItem inside a listener returns the new value.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Moves the items by dy px, changing the current item each time one passes the centre. */
    private void scrollItems(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // With itemHeight 40, an offset of 0 plus a dy of 50 gives 50, which is above 20. The
        // offset becomes 10 and the item index drops by one. The loops go on until the offset is
        // within ±20 or an end is reached.
        offset += dy;
        int item = currentItem;
        while (offset > itemHeight / 2f && item > 0) {
            offset -= itemHeight;
            item--;
        }
        while (offset < -itemHeight / 2f && item < count - 1) {
            offset += itemHeight;
            item++;
        }
        // At the first or last item, any offset beyond that end is dropped, so the wheel can't be
        // pulled past its ends.
        if ((item == 0 && offset > 0) || (item == count - 1 && offset < 0)) {
            offset = 0;
        }
        changeItem(item);
        invalidate();
    }

    /** Animates the remaining offset back to zero. */
    private void snap() {
        // Under one pixel the offset is simply zeroed. Otherwise a 200 ms scroll of -offset runs,
        // and computeScroll calls snap again when it ends. That call takes this branch for the
        // rounding remainder: 10.4 scrolls by -10 and leaves 0.4.
        if (Math.abs(offset) < 1) {
            offset = 0;
            invalidate();
            return;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Runs each animation frame while the scroller has work. The end of a fling leads into
        // snap, and the end of a snap calls snap once more to settle.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                snap();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps parent views from taking over a gesture that started on the wheel.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // The detector runs first, so a fling on release has already started the scroller and
        // computeScroll is left to snap. Only a slow release snaps here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 80dp wide and visibleItems rows tall (5 × 40dp = 200dp); resolveSize
        // then applies the parent's constraints.
        setMeasuredDimension(resolveSize(dp(80), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getItemsCount();
        // Draws one extra row on each side, so an item sliding in during a drag is visible; 5
        // visible items draw rows -3 through 3.
        int half = visibleItems / 2 + 1;
        // ascent is negative, so subtracting this midpoint centres the glyphs vertically on y.
        float textCenter = (textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            float y = centerY + i * itemHeight + offset;
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y - textCenter, textPaint);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
