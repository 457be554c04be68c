/*
 * Tests the share addition's jobs against stubbed platforms whose posts are read back from the
 * Android log, one log tag per platform. Each share must end in exactly one share event whose
 * params hold only the target. A share is cancelled when a required image is missing or when the
 * messaging app is not installed. The local game server serves the web image for "wechat_first",
 * and prepared screenshot bytes are taken from AdditionManager's store.
 */
package com.privirix.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.GameTest;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareDelegateTest extends GameTest {
	/**
	 * The toast text expected whenever the app is missing.
	 */
	static final String NOT_INSTALLED = "微信尚未安装或者版本不支持该功能";

	/**
	 * Registers the package together with a launcher activity that has a MAIN/LAUNCHER filter, so
	 * that both the installed check and a lookup of its launch activity succeed.
	 */
	static void installWeChat() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(pm).installPackage(wechat);
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(launcher, filter);
	}

	static String lastPost(String platform) {
		// The first entry under the tag; Robolectric's log starts empty for each test, so it is
		// this test's post.
		return ShadowLog.getLogsForTag(platform).get(0).msg;
	}

	@Test
	public void sinaPostsThePreparedScreenshot() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A small encoded PNG is enough, because only the saved file's existence and size are
		// checked.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AdditionManager.SetPrepareData("shot", png.toByteArray());
		// image_data names a key in the prepared-data store, not the bytes themselves.
		call("share", "target", "sina", "descript", "Join me! ", "url", "http://game/", "image_data", "shot");

		File image = new File(splash.get().getCacheDir(), "screenshot/shareimage.png");
		assertTrue(image.length() > 0);
		// descript and url are joined with no separator added, hence the trailing space in "Join
		// me! ". image is the saved cache file, and type is 0.
		assertEquals("post title=null text=Join me! http://game/ image=" + image + " url=null type=0",
				lastPost("SinaWeibo"));
		assertEquals("[share SUCCESS]", events.toString());
		assertEquals(Map.of("target", "sina"), events.get(0).params);
		// The share consumed the prepared bytes.
		assertNull(AdditionManager.GetPrepareData("shot"));
	}

	@Test
	public void sinaWithoutAnImageIsCancelled() {
		// The sina target without image_data is cancelled and posts nothing.
		call("share", "target", "sina", "descript", "Join me!");
		assertEquals("[share CanelOperation]", events.toString());
		assertEquals(Map.of("target", "sina"), events.get(0).params);
		assertTrue(ShadowLog.getLogsForTag("SinaWeibo").isEmpty());
	}

	@Test
	public void tencentPostsTheText() {
		// The tencent target needs no image, and without url the text is descript alone.
		call("share", "target", "tencent", "descript", "Join me!");
		assertEquals("post title=null text=Join me! image=null url=null type=0", lastPost("TencentWeibo"));
		assertEquals("[share SUCCESS]", events.toString());
		assertEquals(Map.of("target", "tencent"), events.get(0).params);
	}

	@Test
	public void wechatWithoutTheAppIsCancelled() {
		// Without the app installed, the share shows the NOT_INSTALLED toast, cancels and posts
		// nothing under WechatMoments.
		call("share", "target", "wechat", "descript", "Join me!");
		assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
		assertEquals("[share CanelOperation]", events.toString());
		assertEquals(Map.of("target", "wechat"), events.get(0).params);
		assertTrue(ShadowLog.getLogsForTag("WechatMoments").isEmpty());
	}

	@Test
	public void wechatFirstPostsTheWebImage() throws Exception {
		installWeChat();
		HttpServer server = GameServer.start(PORT);
		// The server stops as soon as the call returns, so the image must be downloaded during the
		// call; it arrives as a 64x64 bitmap, posted with the title, the url and type 4.
		try {
			call("share", "target", "wechat_first", "title", "Stone Age", "descript", "Join me!", "url", "http://game/",
					"image", "http://127.0.0.1:" + PORT + "/share.png");
		} finally {
			server.stop(0);
		}
		assertEquals("post title=Stone Age text=Join me! image=64x64 bitmap url=http://game/ type=4",
				lastPost("WechatMoments"));
		assertEquals("[share SUCCESS]", events.toString());
		assertEquals(Map.of("target", "wechat_first"), events.get(0).params);
	}

	@Test
	public void goToShareAppOpensWeChatWhenInstalled() {
		// The first call, with nothing installed, only shows the toast. After installation, the
		// same job starts the app's launcher activity.
		call("goToShareApp");
		assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());

		installWeChat();
		call("goToShareApp");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
	}
}
