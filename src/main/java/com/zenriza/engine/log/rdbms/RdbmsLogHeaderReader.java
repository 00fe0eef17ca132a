/*
 * Reads one user action log row from a JDBC ResultSet. The number is read eagerly in the
 * constructor, while the message, action and session keys, timestamp and path are read on first
 * request and then cached. The message comes from Format.getString with the UAL_ prefix.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.object.ILogHeaderReader;
import com.zenriza.engine.userLog.Format;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RdbmsLogHeaderReader 
implements ILogHeaderReader 
{
	private int num;
	private ResultSet rs;
	private final Logger logger = LogManager.getLogger(getClass());

	public RdbmsLogHeaderReader(ResultSet rs)
	{
		try
		{
			this.rs = rs;
			// If this read fails, a warning is logged and num stays 0, so construction still
			// succeeds.
			num = rs.getInt("UAL_NUM");
		}
		catch (SQLException e)
		{
			logger.warn("unexpected",e);
		}

	}
	@Override
	public int getNum()
	{
		return num;
	}
	boolean valueSet = false;
	String value;
	String id;
	@Override
	public String getMessage() throws Exception
	{
		if ( ! valueSet )
		{
			// Unlike the other getters, this one sets its flag before the read, so if
			// Format.getString throws, later calls return null instead of trying again.
			valueSet = true;
			value = Format.getString(rs, "UAL_");
		}
		return value;
	}
	boolean idSet = false;
	String iter;
	@Override
	public String getActionId() throws SQLException
	{
		if ( ! idSet)
		{
			id = rs.getString("ACT_ID_P");
		}
		idSet = true;
		return id;
	}
	boolean iterSet = false;
	String sessionId;
	@Override
	public String getActionIter() throws SQLException 
	{
		if ( ! iterSet)
		{
			// The action iteration is read here as a string from the ACT_ITER_P column, while
			// session iterations are read as ints.
			iter = rs.getString("ACT_ITER_P");
		}
		iterSet = true;
		return iter;
	}
	boolean sessionIdSet=false;
	int sessionIter;
	@Override
	public String getSessionId() throws Exception
	{
		if ( ! sessionIdSet)
		{
			sessionId = rs.getString("SESS_ID");
		}
		sessionIdSet = true;
		return sessionId;
	}
	boolean sessionIterSet = false;
	@Override
	public int getSessionIter() throws SQLException
	{
		if (! sessionIterSet)
		{
			sessionIter = rs.getInt("SESS_ITER");
		}
		sessionIterSet = true;
		return sessionIter;
	}
	boolean tstampSet = false;

	long tstamp;

	String name;
	@Override
	public long getTimeStamp() throws SQLException
	{
		if ( ! tstampSet)
		{
			// SQL NULL in UAL_TSTAMP reads as 0.
			tstamp = rs.getLong("UAL_TSTAMP");
		}
		tstampSet = true;
		return tstamp;
	}

	boolean nameSet = false;
	@Override
	public String getName() throws SQLException
	{
		if (! nameSet)
		{
			name = rs.getString("UAL_PATH");
		}
		nameSet = true;
		return name;
	}
	

}
