/*
 * Names the auth and cancelAuth jobs, which callFunction finds by reflection and calls with a
 * params map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IAuthSupport {
	void auth(Map<String, String> params);
	void cancelAuth(Map<String, String> params);
}
