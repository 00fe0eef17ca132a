package com.drarara.xdi.engine.common.exceptions;

/**
 * Stand-in for the engine's exception of the same name (outside code): a checked failure inside
 * the engine's own work, such as a cipher that cannot run.
 */
public class EngineExceptionI extends Exception {

	private static final long serialVersionUID = 1L;

	public EngineExceptionI(String message, Throwable cause) {
		super(message, cause);
	}
}
