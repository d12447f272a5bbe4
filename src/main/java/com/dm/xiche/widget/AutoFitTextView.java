/*
 * Keeps text on one line by lowering its size 1px at a time from the size set at inflation down to
 * 8sp. It fits again whenever the text changes or the width changes. Trial sizes are measured on a
 * copy of the paint, so the drawn text changes only at the final setTextSize.
 */
package com.dm.xiche.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size (never below 8sp) until the text fits on one line.
 */
public class AutoFitTextView extends TextView {
    private float maxTextSize;
    private float minTextSize;
    private Paint measurePaint;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken once at inflation. Later setTextSize calls from fit never raise this cap.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        measurePaint = new Paint(getPaint());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before layout, so fit returns early and the first real fit comes from
        // onSizeChanged.
        fit(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fit(getText().toString(), w);
        }
    }

    private void fit(String text, int width) {
        // also called by TextView's constructor, before the fields are set
        if (measurePaint == null || width <= 0) {
            return;
        }
        // Only the width inside the horizontal padding counts as space for the text.
        int available = width - getPaddingLeft() - getPaddingRight();
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        while (size > minTextSize && measurePaint.measureText(text) > available) {
            // Steps of 1px, so wide text at a large size loops many times. The text may still
            // overflow once the minimum is reached.
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // PX because maxTextSize and minTextSize are already in pixels; the default unit would
        // scale them a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
