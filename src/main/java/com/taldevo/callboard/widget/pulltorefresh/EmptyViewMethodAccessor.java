/*
 * Declares two methods, a public one and an internal one, for attaching a view shown when empty.
 */
package com.taldevo.callboard.widget.pulltorefresh;

import android.view.View;

/**
 * 提供设置空视图的方法
 */
public interface EmptyViewMethodAccessor {


	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
