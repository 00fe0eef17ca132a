package com.zenriza.engine.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * What an engine binds as "EngineServerAPI" when it asks for a login: logIn checks the credentials
 * ("user", "password") and returns the client of the new session.
 */
public interface IEngineConnection extends Remote {
	Object logIn(String clientName, Map<String, String> credentials) throws RemoteException;
}
