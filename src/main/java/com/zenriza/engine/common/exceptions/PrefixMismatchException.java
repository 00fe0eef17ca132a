/*
 * Checked exception that carries only a caller-supplied message and adds no other state.
 */
package com.zenriza.engine.common.exceptions;

public class PrefixMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public PrefixMismatchException(String errorMessage) {
		super(errorMessage);
	}
}
