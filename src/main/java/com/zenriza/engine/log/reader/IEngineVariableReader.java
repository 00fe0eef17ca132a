/*
 * Reads one engine variable's type, names, value and source, plus the action and session it
 * belongs to and their iterations; every getter may throw.
 */
package com.zenriza.engine.log.reader;

public interface IEngineVariableReader {

	public String getType() throws Exception;
	public String getName() throws Exception;
	public String getShortName() throws Exception;
	public String getValue() throws Exception;
	public String getSource() throws Exception;
	public String getActionId() throws Exception;
	public int getActionIter() throws Exception;
	public String getSessionId() throws Exception;
	public int getSessionIter() throws Exception;
	public int getNum() throws Exception;

}
