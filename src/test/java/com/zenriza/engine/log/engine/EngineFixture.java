/*
 * Starts, once per JVM, the two engines and the log database that the engine tests share, and
 * keeps their ports and log URL in static fields that the tests import. start() first writes a
 * self-signed key store and points the JVM's SSL properties at it. It then serves the in-memory
 * log database over H2 TCP and starts the current engine and an older one built from a copy of the
 * same settings. Tests call start() before reading any field.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.log.LogDatabase;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.h2.tools.Server;

import standin.engine.EngineServer;

/**
 * Stand-in engines started once per test run on free local ports. The current one reports
 * runtime S17.5.0_b3 with Quartz 2; the old one 17.1.14 with Quartz 1. Both report a log database
 * served by H2 over TCP with its tables in schema LOGS.
 */
class EngineFixture {

	static final String USER = "admin", PASSWORD = "secret";

	/**
	 * Each port stays zero until start() assigns it.
	 */
	static int rmiPort, rmisPort, httpPort, oldRmiPort;
	static EngineServer engine, oldEngine;
	static String logUrl;

	/**
	 * Each call opens a new stream, so every publish gets one that has not been read.
	 */
	static InputStream delivery() {
		return EngineFixture.class.getResourceAsStream("/sample-delivery.xml");
	}

	/**
	 * Binding port 0 lets the system pick a free port, and closing the socket releases it so that
	 * a server can bind it next.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static synchronized void start() throws Exception {
		// Both test classes call start() in @BeforeAll, and the lock with this null check makes
		// only the first call start anything.
		if (engine != null) {
			return;
		}
		Path keyStore = Files.createTempDirectory("engine").resolve("engine.p12");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "engine", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "changeit").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		// One file serves as both key store and trust store, and it is set before any engine
		// starts, so SSL connections made in this JVM with default settings both present and
		// accept the one self-signed key.
		for (String store : new String[] { "keyStore", "trustStore" }) {
			System.setProperty("javax.net.ssl." + store, keyStore.toString());
			System.setProperty("javax.net.ssl." + store + "Password", "changeit");
		}

		LogDatabase.create("enginelog", "LOGS");
		int tcpPort = freePort();
		Server.createTcpServer("-tcpPort", String.valueOf(tcpPort)).start();
		logUrl = "jdbc:h2:tcp://localhost:" + tcpPort + "/mem:enginelog";

		// Map.of is immutable and capped at ten pairs, so the settings are gathered in a HashMap
		// in steps.
		Map<String, String> settings = new HashMap<>(Map.of("user", USER, "password", PASSWORD,
				"logUrl", logUrl, "logDriver", LogDatabase.DRIVER, "logUser", "sa", "logPassword", "",
				"logTablePrefix", "STB_LOG_", "logSchemaName", "LOGS"));
		settings.putAll(Map.of("runtimeVersion", "S17.5.0_b3", "quartzVersion", "2.3.2", "apiVersion", "s17.7.0"));
		settings.putAll(Map.of("rmiPort", String.valueOf(rmiPort = freePort()),
				"rmisPort", String.valueOf(rmisPort = freePort()), "httpPort", String.valueOf(httpPort = freePort())));
		engine = new EngineServer(settings).start();

		// The older engine shares the user, password and log settings, but it only listens on RMI,
		// on a port of its own.
		Map<String, String> old = new HashMap<>(settings);
		old.remove("rmisPort");
		old.remove("httpPort");
		old.putAll(Map.of("runtimeVersion", "17.1.14", "quartzVersion", "1.8.6", "rmiPort", String.valueOf(oldRmiPort = freePort())));
		oldEngine = new EngineServer(old).start();
	}
}
