/* Stand-in for ShareSDK's TencentWeibo platform: its name. */
package cn.sharesdk.tencent.weibo;

/**
 * Holds only the name; ShareSDK's TencentWeibo is itself a Platform.
 */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
