/*
 * Opens a session with a remote engine over Java RMI. The host's scheme prefix is stripped, and
 * the stub bound as "EngineServerAPI" is looked up in the registry: over SSL, over plain sockets,
 * or in auto mode plain first and then SSL. The stub is then either logged into through its
 * connection interface or used directly as the engine. The result is wrapped, with optional parsed
 * session info, in a LocalSession. Instances only hold the connection settings and delegate to the
 * static method.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.common.IEngineConnection;
import com.zenriza.engine.common.IEngineServerAPIV1_2;
import com.zenriza.engine.common.IRemoteSessionV01;
import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.engine.core.common.RemoteSessionInfo;
import com.zenriza.engine.log.engine.EngineFactory.Protocol;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.ParseException;
import java.util.Map;

import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmiEngine implements Engine {
	
	private String host;
	private int port;
	private Map<String,String> credentials;
	private Protocol protocol;
	
	private static final Logger logger = LogManager.getLogger(RmiEngine.class);
	
	
	/**
	 * Pairs the looked-up stub with whether SSL was used, because in auto mode the transport is
	 * only known after the fallback has run.
	 */
	private static class RemoteHolder {
		Remote remote;
		boolean isSSL;
		RemoteHolder(Remote remote, boolean isSSL) {
			this.remote = remote;
			this.isSSL = isSSL;
		}
	}
	
	public RmiEngine(String host, int port, Map<String,String> credentials, Protocol protocol) {
		this.host = host;
		this.port = port;
		this.credentials = credentials;
		this.protocol = protocol;
	}

	@Override
	public LocalSession getEngine() throws Exception {
		return getRmiEngine(host, port, credentials, protocol);
	}
	
	
	public static LocalSession getRmiEngine(String host, int port, Map<String,String> credentials, Protocol protocol) throws Exception {
		
		if(protocol == Protocol.rmis) {
			host = host.replace("rmis://", "");
		}
		else if(protocol == Protocol.rmi) {
			host = host.replace("rmi://", "");
		}
		
		RemoteHolder remoteHolder = null;
		Object remote;
		try {
			remoteHolder = getRemote(host, port, protocol);
			remote = remoteHolder.remote;
		} catch(Exception e) {
	        // Any lookup failure reaches callers as a RemoteException that keeps the original as
	        // its cause.
	        throw new RemoteException(e.getMessage(), e);
		}
		
		IEngineClient engine = null;
		if (remote instanceof IEngineConnection) {
			// Logs in with a null first argument and the given credentials; anything other than an
			// IEngineClient back is rejected.
			Object client = ((IEngineConnection)remote).logIn(null, credentials);
			if(client instanceof IEngineClient) {
				engine = (IEngineClient)client;
			}
			else {
				throw new RemoteException(client.getClass()+"EngineFactory.3");
			}
		}
		else if (remote instanceof IEngineServerAPIV1_2) {
			// The stub itself serves as the engine when it exposes this API directly, with no
			// login step.
			engine = (IEngineServerAPIV1_2)remote;
		} else {
			throw new RemoteException(remote.getClass()+"EngineFactory.4");
		}
		
		//get session informations
		RemoteSessionInfo sessionInfo = null;
		// Session info is only fetched when the engine also implements IRemoteSessionV01; a parse
		// failure is logged and leaves it null, so the session is still returned.
		if(engine instanceof IEngineClient && engine instanceof IRemoteSessionV01) {
			try {
				sessionInfo = RemoteSessionInfo.parse(((IRemoteSessionV01)engine).getRemoteSessionInfo());
			} catch (ParseException e) {
				logger.warn("unexpected",e);
			}
		}
		
		// remoteHolder is set here, because getRemote either returns a holder or throws. The host
		// stored is the stripped one.
		return new LocalSession(host,port,remoteHolder.isSSL,null,engine, sessionInfo);
	}

	
	/**
	 * Get remote engine server stub
	 */
	private static RemoteHolder getRemote(String host, int port, Protocol protocol) throws Exception {
		
		// rmis goes straight to the SSL registry, and its failures propagate with no fallback.
		if(protocol == Protocol.rmis) {
			Registry registry = LocateRegistry.getRegistry(host, port, new SslRMIClientSocketFactory());
			return new RemoteHolder(registry.lookup("EngineServerAPI"),true);
		}
		try {
			Registry registry = LocateRegistry.getRegistry(host,port);
			registry.lookup("EngineServerAPI");
			return new RemoteHolder(registry.lookup("EngineServerAPI"),false);
		} catch(Exception ex) {
			// Any failure on the plain registry is logged; only auto mode retries with the SSL
			// socket factory, and errors from that retry propagate. Protocol rmi rethrows the
			// first error.
			logger.warn("unexpected",ex);//log first exception
			 // in auto mode, fallback on RMIs if it previously failed with RMI
			if(protocol == Protocol.auto) {
				Registry registry = LocateRegistry.getRegistry(host, port, new SslRMIClientSocketFactory());
				return new RemoteHolder(registry.lookup("EngineServerAPI"),true);
			}
			else throw ex;
		}
	}
}
