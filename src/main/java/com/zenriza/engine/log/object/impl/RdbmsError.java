/*
 * Mutable record of one engine session error: action id, message, stack trace, path, technology,
 * two iteration counters and a tolerated flag, each read and written through the
 * IEngineSessionError accessors. Nothing is validated or derived, and every setter just overwrites
 * its field. Callers can therefore fill it in any order, and getters return null, zero or false
 * for anything never set.
 */
package com.zenriza.engine.log.object.impl;

import com.zenriza.engine.log.object.IEngineSessionError;

/**
 * The Class RdbmsError. 
 */
public class RdbmsError implements IEngineSessionError{

	String actionId;

	int iter;

	String path;

	String message;

	String stackTrace;

	int sessIter;

	/**
	 * Starts false, so an error counts as not tolerated until setTolerated(true) is called.
	 */
	boolean isTolerated = false;

	private String value;

	private String technology;

	/* (non-Javadoc)
	 * @see com.zenriza.engine.log.object.IEngineSessionError#getIter()
	 */
	@Override
	public int getIter() {
		return iter;
	}

	@Override
	public void setIter(int iter) {
		this.iter = iter;
	}

	/* (non-Javadoc)
	 * @see com.zenriza.engine.log.object.IEngineSessionError#getSessIter()
	 */
	@Override
	public int getSessIter() {
		return sessIter;
	}

	/**
	 * Stored separately from iter; setting one counter never changes the other.
	 */
	@Override
	public void setSessIter(int sessIter) {
		this.sessIter=sessIter;
	}

	@Override
	public boolean isTolerated() {
		return isTolerated;
	}

	@Override
	public void setTolerated(boolean isTolerated) {
		this.isTolerated = isTolerated;
	}

	@Override
	public String getActionId() {
		return actionId;
	}

	/* (non-Javadoc)
	 * @see com.zenriza.engine.log.object.IEngineSessionError#getPath()
	 */
	@Override
	public String getPath() {
		return path;
	}

	/* (non-Javadoc)
	 * @see com.zenriza.engine.log.object.IEngineSessionError#getMessage()
	 */
	@Override
	public String getMessage() {
		return message;
	}

	/* (non-Javadoc)
	 * @see com.zenriza.engine.log.object.IEngineSessionError#getStackTrace()
	 */
	@Override
	public String getStackTrace() {
		return stackTrace;
	}

	@Override
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	/**
	 * Overwrites any earlier trace; the text is kept as given, not parsed.
	 */
	@Override
	public void setStackTrace(String value) {
		this.stackTrace = value;
	}

	@Override
	public void setMessage(String message) {
		this.message=message;
	}

	@Override
	public void setPath(String path) {
		this.path=path;
	}

	@Override
	public void setTechnology(String technology) {
		this.technology=technology;
	}

	@Override
	public String getTechnology() {
		return technology;
	}


}
