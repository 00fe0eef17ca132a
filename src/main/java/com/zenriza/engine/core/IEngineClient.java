/*
 * Declares, with no implementation, the operations an engine client exposes: listing and
 * inspecting sessions, actions, variables, errors, warnings and logs; executing, restarting,
 * stopping and deleting sessions; scheduling and listing deliveries and triggers; purging logs;
 * and handling semaphores. Targets are named by session id and action id strings. Results come
 * back as plain Maps, Lists, Strings and ints rather than dedicated types. Several operations
 * appear twice, once with positional arguments and once with a single Map<String, Object> of
 * options. Every method declares throws Exception, so each call site must catch or propagate a
 * checked Exception.
 */
package com.zenriza.engine.core;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * The calls an engine client offers: what IEngineServerAPIV1_2 and AnalyticsEngineWrapper override.
 */
public interface IEngineClient {

	Map<String, Object> getLogProperties(Map<String, Object> parameters) throws Exception;

	void putDelivery(Object delivery, Map<String, Object> parameters) throws Exception;

	/**
	 * Takes a session id and an XPath and returns a String, while the other action calls take a
	 * session id plus an action id String.
	 */
	String getActionId(String pSessionID, String pXPath) throws Exception;

	Map<String, Object> getActionInfo(String pSessionId, String pActionId) throws Exception;

	int getActionStatus(String pSessionId, String pActionId) throws Exception;

	String getApiVersion() throws Exception;

	List<String> getLstChildIds(String pSessionId, String pActionId) throws Exception;

	Map<String, Map<String, Object>> getLstRootSessionVariables(String pSessionID) throws Exception;

	String getVersions() throws Exception;

	/**
	 * Besides Exception this also lists UnknownHostException, SAXException and IOException, which
	 * are all subclasses of Exception, so a caller that catches Exception covers every declared
	 * failure.
	 */
	Map<String, Object> get(Map<String, Object> pSQLInfo) throws Exception, UnknownHostException, SAXException, IOException;

	Map<String, Map<String, Object>> getLstSession(Map<String, Object> pParam) throws Exception;

	Map<String, Map<String, Object>> getLstSessionErrors(String pSessionID) throws Exception;

	Map<String, Map<String, Object>> getLstSessionWarnings(String pSessionID) throws Exception;

	Map<String, Object> getSessionInfo(String pSessionID) throws Exception;

	Map<String, Map<String, Object>> getLstInstanciatedIds(String pSessionId, String pActionId) throws Exception;

	/**
	 * Takes a single Date, while the purgeLogs(Map) overload below takes a Map of options; both
	 * return an int.
	 */
	int purgeLogs(Date pLogsLimitDate) throws Exception;

	int purgeLogs(Map<String, Object> pParam) throws Exception;

	int executeSession(String pSessionId) throws Exception;

	/**
	 * Has a Map-of-options overload further down; this form names the session directly by id.
	 */
	int restartSession(String pSessionId) throws Exception;

	int deleteSession(String pSessionId) throws Exception;

	/**
	 * The force flag is passed on each call; stopEngine likewise comes in a boolean form and a Map
	 * form.
	 */
	int stopSession(String pSessionId, boolean pForce) throws Exception;

	Map<String, Object> aggregateVariable(String pSessionId, String pActionId, String pVariableName, int pFunction, String pFilter) throws Exception;

	String getActionCode(String pSessionId, String pActionId) throws Exception;

	String getActionExecutedCode(String pSessionId, String pActionId) throws Exception;

	Map<String, Map<String, Object>> getActionLstVariables(String pSessionId, String pActionId) throws Exception;

	String getEngineName(String pSessionId) throws Exception;

	void setActionVariableByName(String pSessionId, String pActionId, Map<String, Object> pVariable) throws Exception;

	boolean isRunningSession(String pSessionId) throws Exception;

	String getEngineVersion() throws Exception;

	boolean getIsSemaphore(String pSemaphoreCode) throws Exception;

	/**
	 * Alone among these methods it also declares OtherExceptionI; the boolean comes before the
	 * code, whereas getIsSemaphore takes the code alone.
	 */
	String setSemaphore(boolean isLock, String pSemaphoreCode) throws Exception, OtherExceptionI;

	List<String> getLstDeliveries(Map<String, Object> pOptions) throws Exception;

