/*
 * Read access to one log record: number, message, session and action ids, iterations, timestamp
 * and name. Every getter except getNum declares a checked exception.
 */
package com.zenriza.engine.log.object;

import java.sql.SQLException;

public interface ILogHeaderReader
{
	public int getNum();

    public String getMessage() throws Exception;

    public String getSessionId() throws Exception;

    public int getSessionIter() throws SQLException;

    public String getActionIter() throws SQLException;

    public String getActionId() throws SQLException;

    public long getTimeStamp() throws SQLException;

    public String getName() throws SQLException;
    
}
