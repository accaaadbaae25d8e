/*
 * Adds no behaviour to IphoneTreeView, only its two constructors and an adapter interface that
 * extends IphoneTreeHeaderAdapter without new methods.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 IphoneTreeView 相同的组标题固定的 ExpandableListView, 适配器实现 TreeHeaderAdapter。
 */
public class TreeView extends IphoneTreeView {

	public TreeView(Context context) {
		super(context);
	}

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface TreeHeaderAdapter extends IphoneTreeHeaderAdapter {
	}
}
