/*
 * Events carry these values as ordinals, so SUCCESS is 0 and a listener turns a code back into its
 * name with values()[code].
 */
package com.privirix.sdk;

/**
 * Result codes of the events. The game reads their ordinals, so the order must not change.
 */
public enum QCErrorCode {
	SUCCESS, SYSTEM_ERROR, CanelOperation, ParamsNotify, NoExiterProvide
}
