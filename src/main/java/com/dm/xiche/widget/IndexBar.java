package com.dm.xiche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dm.xiche.bean.BrandBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A vertical column of index letters beside a list. Touching a letter shows it in the hint view
 * and scrolls the list to the first item whose firstCharacter is that letter. The letters are
 * A-Z, or with setNeedRealIndex(true) the first characters found in the data.
 */
public class IndexBar extends View {
    private static final List<String> LETTERS = Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");

    private List<String> indexes = LETTERS;
    private List<BrandBean> sourceDatas = new ArrayList<>();
    private boolean needRealIndex;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexBar setmPressedShowTextView(TextView textView) {
        pressedShowTextView = textView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Takes the list the RecyclerView shows (its beans already carry firstCharacter) and sorts
     * it in place by firstCharacter, keeping the order within a letter, so each letter is one
     * block. Call it before the list is first laid out.
     */
    public IndexBar setmSourceDatas(List<BrandBean> datas) {
        sourceDatas = datas;
        Collections.sort(sourceDatas, (a, b) -> letterOf(a).compareTo(letterOf(b)));
        if (needRealIndex) {
            indexes = new ArrayList<>();
            for (BrandBean bean : sourceDatas) {
                if (!indexes.contains(letterOf(bean))) {
                    indexes.add(letterOf(bean));
                }
            }
        }
        invalidate();
        return this;
    }

    private static String letterOf(BrandBean bean) {
        return bean.getFirstCharacter() == null ? "" : bean.getFirstCharacter();
    }

    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, indexes.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float textCenter = (paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < indexes.size(); i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            canvas.drawText(indexes.get(i), getWidth() / 2f, centerY - textCenter, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int i = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                String letter = indexes.get(Math.max(0, Math.min(i, indexes.size() - 1)));
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(VISIBLE);
                    pressedShowTextView.setText(letter);
                }
                scrollTo(letter);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(GONE);
                }
                break;
        }
        return true;
    }

    /** Puts the first item of the letter's group at the top of the list, if there is one. */
    private void scrollTo(String letter) {
        if (layoutManager == null) {
            return;
        }
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (letter.equals(letterOf(sourceDatas.get(i)))) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
