/* Stand-in for the channel SDK's login listener (the channel's sign-in service is not available here). */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object userObject);

	void onLoginFailed(String message, Object userObject);

	void onLogout(Object userObject);
}
