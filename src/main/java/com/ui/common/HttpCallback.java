/*
 * Callback that gets a Context and a response string and may throw JSONException.
 */
package com.ui.common;

import android.content.Context;

import org.json.JSONException;

/**
 * Http回调接口
 * 
 */
public interface HttpCallback {

	abstract void onHttpCallback(Context context, String content)
			throws JSONException;
}
