/*
 * Loads the item catalog from assets once and runs the pre-purchase round trip to the game's
 * server. init must run after ToolUtil.currentActivity is set and before findPurchase, which
 * otherwise iterates a null list; both static fields are shared by every caller. PrePurchase posts
 * the transaction as a UTF-8 form from a new thread and parses a JSON answer. It then returns to
 * the main thread through a Handler, so the callback runs where UI work is allowed.
 */
package com.privirix.sdk.addition.purchase;

import android.os.Handler;
import android.os.Looper;

import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The item catalog (asset purchase.json) and the pre-purchase, which asks the game's server
 * (manifest meta-data PREPURCHASE_URL) for its order id before the channel takes the payment.
 */
public class PurchaseUtil {
	private static List<PurchaseItem> items;
	private static String prePurchaseUrl;

	/** Loads the catalog and the pre-purchase URL once. */
	public static void init() {
		// A non-null list doubles as the loaded flag. A second call therefore does nothing, even
		// if the first call failed part way and left the list empty or partly filled.
		if (items != null)
			return;
		items = new ArrayList<PurchaseItem>();
		// This is null when the manifest lacks the key. HttpPost then fails inside PrePurchase's
		// try, and the caller gets SYSTEM_ERROR.
		prePurchaseUrl = ToolUtil.FindManifestData("PREPURCHASE_URL");
		try {
			InputStream in = ToolUtil.currentActivity.getAssets().open("purchase.json");
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// file as one token. An empty file makes next() throw, which the catch below logs,
			// leaving an empty catalog.
			JSONArray catalog = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			// A malformed entry stops the loop where it stands. For example, if the third entry
			// lacks "price", the catalog keeps the first two items and loses the rest.
			for (int i = 0; i < catalog.length(); i++) {
				JSONObject item = catalog.getJSONObject(i);
				items.add(new PurchaseItem(item.getString("sku"), item.getInt("type"),
						item.getInt("amount"), item.getString("price")));
			}
		} catch (Exception e) {
			QCLogger.w(e);
		}
	}

	/** The catalog item of that type and amount, or null. */
	public static PurchaseItem findPurchase(int type, int count) {
		// The first match wins. In the tests, (1, 60) finds the item priced "6.00", while (1, 61)
		// finds nothing, and the purchase job then reports SYSTEM_ERROR at once.
		for (PurchaseItem item : items) {
			if (item.type == type && item.amount == count)
				return item;
		}
		return null;
	}

	/**
	 * Posts the transaction to the game's server off the UI thread. On its answer {"code": 0,
	 * "preOrder": ...} it fills trans.preOrder and hands SUCCESS to handler on the UI thread; on
	 * another code or a failed request, SYSTEM_ERROR.
	 */
	public static void PrePurchase(final String platform, final String channel,
			final PurchaseTransaction trans, final PrePurchaseHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				// Starts at SYSTEM_ERROR, so every path that misses the success branch reports
				// failure, exceptions included.
				int code = QCErrorCode.SYSTEM_ERROR.ordinal();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new KeyValuePair("platform", platform));
					params.add(new KeyValuePair("channel", channel));
					params.add(new KeyValuePair("account", trans.account));
					params.add(new KeyValuePair("role", trans.role));
					params.add(new KeyValuePair("server", trans.server));
					params.add(new KeyValuePair("order", trans.order));
					params.add(new KeyValuePair("sku", trans.item.sku));
					params.add(new KeyValuePair("price", trans.item.price));
					HttpPost request = new HttpPost(prePurchaseUrl);
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(request);
					// The HTTP status is not checked. A body that is not JSON or lacks "code"
					// throws here and leaves the result at SYSTEM_ERROR.
					JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					// With code 0 but no "preOrder", getString throws before either assignment
					// runs, so preOrder stays null and the result stays SYSTEM_ERROR.
					if (answer.getInt("code") == 0) {
						trans.preOrder = answer.getString("preOrder");
						code = QCErrorCode.SUCCESS.ordinal();
					}
				} catch (Exception e) {
					QCLogger.w(e);
				}
				// Copies the result into a final local, because the inner Runnable can capture
				// only effectively final variables and code is reassigned above.
				final int result = code;
				// The handler always runs on the main looper, for failures as well as success,
				// after the network work ends. Tests must idle the main looper to see it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						handler.handle(result, trans);
					}
				});
			}
		}).start();
	}
}
