/*
 * Names the share job, which callFunction finds by reflection and calls with a params map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IShareSupport {
	void share(Map<String, String> params);
}
