/*
 * Reads one engine statistic: its name and value, the session and action it belongs to, and its
 * count and summed value; every getter may throw.
 */
package com.zenriza.engine.log.reader;

public interface IEngineStatisticReader {

	public String getName() throws Exception;
	public long getValue() throws Exception;
	public Long getCount() throws Exception;
	public String getActionId() throws Exception;
	public Integer getActionIter() throws Exception;
	public String getSessionId() throws Exception;
	public long getSumValue() throws Exception;
	public int getSessionIter() throws Exception;
	public String getActionUUID() throws Exception;
}
