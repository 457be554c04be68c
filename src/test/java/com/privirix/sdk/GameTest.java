/*
 * The base of the Robolectric tests. Before each test it installs a listener that records every
 * event, then builds SplashActivity through its full startup so the additions are registered and
 * running. The listener is set first so that events raised during startup are kept. Subclasses
 * send jobs with call and wait with awaitUntil or awaitEvents, which also run what background
 * threads post to the main looper. They may also trap System.exit to observe restarts and
 * shutdowns.
 */
package com.privirix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privirix.sdk.yijie.SplashActivity;

import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launches SplashActivity as Android does and plays the game's part: calls and events. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/** The port of the game's server in the manifest. */
	protected static final int PORT = 8765;

	/**
	 * One recorded event. toString gives the name and the code's enum name, for example "share
	 * SUCCESS", so a list of events prints as "[share SUCCESS]" in assertions; params are left
	 * out.
	 */
	protected static class Event {
		public final String name;
		public final int code;
		public final Map<String, String> params;

		Event(String name, int code, Map<String, String> params) {
			this.name = name;
			this.code = code;
			this.params = params;
		}

		@Override
		public String toString() {
			return name + " " + QCErrorCode.values()[code];
		}
	}

	/**
	 * A thread-safe list, because awaitUntil checks its size from the test thread while events may
	 * be added from other threads.
	 */
	protected final List<Event> events = new CopyOnWriteArrayList<>();
	protected ActivityController<SplashActivity> splash;
	/**
	 * Written by checkExit on whatever thread calls System.exit and read by the waiting test
	 * thread, hence volatile.
	 */
	protected volatile Integer exitStatus;

	@Before
	public void launch() {
		AdditionManager.setEventListener((name, code, params) -> events.add(new Event(name, code, params)));
		// setup() runs create, start, postCreate, resume and visible, as a real launch does.
		splash = Robolectric.buildActivity(SplashActivity.class).setup();
	}

	@After
	public void releaseExit() {
		// Removes any trap after each test, so a trapped exit cannot carry over into the next
		// test.
		System.setSecurityManager(null);
	}

	/** Runs a job as the game does, with alternating keys and values. */
	protected static void call(String name, String... keyValues) {
		Map<String, String> params = new HashMap<>();
		// Uses the same pairing rule as handleEvent: a trailing key without a value is dropped.
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		AdditionManager.callFunction(name, params);
	}

	/** Idles the main looper until done holds, for 10 s at most. */
	protected static void awaitUntil(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give at most 10 s. On timeout it returns silently and leaves the
		// failure to the caller's assertions. A condition that already holds returns without
		// idling.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected void awaitEvents(int count) throws InterruptedException {
		awaitUntil(() -> events.size() >= count);
	}

	/** From here on System.exit throws a SecurityException and leaves its status in exitStatus. */
	protected void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Records the status before throwing, so it stays visible even when the exception
				// is swallowed further up.
				exitStatus = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}
}
