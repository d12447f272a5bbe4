/*
 * Reserves a grey title strip above the first row of each firstCharacter group and paints the
 * letter in it. getItemOffsets and onDraw both call isGroupStart, which compares a row's letter
 * with the letter of the row before it in datas. The titles are therefore right only if datas is
 * in the adapter's order, with each letter in one block. datas is kept by reference and read on
 * every layout and draw, so sorting or changing that same list shows up on the next pass.
 */
package com.dm.xiche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.dm.xiche.bean.BrandBean;

import java.util.List;

/**
 * Group titles for a list grouped by firstCharacter: a grey strip with the letter above the
 * first item of each group.
 */
public class TitleItemDecorationA extends RecyclerView.ItemDecoration {
    private final List<BrandBean> datas;
    private final int titleHeight;
    private final int textLeft;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TitleItemDecorationA(Context context, List<BrandBean> datas) {
        this.datas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = Math.round(30 * density);
        textLeft = Math.round(16 * density);
        bgPaint.setColor(0xFFEEEEEE);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A row starts a group when it lies inside datas, has a non-null letter, and is either the
     * first row or differs from the row above. For example, letters A, A, B, null give true,
     * false, true, false. Positions out of range get no strip.
     */
    private boolean isGroupStart(int position) {
        if (position < 0 || position >= datas.size()) {
            return false;
        }
        String letter = datas.get(position).getFirstCharacter();
        return letter != null && (position == 0 || !letter.equals(datas.get(position - 1).getFirstCharacter()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Pushes each group's first row down by titleHeight, which leaves the gap that onDraw
        // fills.
        outRect.set(0, isGroupStart(position) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        float textCenter = (textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (isGroupStart(position)) {
                // The strip ends at the child's top minus its top margin, which is exactly the
                // reserved gap. A decoration's onDraw runs before the children are drawn, so they
                // paint over anything outside it.
                int bottom = child.getTop() - params.topMargin;
                int top = bottom - titleHeight;
                c.drawRect(left, top, right, bottom, bgPaint);
                // The baseline puts the text's middle at the strip's middle. With ascent -13 and
                // descent 3, textCenter is -5, so the baseline sits 5px below the centre.
                c.drawText(datas.get(position).getFirstCharacter(), left + textLeft,
                        top + titleHeight / 2f - textCenter, textPaint);
            }
        }
    }
}
