/*
 * Adds no behaviour to HorizontalScrollView; it provides only the constructor used when the view
 * is inflated from layout XML.
 */
package com.zenlavex.rf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向选择栏(情景图片、房间),选中项由界面根据滚动位置计算
 */
public class RateHScrollView extends HorizontalScrollView {

	public RateHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
