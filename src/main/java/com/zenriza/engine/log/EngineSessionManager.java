/*
 * Caches engine session and action headers read from several ILog sources and turns each refresh
 * into a delta object built by an injected ObjectReader. refreshSessionList connects the logs and
 * merges their session headers into a named SessionList and into the shared sessionsCached list.
 * It drops sessions that are no longer returned, reloads statistics, and empties the error,
 * warning and variable caches of changed sessions. refreshSession runs that list refresh for one
 * session, then merges its action headers, variables, statistics and log lines into a named
 * ActionList. Getters such as getSessionError load lazily from the log that produced the session's
 * last cached iteration.
 */
package com.zenriza.engine.log;

import com.zenriza.engine.core.classloader.IClassLoader;
import com.zenriza.engine.log.aggregation.ActionTree;
import com.zenriza.engine.log.aggregation.Aggregates;
import com.zenriza.engine.log.aggregation.SessionTree;
import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineLog;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineLogHeader;
import com.zenriza.engine.log.object.IEngineSessionHeader;
import com.zenriza.engine.log.object.ILogHeaderReader;
import com.zenriza.engine.log.object.impl.ActionList;
import com.zenriza.engine.log.rdbms.RdbmsLog;
import com.zenriza.engine.log.reader.IActionHeaderReader;
import com.zenriza.engine.log.reader.IEngineDeliveryReader;
import com.zenriza.engine.log.reader.IEngineErrorReader;
import com.zenriza.engine.log.reader.IEngineRuntimeReader;
import com.zenriza.engine.log.reader.IEngineStatisticReader;
import com.zenriza.engine.log.reader.IEngineVariableReader;
import com.zenriza.engine.log.reader.ISessionHeaderReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Holds per-session caches keyed by session id (variables, errors, warnings, statistics) and
 * per-session action and log header caches. Named SessionList and ActionList objects hold what
 * each caller has already received, so later refreshes only emit differences into the delta. The
 * refresh methods and getLog are synchronized on this instance; the lazy getters and the cache
 * maps themselves are not.
 */
public class EngineSessionManager {

	/**
	 * Groups every cached iteration of one session id and tracks the iteration with the highest
	 * number as the current one.
	 */
	class SessionContainer{

		/**
		 * Keyed by iteration number, so adding a header for an iteration already present replaces
		 * the earlier header.
		 */
		Map<Integer, IEngineSessionHeader> allIterations = new HashMap<Integer, IEngineSessionHeader>();
		IEngineSessionHeader lastSessionHeader;

		public IEngineSessionHeader getLastSessionHeader(){
			return lastSessionHeader;
		}

		public Integer getLastIter(){
			if(lastSessionHeader != null){
				return lastSessionHeader.getIter();
			}
			return null;
		}

		/**
		 * Because the test uses <=, an equal iteration replaces the last header. Example: adding
		 * iterations 2, then 1, then 2 again leaves the last header at the second iteration-2
		 * object.
		 */
		public void add(IEngineSessionHeader cachedSession) {
			allIterations.put(cachedSession.getIter(), cachedSession);
			if(lastSessionHeader == null || lastSessionHeader.getIter() <= cachedSession.getIter()){
				lastSessionHeader = cachedSession;
			}
		}

		/**
		 * Clears each header before dropping the map and sets the map to null, so the container
		 * must not be added to after this call.
		 */
		public void clear() {
			for(IEngineSessionHeader session : allIterations.values()){
				session.clear();
			}
			allIterations.clear();
			allIterations = null;
			lastSessionHeader = null;
		}

	}

	/**
	 * Shared by every SessionList through getSessionsStatistic and by the statistic refresh, so it
	 * is not per list.
	 */
	Map<String, SessionStatistic> sessionsStatistic = new HashMap<String, SessionStatistic>();

	/**
	 * A view of sessions, indexed both by session id (through a container of iterations) and by
	 * the UUID of each single iteration.
	 */
	public class SessionList{

		public Map<String, SessionStatistic> getSessionsStatistic(){
			return sessionsStatistic;
		}

		/**
		 * Session id to container of all its iterations; allSessions below indexes the same
		 * headers by UUID, and add and remove keep the two in step.
		 */
		Map<String, SessionContainer> list = new HashMap<String, EngineSessionManager.SessionContainer>();
		Map<String, IEngineSessionHeader> allSessions = new HashMap<String, IEngineSessionHeader>();

		Map<String, Object> lastCriteria;
		Date maxStartDate;

		/**
		 * Only when clearSubObject is true are the cached headers themselves cleared. The call
		 * also empties the outer statistics map shared by all lists, so clearing any one list
		 * drops every session's statistics. Exceptions are caught and ignored.
		 */
		public void clear(boolean clearSubObject) {
			try{
				if(clearSubObject){
					for(SessionContainer container : list.values()){
						container.clear();
					}
				}

				list.clear();
				allSessions.clear();

				clearStatistics(sessionsStatistic);
			}catch (Exception e) {

			}
		}

		/**
		 * Looks up a single iteration by its UUID, as opposed to getLastSession, which goes by
		 * session id.
		 */
		public IEngineSessionHeader get(String uuid){
			return allSessions.get(uuid);
		}

		public IEngineSessionHeader getLastSession(String sessionId){
			SessionContainer sess = list.get(sessionId);
			if(sess != null){
				return sess.getLastSessionHeader();
			}
			return null;
		}

		public SessionContainer getSessionContainer(String sessionId){
			return list.get(sessionId);
		}

		/**
		 * Creates the container on first sight of a session id, then registers the header both in
		 * that container and by UUID.
		 */
		public void add(IEngineSessionHeader cachedSession) {
			SessionContainer container = list.get(cachedSession.getId());
			if(container == null){
				container = new SessionContainer();
				list.put(cachedSession.getId(), container);
			}

			container.add(cachedSession);

			allSessions.put(cachedSession.getUUID(), cachedSession);
		}

		/**
		 * Removes every iteration's UUID from allSessions before dropping the container, so
		 * neither index keeps entries for the id.
		 */
		public void remove(String id) {
			SessionContainer container = list.get(id);
			if(container != null){
				for(IEngineSessionHeader sess : container.allIterations.values()){
					allSessions.remove(sess.getUUID());
				}
			}
			list.remove(id);

		}

		/**
		 *
		 * @param criteria
		 * @return true if the criteria changed and the list must be reset
		 */
		public boolean setCriteria(Map<String, Object> criteria, Date maxStartDate) {
			// Criteria count as changed when there were none before, when the key count differs,
			// or when a new key is absent or null in the old criteria; values of shared keys are
			// not compared. Example: old {a:1,b:2} and new {a:5,b:9} count as unchanged.
			boolean diff = false;
			if(lastCriteria == null || lastCriteria.size() != criteria.size()){
				diff = true;
			}
			if(!diff){
				for(String str : criteria.keySet()){
					Object o = lastCriteria.get(str);
					if(o == null){
						diff = true;
						break;
					}
				}
			}
			lastCriteria = criteria;
			// On a change the stored start date is reset to null, so the caller's date only sticks
			// while the criteria keys stay the same.
			if(diff){
				this.maxStartDate = null;
			}else{
				this.maxStartDate = maxStartDate;
			}
			return diff;
		}

	}

	/**
	 * Log id to log source; getLog resolves a session's log by the id stored on its header, which
	 * refreshSessionList sets from getLogId.
	 */
	Map<String, ILog> logs = new HashMap<String, ILog>();

	/**
	 * Global cache of every session seen by any refresh, independent of the named lists; getLog,
	 * getSessionIter and the variable and statistic refreshes read the last iteration from here.
	 */
	SessionList sessionsCached = new SessionList();

	/**
	 * Session id to that session's variable map; an entry is absent until first loaded, which lets
	 * the lazy getters tell "not loaded" apart from "empty".
	 */
	Map<String, Map<String, Object>> sessionsVariable  = new HashMap<String, Map<String, Object>>();
	Map<String, Map<String, Object>> sessionsError  = new HashMap<String, Map<String, Object>>();
	Map<String, Map<String, Object>> sessionsWarning  = new HashMap<String, Map<String, Object>>();

