package com.zenriza.engine.log.object.impl;

import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.reader.IActionHeaderReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action read from a log, identified by its session iteration, id and iteration.
 */
public class EngineActionHeader implements IEngineActionHeader {

	// Iteration de l'action
	private int iter;
	// Id de l'action
	private String id;

	// Donnees associees
	private Object data;

	// Name
	private String name;

	// Real Name
	private String realName;

	// Id parent
	private String parentId;

	// Iteration du parent
	private int parentIter = 1;
	// Iteration de session à laquel elle appartient
	private int sessIter;

	// Date de fin
	private String strEndDate;
	// Date de debut
	private String strBeginDate;

	// Statut + nb execution + nb execution liees
	private String version;
	int status;
	private int nbExecution;
	private int nbBindExecution;

	private Date endDate;
	private Date beginDate;

	// Logger
	private final Logger logger = LogManager.getLogger(getClass());

	public int getParentIter() {
		return parentIter;
	}

	public void setParentIter(int parentIter) {
		this.parentIter = parentIter;

	}

	/**
	 * A failing reader is only logged. Fields read before the failure keep their values, and the
	 * rest stay at their defaults (parentIter 1, strings null).
	 */
	public EngineActionHeader(IActionHeaderReader reader) {
		try {
			// Id
			id = reader.getId();
			// Iteration
			iter = reader.getIter();
			// Date de fin
			strEndDate = reader.getStrEndDate();
			// Date de debut
			strBeginDate = reader.getStrBeginDate();

			name = reader.getName();

			parentId = reader.getParentId();

			sessIter = reader.getSessIter();

			realName = reader.getRealName();
			status = reader.getState();
			nbExecution = reader.getNbExecution();
			nbBindExecution = reader.getNbBindExecution();

			// Sans nom reel, on prend la derniere partie du nom complet
			if (realName == null) {
				// Example: name "root/sub/step" gives "step", and a name without "/" is used
				// whole. A null name with no real name throws here and is caught below.
				int index = name.lastIndexOf("/");

				if (index > -1) {
					realName = name.substring(index + 1);
				} else {
					realName = name;
				}
			}

		} catch (Exception e) {
			logger.warn("unexpected", e);
		}
	}

	/**
	 * Renvoie l'iteration de l'action
	 * 
	 * @return
	 */
	public int getIter() {
		return iter;
	}

	/**
	 * Renvoie Id de l'action
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * Renvoie les donnees de l'action
	 * 
	 * @return
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Defini les donnees associees de l'action
	 * 
	 * @param data
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Renvoie le nom complet de l'Action
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	@Override
	public void clear() {
	}

	public String getParentId() {
		return parentId;
	}

	public int getSessionIter() {
		return sessIter;
	}

	public String getUUID() {
		// Format sessIter|id.iter, e.g. 3|A12.2. EngineLogHeader.getParentUUID builds the same
		// form to point at its action.
		return getSessionIter() + "|" + getId() + "." + getIter();
	}

	public String getParentUUID() {

		// The parent is looked up in the same session iteration; parentIter defaults to 1.
		return getSessionIter() + "|" + getParentId() + "." + getParentIter();

	}

	public String getStrEndDate() {
		return strEndDate;
	}

	public String getStrBeginDate() {
		return strBeginDate;
	}

	public String getRealName() {
		return realName;
	}

	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

	public Date getBeginDate() {
		// Parsed once and cached. An unparsable string leaves it null, so every later call parses
		// and logs again.
		if (beginDate == null && strBeginDate != null) {
			try {
				beginDate = sdf.parse(strBeginDate);

			} catch (ParseException e) {
				logger.warn("unexpected", e);

			}

		}
		return beginDate;
	}

	public Date getEndDate() {
		if (endDate == null && strEndDate != null) {
			try {
				endDate = sdf.parse(strEndDate);
			} catch (ParseException e) {
				logger.warn("unexpected", e);

			}
		}
		return endDate;
	}

	public int getStatus() {
		return status;
	}

	public int getNbExecution() {
		return nbExecution;
	}

}
