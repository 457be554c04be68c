/*
 * Stand-in for the channel SDK (com.snowfish.cn.ganga), a sign-in and billing service that no
 * registry serves. Login answers with the account signed in through signIn, as a person would
 * sign in; payment always answers unpaid unless a test's own call to setPaid says otherwise.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";
	private static SFOnlineLoginListener loginListener;
	private static SFOnlineUser signedIn;
	private static boolean paid;

	/** Signs an account in to the channel; null signs it out. */
	public static void signIn(SFOnlineUser user) {
		signedIn = user;
	}

	/** For tests only: whether the next payments are taken. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, String customParams) {
		if (signedIn == null)
			loginListener.onLoginFailed("no account signed in", customParams);
		else
			loginListener.onLoginSuccess(signedIn, customParams);
	}

	public static void logout(Activity activity, String customParams) {
		loginListener.onLogout(customParams);
	}

	/**
	 * This answers at once, on the caller's thread, with a random order number, while the channel
	 * SDK opens the channel's own payment screen.
	 */
	public static void pay(Activity activity, int unitPrice, String itemName, int count,
			String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener) {
		String orderNo = UUID.randomUUID().toString().replace("-", "");
		Log.i(TAG, "pay " + orderNo + ": " + count + " x " + itemName + " at " + unitPrice + " cents, "
				+ callBackInfo + ", notify " + callBackUrl);
		listener.onOderNo(orderNo);
		if (paid)
			listener.onSuccess(orderNo);
		else
			listener.onFailed("unpaid");
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData role=" + roleId + " role_name=" + roleName + " grade=" + roleLevel
				+ " server=" + zoneId + " server_name=" + zoneName);
	}

	/** The stand-in has no exit dialog of its own. */
	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	/**
	 * These lifecycle hooks do nothing here, while the channel SDK passes them on to the channel
	 * it wraps.
	 */
	public static void onCreate(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
