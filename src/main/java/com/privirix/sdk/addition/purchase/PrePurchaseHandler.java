/*
 * The callback of PurchaseUtil.PrePurchase, carrying the result code and the transaction, whose
 * preOrder is set only on success.
 */
package com.privirix.sdk.addition.purchase;

public interface PrePurchaseHandler {
	/** Called on the UI thread with a QCErrorCode ordinal. */
	void handle(int code, PurchaseTransaction trans);
}