	Map<String, SessionList> sessionsList = new HashMap<String, SessionList>();

	/**
	 * Session id to action headers keyed as "sessionIter|actionId.actionIter", e.g. "3|LOAD.2" for
	 * iteration 2 of action LOAD in session iteration 3.
	 */
	Map<String, Map<String, IEngineActionHeader>> actionsHeader = new HashMap<String, Map<String,IEngineActionHeader>>();
	/**
	 * Session id to log headers keyed by log number; refreshSession only fetches log numbers above
	 * the list's maximum.
	 */
	Map<String, Map<Integer, IEngineLogHeader>> logsHeader = new HashMap<String, Map<Integer,IEngineLogHeader>>();

	private Map<String, ActionList> actionsList = new HashMap<String, ActionList>();
	private IClassLoader jdbcClassLoader;

	public EngineSessionManager(ObjectReader objectReader) {
		this.objectReader = objectReader;
	}

	public IEngineActionHeader getActionHeader(String sessionId, int sessIter, String actionId, int actionIter) {
		Map<String, IEngineActionHeader> session = actionsHeader.get(sessionId);
		if(session != null) {
			// Builds the same composite key that refreshSession uses when filling actionsHeader; a
			// different format here would make every lookup miss.
			return session.get(sessIter + "|" + actionId + "." + actionIter);
		}
		return null;
	}

	public void setJdbcClassLoader(IClassLoader jdbcClassLoader) {
		this.jdbcClassLoader = jdbcClassLoader;
	}

	public IClassLoader getJdbcClassLoader() {
		return jdbcClassLoader;
	}

	/**
	 * Creates and registers an empty list under the name on first use, so this never returns null.
	 */
	public SessionList getSessionList(String listName){
		SessionList list = sessionsList.get(listName);
		if(list == null){
			list = new SessionList();
			sessionsList.put(listName, list);
		}
		return list;
	}

	public void clearSessionList(String listName) {
		SessionList list = sessionsList.get(listName);
		if(list != null) {
			// Empties the list but keeps it registered; the headers themselves are not cleared
			// because false is passed.
			list.clear(false);
		}
	}

	public void removeSessionList(String listName) {
		SessionList list = sessionsList.get(listName);
		if(list != null) {
			list.clear(false);
			sessionsList.remove(listName);
		}
	}

	/**
	 * Clears the ActionList before unregistering it; refreshSession relies on this to reset a list
	 * when the refresh mode changes.
	 */
	public void removeActionList(String listName) {
		ActionList list = actionsList.get(listName);
		if(list != null) {
			list.clear();
			actionsList.remove(listName);
		}
	}

	public ActionList getActionList(String listName){
		ActionList list = actionsList.get(listName);
		if(list == null){
			list = new ActionList();
			actionsList.put(listName, list);
		}
		return list;
	}

	/**
	 * Replaces the whole set of logs and gives each the shared object reader, which the logs need
	 * before they can build headers.
	 */
	public synchronized void setLogs(Map<String, ILog> allLogs){
		logs.clear();
		logs.putAll(allLogs);

		for(ILog log : allLogs.values()) {
			log.setObjectReader(objectReader);
		}
	}

	/**
	 * Reports state only for logs registered in internalLogs, which refreshSessionList rebuilds
	 * from logs, so logs added by setLogs since then are not listed. A log that is not connected
	 * reports its connection exception's message and the exception itself when a message is
	 * present, otherwise a generic status.
	 */
	public Map<String, Map<String, Object>> getLogsState() {
		Map<String, Map<String, Object>> res = new HashMap<String, Map<String,Object>>();

		for(LogEntry logEntry : internalLogs) {
			ILog log = logEntry.log;
			res.put(log.getName(), new HashMap<String, Object>());
			if(Boolean.TRUE.equals(log.isConnected())) {
				res.get(log.getName()).put("status", Messages.EngineSessionManager_1);
				res.get(log.getName()).put("message", Messages.EngineSessionManager_1);
			} else {
				if(log.getConnectionException() != null && log.getConnectionException().getMessage() != null) {
					res.get(log.getName()).put("status", Messages.EngineSessionManager_5);
					res.get(log.getName()).put("message", log.getConnectionException().getMessage());
					res.get(log.getName()).put("stackTrace", log.getConnectionException());
				} else {
					res.get(log.getName()).put("status", Messages.EngineSessionManager_9);
					res.get(log.getName()).put("message", Messages.EngineSessionManager_9);
				}
			}
		}
		return res;
	}

	public Collection<ILog> getLogs() {
		return logs.values();
	}

	/**
	 * Lazy load: on a cache miss, refreshes only this session's last cached iteration from its own
	 * log. It still returns null when the session is not in sessionsCached or has no registered
	 * log.
	 */
	public Map<String, Object> getSessionVariable(String sessionId) throws Exception {
		Map<String, Object> result = sessionsVariable.get(sessionId);

		if(result == null) {
			ILog log = getLog(sessionId);
			// The iteration is null when the session is unknown; the map then carries a null
			// iteration for the log to handle.
			Integer iter = getSessionIter(sessionId);
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put(sessionId, iter);

			if(log != null) {
				// Passing null criteria makes refreshSessionVariables build a sessionId criterion
				// from the map keys.
				refreshSessionVariables(map, null, log, true);
				result = sessionsVariable.get(sessionId);
			}
		}

		return result;
	}

	/**
	 * Returns the iteration number of the highest cached iteration for the id, or null when the
	 * session was never cached.
	 */
	private Integer getSessionIter(String sessionId) {
		IEngineSessionHeader header = sessionsCached.getLastSession(sessionId);
		if(header != null) {
			return header.getIter();
		}
		return null;
	}

	/**
	 * Synchronized because it reads the logs map that setLogs replaces under the same lock.
	 */
	private synchronized ILog getLog(String sessionId) {
		IEngineSessionHeader header = sessionsCached.getLastSession(sessionId);
		if(header != null) {
			String id = header.getIdLog();
			if(id != null) {
				return logs.get(id);
			}
		}
		return null;
	}

	/**
	 * Same lazy pattern as getSessionVariable; refreshSessionErrors fills both errors and warnings
	 * in one query.
	 */
	public Map<String, Object> getSessionError(String sessionId) throws DataFormatException, Exception {
		Map<String, Object> result = sessionsError.get(sessionId);

		if(result == null) {
			ILog log = getLog(sessionId);
			Integer iter = getSessionIter(sessionId);
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put(sessionId, iter);
			if(log != null) {
				refreshSessionErrors(map, null, log, true);
				result = sessionsError.get(sessionId);
			}
		}
		return result;
	}

	/**
	 * Calls refreshSessionErrors, which loads errors and warnings together, then reads the
	 * warnings cache.
	 */
	public Map<String, Object> getSessionWarning(String sessionId) throws Exception {
		Map<String, Object> result = sessionsWarning.get(sessionId);

		if(result == null) {
			ILog log = getLog(sessionId);
			Integer iter = getSessionIter(sessionId);
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put(sessionId, iter);
			if(log != null) {
				refreshSessionErrors(map, null, log, true);
				result = sessionsWarning.get(sessionId);
			}
		}
		return result;
	}

