/*
 * Contract for a log source that connects and then answers queries about sessions, actions,
 * statistics, variables, deliveries and configurations, mostly returning nested maps keyed by
 * string ids. Connection state is read through isConnected and getConnectionException, and an
 * EngineSessionManager.ObjectReader is attached with setObjectReader. Apart from the plain
 * accessors, every method declares Exception, so callers must handle whatever failure an
 * implementation raises.
 */
package com.zenriza.engine.log;

import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineLogHeader;
import com.zenriza.engine.log.object.IEngineSessionHeader;
import com.zenriza.engine.log.object.impl.ActionList;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;

public interface ILog {

	String getLogId();
	String getName();

	boolean connect() throws Exception;
	boolean connect(boolean notifyUI) throws Exception;
	
	Exception getConnectionException();
	/**
	 * Boxed Boolean, so an implementation can return null as well as true or false.
	 */
	Boolean isConnected();
	
	Map<String, IEngineSessionHeader> refreshSessionHeader(Map<String, Object> criteria, boolean allIteration) throws Exception;

	Map<String, IEngineActionHeader> refreshActionHeader(Map<String, Object> criteria) throws Exception;

	EngineSessionManager.ObjectReader getObjectReader();
	void setObjectReader(EngineSessionManager.ObjectReader objectReader);

	Map<String, Map<String, Long>> refreshActionStatistic(Map<String, IEngineActionHeader> actionsHeader, String sessionId, int sessionIter, Set<String> statisticsName, String version) throws Exception;

	/**
	 * DataFormatException is the java.util.zip checked exception; Exception already covers it, so
	 * naming it here only documents that case for callers.
	 */
	Map<String, Map<String, Object>> refreshSessionVariable(Map<String, Integer> sessions, Map<String, Object> criteria) throws Exception, DataFormatException;

	Map<String, Map<String, Object>> refreshSessionStatistics(Map<String, Integer> sessions, Map<String, Object> criteria, Set<String> statisticsName) throws Exception;

	Map<String, Map<String, Map<String, Object>>> refreshSessionErrorAndWarning(Map<String, Integer> sessions, Map<String, Object> criteria) throws Exception;

	void clear() throws Exception;

	Map<String, Object> refreshRuntimes() throws Exception;

	void refreshDeliveriesAndConfigurations() throws Exception;
	Map<String, Object> getDeliveries() throws Exception;
	Set<String> getConfigurations() throws Exception;

	Set<String> getSessionExecutedByAction(String sessionId, String actionId) throws Exception;

	List<IEngineSessionHeader> getSessionChildSession(String sessionId) throws Exception;

	/**
	 * Unlike refreshActionHeader, takes a session id, date bounds as strings, a version and a
	 * boxed Integer iteration instead of a criteria map.
	 */
	Map<String, IEngineActionHeader> refreshActionHeader2(String sessionId, String maxBeginActionDate, String maxEndActionDate, String version, Integer sessionIter) throws Exception;

	/**
	 * Keys the result by Integer rather than String, unlike the other header queries.
	 */
	Map<Integer, IEngineLogHeader> refreshLogHeader(String sessionId, int lastNum) throws Exception;

	/**
	 * Compared with refreshSessionStatistics, takes no sessions map and nests an extra Integer
	 * level between the outer String key and the statistic values.
	 */
	Map<String, Map<Integer, Map<String, Long>>> refreshSessionStatistics2(Map<String, Object> criteria, Set<String> statisticsName) throws Exception;

	Map<String, Map<String, Object>> refreshActionVariable(Set<String> actionIds, String sessionId, int sessionIter, String deliveryId, String version, ActionList actionList) throws Exception;

	Map<String, Map<String, Object>> refreshStaticActionVariable(String deliveryId) throws Exception;

	Map<String, Map<String, String>> refreshAltIds(String deliveryId) throws Exception;

	String getVersion();
}
