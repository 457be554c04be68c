/*
 * Drives the SDK the way the engine would. It parses a semicolon-separated list from the calls
 * system property, runs each call through AdditionManager.callFunction and prints every event and
 * toast that follows. It relies on GameTest's launch for the running SplashActivity and signs a
 * sample user in through the channel helper. It also traps System.exit, so a job that ends the
 * process stops the run and reports its status instead of ending the JVM.
 */
package com.privirix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game engine's part: runs the calls of -Dcalls ("name?key=value&key=value;..."), with
 * a sample account signed in to the channel, and prints the events that come back. Start
 * stubs/GameServer.java on port 8765 first (see README.md).
 */
public class GameExample extends GameTest {
	Toast lastToast;

	@Test
	public void play() throws Exception {
		trapExit();
		AdditionManager.setEventListener((name, code, params) -> System.out.println(
				"event " + name + " " + QCErrorCode.values()[code] + " " + params));
		SFOnlineHelper.signIn(new SFOnlineUser(10001, "stoneage", "stub", "player1", "Player One", "token-10001"));
		// With the property unset, the default "" splits into one empty string, which the blank
		// check skips. A value such as "auth;share?target=sina&descript=Hi" gives two calls.
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.isBlank())
				continue;
			// The limit of 2 keeps any later '?' inside the query. No URL decoding happens, and a
			// pair without '=' maps to "": "a&b=1=2" gives {a=, b=1=2}.
			String[] nameAndQuery = call.trim().split("\\?", 2);
			Map<String, String> params = new HashMap<>();
			if (nameAndQuery.length > 1) {
				for (String pair : nameAndQuery[1].split("&")) {
					String[] keyValue = pair.split("=", 2);
					params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
			}
			System.out.println("> " + nameAndQuery[0] + " " + params);
			try {
				AdditionManager.callFunction(nameAndQuery[0], params);
				settle();
			} catch (SecurityException ended) {
			}
			// A trapped exit reaches this point as the SecurityException swallowed above, with
			// exitStatus already set by the trap.
			if (exitStatus != null) {
				File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "carshReport.txt");
				if (report.exists())
					System.out.println("crash report: " + report.length() + " bytes in " + report);
				System.out.println("process ended: System.exit(" + exitStatus + ")");
				return;
			}
		}
	}

	/** Runs what the app posts, prints its toasts and launches what it starts, for 2 s at least. */
	void settle() throws Exception {
		// Each round idles the main looper, prints a toast once by comparing its identity with the
		// last one, and builds any activity the app started, passing along its intent. Twenty
		// rounds of 100 ms give 2 s, and the loop stops early once an exit is recorded.
		for (int round = 0; round < 20 && exitStatus == null; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.getLatestToast() != lastToast) {
				lastToast = ShadowToast.getLatestToast();
				System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			}
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("launching " + started.getComponent().getClassName());
				Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class), started).setup();
				// Resetting to -40 allows 60 more rounds, 6 s, after each launch, so the new
				// activity's own work has time to finish.
				round = -40;
			}
			Thread.sleep(100);
		}
	}
}
