/*
 * Receives text content with a context; handlers may throw JSONException.
 */
package com.ixdevia.update.utils;

import android.content.Context;

import org.json.JSONException;

public interface HttpCallback {
	public void onHttpCallback(Context context, String content) throws JSONException;
}
