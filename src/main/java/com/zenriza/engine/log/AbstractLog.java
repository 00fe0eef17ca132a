/*
 * Base for log sources that reports its connection state to the listeners held by its object
 * reader; getObjectReader and getConnectionException come from ILog and are left to subclasses.
 */
package com.zenriza.engine.log;

public abstract class AbstractLog implements ILog {

	protected Exception connectionException = null;
	
	/**
	 * Does nothing without a reader or listener list; each listener gets this log plus the
	 * exception and its message, or two nulls when there is no exception.
	 */
	protected void notifyAllListener() {
		if (this.getObjectReader() != null && this.getObjectReader().getLogListener() != null) {
			for (Object o : this.getObjectReader().getLogListener().getList()) {
				EngineSessionManager.LogListener listener = (EngineSessionManager.LogListener)o;
				
				if (getConnectionException() != null) {
					listener.handleLogConnection(this, getConnectionException(), getConnectionException().getMessage());
				}
				else
					listener.handleLogConnection(this, null, null);
			}
		}
	}
}
