/*
 * A plain holder filled from each object of the catalog file. findPurchase matches on type and
 * amount, and price is posted to the server unchanged.
 */
package com.privirix.sdk.addition.purchase;

/** A catalog item: amount units of type, sold for price in currency units (like "6.00"). */
public class PurchaseItem {
	public String sku;
	public int type;
	public int amount;
	public String price;

	public PurchaseItem(String sku, int type, int amount, String price) {
		this.sku = sku;
		this.type = type;
		this.amount = amount;
		this.price = price;
	}
}
