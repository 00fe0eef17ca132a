/*
 * Remote exception whose message is the fixed privilege text followed directly by the given
 * requirement string.
 */
package com.zenriza.engine.common.security;

import java.rmi.RemoteException;

public class ConnectionException extends RemoteException {

	private static final long serialVersionUID = 1L;
	public ConnectionException(String requirement) {
		super("No sufficient privilege, need " + requirement); //$NON-NLS-1$
	}
}
