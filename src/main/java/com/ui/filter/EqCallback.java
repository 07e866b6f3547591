/*
 * Listener for a view's press, value change and initialization; the first two also pass a
 * selection and page index.
 */
package com.ui.filter;

import android.view.View;

public interface EqCallback {

	public void onPressCallback(View view, int select,int pageIndex);
	public void onValueChanged(View view, int select,int pageIndex);
	public void onInitiCallback(View view);
}
