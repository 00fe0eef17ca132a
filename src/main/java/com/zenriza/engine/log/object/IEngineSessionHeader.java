/*
 * Describes a logged engine session header: its identity and iteration, begin and end times as
 * Date, string and timestamps, status, a data payload that can be cloned or cleared, and where and
 * from which delivery it ran.
 */
package com.zenriza.engine.log.object;

import java.util.Date;

public interface IEngineSessionHeader {
	
	public String getId();
	public int getIter();
	public Date getEndDate();
	public Date getBeginDate();
	public String getStrEndDate();
	public String getStrBeginDate();
	/**
	 * Together with clear, the only members that change the header.
	 */
	public void setIdLog(String idLog);
	public String getIdLog();
	public int getStatus();
	public Object getData();
	public Object cloneData() throws Exception;
	public void clear();
	
	/**
	 * Get parent session shortcuts
	 * 
	 */
	
	public String getParentSessionId();
	public String getUUID();
	public String getDeliveryId();
	public String getVersion();
	public String getEngineHost();
	public String getEnginePort();
	public long getSessionTimeStamp();
	public long getTimeStamp();
	public String getConfiguration();
	public String getName();
	public boolean is1700();
	public Long getOffset();
}
