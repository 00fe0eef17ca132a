package com.zenriza.engine.log.object.impl;

import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.aggregation.SessionTree;
import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineLogHeader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-consultation cache of actions and logs keyed by UUID. updateAction keeps the latest begin
 * and end dates up to date.
 */
public class ActionList {

	// Map contenant pour chaque session les variables d'Actions
	@SuppressWarnings("rawtypes")
	public Map<String, Map<String, Object>> actionsVariable;
	// Objet Map contenant pour chaque session les variables statiques d'Actions
	@SuppressWarnings("rawtypes")
	public Map<String, Map<String, Object>> actionsStaticsVariable;
	// Objet Map contenant pour chaque session les Alternative d'Actions
	@SuppressWarnings("rawtypes")
	public Map<String, Map<String, String>> altIds;

	// Objet Map contenant pour chaque session les actions
	Map<String, IEngineActionHeader> actions;
	// Objet Map contenant pour chaque session les logs
	Map<Integer, IEngineLogHeader> logs;
	// Numero d'occurrence max des logs
	private int maxLogNum = -1;
	// Dernier mode
	private int lastMode = EngineSessionManager.REFRESH_SESSION_FULL_MODE;
	// Date de début réel
	String lastBeginDate;
	// Date de fin réelle
	private String lastEndDate;
	// Date de fin d'enregistrement de l'action de date la plus récente
	private String maxEndActionDate;
	// Date de début d'enregistrement de l'action de date la plus récente
	private String maxBeginActionDate;

	// Nombre d'actions
	private int nbToUpdate, nbToadd;
	SessionTree sessionTree;

	// Recuperation du dernier numero d'occurrence
	private int lastMaxNum = -1;

	// informations diverses de la requete
	private boolean staticVarSet;
	private boolean altIdsSet;

	public ActionList() {
		actionsVariable = new HashMap<>();
		actionsStaticsVariable = new HashMap<>();
		altIds = new HashMap<>();
		actions = new HashMap<String, IEngineActionHeader>();
		logs = new HashMap<Integer, IEngineLogHeader>();

		// SessionTree
		sessionTree = new SessionTree();
	}

	/**
	 * Renvoir le dernier numero d'occurrence
	 * 
	 * @return
	 */
	public int getLastMaxNum() {
		return lastMaxNum;
	}

	/**
	 * Definition du dernier numero d'occurrence
	 * 
	 * @param lastMaxNum
	 */
	public void setLastMaxNum(int lastMaxNum) {
		this.lastMaxNum = lastMaxNum;
	}

	/**
	 * Définition de la date de début lors de la dernière consultation
	 * 
	 * @param lastBeginDate
	 */
	public void setLastBeginDate(String lastBeginDate) {
		this.lastBeginDate = lastBeginDate;
	}

	/**
	 * renvoie la date de début lors de la dernière consultation
	 * 
	 * @return
	 */
	public String getLastBeginDate() {
		return lastBeginDate;
	}

	/**
	 * renvoie la date de fin lors de la dernière consultation
	 * 
	 * @return
	 */
	public String getLastEndDate() {
		return lastEndDate;
	}

	/**
	 * Définition de la date de fin lors de la dernière consultation
	 * 
	 * @param lastEndDate
	 */
	public void setLastEndDate(String lastEndDate) {
		this.lastEndDate = lastEndDate;
	}

	/**
	 * renvoie le mode lors de la dernière consultation
	 * 
	 * @return
	 */
	public int getLastMode() {
		return lastMode;
	}

	/**
	 * Définition du mode lors de la dernière consultation
	 * 
	 * @param lastMode
	 */
	public void setLastMode(int lastMode) {
		this.lastMode = lastMode;
	}

	public void setMaxLogNum(int maxLogNum) {
		this.maxLogNum = maxLogNum;
	}

	/**
	 * Sets actions, logs, the session tree and actionsVariable to null. After this, get, put,
	 * getLog and updateAction throw NullPointerException, and values and getSessionTree return
	 * null. Each action's own clear runs before its map is emptied. Static variables and
	 * alternative ids are left untouched. Mode returns to 2 and maxLogNum to -1, as in a new
	 * instance.
	 */
	public void clear() {
		if (actions != null) {
			for (IEngineActionHeader action : actions.values()) {
				action.clear();
			}
			actions.clear();
		}
		actions = null;

		lastBeginDate = null;
		lastEndDate = null;

		if (logs != null) {
			logs.clear();
		}
		logs = null;

		lastBeginDate = null;
		lastEndDate = null;
		maxLogNum = -1;
		lastMode = 2;

		maxEndActionDate = null;
		maxBeginActionDate = null;
		sessionTree.clear();
		sessionTree = null;

		for (Map map : actionsVariable.values()) {
			map.clear();
		}
		actionsVariable.clear();
		actionsVariable = null;

	}

