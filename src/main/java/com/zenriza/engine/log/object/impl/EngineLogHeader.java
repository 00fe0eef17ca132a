package com.zenriza.engine.log.object.impl;

import com.zenriza.engine.log.object.IEngineLogHeader;
import com.zenriza.engine.log.object.ILogHeaderReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EngineLogHeader implements IEngineLogHeader {
	public int sessionIter;
	public String actionId;
	public String actionIter;
	// Donnees associees
	private Object data;
	// Num du log
	private int num;

	private final Logger logger = LogManager.getLogger(getClass());

	/**
	 * Reader errors are only logged. If the first read fails, num stays 0 and the ids stay null.
	 */
	public EngineLogHeader(ILogHeaderReader reader) {
		try {
			num = reader.getNum();
			sessionIter = reader.getSessionIter();
			actionIter = reader.getActionIter();
			actionId = reader.getActionId();

		} catch (Exception e) {
			logger.warn("unexpected", e);
		}
	}

	/**
	 * Définition des données de l'objet associées
	 * 
	 * @param object
	 */
	public void setData(Object object) {
		data = object;
	}

	/**
	 * renvoie l'objet de données associées
	 */
	public Object getData() {
		return data;
	}

	/**
	 * renvoie l'identification de l'action associée
	 * 
	 * @return
	 */
	public String getParentUUID() {

		// Same sessIter|id.iter form as EngineActionHeader.getUUID, so it matches the key of the
		// owning action.
		return sessionIter + "|" + actionId + "." + actionIter;

	}

	/**
	 * renvoie l'id du log et de l'action associé
	 * 
	 * @return
	 */
	public String getUUID() {
		// Example: 3|A12.2#5 for log 5 of that action.
		return getParentUUID() + "#" + num;
	}

	@Override
	public int getNum() {
		return num;
	}
}
