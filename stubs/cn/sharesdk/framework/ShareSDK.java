/* Stand-in for ShareSDK, which no registry serves: platforms that post by logging what they share. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	/**
	 * This only stores the context, unlike ShareSDK, whose initSDK also sets up its platforms.
	 */
	public static void initSDK(Context appContext) {
		context = appContext;
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
