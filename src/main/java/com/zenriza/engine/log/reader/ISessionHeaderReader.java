/*
 * Declares read-only getters for one header record: identifiers, begin and end dates, status,
 * hosts and port, launch and execution modes, delivery data and checksum. Of the 34 methods, 23
 * declare a checked Exception, getTimeStamp declares SQLException, and the other ten declare none,
 * so callers handle failures per method.
 */
package com.zenriza.engine.log.reader;

import java.sql.SQLException;
import java.util.Date;

public interface ISessionHeaderReader {
	
	/**
	 * Begin and end dates are offered both as strings here and as Date objects in getBeginDate and
	 * getEndDate.
	 */
	public String getStrBeginDate() throws Exception;
	
	public String getStrEndDate() throws Exception;
	
	public String getId() throws Exception;
	
	public int getStatus() throws Exception;
	
	public String getLogName();
	
	public String getLogType();
	
	/**
	 * A boxed Long lets an implementation return null, unlike the primitive long from
	 * getTimeStamp.
	 */
	public Long getDeliveryTimeStamp();
	
	public String getDeliveryVersion();
	
	public String getUser();
	
	public String getComment();
	
	public String getChecksum();
	
	public String getName() throws Exception;
	
	public String getEngineHost() throws Exception;
	
	public int getEnginePort() throws Exception;
	
	public String getGuestHost() throws Exception;
	
	public String getLaunchMode() throws Exception;
	
	public String getExecutionMode() throws Exception;
	
	public String getConfiguration() throws Exception;
	
	public String getParentSessionId() throws Exception;
	
	public Date getBeginDate() throws Exception;
	
	public Date getEndDate() throws Exception;
	
	public int getIter() throws Exception;
	
	public String getLogClassName();
	
	public String getMessage();
	
	public boolean isStartByCommand() throws Exception;
	
	public String getDeliveryId() throws Exception;
	
	public String getVersion() throws Exception;
	
	public String getFirstActionId() throws Exception;
	
	public boolean isActive() throws Exception;
	
	public long getTimeStamp() throws SQLException;
	
	public long getOffset();
	
	public String getPackageId() throws Exception;
	
	public String getProcessId() throws Exception;
	
	public String getLaunchUser() throws Exception;
	
}