	/**
	 * Renvoir une action à partir de son Id
	 * 
	 * @param uuid
	 * @return
	 */
	public IEngineActionHeader get(String uuid) {
		// Returns null for an unknown uuid. Keys use the action UUID form, e.g. 3|A12.2.
		return actions.get(uuid);
	}

	/**
	 * Put d'une action à partir de son Id
	 * 
	 * @param uuid
	 * @param action
	 */
	public void put(String uuid, IEngineActionHeader action) {
		actions.put(uuid, action);
	}

	/**
	 * Renvoie la list des actions
	 * 
	 * @return
	 */
	public Collection<IEngineActionHeader> values() {
		if (actions != null) {
			return actions.values();
		}
		return null;
	}

	/**
	 * Définition de la date de fin d'enregistrement de l'action de date la plus
	 * récente
	 * 
	 * @param maxEndActionDate
	 */
	public void setMaxEndActionDate(String maxEndActionDate) {
		this.maxEndActionDate = maxEndActionDate;
	}

	/**
	 * Définition de la date de début d'enregistrement de l'action de date la
	 * plus récente
	 * 
	 * @param maxBeginActionDate
	 */
	public void setMaxBeginActionDate(String maxBeginActionDate) {
		this.maxBeginActionDate = maxBeginActionDate;
	}

	/**
	 * renvoie la Date de début d'enregistrement de l'action de date la plus
	 * récente
	 * 
	 * @return
	 */
	public String getMaxBeginActionDate() {
		return maxBeginActionDate;
	}

	/**
	 * renvoir l'objet contenant les logs à partir de son numero
	 * 
	 * @param num
	 * @return
	 */
	public IEngineLogHeader getLog(Integer num) {
		return logs.get(num);
	}

	
	/**
	 * renvoie la Date de fin d'enregistrement de l'action de date la plus récente
	 * @return
	 */
	public String getMaxEndActionDate() {
		return maxEndActionDate;
	}

	public int getMaxLogNum() {
		return maxLogNum;
	}

	/**
	 * Merges one read action into the list. A listed action is updated when its end date is null
	 * on both sides or the two end dates differ. A listed action with the same non-null end date
	 * is skipped. An unknown action is stored only in addMode. A changed or added action is
	 * written to the delta sd. It then raises the max begin and end dates when compareWithNull
	 * ranks its dates higher.
	 */
	public void updateAction(IEngineActionHeader cachedAction, EngineSessionManager.ObjectReader objectReader,
			Object sd, boolean addMode) {
		// The counters describe only this call, so each ends at 0 or 1.
		nbToUpdate = 0;
		nbToadd = 0;

		String uid = cachedAction.getUUID();

		IEngineActionHeader listAction = get(uid);

		boolean diff = false;

		if (listAction != null) {
			// Example: end X on both sides is skipped; X listed and Y cached is updated; null on
			// both sides is updated.
			if ((listAction.getStrEndDate() == null && cachedAction.getStrEndDate() == null)
					|| !EngineSessionManager.equalsWithNull(listAction.getStrEndDate(), cachedAction.getStrEndDate())) {
				objectReader.updateAction(cachedAction.getData(), listAction.getData());
				objectReader.updateActionToDelta(sd, listAction);
				nbToUpdate++;
				diff = true;
			}
		} else if (addMode) {
			// The cached object itself becomes the listed entry, not a copy.
			listAction = cachedAction;
			objectReader.addActionToDelta(sd, listAction);
			put(uid, listAction);
			diff = true;
			nbToadd++;
		}
		if (diff) {
			// Reads the dates of cachedAction, the newest read of the action: on update the listed
			// object still holds the dates it was listed with.
			if (EngineSessionManager.compareWithNull(maxBeginActionDate, cachedAction.getStrBeginDate()) < 0) {
				setMaxBeginActionDate(cachedAction.getStrBeginDate());
			}
			if (EngineSessionManager.compareWithNull(maxEndActionDate, cachedAction.getStrEndDate()) < 0) {
				setMaxEndActionDate(cachedAction.getStrEndDate());
			}
		}
	}

	public int getNbToUpdate() {
		return nbToUpdate;
	}

	public int getNbToadd() {
		return nbToadd;
	}

	public SessionTree getSessionTree() {
		return sessionTree;
	}

	public boolean isStaticVarSet() {
		return staticVarSet;
	}

	public void setStaticVarSet(boolean staticVarSet) {
		this.staticVarSet = staticVarSet;
	}

	public boolean isAltIdsSet() {
		return altIdsSet;
	}

	public void setAltIdsSet(boolean altIdsSet) {
		this.altIdsSet = altIdsSet;
	}

}
