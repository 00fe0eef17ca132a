/*
 * Tests EngineLog and EngineSessionManager against the current engine from EngineFixture. The
 * tests read sessions through the log database that the engine reports, check the runtime and the
 * reported database settings, rewrite loopback hosts in log URLs, and encrypt with a key taken
 * from a keystore.
 */
package com.zenriza.engine.log.engine;

import static com.zenriza.engine.log.engine.EngineFixture.PASSWORD;
import static com.zenriza.engine.log.engine.EngineFixture.USER;
import static com.zenriza.engine.log.engine.EngineFixture.rmiPort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;
import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.LogDatabase;
import com.zenriza.engine.log.example.SessionLogExample;
import com.zenriza.engine.log.object.IEngineSessionHeader;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EngineLogTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets a fresh manager built
	 * on the example ObjectReader.
	 */
	private final EngineSessionManager manager = new EngineSessionManager(new SessionLogExample.Reader());

	@BeforeAll
	static void startEngines() throws Exception {
		EngineFixture.start();
	}

	@Test
	void readsTheSessionsOfTheLogTheEngineReports() throws Exception {
		manager.setJdbcClassLoader(SessionLogExample.JDBC_CLASS_LOADER);
		EngineLog log = new EngineLog("engine", "rmi://localhost", rmiPort, USER, PASSWORD, "engineLog", null,
				SessionLogExample.JDBC_CLASS_LOADER);
		manager.setLogs(Map.of("engineLog", log));
		// With empty criteria on a fresh manager the sessions come back as added, and the cast
		// holds because SessionLogExample.Reader creates the delta.
		SessionLogExample.Delta delta = (SessionLogExample.Delta) manager.refreshSessionList(new HashMap<>(), "main", false,
				SessionLogExample.monitor());
		assertEquals(Set.of("S1", "S2", "S3", "S4"),
				delta.getSessionToAdded().stream().map(IEngineSessionHeader::getId).collect(Collectors.toSet()));
		// The value is a SessionLogExample.Variable, and String.valueOf goes through its toString,
		// which gives the value or, when that is null, the source text.
		assertEquals("customers", String.valueOf(manager.getSessionVariable("S1").get("TARGET_TABLE")));
		assertEquals("S17.5.0_b3", log.getVersion());
		// States are looked up under "engine", the name given to EngineLog, not under the
		// "engineLog" key given to setLogs.
		assertEquals("Connected", manager.getLogsState().get("engine").get("status"));
		log.clear();
		assertTrue(log.connect(false));

		assertTrue(manager.testRuntime("rmi://localhost", rmiPort, USER, PASSWORD, null));
		// A wrong password makes testRuntime throw rather than return false.
		assertThrows(Exception.class, () -> manager.testRuntime("rmi://localhost", rmiPort, USER, "wrong", null));
	}

	@Test
	void rdbmsPropertiesOfTheEngineTestTheLogConnection() throws Exception {
		Map<String, Object> properties = EngineSessionManager.getRdbmsProperties("rmi://localhost", rmiPort, USER, PASSWORD);
		assertEquals(EngineFixture.logUrl, properties.get("url"));
		assertEquals(LogDatabase.DRIVER, properties.get("driver"));
		assertEquals("", properties.get("password"));
		assertEquals("LOGS", properties.get("schema"));
		Map<String, String> strings = new HashMap<>();
		// The cast assumes that every reported property is a String, and a value of any other type
		// would throw ClassCastException here.
		properties.forEach((key, value) -> strings.put(key, (String) value));
		manager.setJdbcClassLoader(SessionLogExample.JDBC_CLASS_LOADER);
		assertTrue(manager.testRdbms(strings, null));
	}

	@Test
	void loopbackLogUrlsPointAtTheEngineHost() {
		assertEquals("jdbc:h2:tcp://enginehost:9092/mem:log",
				EngineLog.getHostFromEngineLogProperties("rmi://enginehost", "jdbc:h2:tcp://localhost:9092/mem:log"));
		assertEquals("jdbc:oracle:thin:@enginehost:1521:XE",
				EngineLog.getHostFromEngineLogProperties("enginehost", "jdbc:oracle:thin:@127.0.0.1:1521:XE"));
		assertEquals("jdbc:h2:tcp://dbhost:9092/mem:log",
				EngineLog.getHostFromEngineLogProperties("rmi://enginehost", "jdbc:h2:tcp://dbhost:9092/mem:log"));
	}

	private static KeyStore keyStore() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// Loading with null creates an empty in-memory store, and setEntry fails on a store that
		// was never loaded.
		keyStore.load(null, null);
		// Each call creates a new random AES key under the same alias and password.
		keyStore.setEntry("logkey", new KeyStore.SecretKeyEntry(KeyGenerator.getInstance("AES").generateKey()),
				new KeyStore.PasswordProtection("storepass".toCharArray()));
		return keyStore;
	}

	@Test
	void encryptsAndDecryptsWithTheKeystoreKey() throws Exception {
		KeyStore keyStore = keyStore();
		for (String mode : new String[] { "CBC", "GCM" }) {
			String encrypted = EngineLog.encrypt(keyStore, "logkey", "storepass", "p@ssw0rd", mode);
			// Encrypting the same text twice gives different output in both modes, so results can
			// only be compared after decrypting.
			assertNotEquals(encrypted, EngineLog.encrypt(keyStore, "logkey", "storepass", "p@ssw0rd", mode));
			assertEquals("p@ssw0rd", EngineLog.decrypt(keyStore, "logkey", "storepass", encrypted, mode));
		}
	}

	@Test
	void encryptionFailsOnAWrongAliasPasswordOrMode() throws Exception {
		KeyStore keyStore = keyStore();
		assertThrows(OtherExceptionI.class, () -> EngineLog.encrypt(keyStore, "other", "storepass", "x", "CBC"));
		assertThrows(OtherExceptionI.class, () -> EngineLog.encrypt(keyStore, "logkey", "wrong", "x", "CBC"));
		assertThrows(EngineExceptionI.class, () -> EngineLog.encrypt(keyStore, "logkey", "storepass", "x", "NOSUCHMODE"));
		String encrypted = EngineLog.encrypt(keyStore, "logkey", "storepass", "x", "GCM");
		// keyStore() here builds a second store whose key differs from the one used to encrypt, so
		// decrypting with it has to fail.
		assertThrows(EngineExceptionI.class, () -> EngineLog.decrypt(keyStore(), "logkey", "storepass", encrypted, "GCM"));
	}
}
