/*
 * Checks that SplashActivity sets the shared activity and relays each lifecycle step to a
 * registered addition in the framework's order, using a recorder that logs every hook it receives.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.yijie.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends GameTest {
	/**
	 * Records the name of each hook. onCreate also records the class of ToolUtil.currentActivity,
	 * to prove it was set before the hooks ran.
	 */
	static class Recorder extends QCAddition {
		final List<String> calls = new ArrayList<>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			calls.add("onCreate " + ToolUtil.currentActivity.getClass().getSimpleName());
		}

		@Override
		public void onStart() {
			calls.add("onStart");
		}

		@Override
		public void onRestart() {
			calls.add("onRestart");
		}

		@Override
		public void onResume() {
			calls.add("onResume");
		}

		@Override
		public void onPause() {
			calls.add("onPause");
		}

		@Override
		public void onStop() {
			calls.add("onStop");
		}

		@Override
		public void onDestroy() {
			calls.add("onDestroy");
		}
	}

	@Test
	public void theLifecycleReachesTheAdditions() {
		Recorder recorder = new Recorder();
		// Registered after GameTest's launch, so the recorder's first hook is the onCreate of the
		// second activity built below. Because registration is keyed by class, only this instance
		// receives hooks.
		AdditionManager.addAddition(recorder);
		ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(app.get(), ToolUtil.currentActivity);
		// Coming back from stop, restart runs before start and resume, which is why "onRestart"
		// precedes the second "onStart".
		app.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(List.of("onCreate SplashActivity", "onStart", "onResume", "onPause", "onStop", "onRestart",
				"onStart", "onResume", "onPause", "onStop", "onDestroy"), recorder.calls);
	}
}
