/*
 * Names the recordEvent job, which callFunction finds by reflection and calls with a params map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IDataAnalyzeSupport {
	void recordEvent(Map<String, String> params);
}
