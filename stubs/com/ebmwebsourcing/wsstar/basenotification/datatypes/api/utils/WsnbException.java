/*
 * Replacement for EBM WebSourcing's WsnbException (no registry serves that library):
 * a failure while reading a WS-BaseNotification message.
 */
package com.ebmwebsourcing.wsstar.basenotification.datatypes.api.utils;

public class WsnbException extends Exception {

	private static final long serialVersionUID = 1L;

	public WsnbException(Throwable cause) {
		super(cause);
	}
}
