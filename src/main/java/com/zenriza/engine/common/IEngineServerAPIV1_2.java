/*
 * Declares a remote engine API that joins IEngineClient with java.rmi.Remote, so one interface
 * type serves both roles. Nearly every method is a default that throws
 * UnsupportedOperationException whatever its arguments, so an implementation only gains a working
 * operation by overriding it. The two purgeLogs overloads, isRunningSession and executeDelivery
 * are left abstract, so any concrete implementer must supply them. Each method carries a
 * PrivilegeAnnotation naming one Role out of View, Execute, Admin or Connect. The interface holds
 * no state, and the defaults need no call order.
 */
package com.zenriza.engine.common;

import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.security.PrivilegeAnnotation;
import com.zenriza.engine.core.security.Role;
import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.IOException;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Because the defaults throw an unchecked exception, calling an operation the implementation does
 * not override fails at run time, not at compile time. Every method already declares throws
 * Exception, so a caller that catches Exception also catches UnsupportedOperationException and may
 * hide that the operation is missing.
 */
public interface IEngineServerAPIV1_2 extends IEngineClient, Remote {
	/**
	 * Tagged View like the other read methods. The default never reads parameters, so a null map
	 * still ends in UnsupportedOperationException.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getLogProperties(Map<String, Object> parameters) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	/**
	 * Tagged Admin. The delivery is typed as plain Object, so an override has to check and cast it
	 * itself before use.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default void putDelivery(Object delivery, Map<String, Object> parameters) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	//----------------------------------------------------------------------------------------------------------------
	//--- Methods
	//----------------------------------------------------------------------------------------------------------------

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default String getActionId(String pSessionID, String pXPath) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * This two-string form has a single-map overload further down. Both throw by default, and
	 * neither delegates to the other, so overriding one leaves the other unsupported.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getActionInfo(String pSessionId, String pActionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * The status comes back as a bare int. The default never returns one, so callers cannot tell a
	 * real status from an unsupported call without catching the exception.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default int getActionStatus(String pSessionId, String pActionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Tagged Connect, as are getVersions, getEngineVersion, getVersion, isConnected, invokeCommand
	 * and getEngineHttpEndpoint.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Connect)
	default String getApiVersion() throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default List<String> getLstChildIds(String pSessionId, String pActionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getLstRootSessionVariables(String pSessionID) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Connect)
	default String getVersions() throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * UnknownHostException, SAXException and IOException are all subclasses of Exception, so the
	 * extra names add no checked obligation. A caller that handles Exception covers all four.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> get(Map<String, Object> pSQLInfo) throws Exception, UnknownHostException, SAXException, IOException {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getLstSession(Map<String, Object> pParam) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getLstSessionErrors(String pSessionID) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getLstSessionWarnings(String pSessionID) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getSessionInfo(String pSessionID) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getLstInstanciatedIds(String pSessionId, String pActionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Abstract and tagged Admin, so every implementer must provide both purgeLogs overloads. A
	 * call like purgeLogs(null) does not compile, because Date and Map are equally specific for a
	 * null literal. The argument has to be cast to pick one.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	int purgeLogs(Date pLogsLimitDate) throws Exception;

	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	int purgeLogs(Map<String, Object> pParam) throws Exception;
	
	/**
	 * Starting and restarting a session are tagged Execute, while deleteSession and stopSession
	 * below are tagged Admin. Moving an operation between these groups changes which role its
	 * annotation names.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Execute)
	default int executeSession(String pSessionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Execute)
	default int restartSession(String pSessionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default int deleteSession(String pSessionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * pForce is ignored by the default. Only an override decides what forcing a stop means.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default int stopSession(String pSessionId, boolean pForce) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * pFunction is passed as a plain int code with no constant type in this interface. An override
	 * defines which codes it accepts.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> aggregateVariable(String pSessionId, String pActionId, String pVariableName, int pFunction, String pFilter) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default String getActionCode(String pSessionId, String pActionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default String getActionExecutedCode(String pSessionId, String pActionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getActionLstVariables(String pSessionId, String pActionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default String getEngineName(String pSessionId) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * The only default here that takes a variable map as input. It is tagged Execute, not Admin,
	 * so it shares a role with starting sessions.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Execute)
	default void setActionVariableByName(String pSessionId, String pActionId, Map<String, Object> pVariable) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Abstract, so unlike the other session queries it has no throwing default. Every implementer
	 * must answer it.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	boolean isRunningSession(String pSessionId) throws Exception;

	@Override
	@PrivilegeAnnotation(role = Role.Connect)
	default String getEngineVersion() throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default boolean getIsSemaphore(String pSemaphoreCode) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * setSemaphore is the only method here that lists OtherExceptionI in its throws clause. Both
	 * semaphore methods are tagged Admin, even the read-only-looking getIsSemaphore.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default String setSemaphore(boolean isLock, String pSemaphoreCode) throws Exception, OtherExceptionI {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default List<String> getLstDeliveries(Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default List<String> getLstTriggers() throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getTriggerDetail(String pTriggerName) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default List<Map<String, Object>> getLstSchedules(String pDeliveryAlias) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default boolean existDelivery(Map<String, Object> parameterMap) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * scheduleDelivery has three overloads: this six-argument form, a four-argument form without
	 * pMailFrom and pMailSmtp, and a single-map form. Each throws on its own, so an override must
	 * cover every form callers use.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default int scheduleDelivery(String pTriggerName, String pDeliveryAlias, int pExecutionMode, String pMailFrom, int pMailSmtp, List<Map<String, Object>> pLstSchedules) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default int scheduleDelivery(String pTriggerName, String pDeliveryAlias, int pExecutionMode, List<Map<String, Object>> pLstSchedules) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default void stopEngine(boolean pForce) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * The stream is typed as Object, so the accepted stream types are up to the override. The
	 * default returns no session ID.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Execute)
	default String initSessionWithStream(Object pStream, Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Execute)
	default String initSession(String pDeliveryID, Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Tagged Admin. All input arrives in one untyped map whose keys are defined only by an
	 * override.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default void soapServerAction(Map<String, Object> parameterMap) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	
	/**
	 * The default throws instead of returning false. A caller cannot use isConnected as a harmless
	 * probe against an implementation that leaves it unoverridden.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Connect)
	default boolean isConnected() throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	/**
	 * Abstract and tagged Execute, so every implementer must provide it, unlike initSession and
	 * executeSession, which have throwing defaults.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Execute)
	String executeDelivery(String deliveryAlias, Map<String, Object> options) throws Exception;

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getLstSessionVariables(String pSessionID) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getActionExtInfo(String pSessionID, String keySessionID) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getActionVariable(String pSessionId, String pActionId, String varName) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	
	/**
	 * aggregateVariables has two overloads that differ only by the trailing pCondition. The
	 * shorter one does not forward to this one, so each needs its own override.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> aggregateVariables(String pSessionId, String pXPath, List<String> pLstVariables, int pCalcType, String pSepar, String pCondition) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> aggregateVariables(String pSessionId, String pXPath, List<String> pLstVariables, int pCalcType, String pSepar) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Marked deprecated. scheduleLogsPurge below takes the same three parameters but returns a Map
	 * instead of an int, and it also throws by default.
	 */
	@Override
	@Deprecated
	@PrivilegeAnnotation(role = Role.Admin)
	default int schedulePurgeLog(String pTriggerName, List<Map<String, Object>> pLstSchedules, Map<String, Object> pRules) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default Map<String, Object> scheduleLogsPurge(String pTriggerName, List<Map<String, Object>> pLstSchedules, Map<String, Object> pRules) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Overloads stopEngine(boolean). A stopEngine(null) call binds to this map form, because a
	 * null cannot be passed as a primitive boolean.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default void stopEngine(Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Overloads restartSession(String). A restartSession(null) call does not compile, because
	 * String and Map are equally specific for a null literal.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Execute)
	default int restartSession(Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default int scheduleDelivery(Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Takes no arguments and returns an int. The default throws before any session is touched.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default int markInactiveSessionsAsDead() throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Connect)
	default Map<String, Object> getVersion() throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	
	/**
	 * Takes the same single map as scheduleDelivery(Map) but returns a Map instead of an int. The
	 * two do not call each other.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default Map<String, Object> scheduleDeliv(Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Tagged Connect even though it takes an open options map, so it shares a role with the
	 * version and connection queries.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Connect)
	default Map<String, Object> invokeCommand(Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getDeliveries(Map<String, Object> pOptions) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default int removeJobTrigger(String triggerName) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}
	
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default void resumeTrigger(Map<String, Object> options) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default void pauseTrigger(Map<String, Object> options) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Tagged View. The default returns at once by throwing, so no waiting happens unless an
	 * override supplies it.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> waitSession(Map<String, Object> parameterMap) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getActionInfo(Map<String, Object> parameterMap) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Object> getRemoteSessions(Map<String, Object> parameterMap) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Tagged Admin like putDelivery. It takes a parameter map, while putDelivery takes a separate
	 * delivery object.
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	default void removeDelivery(Map<String, Object> parameters) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	@Override
	@PrivilegeAnnotation(role = Role.View)
	default Map<String, Map<String, Object>> getRepositories(Map<String, Object> parameterMap) throws Exception {
		throw new UnsupportedOperationException("Method is not supported");
	}

	//----------------------------------------------------------------------------------------------------------------
	//--- ENGINE
	//----------------------------------------------------------------------------------------------------------------
	
	@PrivilegeAnnotation(role = Role.Connect)
	public default String getEngineHttpEndpoint() throws Exception{
		// This method and reloadModules carry no @Override and are written public. The modifier
		// changes nothing, since interface members are implicitly public.
		throw new UnsupportedOperationException("Method is not supported");
	}

	/**
	 * Tagged Admin and takes no arguments. The default throws, so a call on an implementation that
	 * does not override it reloads nothing.
	 */
	@PrivilegeAnnotation(role = Role.Admin)
	public default void reloadModules() throws Exception{
		throw new UnsupportedOperationException("Method is not supported");
	}

}
