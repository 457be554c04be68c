/*
 * Names the purchase job, which callFunction finds by reflection and calls with a params map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IPurchaseSupport {
	void purchase(Map<String, String> params);
}
