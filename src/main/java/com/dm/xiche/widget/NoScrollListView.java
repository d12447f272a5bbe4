/*
 * List view that lays out every row at full height instead of scrolling inside a fixed box.
 */
package com.dm.xiche.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {
	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 重写该方法达到使ListView适应ScrollView的效果
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width keeps the parent's spec; only the height limit is replaced.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
