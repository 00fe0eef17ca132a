/*
 * Holds one error or warning of an action as package-private fields that code in this package
 * assigns one at a time, and exposes them read-only through the reader interface. Nothing is
 * checked or defaulted: unset strings stay null, the numbers stay 0 and isTolerated stays false.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.reader.IEngineErrorReader;

/**
 * An action's error or warning as RdbmsLog gathers it from several property rows.
 */
public class RdbmsErrorReader implements IEngineErrorReader {

	String actionId;
	int sessIter;
	int iter;
	String path;
	String stackTrace;
	String message;
	boolean isTolerated;
	String technology;

	@Override
	public int getIter() {
		return iter;
	}

	@Override
	public int getSessIter() {
		return sessIter;
	}

	@Override
	public boolean isTolerated() {
		return isTolerated;
	}

	@Override
	public String getActionId() {
		return actionId;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getStackTrace() {
		return stackTrace;
	}

	@Override
	public String getTechnology() {
		return technology;
	}
}
