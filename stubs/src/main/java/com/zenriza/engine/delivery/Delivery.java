package com.zenriza.engine.delivery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's delivery (outside code): what Utils.parseDelivery reads of a delivery
 * file.
 */
public class Delivery {

	/**
	 * A connection the delivery declares: its name, type and parameters.
	 */
	public static class Connection {
		private final String name;
		private final String type;
		private final Map<String, String> connectionParam = new LinkedHashMap<>();

		public Connection(String name, String type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public Map<String, String> getConnectionParam() {
			return connectionParam;
		}
	}

	String name;
	String id;
	String processId;
	String configurationCode;
	boolean externalized;
	final Map<String, String> parameters = new LinkedHashMap<>();
	final List<Connection> connection = new ArrayList<>();

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getProcessId() {
		return processId;
	}

	/**
	 * The configurations the delivery runs in, separated by spaces.
	 */
	public String getConfigurationCode() {
		return configurationCode;
	}

	public boolean isExternalized() {
		return externalized;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public List<Connection> getConnection() {
		return connection;
	}
}
