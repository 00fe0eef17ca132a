package com.zenriza.engine.common.exceptions;

import java.rmi.RemoteException;

/**
 * General engine exception used to transport remote exceptions to the client
 * The exception type and message can be transported through the rmi connection too 
 *
 */
public class RemoteEngineExceptionI extends RemoteException {

	public static final int EXCEPTION_GENERAL = 0;

	/**
	 * Negative codes mark specific failures; EXCEPTION_GENERAL (0) is also the default value of
	 * exceptionCode.
	 */
	public static final int EXCEPTION_NOT_SCHEDULER_ENGINE = -80;
	public static final int EXCEPTION_NOT_REPORT_ENGINE = -81;
	public static final int EXCEPTION_NOT_EXECUTION_ENGINE = -82;

	public static final int EXCEPTION_SCHEDULE_NOT_POSSIBLE = -150;

	public int getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	/**
	 * Stays 0 for the constructors that take no code, and is serialized with the exception over
	 * RMI.
	 */
	int exceptionCode = 0;

	public RemoteEngineExceptionI() {
		super();
	}
	
	public RemoteEngineExceptionI(String message, int exceptionCode) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public RemoteEngineExceptionI(String message) {
		super(message);
	}
	
	public RemoteEngineExceptionI(String message, Throwable cause) {
		super(message, cause);
	}	
	
	public RemoteEngineExceptionI(String message, Throwable cause, int exceptionCode) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}
	
}
