/*
 * Runs one delivery through EngineRegistry from end to end: it connects, lists, publishes, reads
 * the delivery back and executes it. It then reads the sessions from the log that the same engine
 * reports, using the example reader. Every call uses the one host, port, user and password from
 * the arguments.
 */
package com.zenriza.engine.log.example;

import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.engine.EngineLog;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives an engine through EngineRegistry, then reads the engine's log. Run with: engine address
 * (rmi://host, rmis://host, http://host or a bare host), port, user, password, delivery file.
 */
public class EngineExample {

	public static void main(String[] args) throws Exception {
		// The arguments are host, port, user, password and delivery file, and the delivery is
		// always published as "example".
		String host = args[0], user = args[2], password = args[3], name = "example";
		int port = Integer.parseInt(args[1]);
		EngineRegistry registry = EngineRegistry.getDefault();
		System.out.println("connected: " + registry.isConnected(host, port, user, password));
		System.out.println("deliveries: " + registry.getLstDeliveries(host, port, user, password, false));
		// The stream is closed once publishing returns.
		try (InputStream in = new FileInputStream(args[4])) {
			registry.publishDelivery(host, port, user, password, in, name, false);
		}
		System.out.println("deliveries after publishing: " + registry.getLstDeliveries(host, port, user, password, false));
		DeliveryMapWrapper delivery = registry.getDelivery(host, port, user, password, name, null, false);
		System.out.println("delivery " + name + ": id " + delivery.getDeliveryId() + ", configurations "
				+ delivery.getConfigurationCode() + ", parameters " + delivery.getParameters() + ", connections "
				+ delivery.getConnections());
		// Runs the delivery as session "example run" under configuration dev, with LIMIT set to
		// 10.
		registry.executeDelivery(host, port, user, password, name, "example run", Map.of("LIMIT", 10), "dev", null, "INFO");
		System.out.println("executed " + name);

		EngineSessionManager manager = new EngineSessionManager(new SessionLogExample.Reader());
		manager.setJdbcClassLoader(SessionLogExample.JDBC_CLASS_LOADER);
		// The EngineLog connects to the same engine and reads the log database that this engine
		// reports.
		manager.setLogs(Map.of("engine", new EngineLog("engine", host, port, user, password, "engine", null,
				SessionLogExample.JDBC_CLASS_LOADER)));
		// Empty criteria, so no session name filter applies.
		SessionLogExample.run(manager, new HashMap<>());
	}
}
