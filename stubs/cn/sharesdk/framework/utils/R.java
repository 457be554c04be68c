/* Stand-in for ShareSDK's resource helper. */
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {
	/** The folder of that name under the app's cache directory. */
	public static String getCachePath(Context context, String folder) {
		return new File(context.getCacheDir(), folder).getAbsolutePath();
	}
}
