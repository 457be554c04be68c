/*
 * Carries one purchase's account, role, server, caller's order id and catalog item into the
 * pre-purchase request. Every field except preOrder becomes a form field, and preOrder stays null
 * unless the server answers with code 0.
 */
package com.privirix.sdk.addition.purchase;

public class PurchaseTransaction {
	public String account;
	public String role;
	public String server;
	public String order;
	public PurchaseItem item;
	/** The game server's order id, filled by PurchaseUtil.PrePurchase. */
	public String preOrder;

	public PurchaseTransaction(String account, String role, String server, String order, PurchaseItem item) {
		this.account = account;
		this.role = role;
		this.server = server;
		this.order = order;
		this.item = item;
	}
}
