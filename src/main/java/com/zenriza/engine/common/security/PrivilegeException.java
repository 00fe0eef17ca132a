/*
 * Remote exception whose message is the fixed privilege text, then the given requirement, then a
 * closing double quote.
 */
package com.zenriza.engine.common.security;

import java.rmi.RemoteException;

public class PrivilegeException extends RemoteException {

	private static final long serialVersionUID = 1L;
	public PrivilegeException(String requirement) {
		super("No sufficient privilege, need " + requirement + "\""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
