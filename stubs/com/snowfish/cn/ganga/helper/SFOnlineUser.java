/* Stand-in for the channel SDK's signed-in user: the account that a person signs in with. */
package com.snowfish.cn.ganga.helper;

/**
 * Immutable holder of a signed-in account's ids, name and token, fixed at construction.
 */
public class SFOnlineUser {
	private final long id;
	private final String productCode;
	private final String channelId;
	private final String channelUserId;
	private final String userName;
	private final String token;

	public SFOnlineUser(long id, String productCode, String channelId, String channelUserId,
			String userName, String token) {
		this.id = id;
		this.productCode = productCode;
		this.channelId = channelId;
		this.channelUserId = channelUserId;
		this.userName = userName;
		this.token = token;
	}

	public long getId() {
		return id;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}
}
