package com.zenriza.engine.log.object.impl;

import com.zenriza.engine.log.object.IEngineSessionHeader;
import com.zenriza.engine.log.reader.ISessionHeaderReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Session read from a log. Subclasses release their own resources in dispose.
 */
public abstract class EngineSessionHeader implements IEngineSessionHeader {

	// Donnees associees
	private Object data;

	// Statut de la session
	protected int status;
	
	// Identifiant du session objet d'enregistrement de la session
	private String idLog;

	// Date de début
	protected String strBeginDate;
	// Date de fin
	protected String strEndDate;

	// id de la session Indy
	protected String id;

	// Iteration
	protected int iter;
	
	// Indentifiant de la session parente
	protected String parentId;
	
	// Offset de la session
	protected long offset;

	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	
	// Logger
	private final Logger logger = LogManager.getLogger(getClass());

	/**
	 * A failing reader is only logged. idLog is always kept, since it is set before the reads.
	 */
	public EngineSessionHeader(ISessionHeaderReader reader, String idLog) {
		this.idLog = idLog;
		try {
			// Id
			id = reader.getId();
			// Iteration
			iter = reader.getIter();
			// statut
			status = reader.getStatus();
			// Date de debut
			strBeginDate = reader.getStrBeginDate();
			// Date de fin
			strEndDate = reader.getStrEndDate();
			
			// id Parent
			parentId = reader.getParentSessionId();
			
			offset = reader.getOffset();

		} catch (Exception e) {
			logger.warn("unexpected", e);
		}
	}

	/**
	 * Leaves every field null or zero, so getUUID gives "null.0" until the fields are set.
	 */
	public EngineSessionHeader() {

	}

	public String getId() {
		return id;
	}


	/**
	 * Parsed on every call, not cached. Returns null when the string is missing or does not match
	 * yyyy/MM/dd HH:mm:ss.SSS.
	 */
	public Date getEndDate() {
		if (strEndDate != null) {
			try {
				return sdf.parse(strEndDate);
			} catch (ParseException e) {
				logger.warn("unexpected", e);
				return null;
			}
		}
		return null;
	}

	public Date getBeginDate() {
		if (strBeginDate != null) {
			try {
				return sdf.parse(strBeginDate);
			} catch (ParseException e) {
				logger.warn("unexpected", e);
				return null;
			}
		}
		return null;
	}

	public void setIdLog(String reportLog) {
		idLog = reportLog;
	}

	public String getIdLog() {
		return idLog;
	}
 
	/**
	 * Renvoie le status de la session
	 * 
	 * @return
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Renvoie les donnees de la session
	 * 
	 * @return
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Positionnement des donnees de la session
	 * 
	 * @param data
	 */
	public void setData(Object data) {
		this.data = data;

	}

	/**
	 * dispose runs first, while the data, id and dates are still set. iter, status, parentId and
	 * offset are not reset.
	 */
	public void clear() {
		dispose();
		data = null;
		id = null;
		idLog = null;
		strBeginDate = null;
		strEndDate = null;
	}

	public abstract void dispose();

	public int getIter() {
		return iter;
	}
	
	public String getParentSessionId() {
		return parentId;
	}

	public String getUUID() {
		// Example: id S1 with iteration 2 gives S1.2.
		return id + "." + iter;
	}

	public String getStrEndDate() {
		return strEndDate;
	}
	public String getStrBeginDate(){
		return strBeginDate;
	}
	
	public Long getOffset(){
		return offset;
	}

}
