/*
 * A named subtype of the Apache HTTP name/value pair that adds nothing; it is used to build
 * URL-encoded form bodies.
 */
package com.privirix.sdk.Toolkit;

import org.apache.http.message.BasicNameValuePair;

/** A form field of a request to the game's server. */
public class KeyValuePair extends BasicNameValuePair {
	public KeyValuePair(String name, String value) {
		super(name, value);
	}
}
