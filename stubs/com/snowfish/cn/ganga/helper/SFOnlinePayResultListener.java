/* Stand-in for the channel SDK's payment listener (the channel's billing service is not available here). */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String orderNo);

	void onFailed(String message);

	void onOderNo(String orderNo);
}
