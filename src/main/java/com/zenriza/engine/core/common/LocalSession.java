package com.zenriza.engine.core.common;

import com.zenriza.engine.core.IEngineClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A client's open session on an engine: where it is, how it was reached and the remote client.
 */
public class LocalSession {

	private final String host;
	private final int port;
	private final boolean isSSL;
	private final String protocol;
	private final IEngineClient remoteObject;
	private final RemoteSessionInfo sessionInfo;

	/**
	 * protocol names the transport ("http"); null means RMI, plain or SSL as isSSL says.
	 */
	public LocalSession(String host, int port, boolean isSSL, String protocol, IEngineClient remoteObject,
			RemoteSessionInfo sessionInfo) {
		this.host = host;
		this.port = port;
		this.isSSL = isSSL;
		this.protocol = protocol != null ? protocol : (isSSL ? "rmis" : "rmi");
		this.remoteObject = remoteObject;
		this.sessionInfo = sessionInfo;
	}

	public IEngineClient getRemoteObject() {
		return remoteObject;
	}

	public Map<String, Object> getConnectionInformation() {
		Map<String, Object> information = new HashMap<>();
		information.put("host", host);
		information.put("port", port);
		information.put("ssl", isSSL);
		information.put("protocol", protocol);
		return information;
	}
}
