/*
 * Tests EngineRegistry against both engines of EngineFixture: which protocol a host string
 * selects, session reuse, failing logins and ports, the publish, list, read and delete cycle of
 * deliveries, the options sent on execution, trigger handling and version checks. The engines live
 * for the whole run and keep everything each test publishes. Each test therefore uses delivery and
 * trigger names of its own, and list checks use containment rather than equality wherever another
 * test may add entries.
 */
package com.zenriza.engine.log.engine;

import static com.zenriza.engine.log.engine.EngineFixture.PASSWORD;
import static com.zenriza.engine.log.engine.EngineFixture.USER;
import static com.zenriza.engine.log.engine.EngineFixture.delivery;
import static com.zenriza.engine.log.engine.EngineFixture.engine;
import static com.zenriza.engine.log.engine.EngineFixture.httpPort;
import static com.zenriza.engine.log.engine.EngineFixture.oldRmiPort;
import static com.zenriza.engine.log.engine.EngineFixture.rmiPort;
import static com.zenriza.engine.log.engine.EngineFixture.rmisPort;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EngineRegistryTest {

	/**
	 * Every test works through the registry returned by getDefault().
	 */
	private final EngineRegistry registry = EngineRegistry.getDefault();

	@BeforeAll
	static void startEngines() throws Exception {
		EngineFixture.start();
	}

	private Object protocol(String host, int port) throws Exception {
		// Reads the protocol that the registry chose from the session's connection information.
		return registry.getLocalSession(host, port, USER, PASSWORD).getConnectionInformation().get("protocol");
	}

	@Test
	void connectsOverRmiSslRmiAutoAndHttp() throws Exception {
		assertEquals("rmi", protocol("rmi://localhost", rmiPort));
		assertEquals("rmis", protocol("rmis://localhost", rmisPort));
		// With a bare host the protocol follows the port: the RMI port gives rmi and the SSL RMI
		// port gives rmis.
		assertEquals("rmi", protocol("localhost", rmiPort));
		assertEquals("rmis", protocol("localhost", rmisPort));
		assertEquals("http", protocol("http://localhost", httpPort));
		assertTrue(registry.isConnected("http://localhost", httpPort, USER, PASSWORD));
		assertTrue(registry.isConnected("rmis://localhost", rmisPort, USER, PASSWORD));

		LocalSession session = registry.getLocalSession("rmi://localhost", rmiPort, USER, PASSWORD);
		// The same host, port, user and password return the cached session, while a different port
		// gives another one.
		assertSame(session, registry.getLocalSession("rmi://localhost", rmiPort, USER, PASSWORD));
		assertNotSame(session, registry.getLocalSession("rmi://localhost", oldRmiPort, USER, PASSWORD));
	}

	@Test
	void wrongPasswordOrClosedPortFails() throws Exception {
		assertThrows(Exception.class, () -> registry.getEngine("rmi://localhost", rmiPort, USER, "wrong"));
		assertThrows(Exception.class, () -> registry.getEngine("rmis://localhost", rmisPort, USER, "wrong"));
		assertThrows(Exception.class, () -> registry.getEngine("http://localhost", httpPort, USER, "wrong"));
		// Nothing listens on this port once freePort() has closed its socket, so every protocol
		// must fail to connect.
		int closed = EngineFixture.freePort();
		assertThrows(Exception.class, () -> registry.getEngine("rmi://localhost", closed, USER, PASSWORD));
		assertThrows(Exception.class, () -> registry.getEngine("localhost", closed, USER, PASSWORD));
		assertThrows(Exception.class, () -> registry.getEngine("http://localhost", closed, USER, PASSWORD));
	}

	private void checkDelivery(DeliveryMapWrapper delivery) {
		assertEquals("D1", delivery.getDeliveryId());
		assertEquals("P1", delivery.getProcessId());
		// The configuration code is a space-separated list, which getDeliveryConfiguration splits
		// from "dev prod" into {"dev", "prod"}.
		assertEquals("dev prod", delivery.getConfigurationCode());
		assertEquals(Map.of("TARGET", "dwh"), delivery.getParameters());
		assertEquals(Set.of("source", "files"), delivery.getConnections().keySet());
		assertEquals("jdbc", delivery.getConnections().get("source").get("type"));
		assertTrue(delivery.isExternalized());
	}

	@Test
	void publishesListsReadsAndDeletesDeliveries() throws Exception {
		// The last argument sorts deliveries into two lists: false and null go to one and true to
		// the other, as the listings below show.
		registry.publishDelivery("rmi://localhost", rmiPort, USER, PASSWORD, delivery(), "byRmi", false);
		registry.publishDelivery("http://localhost", httpPort, USER, PASSWORD, delivery(), "byHttp", null);
		registry.publishDelivery("rmi://localhost", rmiPort, USER, PASSWORD, delivery(), "service", true);
		assertTrue(registry.getLstDeliveries("rmi://localhost", rmiPort, USER, PASSWORD, false).containsAll(List.of("byRmi", "byHttp")));
		assertFalse(registry.getLstDeliveries("rmi://localhost", rmiPort, USER, PASSWORD, null).contains("service"));
		assertEquals(List.of("service"), registry.getLstDeliveries("http://localhost", httpPort, USER, PASSWORD, true));
		// Checks only the last SOAP action that the current engine recorded after the calls above.
		assertEquals(Map.of("action", "build"), engine.getSoapActions().get(engine.getSoapActions().size() - 1));

		// The arguments after the name are the delivery id and the list flag, and an id that does
		// not match, such as D9, gives null instead of an exception.
		checkDelivery(registry.getDelivery("rmi://localhost", rmiPort, USER, PASSWORD, "byRmi", "D1", false));
		checkDelivery(registry.getDelivery("http://localhost", httpPort, USER, PASSWORD, "service", null, true));
		assertNull(registry.getDelivery("rmi://localhost", rmiPort, USER, PASSWORD, "byRmi", "D9", false));
		// The cast to String picks the overload without the list flag.
		checkDelivery(registry.getDelivery("rmi://localhost", rmiPort, USER, PASSWORD, "byHttp", (String) null));
		// Unlike the other methods, this one takes the delivery name and id before the user and
		// password.
		assertEquals(Map.of("TARGET", "dwh"), registry.getDeliveryParameters("rmi://localhost", rmiPort, "byRmi", null, USER, PASSWORD));
		// Unknown names give different empty results: an empty map here, null for the
		// configuration and false for externalized.
		assertEquals(Map.of(), registry.getDeliveryParameters("rmi://localhost", rmiPort, "unknown", null, USER, PASSWORD));
		assertArrayEquals(new String[] { "dev", "prod" },
				registry.getDeliveryConfiguration("http://localhost", httpPort, USER, PASSWORD, "byRmi", null, "INFO"));
		assertNull(registry.getDeliveryConfiguration("http://localhost", httpPort, USER, PASSWORD, "unknown", null, "INFO"));
		assertTrue(registry.isExternalizedDelivery("rmi://localhost", rmiPort, USER, PASSWORD, "byRmi", null, "INFO"));
		assertFalse(registry.isExternalizedDelivery("rmi://localhost", rmiPort, USER, PASSWORD, "unknown", null, "INFO"));

		// A delivery deleted over HTTP is also gone over RMI, and deleting it a second time
		// throws.
		registry.deleteDelivery("http://localhost", httpPort, USER, PASSWORD, "byHttp", null);
		assertFalse(registry.getLstDeliveries("rmi://localhost", rmiPort, USER, PASSWORD, false).contains("byHttp"));
		assertThrows(Exception.class, () -> registry.deleteDelivery("rmi://localhost", rmiPort, USER, PASSWORD, "byHttp", null));
	}

	@Test
	void executesADeliveryWithItsOptions() throws Exception {
		registry.publishDelivery("rmi://localhost", rmiPort, USER, PASSWORD, delivery(), "toRun", false);
		// The arguments after the delivery name are the session name, the variables, the
		// configuration, a null and the log level.
		registry.executeDelivery("http://localhost", httpPort, USER, PASSWORD, "toRun", "run 1",
				Map.of("LIMIT", 10), "dev", null, "DEBUG");
		// The engine records each execution, and the latest entry is this one.
		Map<String, Object> run = engine.getExecutions().get(engine.getExecutions().size() - 1);
		assertEquals("toRun", run.get("delivery"));
		// Besides the values passed in, the registry adds a launch mode, an execution mode and
		// this machine's host name.
		Map<String, Object> options = new HashMap<>(Map.of("sessName", "run 1", "variables", Map.of("LIMIT", 10),
				"configuration", "dev", "logLevel", "DEBUG", "launchMode", "WEB_INTERACTIVE", "executionMode", "MEMORY",
				"guestHost", InetAddress.getLocalHost().getHostName()));
		// Map.of rejects null values, so the null "dir" entry is added separately.
		options.put("dir", null);
		assertEquals(options, run.get("options"));
		assertThrows(RuntimeException.class, () -> registry.executeDelivery("rmi://localhost", rmiPort, USER, PASSWORD,
				"unknown", null, null, null, null, null));
	}

	@Test
	void pausesResumesListsAndRemovesTriggers() throws Exception {
		registry.publishDelivery("rmi://localhost", rmiPort, USER, PASSWORD, delivery(), "scheduled", false);
		AnalyticsEngineWrapper wrapper = registry.getEngine("rmi://localhost", rmiPort, USER, PASSWORD);
		// Takes the trigger name first, then the delivery it runs, and then its cron list.
		wrapper.scheduleDelivery("nightly", "scheduled", 1, List.of(Map.of("cron", "0 0 2 * * ?")));
		// Of the two triggers, only this one counts as a purge for getAllPurge below.
		wrapper.scheduleDelivery("CRON_SystemPurgeOperation_weekly", "scheduled", 1, List.of(Map.of("cron", "0 0 3 ? * SUN")));

		assertFalse(registry.isSchedulePaused("rmi://localhost", rmiPort, USER, PASSWORD, "nightly", null));
		// Pausing over HTTP shows up when reading over RMI, because both reach the same engine.
		registry.pauseTrigger("http://localhost", httpPort, USER, PASSWORD, "nightly", null);
		assertTrue(registry.isSchedulePaused("rmi://localhost", rmiPort, USER, PASSWORD, "nightly", null));
		registry.resumeTrigger("rmi://localhost", rmiPort, USER, PASSWORD, "nightly", null);
		assertFalse(registry.isSchedulePaused("rmi://localhost", rmiPort, USER, PASSWORD, "nightly", null));
		assertEquals("scheduled", registry.getTriggerDetails("rmi://localhost", rmiPort, USER, PASSWORD, "nightly", null).get("deliveryName"));
		// An unknown trigger gives an empty map here and false from isSchedulePaused, not an
		// exception.
		assertEquals(Map.of(), registry.getTriggerDetails("rmi://localhost", rmiPort, USER, PASSWORD, "unknown", null));
		assertFalse(registry.isSchedulePaused("rmi://localhost", rmiPort, USER, PASSWORD, "unknown", null));

		assertEquals(List.of("CRON_SystemPurgeOperation_weekly"), registry.getAllPurge("rmi://localhost", rmiPort, USER, PASSWORD));
		// On the current engine the name argument does not narrow the list: with "other", both
		// triggers of "scheduled" still come back.
		List<Map<String, Object>> schedules = registry.getLstSchedules("rmi://localhost", rmiPort, USER, PASSWORD, "other");
		assertEquals(2, schedules.stream().filter(s -> "scheduled".equals(s.get("deliveryName"))).count());

		registry.removeJobTrigger("rmi://localhost", rmiPort, USER, PASSWORD, "nightly", null);
		assertFalse(registry.getEngine("rmi://localhost", rmiPort, USER, PASSWORD).getLstTriggers().contains("nightly"));
		// The purge trigger is removed as well, so the engine keeps no trigger from this test.
		registry.removeJobTrigger("rmi://localhost", rmiPort, USER, PASSWORD, "CRON_SystemPurgeOperation_weekly", null);
	}

	@Test
	void olderEngineTellsTriggerStatesByNumberAndFiltersSchedulesByDelivery() throws Exception {
		registry.publishDelivery("rmi://localhost", oldRmiPort, USER, PASSWORD, delivery(), "a", false);
		registry.publishDelivery("rmi://localhost", oldRmiPort, USER, PASSWORD, delivery(), "b", false);
		AnalyticsEngineWrapper wrapper = registry.getEngine("rmi://localhost", oldRmiPort, USER, PASSWORD);
		wrapper.scheduleDelivery("ta", "a", 1, List.of(Map.of("cron", "0 0 1 * * ?")));
		wrapper.scheduleDelivery("tb", "b", 1, List.of(Map.of("cron", "0 0 4 * * ?")));

		registry.pauseTrigger("rmi://localhost", oldRmiPort, USER, PASSWORD, "ta", null);
		// The older engine reports the trigger state as a number, and the registry still reads 1
		// as paused.
		assertEquals(1, wrapper.getTriggerDetail("ta").get("triggerState"));
		assertTrue(registry.isSchedulePaused("rmi://localhost", oldRmiPort, USER, PASSWORD, "ta", null));
		assertFalse(registry.isSchedulePaused("rmi://localhost", oldRmiPort, USER, PASSWORD, "tb", null));

		// Unlike the current engine, the older one returns only the triggers of the named
		// delivery.
		List<Map<String, Object>> schedules = registry.getLstSchedules("rmi://localhost", oldRmiPort, USER, PASSWORD, "b");
		assertEquals(List.of("tb"), schedules.stream().map(s -> s.get("triggerName")).toList());
	}

	@Test
	void comparesEngineVersions() throws Exception {
		String host = "rmi://localhost";
		AnalyticsEngineWrapper current = registry.getEngine(host, rmiPort, USER, PASSWORD);
		// S17.5.0_b3 passes every threshold here; these two checks take the wrapper, while the
		// rest take a host and port.
		assertTrue(registry.isRuntimes17_4_2(current));
		assertTrue(registry.isRuntimes17_4_3(current));
		assertTrue(registry.isRuntimes17_3_0(host, rmiPort, USER, PASSWORD));
		assertTrue(registry.isRuntimes17_2_16(host, rmiPort, USER, PASSWORD));
		assertTrue(registry.isRuntimes17_1_14(host, rmiPort, USER, PASSWORD));
		assertTrue(registry.isQuartz2(host, rmiPort, USER, PASSWORD));

		// 17.1.14 counts as at least 17.1.14 but falls below each later threshold, and the older
		// engine is not Quartz 2.
		assertTrue(registry.isRuntimes17_1_14(host, oldRmiPort, USER, PASSWORD));
		assertFalse(registry.isRuntimes17_2_16(host, oldRmiPort, USER, PASSWORD));
		assertFalse(registry.isRuntimes17_3_0(host, oldRmiPort, USER, PASSWORD));
		assertFalse(registry.isRuntimes17_4_2(host, oldRmiPort, USER, PASSWORD));
		assertFalse(registry.isQuartz2(host, oldRmiPort, USER, PASSWORD));
		// An engine that cannot be reached gives false rather than an exception.
		assertFalse(registry.isRuntimes17_4_2(host, EngineFixture.freePort(), USER, PASSWORD));
	}
}
