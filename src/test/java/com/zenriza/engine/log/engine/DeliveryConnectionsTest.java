/*
 * Checks DeliveryMapWrapper.getDeliveryConnections, which turns a delivery stream into
 * Delivery.Connection objects, each with a name, a type and a map of parameters.
 */
package com.zenriza.engine.log.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.engine.delivery.Delivery;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DeliveryConnectionsTest {

	@Test
	void readsTheConnectionsADeliveryFileDeclares() throws Exception {
		List<Delivery.Connection> connections = DeliveryMapWrapper.getDeliveryConnections(EngineFixture.delivery());
		// The fixture's delivery yields two connections in this order: "source" of type jdbc with
		// a url parameter, then "files" with a dir parameter.
		assertEquals(2, connections.size());
		assertEquals("source", connections.get(0).getName());
		assertEquals("jdbc", connections.get(0).getType());
		assertEquals(Map.of("url", "jdbc:h2:mem:source"), connections.get(0).getConnectionParam());
		assertEquals("files", connections.get(1).getName());
		assertEquals(Map.of("dir", "/data"), connections.get(1).getConnectionParam());
	}

	@Test
	void noStreamGivesNoConnectionsAndABrokenFileFails() throws Exception {
		// A null stream gives an empty list rather than an exception, while a truncated document
		// makes the call throw.
		assertTrue(DeliveryMapWrapper.getDeliveryConnections(null).isEmpty());
		assertThrows(Exception.class, () -> DeliveryMapWrapper.getDeliveryConnections(
				new ByteArrayInputStream("<delivery><connection".getBytes(StandardCharsets.UTF_8))));
	}
}
