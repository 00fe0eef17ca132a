package com.drarara.xdi.engine.common.exceptions;

/**
 * Stand-in for the engine's exception of the same name (outside code): a checked failure of a
 * helper call, such as a missing key.
 */
public class OtherExceptionI extends Exception {

	private static final long serialVersionUID = 1L;

	public OtherExceptionI(String message, Throwable cause) {
		super(message, cause);
	}
}
