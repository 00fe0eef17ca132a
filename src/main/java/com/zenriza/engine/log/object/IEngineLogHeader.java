/*
 * Minimal read view of a log entry: number, data and UUID links.
 */
package com.zenriza.engine.log.object;

public interface IEngineLogHeader
{
	public int getNum();
	public Object getData();
    public String getParentUUID();
    public String getUUID();

}
