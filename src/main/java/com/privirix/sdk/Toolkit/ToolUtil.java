/*
 * Static helpers that all rely on one shared activity reference: showing a toast, downloading an
 * image and reading manifest meta-data. currentActivity must be set before ShowMessage or
 * FindManifestData runs, or they throw NullPointerException.
 */
package com.privirix.sdk.Toolkit;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.privirix.sdk.QCLogger;

import java.io.InputStream;
import java.net.URL;

public class ToolUtil {
	/** The game's activity; SplashActivity sets it before the additions are created. */
	public static Activity currentActivity;

	/** Shows a toast on the UI thread; may be called from any thread. */
	public static void ShowMessage(final String msg) {
		// runOnUiThread runs the toast at once when the caller is already on the UI thread, and
		// otherwise queues it there.
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(currentActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Downloads the image at url on the calling thread; null when that fails. */
	public static Bitmap GetWebPng(String url) {
		try {
			// This is a blocking read on the calling thread. decodeStream returns null for data it
			// cannot decode rather than throwing, so a null result also covers a download that
			// succeeded but was not an image.
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			QCLogger.w(e);
			return null;
		}
	}

	/** The application's meta-data value for key in the manifest, or null. */
	public static String FindManifestData(String key) {
		try {
			ApplicationInfo info = currentActivity.getPackageManager().getApplicationInfo(
					currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, and getString
			// returns null when the key is absent.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