	List<String> getLstTriggers() throws Exception;

	Map<String, Object> getTriggerDetail(String pTriggerName) throws Exception;

	List<Map<String, Object>> getLstSchedules(String pDeliveryAlias) throws Exception;

	boolean existDelivery(Map<String, Object> parameterMap) throws Exception;

	/**
	 * This is one of three scheduleDelivery overloads, all returning int. This one adds a mail
	 * sender and an int pMailSmtp to the trigger, alias, execution mode and schedules. The next
	 * one drops that mail pair, and scheduleDelivery(Map) takes everything as options.
	 * scheduleDeliv takes the same kind of Map but returns a Map instead of an int.
	 */
	int scheduleDelivery(String pTriggerName, String pDeliveryAlias, int pExecutionMode, String pMailFrom, int pMailSmtp, List<Map<String, Object>> pLstSchedules) throws Exception;

	int scheduleDelivery(String pTriggerName, String pDeliveryAlias, int pExecutionMode, List<Map<String, Object>> pLstSchedules) throws Exception;

	void stopEngine(boolean pForce) throws Exception;

	/**
	 * Both session initialisers return a String; this one takes the delivery as an untyped Object
	 * stream, while initSession takes a delivery id.
	 */
	String initSessionWithStream(Object pStream, Map<String, Object> pOptions) throws Exception;

	String initSession(String pDeliveryID, Map<String, Object> pOptions) throws Exception;

	void soapServerAction(Map<String, Object> parameterMap) throws Exception;

	boolean isConnected() throws Exception;

	String executeDelivery(String deliveryAlias, Map<String, Object> options) throws Exception;

	Map<String, Map<String, Object>> getLstSessionVariables(String pSessionID) throws Exception;

	Map<String, Object> getActionExtInfo(String pSessionID, String keySessionID) throws Exception;

	Map<String, Object> getActionVariable(String pSessionId, String pActionId, String varName) throws Exception;

	/**
	 * The two aggregateVariables overloads differ only in the trailing String pCondition, and both
	 * return a Map from String to Map<String, Object>.
	 */
	Map<String, Map<String, Object>> aggregateVariables(String pSessionId, String pXPath, List<String> pLstVariables, int pCalcType, String pSepar, String pCondition) throws Exception;

	Map<String, Map<String, Object>> aggregateVariables(String pSessionId, String pXPath, List<String> pLstVariables, int pCalcType, String pSepar) throws Exception;

	/**
	 * schedulePurgeLog and scheduleLogsPurge take identical arguments; the first returns an int
	 * and the second a Map<String, Object>.
	 */
	int schedulePurgeLog(String pTriggerName, List<Map<String, Object>> pLstSchedules, Map<String, Object> pRules) throws Exception;

	Map<String, Object> scheduleLogsPurge(String pTriggerName, List<Map<String, Object>> pLstSchedules, Map<String, Object> pRules) throws Exception;

	void stopEngine(Map<String, Object> pOptions) throws Exception;

	int restartSession(Map<String, Object> pOptions) throws Exception;

	int scheduleDelivery(Map<String, Object> pOptions) throws Exception;

	int markInactiveSessionsAsDead() throws Exception;

	Map<String, Object> getVersion() throws Exception;

	Map<String, Object> scheduleDeliv(Map<String, Object> pOptions) throws Exception;

	Map<String, Object> invokeCommand(Map<String, Object> pOptions) throws Exception;

	Map<String, Map<String, Object>> getDeliveries(Map<String, Object> pOptions) throws Exception;

	int removeJobTrigger(String triggerName) throws Exception;

	void resumeTrigger(Map<String, Object> options) throws Exception;

	void pauseTrigger(Map<String, Object> options) throws Exception;

	Map<String, Object> waitSession(Map<String, Object> parameterMap) throws Exception;

	/**
	 * Map-based counterpart of getActionInfo(String, String), with the same return type.
	 */
	Map<String, Object> getActionInfo(Map<String, Object> parameterMap) throws Exception;

	Map<String, Object> getRemoteSessions(Map<String, Object> parameterMap) throws Exception;

	void removeDelivery(Map<String, Object> parameters) throws Exception;

	Map<String, Map<String, Object>> getRepositories(Map<String, Object> parameterMap) throws Exception;
}
