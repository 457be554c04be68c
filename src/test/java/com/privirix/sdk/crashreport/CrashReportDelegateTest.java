/*
 * Tests the crash-report addition through its jobs. A simulated native crash must launch
 * CrashHandler, finish the splash, write a log to carshReport.txt in the cache and end the process
 * with status 0. ReportCrashInfo must post the saved report to the local game server and delete
 * the file only once the server has received it.
 */
package com.privirix.sdk.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privirix.sdk.GameTest;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CrashReportDelegateTest extends GameTest {
	File report() {
		// The report file name as the tests expect it, inside the splash activity's cache
		// directory.
		return new File(splash.get().getCacheDir(), "carshReport.txt");
	}

	void writeReport(String text) throws Exception {
		Files.write(report().toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void nativeCrashWritesTheLogAndEndsTheProcess() throws Exception {
		trapExit();
		call("onNativeCrashed");
		Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), crash.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// Robolectric records startActivity without launching anything, so the handler is built
		// here from the started intent.
		Robolectric.buildActivity(CrashHandler.class, crash).setup();
		// The exit comes after the handler's own work, so the test waits for it instead of
		// expecting it at once.
		awaitUntil(() -> exitStatus != null);
		assertEquals(Integer.valueOf(0), exitStatus);
		String text = new String(Files.readAllBytes(report().toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("I/onNativeCrashed: NativeCrashed success!"));
	}

	@Test
	public void reportCrashInfoDeliversTheReport() throws Exception {
		GameServer.reports.clear();
		writeReport("E/AndroidRuntime: boom\n");
		HttpServer server = GameServer.start(PORT);
		try {
			// The server URL is passed with each call. The test expects one post with infotype
			// "A99", the given userid and the file's text as memo.
			call("ReportCrashInfo", "userid", "u42", "server_url", "http://127.0.0.1:" + PORT + "/");
			awaitUntil(() -> !report().exists());
		} finally {
			server.stop(0);
		}
		assertEquals(List.of(Map.of("infotype", "A99", "userid", "u42", "memo", "E/AndroidRuntime: boom\n")),
				GameServer.reports);
		assertFalse(report().exists());
	}

	@Test
	public void reportStaysUntilTheServerAnswers() throws Exception {
		GameServer.reports.clear();
		HttpServer server = GameServer.start(PORT);
		// No report file exists yet, so this call must post nothing. The 500 ms sleep lets any
		// background attempt finish before the check below.
		try {
			call("ReportCrashInfo", "userid", "u42", "server_url", "http://127.0.0.1:" + PORT + "/");
			Thread.sleep(500);
		} finally {
			server.stop(0);
		}
		assertTrue(GameServer.reports.isEmpty());

		writeReport("E/AndroidRuntime: boom\n");
		// The server is already stopped, so the delivery fails, and the file must remain for a
		// later attempt.
		call("ReportCrashInfo", "userid", "u42", "server_url", "http://127.0.0.1:" + PORT + "/");
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(report().exists());
	}
}