	/**
	 * Cached statistics are reused only for a finished session whose recorded date equals its
	 * current end date; a running session, or one that ended again with a new date, triggers a
	 * reload.
	 */
	public Map<String, Long> getSessionStatistic(String sessionId) throws Exception {
		IEngineSessionHeader session = sessionsCached.getLastSession(sessionId);
		if(session != null){
			SessionStatistic stat = null;
			// A session without an end date is still running, so its totals would be stale and are
			// never reused.
			if(session.getEndDate() == null){
				stat = null;
			}else{
				stat = sessionsStatistic.get(sessionId);
				if(stat != null){
					if(stat.date == null){
						stat = null;
					}else{
						if(!stat.date.equals(session.getEndDate())){
							stat = null;
						}
					}

				}
			}

			if(stat == null) {
				ILog log = getLog(sessionId);
				Integer iter = getSessionIter(sessionId);
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put(sessionId, iter);
				if(log != null) {
					// Criteria carry the session id as a list; refreshSessionStatistics merges it
					// with the map keys into a set.
					Map<String, Object> criteria = new HashMap<String, Object>();
					List<String> sessionIds = new ArrayList<String>();
					sessionIds.add(sessionId);
					criteria.put("sessionId", sessionIds);
					refreshSessionStatistics(map, criteria, log);

					// The same validity test is repeated after the reload, so a session that is
					// still running gets null even after statistics were fetched.
					if(session.getEndDate() == null){
						stat = null;
					}else{
						stat = sessionsStatistic.get(sessionId);
						if(stat != null){
							if(stat.date == null){
								stat = null;
							}else{
								if(!stat.date.equals(session.getEndDate())){
									stat = null;
								}
							}

						}
					}

				}
			}

			if(stat != null){
				// Returns totals summed over all iterations; see SessionStatistic.getStatistics.
				return stat.getStatistics();
			}
		}
		return null;
	}

