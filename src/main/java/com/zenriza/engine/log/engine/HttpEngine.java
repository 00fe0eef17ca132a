/*
 * Opens a LocalSession for a host, port and credentials. getEngine builds a client URL from the
 * host and port, then passes the host, port and credentials to a static getEngine that returns the
 * session.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.core.common.LocalSession;

import java.net.URL;
import java.util.Map;

public class HttpEngine implements Engine {

	private String host ;
	private Map<String, String> credentials ;
	private int port;

	public static final String JSON_METHOD_NAME         = "method";
    public static final String JSON_PARAMETER_TYPES     = "parametersTypes";
    public static final String JSON_PARAMETER_VALUES    = "params";

    public static final String HTTP_REQUEST_HEADER_SESSION_ID = "com.zenriza.engine.common.EngineFactory.sessionId";

	public HttpEngine( String host, Integer port, Map<String,String> credentials){
		this.host = host;
		this.credentials = credentials;
		this.port = port;
	}

	@Override
	public LocalSession getEngine() throws Exception {
		EngineFactory.Protocol protocol = null;
		URL url ;
		// protocol is null here, so this branch is not taken, and host must already carry a scheme
		// for the URL constructor to accept it.
		if (protocol==EngineFactory.Protocol.auto) {
			url = new URL("http://" + host + "/client/1");
		}
		else {
			// host already contains the protocol
			url = new URL(host + "/client/1");
		}
		url = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
		return com.drarara.xdi.engine.common.EngineFactory.getEngine(host, port, credentials);
	}

}
