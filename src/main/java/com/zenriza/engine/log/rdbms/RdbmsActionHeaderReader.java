/*
 * Wraps one row of a JDBC ResultSet that holds an action header and exposes its columns through
 * getters that read lazily and cache. The nested enum builds the SELECT expressions, and each one
 * aliases a table column to the enum constant's name; every getter passes that name back to the
 * ResultSet. A getter reads its column only on its first call and then returns the cached value,
 * so that first call must happen while the cursor is still on this row. setVersion decides whether
 * the version-1700 columns are read at all, so call it before those getters and before the type is
 * first resolved.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.reader.IActionHeaderReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class RdbmsActionHeaderReader implements IActionHeaderReader 
{
	/**
	 * Each constant records the table alias it is selected from, the lowest log version that has
	 * it (0 when not given) and the real column name, which defaults to the constant's own name.
	 * ACT_IS_BEGIN and ACT_IS_BEGIN_SRC read the same column through two aliases, and so do
	 * ACT_TYPE_OLD and ACT_TYPE_NEW.
	 */
	public enum ActionField
	{
		ACT_BEGIN_DATE("ACT") ,
		ACT_ID("ACT"),
		ACT_PARENT_ITER("ACT", 1700),
		ACT_REAL_NAME("ACT", 1700),
		ACT_NB_EXE("ACT", 1700),
		ACT_NB_BND_EXE("ACT", 1700),
		ACT_IS_BEGIN_SRC("SACT", 1700, "ACT_IS_BEGIN"),
		ACT_IS_BEGIN("ACT", 1700,"ACT_IS_BEGIN"),
		ACT_NUM("ACT", 1700),
		ACT_TECH("SACT", 1700),
		SESS_ID("ACT"),
		ACT_TYPE_OLD("ACT",0,"ACT_TYPE"),
		ACT_TYPE_NEW("SACT",1700,"ACT_TYPE"),
		ACT_ITER("ACT"),
		SESS_ITER("ACT"),
		ACT_NAME("ACT"),
		ACT_RET_CODE("ACT") ,
		ACT_FATHER_ENGINE_ID("ACT"),
		ACT_END_DATE("ACT")  ,
		ACT_NB_CYCLE("SACT", 1700), 
		ACT_HAS_DYN_NAME("SACT", 1700),
		ACT_RESTART_MODE("SACT", 1700),
		ACT_ERROR_ACCEPTED("SACT", 1700),
		;		
		
		String tableAlias;
		int version = 0;
		private String fieldName;
		ActionField(String tableAlias)
		{
			this.tableAlias=tableAlias;
			this.fieldName = this.name();
		}
		ActionField(String tableAlias, int version, String fieldName)
		{
			this(tableAlias, version);
			this.fieldName = fieldName;
		}
		
		ActionField(String tableAlias, int version)
		{
			this(tableAlias);
			this.version=version;
		}
		/**
		 * Yields "alias.column constant". For ACT_IS_BEGIN_SRC this is SACT.ACT_IS_BEGIN
		 * ACT_IS_BEGIN_SRC, so getters can fetch by constant name even when two constants share
		 * one column.
		 */
		public String getQueryExpression()
		{
			return tableAlias+"."+this.fieldName+" "+this.name();
		}
	};
	/**
	 * The reader never moves this cursor, so each getter reads whatever row the cursor is on at
	 * that getter's first call.
	 */
	ResultSet rs;

	public RdbmsActionHeaderReader(ResultSet rs)
	{
		this.rs = rs;
	}

	@Override
	public String getId() throws Exception 
	{
		// Read once only; later calls return the cached id even after the cursor has moved to
		// another row.
		if ( ! idSet)
		{
			id = rs.getString(ActionField.ACT_ID.name());
		}
		idSet = true;
		return id;
		
		
	}

	boolean isSessionIdSet = false;
	String sessionId = null;

	@Override
	public String getSessionId() throws Exception
	{
		if ( ! isSessionIdSet)
		{
			sessionId = rs.getString(ActionField.SESS_ID.name());
			isSessionIdSet = true;
		}
		return sessionId;
		
	}

	/**
	 * Starts false; setType sets it to true for a process or a mapping.
	 */
	boolean isProcess = false;
	private boolean is1700;
	private boolean isMapping;
	
	// type codes: 1 = process, 2 = mapping, 3 = other
	private void setType() throws Exception
	{
		// Version 1700 and later store the numeric code directly. Older logs store a name:
		// "process" in any case maps to 1 and every other non-null name maps to 3. So type 2, and
		// with it isMapping, can only come from the numeric column. A null old-style name leaves
		// type at 0, which is neither a process nor a mapping.
		if ( ! typeSet)
		{
			if ( is1700())
			{
				type = rs.getInt(ActionField.ACT_TYPE_NEW.name());
			}
			else
			{
				String typeName = rs.getString(ActionField.ACT_TYPE_OLD.name());
				if ( typeName != null)
				{
					if ( typeName.toLowerCase().equals("process"))
					{
						type = 1;
					}
					else
					{
						type = 3;
					}
				}
			}
			if ( type == 1 || type == 2) 
			{
				isProcess  = true;
			}
			if ( type == 2) 
			{
				isMapping = true;
			}
			
		}
		// The type is marked resolved even when it stayed 0, so no later call reads the column
		// again, including calls made after a later setVersion.
		typeSet = true;
	}
	@Override
	public boolean isProcess() throws Exception
	{
		setType();
		return isProcess;
	}

	String id=null;

	boolean idSet = false;

	@Override
	public int getIter() throws Exception
	{
		if ( ! iterSet)
		{
			iter=rs.getInt(ActionField.ACT_ITER.name());
		}
		iterSet = true;
		return iter;
	}

	int iter = -1;
	boolean iterSet = false;
	int sessionIter;
	boolean sessionIterSet=false;
	String endDate;
	@Override
	public int getSessIter() throws SQLException
	{
		if (! sessionIterSet)
		{
			sessionIter= rs.getInt(ActionField.SESS_ITER.name());
		}
		sessionIterSet=true;
		return sessionIter;
	}

	boolean endDateSet = false;
	String beginDate;
	boolean beginDateSet = false;
	String name;
	@Override
	public String getName() throws SQLException
	{
		if ( ! nameSet)
		{
			name = rs.getString(ActionField.ACT_NAME.name());
		}
		nameSet = true;
		return name;
	}

	boolean nameSet = false;
	int state;
	boolean stateSet = false;
	int type;
	@Override
	public int getState() throws SQLException
	{
		if ( ! stateSet)
		{
			// A null return code becomes 2. A non-numeric string makes Integer.valueOf throw
			// NumberFormatException before stateSet is set, so the next call reads the column
			// again.
			String temp = rs.getString(ActionField.ACT_RET_CODE.name());
			if ( temp != null)
			{
				state = Integer.valueOf(temp);
			}
			else
			{
				state = 2;
			}
		}
		stateSet = true;
		return state;
	}

	boolean typeSet = false;
	@Override
	public int getType() throws Exception
	{
		setType();
		return type;
	}

	String parentId=null;
	boolean parentIdSet  = false;
	private int parentIter;

	private boolean parentIterSet;
	@Override
	public String getParentId() throws SQLException
	{
		if ( ! parentIdSet)
		{
			parentId=rs.getString(ActionField.ACT_FATHER_ENGINE_ID.name());
		}
		parentIdSet = true;
		return parentId;
	}
	


	@Override
	public String getStrEndDate() throws Exception
	{
		if (! endDateSet)
		{
			endDate = rs.getString(ActionField.ACT_END_DATE.name());
		}
		endDateSet = true;
		return endDate;
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");


	private boolean realNameSet;
	private String realName;

	private boolean nbExecutionIsSet;
	private int nbExecution;

	private boolean nbBindExecutionIsSet;
	private int nbBindExecution;

	private boolean isBeginActionIsSet;
	private boolean isBeginAction;

	private boolean numIsSet;
	private int num;
	@Override
	public String getStrBeginDate() throws Exception
	{
		if ( ! beginDateSet)
		{
			beginDate = rs.getString(ActionField.ACT_BEGIN_DATE.name());
		}
		beginDateSet = true;
		return beginDate;

	}

	@Override
	public void setVersion(int version)
	{
		this.version = version;
		// A version of 1700 or above, for example 1700 or 1802, enables the version-1700 columns;
		// 1602 leaves them unread.
		is1700 = version >=1700;

	}
	
	@Override
	public boolean is1700()
	{
		return is1700;
	}

	@Override
	public int getParentIter() throws SQLException
	{
		// Before version 1700 the column is not read, and the field default (0, false or null) is
		// returned and cached as the answer. Every getter below that checks is1700 follows the
		// same pattern.
		if ( ! parentIterSet && is1700())
		{
			parentIter = rs.getInt(ActionField.ACT_PARENT_ITER.name());
		}
		parentIterSet = true;
		return parentIter;
	}

	@Override
	public String getRealName() throws SQLException
	{
		if ( ! realNameSet && is1700())
		{
			realName = rs.getString(ActionField.ACT_REAL_NAME.name());
		}
		realNameSet = true;
		return realName;
	}

	@Override
	public int getNbExecution() throws SQLException
	{
		if ( ! nbExecutionIsSet && is1700())
		{
			nbExecution = rs.getInt(ActionField.ACT_NB_EXE.name());
		}
		nbExecutionIsSet = true;
		return nbExecution;
	}

	@Override
	public int getNbBindExecution() throws SQLException
	{
		if ( ! nbBindExecutionIsSet && is1700())
		{
			nbBindExecution = rs.getInt(ActionField.ACT_NB_BND_EXE.name());
		}
		nbBindExecutionIsSet = true;
		return nbBindExecution;
	}

	@Override
	public boolean isBeginAction() throws SQLException
	{
		if ( ! isBeginActionIsSet && is1700())
		{
			// The flag is stored as an integer, and only the value 1 counts as true; a SQL NULL
			// reads as 0 and so as false.
			isBeginAction = rs.getInt(ActionField.ACT_IS_BEGIN.name()) == 1;
		}
		isBeginActionIsSet = true;
		return isBeginAction;
	}

	private boolean isBeginActionSource;
	private boolean isBeginActionSourceIsSet;
	
	@Override
	public boolean isBeginActionSource() throws SQLException 
	{
		if ( ! isBeginActionSourceIsSet && is1700())
		{
			// Same column as ACT_IS_BEGIN, but read through the SACT alias under its own label.
			isBeginActionSource = rs.getInt(ActionField.ACT_IS_BEGIN_SRC.name()) == 1;
		}
		isBeginActionSourceIsSet = true;
		return isBeginActionSource;
	}
	@Override
	public int getNum() throws SQLException
	{
		if ( ! numIsSet && is1700())
		{
			num = rs.getInt(ActionField.ACT_NUM.name());
		}
		numIsSet = true;
		return num;
	}

	private String technology;
	private boolean technologyIsSet;
	@Override
	public String getTechnology() throws SQLException
	{
		if ( ! technologyIsSet && is1700())
		{
			technology = rs.getString(ActionField.ACT_TECH.name());
		}
		technologyIsSet = true;
		return technology;
		
	}

	@Override
	public boolean isMap() throws Exception 
	{
		setType();
		return isMapping;
	}

	private boolean nbCycleIsSet;
	private int nbCycles;
	@Override
	public int getNbCycle() throws SQLException 
	{
		if ( ! nbCycleIsSet && is1700())
		{
			nbCycles = rs.getInt(ActionField.ACT_NB_CYCLE.name());
		}
		nbCycleIsSet = true;
	   return nbCycles;
	}

	private boolean restartModeIsSet;
	private int restartMode;
	@Override
	public int getRestartMode() throws SQLException 
	{
		if ( ! restartModeIsSet && is1700())
		{
			restartMode = rs.getInt(ActionField.ACT_RESTART_MODE.name());
		}
		restartModeIsSet = true;
		return restartMode;
	}

	private boolean hasDynamicNameIsSet;
	private boolean hasDynamicName;
	@Override
	public boolean hasDynamicName() throws SQLException
	{
		if ( ! hasDynamicNameIsSet && is1700())
		{
			hasDynamicName = rs.getInt(ActionField.ACT_HAS_DYN_NAME.name()) == 1;
		}
		hasDynamicNameIsSet = true;
		return hasDynamicName;
	}

	private boolean isToleratedErrorIsSet;
	private boolean isToleratedError;
	@Override
	public boolean isToleratedError() throws SQLException 
	{
		if ( ! isToleratedErrorIsSet && is1700())
		{
			isToleratedError = rs.getInt(ActionField.ACT_ERROR_ACCEPTED.name()) == 1;
		}
		isToleratedErrorIsSet = true;
		return isToleratedError;
	}
	/**
	 * This is separate from the enum's per-constant version and holds whatever setVersion last
	 * received.
	 */
	private int version;
	@Override
	public int getVersion()
	{
		return version;
	}
}