	/**
	 * Resolves the action's UUID from the cached header, then reads aggregates from the named
	 * list's session tree; null when any step of the chain is missing.
	 */
	public Aggregates getActionStatistic(String listName, String sessionId, int sessIter, String actionId, int actionIter) {
		IEngineActionHeader header = getActionHeader(sessionId, sessIter, actionId, actionIter);
		if(header != null) {
			ActionList list = actionsList.get(listName);
			if(list != null) {
				SessionTree session = list.getSessionTree();
				if(session != null) {
					ActionTree action = session.getAction(header.getUUID());
					if(action != null) {
						return action.aggregation();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Connects every log first; a failing connect throws and aborts the call. Runtime maps from
	 * all logs are merged with putAll, so a later log overwrites an equal key from an earlier one.
	 */
	public synchronized Map<String, Object> getRuntimes() throws Exception {

		logger.debug("Connect...");
		for(ILog log : logs.values()) {
			log.connect();
		}
		logger.debug("Connected");
		Map<String, Object> runtime = new HashMap<>();
		for(ILog log : logs.values()) {
			runtime.putAll(log.refreshRuntimes());
		}

		return runtime;
	}

	/**
	 * Refreshes deliveries and configurations on each log before reading deliveries; maps are
	 * merged as in getRuntimes.
	 */
	public synchronized Map<String, Object> getDeliveries() throws Exception {

		logger.debug("Connect...");
		for(ILog log : logs.values()) {
			log.connect();
		}
		logger.debug("Connected");
		Map<String, Object> deliveries = new HashMap<>();
		for(ILog log : logs.values()) {
			log.refreshDeliveriesAndConfigurations();
			deliveries.putAll(log.getDeliveries());
		}

		return deliveries;
	}

	/**
	 * Two passes: each log lists the ids of sessions started by the action, then every log is
	 * asked for headers of the full id set, so a child recorded in another log is still found.
	 */
	public synchronized Collection<IEngineSessionHeader> getSessionsExecutedByAction(String sessionId, String actionId) throws Exception {

		Collection<IEngineSessionHeader> childSessionHeader = new HashSet<>();
		logger.debug("Connect...");
		for(ILog log : logs.values()) {
			log.connect();
		}
		logger.debug("Connected");

		List<String> idsToRefresh = new ArrayList<>();
		for(ILog log : logs.values()) {
			idsToRefresh.addAll(log.getSessionExecutedByAction(sessionId, actionId));
		}
		if(!idsToRefresh.isEmpty()) {
			Map<String, Object> criteria = new HashMap<String, Object>();
			criteria.put("sessionId", idsToRefresh);

			for(ILog log : logs.values()) {
				// The second argument false is passed as the allIteration flag of
				// refreshSessionHeader; the HashSet drops headers that compare equal across logs.
				childSessionHeader.addAll(log.refreshSessionHeader(criteria,false).values());
			}

			return childSessionHeader;
		}

		return childSessionHeader;
	}

	/**
	 * Unlike the other connect loops, a log that throws or whose connect returns false is skipped
	 * instead of failing the whole call.
	 */
	public synchronized Collection<IEngineSessionHeader> getSessionChildSession(String sessionId) throws Exception {

		Collection<IEngineSessionHeader> childSessionHeader = new HashSet<>();
		logger.debug("Connect...");
		List<ILog> connectedLog = new ArrayList<>();
		for(ILog log : logs.values()) {
			try {
				if(log.connect()) {
					connectedLog.add(log);
				}
			}catch(Exception e) {
				logger.debug(String.format("Couldn't connect to:  %s", log.getName()));

			}
		}
		logger.debug("Connected");

		for(ILog log : connectedLog) {
			childSessionHeader.addAll(log.getSessionChildSession(sessionId));
		}

		return childSessionHeader;
	}
	/**
	 * Refreshes deliveries and configurations on every log and returns the union of configuration
	 * names.
	 */
	public synchronized Set<String> getConfigurations() throws Exception {

		logger.debug("Connect...");
		for(ILog log : logs.values()) {
			log.connect();
		}
		logger.debug("Connected");

		Set<String> configurations = new HashSet<>();
		for(ILog log : logs.values()) {
			log.refreshDeliveriesAndConfigurations();
			configurations.addAll(log.getConfigurations());
		}
		return configurations;
	}

	/**
	 * The key is "sessionIter|actionId.actionIter"; returns an empty map when the list is unknown
	 * but null when the list has no entry for the key.
	 */
	public Map<String, Object> getActionVariable(String listName, int sessIter, String actionId, int actionIter) {
		ActionList list = actionsList.get(listName);

		if(list != null) {
			Map<String, Map<String, Object>> session = list.actionsVariable;
			return session.get(sessIter + "|" + actionId + "." + actionIter);
		}
		return Collections.emptyMap();
	}

	/**
	 * Pairs a log with the sessions that changed during the current refreshSessionList call. The
	 * map stays null until reset runs after a successful connect, and only those connected entries
	 * are read by the later loops.
	 */
	private class LogEntry{
		ILog log;
		Map<String, Integer> sessionToAddOrUpdate;

		public LogEntry(ILog log){
			this.log = log;
		}

		public void reset() {
			sessionToAddOrUpdate = new HashMap<String, Integer>();
		}

		private void clear() {
			log = null;
			if(sessionToAddOrUpdate != null){
				sessionToAddOrUpdate.clear();
			}
			sessionToAddOrUpdate = null;
		}
	}

	/**
	 * Callback used to report a log's connection result together with any exception and a message.
	 */
	public interface LogListener{
		void handleLogConnection(ILog log, Exception e, String message);
	}

	/**
	 * Factory and mutator for the caller's own session, action, variable and delta types; the
	 * manager never inspects these objects and only passes them back through these methods.
	 */
	public interface ObjectReader<DELTA, SESSION, ACTION, VARIABLE>{

		ListenerList<LogListener> getLogListener();

		IEngineSessionHeader createSessionHeader(ISessionHeaderReader headerReader, ILog log) throws Exception;
		void updateSession(SESSION original, SESSION session);
		void addLogToDelta(DELTA sessionDelta, IEngineLogHeader logHeader);
		void updateActionToDelta(DELTA sessionDelta, IEngineActionHeader actionHeader);
		void addActionToDelta(DELTA sessionDelta, IEngineActionHeader actionHeader);
		IEngineActionHeader createActionHeader(IActionHeaderReader reader, long creationIter) throws Exception;
		SESSION createSessionDelta() throws Exception;
		IEngineSessionHeader addSessionToDelta(DELTA sessionDelta, IEngineSessionHeader session);
		void updateSessionToDelta(DELTA sessionDelta, IEngineSessionHeader session);
		void removeSessionToDelta(DELTA sessionDelta, String id);
		VARIABLE createVariable(IEngineVariableReader reader, boolean sessionVar) throws Exception;
		Object createStatistic(IEngineStatisticReader reader) throws Exception;
		Object createError(IEngineErrorReader reader) throws Exception;
		Object createWarning(IEngineErrorReader reader) throws Exception;
		Object createDelivery(IEngineDeliveryReader reader) throws Exception;
		Object createRuntime(IEngineRuntimeReader reader) throws Exception;
		void setSessionHasChanged(DELTA delta, boolean b)throws Exception;
		void setSessionDeltaIsReseted(DELTA sd, boolean b) throws Exception;
		void updateActionHeader(IEngineActionHeader action, int i);
		void updateAction(ACTION cachedAction, ACTION listAction);
		IEngineLogHeader createLogHeader(ILogHeaderReader logReader) throws Exception;
		Object copyVariable(Object staticVar);
		void updateValueVariable(Object dynVar, Object staticVar);
		void updateSourceVariable(Object dynVar, Object staticVar);
		void updateActionHeaderAltIds(IEngineActionHeader action,
				Map<String, String> map);

	}

	/**
	 * Kept raw so that the delta and session objects can be passed around as Object throughout
	 * this class.
	 */
	ObjectReader objectReader;
	/**
	 * Rebuilt at the start of every refreshSessionList call from the logs map; getLogsState reads
	 * it.
	 */
	List<LogEntry> internalLogs  = new ArrayList<EngineSessionManager.LogEntry>();

	private static Logger logger = LogManager.getLogger(EngineSessionManager.class);

	Date maxDate = null;


	/**
	 * Detail mode refreshes actions with detail, log mode adds log lines, and full mode does both.
	 */
	public static final int REFRESH_SESSION_DETAIL_MODE = 0;
	public static final int REFRESH_SESSION_LOG_MODE = 1;
	public static final int REFRESH_SESSION_FULL_MODE = 2;
	@SuppressWarnings("rawtypes")
	public synchronized Object refreshSession(String sessionId, String actionListName, int mode, SubProgressMonitor subMonitor, boolean allIteration, Integer iter)
			throws Exception {
		// getActionList creates the list when missing. A mode different from the list's last one
		// discards the list and starts a fresh one, and the delta is then flagged as reset so the
		// consumer can rebuild.
		ActionList actionList = getActionList(actionListName);
		boolean isReseted = false;
		if(actionList != null && actionList.getLastMode() != mode){
			removeActionList(actionListName);
			actionList = getActionList(actionListName);
			isReseted = true;
		}
		actionList.setLastMode(mode);

		Map<String, Object> criteria =new HashMap<String, Object>();
		criteria.put("sessionId", sessionId);

		// Restricting criteria to this one session id makes the list refresh fetch only its
		// headers; the returned delta is shared by the action and log steps below.
		Object sd = refreshSessionList(criteria, actionListName, allIteration, subMonitor);

		objectReader.setSessionDeltaIsReseted(sd, isReseted);

		// Assumes the list refresh cached the session; the header's begin and end dates and
		// version drive the change detection and the action query below.
		IEngineSessionHeader esh = sessionsCached.getLastSession(sessionId);

		String strStartDate = esh.getStrBeginDate();
		String strEndDate = esh.getStrEndDate();
		String lastBeginDate = actionList.getLastBeginDate();
		String lastEndDate = actionList.getLastEndDate();
		String version = esh.getVersion();

		objectReader.setSessionHasChanged(sd, false);

		// The session is unchanged only if it kept its begin date and had already ended
		if(lastBeginDate != null && !lastBeginDate.equals(strStartDate)){
			objectReader.setSessionHasChanged(sd, true);
		}else if(lastBeginDate == null){
			objectReader.setSessionHasChanged(sd, true);
		}else if(esh.getEndDate() == null){
			objectReader.setSessionHasChanged(sd, true);
		}else if(lastEndDate == null){
			objectReader.setSessionHasChanged(sd, true);
		}
		// Stores the current dates so the next call can compare against them.
		actionList.setLastBeginDate(strStartDate);
		actionList.setLastEndDate(strEndDate);

		String reportLog = esh.getIdLog();
		// Actions and logs are read from the log that produced the session's last iteration.
		ILog log = logs.get(reportLog);

		int nbAdded = 0;
		int nbAddedToCache = 0;
		int nbUpdateToCache = 0;
		int nbUpdated = 0;
		// The list's watermarks let refreshActionHeader2 return only actions that began or ended
		// after the previous refresh.
		String maxEndActionDate = actionList.getMaxEndActionDate();
		String maxBeginActionDate = actionList.getMaxBeginActionDate();
		Map<String, IEngineActionHeader> cachedActions = actionsHeader.get(sessionId);
		if(log != null){
			if(cachedActions == null){
				cachedActions = new HashMap<String, IEngineActionHeader>();
				actionsHeader.put(sessionId, cachedActions);
			}
			Map<String, IEngineActionHeader> newActions = log.refreshActionHeader2(sessionId, maxBeginActionDate, maxEndActionDate, version, iter);

			Map<String, IEngineActionHeader> actionsToRefresh = new HashMap<String, IEngineActionHeader>();
			for(IEngineActionHeader newAction : newActions.values()){
				if(subMonitor.isCanceled()){
					return sd;
				}
				// Same key format as actionsHeader and getActionHeader.
				String uid = newAction.getSessionIter() + "|" + newAction.getId() + "." + newAction.getIter();
				IEngineActionHeader cachedAction = cachedActions.get(uid);

				boolean cachedModification = false;
				if(cachedAction != null){
					// A cached action is replaced only when its end-date text differs; otherwise
					// the older object is kept, so the delta and tree keep working with one
					// instance per action.
					if(!equalsWithNull(newAction.getStrEndDate(), cachedAction.getStrEndDate())){
						cachedModification = true;
						cachedAction = newAction;
						nbUpdateToCache++;
					}
				}else{
					cachedModification = true;
					cachedAction = newAction;
					nbAddedToCache++;
				}
				// Every returned action is refreshed in the tree and variables, whether or not the
				// cache entry changed.
				actionsToRefresh.put(uid, cachedAction);
				if(cachedModification){
					cachedActions.put(uid, cachedAction);
				}

				if(actionList != null){
					// The final flag asks for detail in detail and full modes; the list's add and
					// update counts for this single action are summed into the totals.
					actionList.updateAction(cachedAction, objectReader, sd, (mode == REFRESH_SESSION_DETAIL_MODE || mode == REFRESH_SESSION_FULL_MODE) );
					nbUpdated += actionList.getNbToUpdate();
					nbAdded += actionList.getNbToadd();
				}

			}


			if(actionList != null && actionsToRefresh.size() > 0){
				SessionTree sessTree = actionList.getSessionTree();
				// The tree is built from this batch only, then given the statistics fetched for
				// the same actions and the configured statistic names.
				sessTree.buildTree(actionsToRefresh.values());
				Map<String, Map<String, Long>> map = log.refreshActionStatistic(actionsToRefresh, sessionId, 1, statisticsName, esh.getVersion());
				sessTree.refresh(map);

				// Static variables and alternate ids depend only on the delivery, so each is
				// loaded once per ActionList and kept until the list is reset.
				if(!actionList.isStaticVarSet()) {
					Map<String, Map<String, Object>> staticVariables = log.refreshStaticActionVariable(esh.getDeliveryId());
					actionList.actionsStaticsVariable = staticVariables;
					actionList.setStaticVarSet(true);
				}

				if(!actionList.isAltIdsSet()) {
					Map<String, Map<String, String>> altIdsByAction = log.refreshAltIds(esh.getDeliveryId());
					actionList.altIds = altIdsByAction;
					actionList.setAltIdsSet(true);
				}

				// Dynamic variables are keyed by action UUID; actions without any get an empty map
				// below so core variables can still be added.
				Map<String, Map<String, Object>> actionVariables = log.refreshActionVariable(actionsToRefresh.keySet(),  sessionId, esh.getIter(), esh.getDeliveryId(), version, actionList);

				for(IEngineActionHeader action : actionsToRefresh.values()) {
					if(subMonitor.isCanceled()){
						return sd;
					}
					Map<String, Object> staticVars = actionList.actionsStaticsVariable.get(action.getId());
					Map<String, Object> vars = actionVariables.get(action.getUUID());
					if(vars == null){
						vars = new HashMap<String, Object>();
						actionVariables.put(action.getUUID(), vars);
					}

					// Each static variable missing from the dynamic set is copied in; one already
					// present only gets its source updated from the static definition.
					if(staticVars != null){
						for(String key : staticVars.keySet()) {
							Object dynVar = vars.get(key);
							Object staticVar = staticVars.get(key);
							if(dynVar == null) {
								dynVar = objectReader.copyVariable(staticVar);
								vars.put(key, dynVar);
							}else {
								objectReader.updateSourceVariable(dynVar, staticVar);
							}

						}
					}

					if(actionList.altIds != null) {
						objectReader.updateActionHeaderAltIds(action, actionList.altIds.get(action.getId()));
					}

					// End date, duration and return code are only added for finished actions.
					// Duration is in milliseconds: begin 10:00:00.000 and end 10:00:02.500 give
					// 2500.
					if(action.getStrEndDate() != null){
						// These helper calls pass null as the value and the text in the source
						// argument.
						IEngineVariableReader var = createVariable(null, "String", action.getStrEndDate(), "CORE_END_DATE", action.getSessionIter(), sessionId, null, action.getIter(),action.getId() );
						vars.put(var .getShortName(), objectReader.createVariable(var, false));

						Date end = action.getEndDate();
						Date start = action.getBeginDate();
						if(start != null) {
							long diff = end.getTime() - start.getTime();

							var = createVariable(null, "Long", String.valueOf(diff), "CORE_DURATION", action.getSessionIter(), sessionId, null, action.getIter(),action.getId() );
							vars.put(var.getShortName(), objectReader.createVariable(var, false));
						}

						var = createVariable(null, "Integer", String.valueOf(action.getStatus()), "CORE_RET_CODE", action.getSessionIter(), sessionId, null, action.getIter(),action.getId() );
						vars.put(var.getShortName(), objectReader.createVariable(var, false));
					}

					if(action.getStrBeginDate() != null){
						IEngineVariableReader var = createVariable(null, "String", action.getStrBeginDate(), "CORE_BEGIN_DATE", action.getSessionIter(), sessionId, null, action.getIter(),action.getId() );
						vars.put(var.getShortName(), objectReader.createVariable(var, false));
					}

					// The execution count is always added, formatted as a String.
					IEngineVariableReader var = createVariable(null, "String", String.valueOf(action.getNbExecution()), "CORE_NB_EXECUTIONS", action.getSessionIter(), sessionId, null, action.getIter(),action.getId() );
					vars.put(var.getShortName(), objectReader.createVariable(var, false));
				}

				// Merges into the list's variables: a new action key is stored whole; for an
				// existing key each variable is replaced only when not equal and added when
				// missing, so unchanged objects keep their identity.
				for(String key : actionVariables.keySet()) {
					if(actionList.actionsVariable.containsKey(key)) {
						for(String variableName : actionVariables.get(key).keySet()) {
							if(actionList.actionsVariable.get(key).containsKey(variableName)) {
								if(!actionList.actionsVariable.get(key).get(variableName).equals(actionVariables.get(key).get(variableName))) {
									actionList.actionsVariable.get(key).put(variableName, actionVariables.get(key).get(variableName));
								}
							}else {
								actionList.actionsVariable.get(key).put(variableName, actionVariables.get(key).get(variableName));
							}
						}
					}else {
						actionList.actionsVariable.put(key, actionVariables.get(key));
					}
				}

			}
		}


		int nbLogToCache = 0;
		int nbLogToDelta = 0;

		// Log lines are only fetched in log and full modes.
		if(mode == REFRESH_SESSION_LOG_MODE || mode == REFRESH_SESSION_FULL_MODE){
			Map<Integer, IEngineLogHeader> cachedLogs = logsHeader.get(sessionId);
			if(cachedLogs == null){
				cachedLogs = new HashMap<Integer, IEngineLogHeader>();
				logsHeader.put(sessionId, cachedLogs );
			}

			// Only logs numbered above the list's highest known log number are requested;
			// cachedLogs keeps the first header seen for each number.
			Map<Integer, IEngineLogHeader> newLogs = log.refreshLogHeader(sessionId, actionList.getMaxLogNum());
			if(newLogs != null){
				Set<IEngineActionHeader> missParent = new HashSet<IEngineActionHeader>();
				for(IEngineLogHeader newLog : newLogs.values()){
					Integer num = newLog .getNum();
					IEngineLogHeader cachedLog = cachedLogs.get(num);
					if(cachedLog == null){
						cachedLog = newLog;
						cachedLogs.put(num, cachedLog);
						nbLogToCache++;
					}
					if(actionList != null){
						IEngineLogHeader logHeader = actionList.getLog(num);
						// A log not yet in the list is added to the delta and raises the list's
						// maximum, so the next call starts after it.
						if(logHeader == null){
							objectReader.addLogToDelta(sd, cachedLog);
							nbLogToDelta++;
							if(cachedLog.getNum() > actionList.getMaxLogNum()){
								actionList.setMaxLogNum(cachedLog.getNum());
							}

							// In log mode actions are not all pushed to the list, so the action
							// owning a new log line is remembered here to be added with its
							// ancestors.
							if(mode == REFRESH_SESSION_LOG_MODE){
								String id = cachedLog .getParentUUID();
								IEngineActionHeader cachedAction = cachedActions.get(id);
								if(cachedAction != null){
									missParent.add(cachedAction);
								}
							}
						}
					}
				}

				if(mode == REFRESH_SESSION_LOG_MODE){
					// Walks up the parent chain: each action is updated in the list, removed from
					// the set, and its cached parent added. The loop ends when every chain reaches
					// an action with no parent id or a parent missing from the cache. Iterating
					// over a copy allows the set to change inside the loop.
					while(!missParent.isEmpty()){
						for(IEngineActionHeader action : new HashSet<IEngineActionHeader>(missParent)){
							actionList.updateAction(action, objectReader, sd, true);
							nbUpdated += actionList.getNbToUpdate();
							nbAdded += actionList.getNbToadd();
							missParent.remove(action);
							if(action.getParentId() != null){
								IEngineActionHeader parent = cachedActions.get(action.getParentUUID());
								if(parent != null){
									missParent.add(parent);
								}
							}

						}
					}
				}
			}
		}
		logger.debug("Action add to cache: " + nbAddedToCache);
		logger.debug("Action update from cache: " + nbUpdateToCache);
		logger.debug("Action add to delta: " + nbAdded);
		logger.debug("Action add to delta for update:  " + nbUpdated);
		logger.debug("Log add to cache: " + nbLogToCache);
		logger.debug("Log add to delta: " + nbLogToDelta);
		return sd;
	}

	@SuppressWarnings("rawtypes")
	public synchronized Object refreshSessionList(Map<String, Object> criteria, String listName,  boolean allIteration, SubProgressMonitor subMonitor) throws Exception {
		// Created on demand, so the null checks on sessionsList below always find a list here.
		SessionList sessionsList =  getSessionList(listName);

		// Fresh entries per call drop any per-log change sets from the previous refresh.
		internalLogs.clear();
		for(ILog log : logs.values()){
			internalLogs.add(new LogEntry(log));
		}
		logger.debug("start");
		int nbAddedToCache = 0;
		int nbUpdateToCache = 0;
		int nbAdded = 0;
		int nbUpdated = 0;
		int nbRemoved = 0;
		Set<String> already = new HashSet<String>();
		Set<String> toRemove = null;

		// Connecting to each logs
		logger.debug("Connect...");
		subMonitor.setTaskName("Connect...");
		subMonitor.worked(1);

		List<LogEntry> okLogs = new ArrayList<LogEntry>();
		List<LogEntry> koLogs = new ArrayList<LogEntry>();
		for(LogEntry logEntry : internalLogs){
			if(subMonitor.isCanceled()){
				return null;
			}
			try {
				// When a runtimeId criterion is present only the log with that id is connected;
				// others are neither connected nor marked failed.
				if(!criteria.containsKey("runtimeId") || (criteria.containsKey("runtimeId") && criteria.get("runtimeId").equals(logEntry.log.getLogId()))) {
					// A connect failure only moves the entry to koLogs, and the refresh continues
					// with the logs that did connect.
					logEntry.log.connect(false);
					logEntry.reset();
					okLogs.add(logEntry);
					logger.debug("Connected to: " + logEntry.log.getName());
					subMonitor.setTaskName("Connected to: " + logEntry.log.getName());
					subMonitor.worked(1);
				}

			} catch (Exception e) {
				logger.debug(Messages.EngineSessionManager_52 + logEntry.log.getName() + ": " + e.getLocalizedMessage()); //$NON-NLS-1$
				koLogs.add(logEntry);
			}

		}

		Object sd = null;
		if(sessionsList != null){
			// Starts from every session id in the list; ids seen in this refresh are taken out,
			// and what remains is removed at the end.
			toRemove = new HashSet<String>(sessionsList.list.keySet());
			sd = objectReader.createSessionDelta();

		}

		Date maxBeginDate = null;
		Date minBeginDate = null;
		// For each connected log
		for(LogEntry logEntry : okLogs){
			if(subMonitor.isCanceled()){
				return sd;
			}

			logger.debug(Messages.EngineSessionManager_54 + logEntry.log.getClass().getName() + " " + logEntry.log.getName()); //$NON-NLS-1$
			subMonitor.setTaskName(Messages.EngineSessionManager_54 + logEntry.log.getName());
			subMonitor.worked(1);

			Map<String, IEngineSessionHeader> newSessions = logEntry.log.refreshSessionHeader(criteria, allIteration);
			for(IEngineSessionHeader newSession : newSessions.values()){
				// The already set dedupes by UUID across logs, so when two logs return the same
				// iteration only the first connected log's copy is used and tagged with its log
				// id.
				if(!already.contains(newSession.getUUID())){
					newSession.setIdLog(logEntry.log.getLogId());
					already.add(newSession.getUUID());


					boolean exists = sessionsList != null && sessionsList.getSessionContainer(newSession.getId()) != null;

					if(toRemove != null && exists){
						toRemove.remove(newSession.getId());
					}


					IEngineSessionHeader cachedSession = newSession;

					// refresh session
					if(sessionsList != null){
						IEngineSessionHeader listSession = null;
						// With allIteration a header is matched per iteration by UUID; otherwise
						// it is matched against the list's latest iteration of that session id.
						if(allIteration) {
							listSession = sessionsList.get(newSession.getUUID());
						}else {
							listSession = sessionsList.getLastSession(newSession.getId());
						}

						if(listSession != null){
							// A known session is refreshed when it is still running (both end
							// dates null), or when its end date, begin date or status differs; a
							// finished, unchanged session produces no delta entry and no
							// statistics reload.
							if((cachedSession.getEndDate() == null && listSession.getEndDate() == null) ||
									(!equalsWithNull(cachedSession.getEndDate(), listSession.getEndDate()))
									||
									(!equalsWithNull(cachedSession.getBeginDate(), listSession.getBeginDate()))
									||
									(cachedSession.getStatus() != listSession.getStatus())
									){
								// Copies the new data into the object the list already holds, so
								// the consumer keeps the same instance and the delta records it as
								// updated.
								objectReader.updateSession(cachedSession.getData(), listSession.getData());
								objectReader.updateSessionToDelta(sd, listSession);

								// The begin-date range of changed sessions later narrows the
								// statistic, error and variable queries.
								maxBeginDate = getMaxBeginDate(cachedSession, maxBeginDate);
								minBeginDate = getMinBeginDate(cachedSession, minBeginDate);
								// Records the iteration to reload; a later iteration of the same
								// id in this log overwrites the earlier one.
								logEntry.sessionToAddOrUpdate.put(cachedSession.getId(), cachedSession.getIter());
								if(sessionsCached.get(cachedSession.getUUID()) != null){
									nbUpdated++;
								}else{
									nbAddedToCache++;
								}
								sessionsCached.add(cachedSession);
							}
						}else{

							// New sessions go into the list as the object returned by the delta,
							// which may differ from the header read from the log.
							IEngineSessionHeader newSess = objectReader.addSessionToDelta(sd, cachedSession);
							sessionsList.add(newSess);
							maxBeginDate = getMaxBeginDate(cachedSession, maxBeginDate);
							minBeginDate = getMinBeginDate(cachedSession, minBeginDate);
							nbAdded++;
							logEntry.sessionToAddOrUpdate.put(cachedSession.getId(), cachedSession.getIter());
							if(sessionsCached.get(cachedSession.getUUID()) != null){
								nbUpdated++;
							}else{
								nbAddedToCache++;
							}
							sessionsCached.add(cachedSession);
						}
					}

				}
			}
		}



		// remove useless sessions
		if(toRemove != null){
			// Ids still in toRemove were not returned by any connected log, so they are dropped
			// from the list and reported removed in the delta.
			for(String id : toRemove){
				sessionsList.remove(id);
				objectReader.removeSessionToDelta(sd, id);
				nbRemoved++;
			}
		}

		// With false, the error and variable refreshes below only evict cached entries, and the
		// lazy getters reload them on demand.
		boolean flowMode = false;

		for(LogEntry logEntry : okLogs){
			if(subMonitor.isCanceled()){
				return sd;
			}


			logger.debug(Messages.EngineSessionManager_57 + logEntry.log.getClass().getName());
			subMonitor.setTaskName(Messages.EngineSessionManager_57 + logEntry.log.getName());
			subMonitor.worked(1);
			// The criteria map is shared and changed here: the begin-date window and session id
			// list set for one log remain when the next log runs.
			if(logEntry.sessionToAddOrUpdate.size() > 0){
				if(maxBeginDate != null){
					criteria.put("endDateTime", maxBeginDate);
				}
				if(minBeginDate != null){
					criteria.put("beginDateTime", minBeginDate);
				}

				refreshSessionStatistics(logEntry.sessionToAddOrUpdate, criteria, logEntry.log);
				List<String> sessionIds = new ArrayList<String>();
				sessionIds.addAll(logEntry.sessionToAddOrUpdate.keySet());
				criteria.put("sessionId", sessionIds);
				refreshSessionErrors(logEntry.sessionToAddOrUpdate, criteria, logEntry.log, flowMode);
				refreshSessionVariables(logEntry.sessionToAddOrUpdate, criteria, logEntry.log, flowMode);
			}
		}

		logger.debug("sessionCache added Sessions: " + nbAddedToCache);
		logger.debug("sessionCache updated Sessions: " + nbUpdateToCache);
		logger.debug("SessionDelta Session to delta: " + nbAdded);
		logger.debug("SessionDelta Session to update:  " + nbUpdated);
		logger.debug("SessionDelta Session to remove: " + nbRemoved);


		logger.debug("end");
		return sd;
	}

	/**
	 * Keeps the earlier of the running minimum and the session's begin date; a null begin date
	 * leaves the minimum unchanged. Example: minimum 12 May and begin 10 May give 10 May.
	 */
	private Date getMinBeginDate(IEngineSessionHeader sess, Date minDate) {
		if(minDate == null){
			minDate = sess.getBeginDate() != null ? sess.getBeginDate() : minDate;
		}
		if(minDate != null && //
				sess.getBeginDate() != null && //
				minDate.compareTo(sess.getBeginDate()) > 0){
			minDate = sess.getBeginDate();
		}
		return minDate;
	}

	/**
	 * With refresh true, both caches get an empty map for each requested session first, so
	 * sessions without rows still read as loaded, then the log's "errors" and "warnings" results
	 * overwrite them. With refresh false the entries are only removed.
	 */
	private void refreshSessionErrors(Map<String, Integer> sessions, Map<String, Object> criteria, ILog log,  boolean refresh) throws Exception {
		if(refresh){
			for(String sessId : sessions.keySet()){
				sessionsError.put(sessId, new HashMap<String, Object>());
				sessionsWarning.put(sessId, new HashMap<String, Object>());
			}

			// Callers from the lazy getters pass null, so a criterion listing just the requested
			// session ids is built.
			if(criteria == null){

				criteria = new HashMap<String, Object>();
				List<String> sessionIds = new ArrayList<String>();
				sessionIds.addAll(sessions.keySet());
				criteria.put("sessionId", sessionIds);
			}
			Map<String, Map<String, Map<String, Object>>> errorsAndWarning = log.refreshSessionErrorAndWarning(sessions, criteria);
			Map<String, Map<String, Object>> errors = errorsAndWarning.get("errors");

			sessionsError.putAll(errors);

			Map<String, Map<String, Object>> warns = errorsAndWarning.get("warnings");

			sessionsWarning.putAll(warns);
		}else{
			for(String sessId : sessions.keySet()){
				sessionsError.remove(sessId);
				sessionsWarning.remove(sessId);
			}
		}
	}

	/**
	 * With refresh true, loads session variables and, for sessions whose cached header reports
	 * is1700, adds core variables built from header fields; with false it only evicts the cached
	 * entries.
	 */
	private void refreshSessionVariables(Map<String, Integer> sessions, Map<String, Object> criteria, ILog log,  boolean refresh) throws Exception {

		if(refresh){

			if(criteria == null){

				criteria = new HashMap<String, Object>();
				List<String> sessionIds = new ArrayList<String>();
				sessionIds.addAll(sessions.keySet());
				criteria.put("sessionId", sessionIds);
			}
			Map<String, Map<String, Object>> vars = log.refreshSessionVariable(sessions, criteria);

			// Every requested session gets a map, even an empty one, so the cache marks it loaded.
			for(String sessId : sessions.keySet()){
				Map<String, Object> var = vars.get(sessId);
				if(var == null){
					var = new HashMap<String, Object>();
					vars.put(sessId, var);
				}

				// Core variables come from the latest cached iteration of the id, not from the
				// iteration given in the map.
				IEngineSessionHeader session = sessionsCached.getLastSession(sessId);
				if(session != null && session.is1700()) {

					IEngineVariableReader reader = createVariable(null, "String", session.getStrBeginDate(), "CORE_BEGIN_DATE", session.getIter(), session.getId(), null, 0, null);
					var.put(reader .getShortName(), objectReader.createVariable(reader, false));


					if(session.getStrEndDate() != null) {
						reader = createVariable(null, "String", session.getStrEndDate(), "CORE_END_DATE", session.getIter(), session.getId(), null, 0, null);
						var.put(reader .getShortName(), objectReader.createVariable(reader, false));


						Date end = session.getEndDate();
						Date start = session.getBeginDate();
						if(start != null) {
							// Duration in milliseconds between begin and end, added only when both
							// are known.
							long diff = end.getTime() - start.getTime();

							reader = createVariable(null, "Long", String.valueOf(diff), "CORE_DURATION", session.getIter(), sessId, null, 0, null);
							var.put(reader.getShortName(), objectReader.createVariable(reader, false));
						}
					}

					// A timestamp of -1 or lower is skipped, while the session timestamp needs to
					// be above zero.
					if(session.getTimeStamp() > -1) {
						reader = createVariable(null, "Long", String.valueOf(session.getTimeStamp()), "CORE_TIMESTAMP", session.getIter(), sessId, null, 0, null);
						var.put(reader.getShortName(), objectReader.createVariable(reader, false));
					}

					long l = session.getSessionTimeStamp();
					if(l > 0) {
						reader = createVariable(null, "Long", String.valueOf(l), "CORE_SESSION_TIMESTAMP", session.getIter(), sessId, null, 0, null);
						var.put(reader.getShortName(), objectReader.createVariable(reader, false));
					}

					if(session.getEngineHost() != null) {
						reader = createVariable(null, "String", session.getEngineHost(), "CORE_ENGINE_HOST", session.getIter(), sessId, null, 0, null);
						var.put(reader.getShortName(), objectReader.createVariable(reader, false));
					}

					if(session.getEnginePort() != null) {
						reader = createVariable(null, "String", session.getEnginePort(), "CORE_ENGINE_PORT", session.getIter(), sessId, null, 0, null);
						var.put(reader.getShortName(), objectReader.createVariable(reader, false));
					}

					if(session.getConfiguration() != null) {
						reader = createVariable(null, "String", session.getConfiguration(), "CORE_SESSION_CONFIGURATION", session.getIter(), sessId, null, 0, null);
						var.put(reader.getShortName(), objectReader.createVariable(reader, false));
					}

					if(session.getName() != null) {
						reader = createVariable(null, "String", session.getName(), "CORE_SESSION_NAME", session.getIter(), sessId, null, 0, null);
						var.put(reader.getShortName(), objectReader.createVariable(reader, false));
					}

					if(session.getId() != null) {
						reader = createVariable(null, "String", session.getId(), "CORE_SESSION_ID", session.getIter(), sessId, null, 0, null);
						var.put(reader.getShortName(), objectReader.createVariable(reader, false));
					}
				}

			}


			// Replaces whole per-session maps, so variables from an earlier load are not kept.
			sessionsVariable.putAll(vars);
		}else{
			for(String sessId : sessions.keySet()){
				sessionsVariable.remove(sessId);
			}
		}
	}

	/**
	 * Starts a new statistic object for each requested session, replacing any earlier one, then
	 * forces the sessionId criterion into a set that also holds these sessions.
	 */
	private void refreshSessionStatistics(Map<String, Integer> sessions, Map<String, Object> criteria, ILog log) throws Exception {


		for(String sessId : sessions.keySet()){
			sessionsStatistic.put(sessId, new SessionStatistic(sessId));
		}

		if(criteria.containsKey("sessionId")){
			Set<String> sessionIds = new HashSet<String>();
			// The criterion may be a single id String or a collection; both become one set with
			// the map's keys added.
			if(criteria.get("sessionId") instanceof Collection){
				sessionIds.addAll((Collection) criteria.get("sessionId"));
			}else if(criteria.get("sessionId") instanceof String){
				sessionIds.add((String) criteria.get("sessionId"));
			}
			sessionIds.addAll(sessions.keySet());
			criteria.put("sessionId", sessionIds);
		}else{
			criteria.put("sessionId", sessions.keySet());
		}

		Map<String, Map<Integer, Map<String, Long>>> stats = log.refreshSessionStatistics2( criteria, statisticsName);


		// Runs over every cached statistic, not just the requested ones. Each found in the result
		// has its per-iteration map replaced, and each gets the current end date of its last
		// cached iteration, which getSessionStatistic compares later.
		for(SessionStatistic statistic : sessionsStatistic.values()){
			Map<Integer, Map<String, Long>> s = stats.get(statistic.sessionId);
			if(s != null){
				statistic.putAll(s);
			}
			IEngineSessionHeader session = sessionsCached.getLastSession(statistic.sessionId);
			if(session != null) {
				statistic.date = session.getEndDate();
			}
		}
	}


	/**
	 * Returns the later of the running value and the session's begin date. A null running value
	 * takes the begin date, and a null begin date leaves the running value unchanged.
	 */
	private Date getMaxBeginDate(IEngineSessionHeader sess, Date maxDate) {
		if(maxDate == null){
			maxDate = sess.getBeginDate() != null ? sess.getBeginDate() : maxDate;
		}
		if(maxDate != null && //
				sess.getBeginDate() != null && //
				maxDate.compareTo(sess.getBeginDate()) < 0){
			maxDate = sess.getBeginDate();
		}
		return maxDate;
	}


	/**
	 * Null dates compare as empty strings, so null sorts before any non-empty text.
	 */
	private static int compareDate(String date1, String date2) {
		date1 = date1 == null ? "": date1;

		date2 = date2 == null ? "" : date2;

		return date1.compareTo(date2);
	}


	/**
	 * Clears the caches, then sets several maps and the log entry list to null, so this is for
	 * final teardown; later calls that touch those maps throw NullPointerException. Log clear
	 * failures are logged and skipped so every log is reached.
	 */
	public void clear() {
		clearCache();

		sessionsList = null;
		actionsList = null;
		sessionsError= null;
		sessionsWarning= null;
		sessionsVariable = null;

		for(LogEntry intLog : internalLogs) {
			intLog.clear();
		}
		internalLogs.clear();
		internalLogs = null;
		jdbcClassLoader = null;


		for(ILog log : logs.values()){
			try {
				log.clear();
			} catch (Exception e) {
				logger.warn("unexpected", e);
			}
		}
	}

	/**
	 * Every named session list, the global session cache (including its headers) and every action
	 * list are cleared; the shared statistics map is emptied through the session list clear.
	 */
	public void clearCache() {
		for(SessionList sessions : sessionsList.values()){
			sessions.clear(false);
		}
		sessionsList.clear();
		sessionsCached.clear(true);

		for(ActionList actions : actionsList.values()){
			actions.clear();
		}
		actionsList.clear();

		clear(sessionsError);
		clear(sessionsWarning);
		clear(sessionsVariable);
	}

	private void clear2(Map<String, Map<String, Map<String, Object>>> map) {
		for(Map<String, Map<String, Object>>  sessionVariables : map.values()) {
			for(Map<String, Object>  variables : sessionVariables.values()) {
				variables.clear();
			}
			sessionVariables.clear();
		}
		map.clear();
	}

	/**
	 * Statistic names requested from the logs for both session and action statistics.
	 */
	Set<String> statisticsName = new HashSet<String>();

	public void addStatisticName(String name){
		statisticsName.add(name);
	}

	public void addStatisticName(String... names){
		for(String name : names){
			statisticsName.add(name);
		}
	}

	/**
	 * Clears each statistic's data before emptying the map, since the objects may still be
	 * referenced elsewhere.
	 */
	private void clearStatistics(Map<String, SessionStatistic> map) {
		for( SessionStatistic statistic : map.values() ){
			statistic.clear();
		}
		map.clear();
	}

	/**
	 * Empties each inner map before the outer one, so callers still holding an inner map see it
	 * empty.
	 */
	private void clear(Map<String, Map<String, Object>> map) {
		for( Map<String, Object> values : map.values() ){
			values.clear();
		}
		map.clear();
	}

	/**
	 * Tests an engine connection using the JDBC class loader set through setJdbcClassLoader, which
	 * may still be null.
	 */
	public boolean testRuntime(String host, int port, String user, String password, String logDirectory) throws Exception {
		return EngineLog.test(host, port, user, password, logDirectory, jdbcClassLoader);
	}

	/**
	 * Reads the engine's log properties and renames the RDBMS entries to short keys (url, driver,
	 * user, password, prefix, schema), removing the originals. The url is always written, and the
	 * password is derived from the properties before both password keys are removed.
	 */
	public static Map<String, Object> getRdbmsProperties(String host, int port, String user, String password) throws Exception{
		EngineRegistry engineReg = EngineRegistry.getDefault();
		AnalyticsEngineWrapper engine = engineReg.getEngine(host, port, user, EngineLog.testConnection(password));
		Map<String, Object> map = engine.getLogProperties(null);
		String tmp = (String) map.get("userLogRdbmsUrl");
		String url = EngineLog.getHostFromEngineLogProperties(host, tmp);
		map.put("url", url); //$NON-NLS-1$
		map.remove("userLogRdbmsUrl");

		tmp = (String) map.get("userLogRdbmsDriver");
		if(tmp != null) {
			map.put("driver", tmp); //$NON-NLS-1$
		}
		map.remove("userLogRdbmsDriver");

		tmp = (String) map.get("userLogRdbmsUser");
		if(tmp != null) {
			map.put("user", tmp); //$NON-NLS-1$
		}
		map.remove("userLogRdbmsUser");

		map.put("password", EngineLog.getPasswordFromEngineLogProperties(map)); //$NON-NLS-1$

		map.remove("userLogRdbmsPassword");
		map.remove("userLogRdbmsEncryptedPassword");

		tmp = (String) map.get("userLogRdbmsTablePrefix");
		if(tmp != null) {
			map.put("prefix", tmp); //$NON-NLS-1$
		}
		map.remove("userLogRdbmsTablePrefix");

		tmp = (String) map.get("userLogRdbmsSchemaName");
		if(tmp != null) {
			map.put("schema", tmp); //$NON-NLS-1$
		}
		map.remove("userLogRdbmsSchemaName");


		return map;
	}

	public boolean testRdbms(Map<String, String> properties,
			String logDirectory) throws Exception {
		// Reads the connection settings from the short keys produced by getRdbmsProperties; the
		// logDirectory argument is not used.
		return RdbmsLog.test(properties.get("url"), properties.get("driver"), properties.get("user"), properties.get("password"), properties.get("schema"), properties.get("prefix"), null, jdbcClassLoader);
	}

	public boolean testRdbms(String url, String driver, String user, String password, String schemaName, String tablePrefix, String id) throws Exception {
		return RdbmsLog.test(url, driver, user, password, schemaName, tablePrefix, id, jdbcClassLoader);
	}

	public boolean testRdbms(String connectionName, String schemaName, String tablePrefix, String id) throws Exception {
		return RdbmsLog.test(connectionName, schemaName, tablePrefix, id, jdbcClassLoader);
	}

	/**
	 * Two nulls are equal and one null is never equal to a value; otherwise equals of the first
	 * argument decides.
	 */
	public static boolean equalsWithNull(Object o1, Object o2){
		if(o1 == null && o2 == null) return true;
		if(o2 == null) return false;
		if(o1 == null) return false;

		return o1.equals(o2);
	}

	@SuppressWarnings("unchecked")
	public static int compareWithNull(Comparable o1, Comparable o2){
		if(o1 == null && o2 == null) return 0;
		if(o2 == null) return 1;
		if(o1 == null) return -1;

		return o1.compareTo(o2);
	}

	/**
	 * Statistics for one session id, keyed by iteration number, plus the end date they were loaded
	 * for.
	 */
	public class SessionStatistic{
		Date date;
		String sessionId;
		Map<Integer, Map<String, Long>> stats = new HashMap<Integer, Map<String,Long>>();
		public SessionStatistic(String sessId) {
			this.sessionId = sessId;
		}

		/**
		 * Replaces the per-iteration map instead of merging into it, keeping the given map itself.
		 */
		public void putAll(Map<Integer, Map<String, Long>> s) {
			this.stats = s;
		}

		/**
		 * Sums each statistic over all iterations. Example: iteration 1 {rows:5} and iteration 2
		 * {rows:7, errors:1} give {rows:12, errors:1}.
		 */
		public Map<String, Long> getStatistics() {
			Map<String, Long> map = new HashMap<String, Long>();

			for(Map<String, Long> iterStats : stats.values()){
				for(String key : iterStats.keySet()){
					Long current = map.get(key);
					Long other = iterStats.get(key);
					if(current == null){
						map.put(key, other);
					}else{
						map.put(key, current + other);
					}
				}
			}
			return map;
		}

		public Long getStatistics(int iter, String name) {
			Map<String, Long> o = stats.get(iter);
			if(o != null){
				return o.get(name);
			}
			return null;
		}

		public Map<String, Long> getStatistics(int iter) {
			return stats.get(iter);
		}

		public void clear() {
			if(stats != null){
				stats.clear();
			}
		}

	}

	/**
	 * Wraps fixed values in a variable reader so core variables pass through the same
	 * ObjectReader.createVariable path as variables read from a log; getNum always returns -1.
	 */
	private IEngineVariableReader createVariable(String value, String type, String source, String shortName, int sessionIter, String sessionId, String name, int actionIter, String actionId) throws Exception{
		return new IEngineVariableReader() {

			@Override
			public String getValue() throws Exception {
				return value;
			}

			@Override
			public String getType() throws Exception {
				return type;
			}

			@Override
			public String getSource() throws Exception {
				return source;
			}

			@Override
			public String getShortName() throws Exception {
				return shortName;
			}

			@Override
			public int getSessionIter() throws Exception {
				return sessionIter;
			}

			@Override
			public String getSessionId() throws Exception {
				return sessionId;
			}

			@Override
			public String getName() throws Exception {
				return name;
			}

			@Override
			public int getActionIter() throws Exception {
				return actionIter;
			}


			@Override
			public String getActionId() throws Exception {
				return actionId;
			}

			@Override
			public int getNum() throws Exception {
				return -1;
			}


		};
	}


}
