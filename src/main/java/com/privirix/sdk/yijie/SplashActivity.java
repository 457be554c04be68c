/*
 * The launcher activity that registers the additions and relays each lifecycle callback to
 * AdditionManager after the framework's own super call. onCreate sets the shared activity before
 * registering, so the additions can use ToolUtil in their onCreate hooks. The registration order
 * fixes the order in which both hooks and jobs reach the additions.
 */
package com.privirix.sdk.yijie;

import android.app.Activity;
import android.os.Bundle;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.crashreport.CrashReportDelegate;
import com.privirix.sdk.jpush.JPushDelegate;
import com.privirix.sdk.share.ShareDelegate;

/**
 * The program's start: registers the four additions with AdditionManager and forwards the
 * activity's lifecycle to them.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before AdditionManager.onCreate, because the hooks read
		// ToolUtil.currentActivity; SplashActivityTest checks that the recorder sees
		// SplashActivity there.
		ToolUtil.currentActivity = this;
		// The registry is static and keyed by class. A recreated activity therefore replaces the
		// old instances in their existing slots instead of adding duplicates.
		AdditionManager.addAddition(new YijieDelegate());
		AdditionManager.addAddition(new ShareDelegate());
		AdditionManager.addAddition(new JPushDelegate());
		AdditionManager.addAddition(new CrashReportDelegate());
		AdditionManager.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdditionManager.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AdditionManager.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdditionManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdditionManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdditionManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdditionManager.onDestroy();
	}
}
