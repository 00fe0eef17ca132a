/*
 * Copies host and port from columns 1 and 2 of the current row when the object is built and forms
 * the name host:port. The port arrives as a BigDecimal whose fractional part toBigInteger drops. A
 * NULL port stays null, and the name then ends in :null.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.reader.IEngineRuntimeReader;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RdbmsRuntimeReader implements IEngineRuntimeReader
{
	@SuppressWarnings("unused")
	private ResultSet rs;
	@SuppressWarnings("unused")
	private boolean is1602;
	private String host;
	private Integer port;
	private String name;

	public RdbmsRuntimeReader(ResultSet rs, boolean is1602) throws SQLException
	{
		this.rs = rs;
		this.is1602 = is1602;

		host = rs.getString(1);
		BigDecimal bd = rs.getBigDecimal(2);
		port =null;
		if ( bd !=  null)
		{
			// Integer.valueOf throws NumberFormatException when the port is outside int range.
			port = Integer.valueOf(bd.toBigInteger().toString());		
		}
		name = host+":"+port;
	}

	@Override
	public String getHost()
	{
		return host;
	}

	@Override
	public Integer getPort()
	{
		return port;
	}

	@Override
	public String getName()
	{
		return name;
	}

}
