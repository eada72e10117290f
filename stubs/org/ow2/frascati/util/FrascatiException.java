/*
 * Stand-in for FraSCAti's FrascatiException (FraSCAti can't be had from a registry here):
 * the failure of a deployment by the FraSCAti stand-in.
 */
package org.ow2.frascati.util;

public class FrascatiException extends Exception {

	private static final long serialVersionUID = 1L;

	public FrascatiException(String message) {
		super(message);
	}

	public FrascatiException(Throwable cause) {
		super(cause);
	}
}
