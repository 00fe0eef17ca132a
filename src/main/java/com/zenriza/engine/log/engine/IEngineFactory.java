/*
 * Contract for opening a LocalSession to an engine at a host and port with credentials.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.core.common.LocalSession;

import java.util.Map;

public interface IEngineFactory {
	
	public LocalSession create( String host, int port, Map<String,String> credentials) throws Exception;
}
