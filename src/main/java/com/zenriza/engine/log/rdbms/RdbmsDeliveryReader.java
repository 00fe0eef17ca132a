/*
 * Copies one delivery row into fields when the object is built, reading columns by position: 1 is
 * the delivery id, 2 the filter name, 3 the process id and 4 the configuration. The display name
 * is derived from the filter name, and a null filter name leaves the name null.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.reader.IEngineDeliveryReader;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RdbmsDeliveryReader implements IEngineDeliveryReader
{

	private ResultSet rs;
	private boolean is1602;
	private String name;
	private String conf;
	private String filterName;
	private String procId;
	private String delivId;

	public RdbmsDeliveryReader(ResultSet rs, boolean is1602) throws SQLException
	{
		this.rs = rs;
		this.is1602 = is1602;

		this.filterName = rs.getString(2);
		if (filterName != null)
		{
			// A filter name that does not end in .deliv is used as is. Otherwise the code removes
			// the build/deliveries/ prefix, or failing that everything up to the last slash, and
			// then the suffix. So build/deliveries/a/b.deliv gives a/b and x/y/b.deliv gives b.
			if (!filterName.endsWith(".deliv"))
			{
				this.name = filterName;
			}
			else
			{

				if (filterName.startsWith("build/deliveries/"))
				{
					this.name = filterName.substring("build/deliveries/".length());
				}
				else
				{
					this.name = filterName.substring(filterName.lastIndexOf("/") + 1);
				}

				if (this.name.endsWith(".deliv"))
					this.name = this.name.substring(0, this.name.lastIndexOf(".deliv"));
			}
		}

		procId = rs.getString(3);
		conf = rs.getString(4);
		delivId = rs.getString(1);
	}

	public String getDelivId()
	{
		return delivId;
	}

	@Override
	public String getName() throws SQLException
	{
		return name;
	}

	@Override
	public String getProcID() throws SQLException
	{
		return this.procId;
	}

	@Override
	public String getConf() throws SQLException
	{
		return conf;
	}

	public String getFilterName()
	{
		return filterName;
	}

}
