/*
 * Tests the channel addition registered by SplashActivity against a stubbed SFOnlineHelper, whose
 * signed-in user and paid flag each test sets and signOut resets. It covers auth reporting the
 * signed-in account, and restarts after an account switch or cancelAuth, seen as a trapped
 * System.exit(0) followed by a fresh SplashActivity start. It also covers handing role data to the
 * channel, the purchase flow of pre-purchase followed by channel payment with its event sequence,
 * and the quit jobs.
 */
package com.privirix.sdk.yijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privirix.sdk.GameTest;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class YijieDelegateTest extends GameTest {
	/**
	 * The assertions expect these fields back as event params: id 1, appId "game", channelId
	 * "stub", userId "alice", username "Alice" and token "token-a".
	 */
	static final SFOnlineUser ALICE = new SFOnlineUser(1, "game", "stub", "alice", "Alice", "token-a");
	HttpServer server;

	@After
	public void signOut() {
		// Resets the stub's static state and stops any server even when the test failed, so no
		// sign-in, payment flag or open port carries over.
		SFOnlineHelper.signIn(null);
		SFOnlineHelper.setPaid(false);
		if (server != null)
			server.stop(0);
	}

	/**
	 * A restart means exit status 0 and a newly started SplashActivity.
	 */
	void assertRestarted() {
		assertEquals(Integer.valueOf(0), exitStatus);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void authReportsTheSignedInAccount() {
		// With nobody signed in, auth reports SYSTEM_ERROR. After ALICE signs in, it reports
		// SUCCESS with her account and "3rdplatform" = "yijie".
		call("auth");
		SFOnlineHelper.signIn(ALICE);
		call("auth");
		assertEquals("[auth SYSTEM_ERROR, auth SUCCESS]", events.toString());
		assertEquals(Map.of("appId", "game", "channelId", "stub", "id", "1", "userId", "alice", "username", "Alice",
				"token", "token-a", "3rdplatform", "yijie"), events.get(1).params);
	}

	@Test
	public void loginByAnotherAccountRestartsAfterThreeSeconds() {
		trapExit();
		SFOnlineHelper.signIn(ALICE);
		call("auth");
		SFOnlineHelper.signIn(new SFOnlineUser(2, "game", "stub", "bob", "Bob", "token-b"));
		call("auth");
		// The restart is due 3000 ms after the second auth. After 2900 ms nothing has happened,
		// and the next 100 ms reaches it, so the trapped exit is thrown out of idleFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(exitStatus);
		assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
		assertRestarted();
	}

	@Test
	public void cancelAuthRestartsTheApp() {
		trapExit();
		// The exit happens synchronously inside the job, and callFunction's unwrapping lets
		// assertThrows see the SecurityException itself.
		assertThrows(SecurityException.class, () -> call("cancelAuth"));
		assertRestarted();
	}

	@Test
	public void recordEventHandsTheRoleToTheChannel() {
		// The expected log line carries role, role_name, grade, server and server_name, but not
		// eventID.
		call("recordEvent", "eventID", "login", "role", "r7", "role_name", "Ugh", "server", "s1", "server_name", "East",
				"grade", "12");
		assertEquals("setRoleData role=r7 role_name=Ugh grade=12 server=s1 server_name=East",
				ShadowLog.getLogsForTag("SFOnlineHelper").get(0).msg);
	}

	/**
	 * type and count pick the catalog entry; count 60 with type 1 is the item priced "6.00".
	 */
	void purchase(String type, String count) {
		call("purchase", "account", "alice", "role", "r7", "server", "s1", "type", type, "count", count,
				"platform", "android");
	}

	@Test
	public void purchaseIsUnpaidUnlessTheChannelTakesThePayment() throws Exception {
		server = GameServer.start(PORT);
		// With the server up but payment not taken, the job reports ParamsNotify with a
		// 32-character "orderno" and then CanelOperation. Once paid, it reports ParamsNotify and
		// then SUCCESS with the order and item, and the stub logs "6.00" as 600 cents, 6.00 × 100.
		purchase("1", "60");
		awaitEvents(2);
		assertEquals("[purchase ParamsNotify, purchase CanelOperation]", events.toString());
		assertEquals(32, events.get(0).params.get("orderno").length());

		events.clear();
		SFOnlineHelper.setPaid(true);
		purchase("1", "60");
		awaitEvents(2);
		assertEquals("[purchase ParamsNotify, purchase SUCCESS]", events.toString());
		Map<String, String> paid = events.get(1).params;
		assertEquals(32, paid.get("order").length());
		assertEquals(Map.of("order", paid.get("order"), "type", "1", "amount", "60", "price", "6.00", "channel", "yijie"),
				paid);
		assertTrue(ShadowLog.getLogsForTag("SFOnlineHelper").get(1).msg.contains("at 600 cents"));
	}

	@Test
	public void purchaseErrorsStartNoPayment() throws Exception {
		// 61 matches no catalog item, so the failure is reported at once, without waiting.
		purchase("1", "61");
		assertEquals("[purchase SYSTEM_ERROR]", events.toString());

		events.clear();
		// No server is running yet, so the pre-purchase request fails and the event arrives from
		// the background thread.
		purchase("1", "60");
		awaitEvents(1);
		assertEquals("[purchase SYSTEM_ERROR]", events.toString());

		server = GameServer.start(PORT);
		// With an empty order, the server's answer must give SYSTEM_ERROR and leave preOrder null,
		// and the channel must never be asked for a payment.
		PurchaseTransaction unnamed = new PurchaseTransaction("alice", "r7", "s1", "", PurchaseUtil.findPurchase(1, 60));
		// Starts at -1 because every ordinal is 0 or more; the array lets the lambda write the
		// result.
		int[] code = { -1 };
		PurchaseUtil.PrePurchase("android", "yijie", unnamed, (result, trans) -> code[0] = result);
		awaitUntil(() -> code[0] >= 0);
		assertEquals(QCErrorCode.SYSTEM_ERROR.ordinal(), code[0]);
		assertNull(unnamed.preOrder);
		assertTrue(ShadowLog.getLogsForTag("SFOnlineHelper").isEmpty());
	}

	@Test
	public void requestQuitGameLeavesQuittingToTheGame() {
		// The quit request is answered with an event named "auth" that carries NoExiterProvide,
		// which leaves quitting to the game.
		call("requestQuitGame");
		assertEquals("[auth NoExiterProvide]", events.toString());
	}

	@Test
	public void exitGameGoesHomeAndEndsTheProcess() {
		trapExit();
		// exitGame starts the home screen and then exits with status 0 inside the call.
		assertThrows(SecurityException.class, () -> call("exitGame"));
		assertEquals(Integer.valueOf(0), exitStatus);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
