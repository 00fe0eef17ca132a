/*
 * Reads a delivery's name, process ID and configuration; every getter may throw.
 */
package com.zenriza.engine.log.reader;

public interface IEngineDeliveryReader {
	
	public String getName() throws Exception ;
	public String getProcID() throws Exception;
	public String getConf() throws Exception;
	
}
