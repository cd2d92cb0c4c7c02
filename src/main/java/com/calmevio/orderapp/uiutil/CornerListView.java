/*
 * Declares only the two-argument constructor that layout inflation calls, so it can be built from
 * XML but not with a context alone.
 */
package com.calmevio.orderapp.uiutil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角列表, 在布局文件中使用
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
