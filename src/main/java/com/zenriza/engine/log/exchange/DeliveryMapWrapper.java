/*
 * Gives a typed, read-only view over a delivery descriptor map. The constructor copies each known
 * key into a field once, and the getters return those fields; absent keys leave null, false or 0.
 * A static helper parses a delivery stream into its list of connections.
 */
package com.zenriza.engine.log.exchange;

import com.zenriza.engine.delivery.Delivery;
import com.zenriza.engine.delivery.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryMapWrapper {
	
	/**
	 * Kept as passed in. Later edits to it do not update the fields, but parameters and
	 * connections reference the same nested maps it holds.
	 */
	Map<String,Object> map;
	
	
	private boolean externalized;
	private String processId;
	private int port;
	private String host;
	private Map<String,Object> parameters;
	private String deliveryName;
	private Date deliveryDate;
	private String deliveryId;
	private String configurationCode;
	private Map<String,Map<String,Object>> connections;

	private Date exportDate;
	private String buildUser;
	private String exportUser;
	private String version;
	private String description;
	private String packageId;
	private String checksum;

	/**
	 * A null stream yields an immutable empty list; otherwise a fresh Delivery is filled by
	 * Utils.parseDelivery, and that call's returned object supplies the connections.
	 */
	public static List<Delivery.Connection> getDeliveryConnections(InputStream inputStream) throws Exception{

		Delivery delivery;

		if (inputStream != null) {
			delivery = new Delivery();
			delivery = Utils.parseDelivery(inputStream, null, null, null, delivery);
			return delivery.getConnection();
		}
		return Collections.emptyList();
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing DeliveryMapWrapper; the
	 * parameter map and transaction list start empty rather than null.
	 */
	public class Connection{
		private Map<String,String> connectionParam = new HashMap<String,String>();
		private List<String> transaction = new ArrayList<String>();
		private String name;
		private String type;

		public Map<String, String> getConnectionParam() {
			return connectionParam;
		}

		public void setConnectionParam(Map<String, String> connectionParam) {
			this.connectionParam = connectionParam;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public List<String> getTransaction() {
			return transaction;
		}

		public void setTransaction(List<String> transaction) {
			this.transaction = transaction;
		}
	}

	
	/**
	 * A null map leaves every field at its default. The casts are unchecked, so a value of the
	 * wrong type throws ClassCastException here rather than in a getter.
	 */
	public DeliveryMapWrapper(String deliveryName,Map<String,Object> map) {
		this.map = map;
		this.deliveryName = deliveryName;
		if(this.map != null) {
			if(map.containsKey("parameters")) {
				parameters =  (Map<String, Object>) map.get("parameters");
			}
			if(map.containsKey("connection")) {
				connections =  (Map<String,Map<String,Object>>) map.get("connection");	
			}
			if(map.containsKey("configurationCode")) {
				configurationCode =  (String) map.get("configurationCode");
			}
			if(map.containsKey("idDeliv")) {
				deliveryId = (String) map.get("idDeliv");
			}
			if(map.containsKey("idProc")) {
				processId = (String) map.get("idProc");
			}
			// When both "userName" and "buildUser" are present, "buildUser" wins because it is
			// read second.
			if(map.containsKey("userName")) {
				this.buildUser = (String) map.get("userName");
			}
			if(map.containsKey("buildUser")) {
				this.buildUser = (String) map.get("buildUser");
			}
			// Likewise "buildDate" overrides "date" when both keys exist.
			if(map.containsKey("date")) {
				this.deliveryDate = (Date) map.get("date");
			}
			if(map.containsKey("buildDate")) {
				this.deliveryDate = (Date) map.get("buildDate");
			}
			if(map.containsKey("exportDate")){
				exportDate = (Date) map.get("exportDate");
			}
			if(map.containsKey("exportUser")){
				exportUser = (String) map.get("exportUser");
			}
			if(map.containsKey("version")){
				version = (String) map.get("version");
			}
			if(map.containsKey("checksum")){
				checksum = (String) map.get("checksum");
			}
			if(map.containsKey("description")){
				description = (String) map.get("description");
			}
			if(map.containsKey("packageId")){
				packageId = (String) map.get("packageId");
			}
			// A key present with a null value gives false, the same as an absent key.
			if(map.containsKey("externalized")){
				Boolean b = (Boolean) map.get("externalized");
				if ( b != null ) {
					externalized = b;
				}else{
					externalized = false;
				}
			}
		}
	}

	public Date getExportDate(){
		return this.exportDate;
	}

	public String getBuildUser(){
		return this.buildUser;
	}

	public String getExportUser(){
		return this.exportUser;
	}

	public String getVersion(){
		return this.version;
	}

	public String getChecksum(){
		return this.checksum;
	}

	public String getDescription(){
		return this.description;
	}

	public String getPackageId(){
		return this.packageId;
	}

	public String getProcessId() {
		return processId;
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public String getDeliveryId() {
		return deliveryId;
	}

	public String getConfigurationCode() {
		return configurationCode;
	}

	public Map<String,Map<String, Object>> getConnections() {
		return connections;
	}
	
	public boolean isExternalized(){
		return this.externalized;
	}
}
