/*
 * Declares the read-only view of one action header in an engine log: identity, iteration counters,
 * parent link, state, type, and begin and end dates as strings. Callers read it through these
 * getters, and nearly every one declares a checked exception that callers must handle.
 */
package com.zenriza.engine.log.reader;

import java.sql.SQLException;

public interface IActionHeaderReader {

	public String getId() throws Exception;
	public int getIter() throws Exception;
	public int getSessIter() throws Exception;
	public String getName() throws Exception;
	public int getState() throws Exception;
	public int getType() throws Exception;
	public String getParentId() throws Exception;
	public String getStrEndDate() throws Exception;
	public String getStrBeginDate() throws Exception;
	public boolean isProcess() throws Exception;
	public String getSessionId() throws Exception;
	public int getParentIter() throws SQLException;
	public String getRealName() throws SQLException;
	public int getNbExecution() throws SQLException;
	public int getNbBindExecution() throws SQLException;
	public boolean isBeginAction() throws SQLException;
	public int getNum() throws SQLException;
	public boolean is1700();
	public String getTechnology() throws SQLException;
	public boolean isMap() throws Exception;
	/**
	 * This is the only mutator in the interface. Along with getVersion and is1700, it declares no
	 * checked exception.
	 */
	public void setVersion(int version);
	public boolean isBeginActionSource() throws SQLException;
	public int getNbCycle() throws SQLException;
	public int getRestartMode() throws SQLException;
	public boolean hasDynamicName() throws SQLException;
	public boolean isToleratedError() throws SQLException;
	public int getVersion();

}
