/*
 * Carries a name, process id and configuration string fixed at construction and returns them
 * through the IEngineDeliveryHeader getters; no setters exist.
 */
package com.zenriza.engine.log.object.impl;

import com.zenriza.engine.log.object.IEngineDeliveryHeader;

public class EngineDeliveryHeader implements IEngineDeliveryHeader {

	String name;
	String procID;
	String conf;
	public EngineDeliveryHeader(String name, String procId, String conf) {
		this.name = name;
		this.procID = procId;
		this.conf = conf;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public String getProcID() {
		return procID;
	}
	@Override
	public String getConf() {
		return conf;
	}

}
