/*
 * Thin wrappers that send debug lines, and warnings with their stack traces, to the Android log
 * under one tag.
 */
package com.privirix.sdk;

import android.util.Log;

public class QCLogger {
	public static final String TAG = "QCSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}
}
