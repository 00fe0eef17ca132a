package com.zenriza.engine.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An engine client that describes its session, in the form RemoteSessionInfo.parse reads.
 */
public interface IRemoteSessionV01 extends Remote {
	String getRemoteSessionInfo() throws RemoteException;
}
