/*
 * Exposes one logged error's location, tolerance flag, message and stack trace, without checked
 * exceptions.
 */
package com.zenriza.engine.log.reader;

public interface IEngineErrorReader {
	public int getIter();
	public int getSessIter();
	public boolean isTolerated();
	public String getActionId();
	public String getPath();
	public String getMessage();
	public String getStackTrace();
	public String getTechnology();

}
