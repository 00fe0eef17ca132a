/*
 * Gives an engine runtime's host, port and name; the port is an Integer object, not an int.
 */
package com.zenriza.engine.log.reader;

public interface IEngineRuntimeReader {
	
	public String getHost();
	public Integer getPort();
	public String getName();

}
