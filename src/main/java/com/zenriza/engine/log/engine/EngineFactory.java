/*
 * Singleton factory that picks a transport from the address prefix and returns the LocalSession
 * built by RmiEngine or HttpEngine. The address is passed on unchanged, prefix included, together
 * with the port and credentials.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.core.common.LocalSession;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum EngineFactory implements IEngineFactory {
	INSTANCE;

	private static final Logger LOGGER = Logger.getLogger(EngineFactory.class
			.getName());

	public enum Protocol {
		http, https, rmi, rmis, auto
	}

	/*
	 * Create an engine
	 */
	@Override
	public LocalSession create(String addr, int port,
			Map<String, String> credentials) throws Exception {
		Protocol protocol = null;
		if (addr.startsWith("https://")) {
			protocol = Protocol.https;
		} else if (addr.startsWith("http://")) {
			protocol = Protocol.http;
		} else if (addr.startsWith("rmis://")) {
			protocol = Protocol.rmis;
		} else if (addr.startsWith("rmi://")) {
			protocol = Protocol.rmi;
		} else {
			protocol = Protocol.auto;
		}

		LOGGER.log(Level.INFO, "Create connection to Runtime with " + protocol
				+ " protocol");

		LocalSession engine = null;

		// Every Protocol value reaches one branch, so engine is set whenever the chosen builder
		// returns normally.
		if ((protocol == Protocol.rmi) || (protocol == Protocol.rmis)) {
			LOGGER.log(Level.INFO, "Create RMI Connection");
			engine = new RmiEngine(addr, port, credentials, protocol)
					.getEngine();
		} else if ((protocol == Protocol.http) || (protocol == Protocol.https)) {
			LOGGER.log(Level.INFO, "Create HTTP Connection");
			engine = new HttpEngine(addr, port, credentials).getEngine();
		} else if (protocol == Protocol.auto) {
			LOGGER.log(Level.INFO, "Create RMI Connection (no protocol)");
			engine = new RmiEngine(addr, port, credentials, protocol)
					.getEngine();
		}

		return engine;
	}
}
