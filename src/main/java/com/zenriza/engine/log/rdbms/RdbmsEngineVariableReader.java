/*
 * Exposes one variable row of a JDBC ResultSet through getters, each of which reads a named column
 * on its first call and caches the result. The value comes from ACP_VALUE when the is1602 flag is
 * set and that column is not null. Otherwise it comes from Format.getString with the ACP_EXE_
 * prefix, and the source always comes from Format.getString with the ACP_SRC_ prefix.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.reader.IEngineVariableReader;
import com.zenriza.engine.userLog.Format;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RdbmsEngineVariableReader implements IEngineVariableReader
{
	ResultSet rs;

	private boolean is1602;

	public RdbmsEngineVariableReader(ResultSet rs, boolean is1602)
	{
		this.rs = rs;
		this.is1602 = is1602;
	}

	boolean typeSet = false;
	String type;
	@Override
	public String getType() throws Exception
	{
		// Each getter here reads its column once and keeps that value even after the cursor moves
		// to another row.
		if (! typeSet)
		{
			type = rs.getString("ACP_TYPE");
		}
		typeSet = true;
		return type;
	}
	boolean nameSet = false;
	String name;
	@Override
	public String getName() throws Exception
	{
		if (! nameSet)
		{
			name = rs.getString("ACP_NAME");
		}
		nameSet = true;
		return name;
	}

	boolean valueSet = false;
	String value;
	@Override
	public String getValue() throws Exception
	{
		if ( ! valueSet)
		{
			// With is1602 false, tmp stays null and the prefixed read is always used; with it
			// true, a null ACP_VALUE falls back to the same read.
			String tmp = null;
			if ( is1602)
			{
				tmp = rs.getString("ACP_VALUE");
			}
			if ( tmp == null)
			{
				value = Format.getString(rs, "ACP_EXE_");
			}
			else
			{
				value = tmp;				
			}

						
		}
		valueSet = true;
		return value;
	}

	boolean sourceSet = false;
	String source;
	@Override
	public String getSource() throws Exception
	{
		if ( ! sourceSet)
		{
			source = Format.getString(rs, "ACP_SRC_");
		}
		sourceSet = true;
		return source;
	}

	boolean idSet = false;
	String id;
	int iter;
	@Override
	public String getActionId() throws SQLException
	{
		if ( ! idSet)
		{
			id = rs.getString("ACT_ID");
		}
		idSet = true;
		return id;
	}

	boolean iterSet = false;
	String sessionId;
	@Override
	public int getActionIter() throws SQLException
	{
		if ( ! iterSet)
		{
			iter = rs.getInt("ACT_ITER");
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
	boolean shortNameSet = false;
	String shortName =null;
	@Override
	public String getShortName() throws Exception 
	{
		if (! shortNameSet)
		{
			shortName = rs.getString("ACP_SHORT_NAME");
		}
		shortNameSet = true;
		return shortName;
	}
	/**
	 * -1 is only the value before the first getNum call; after that, a SQL NULL reads as 0.
	 */
	private int num = -1;
	private boolean numSet;

	@Override
	public int getNum() throws Exception 
	{
		if ( ! numSet)
		{
			num = rs.getInt("ACP_NUM");

		}
		numSet = true;
		return num ;
	}

}
