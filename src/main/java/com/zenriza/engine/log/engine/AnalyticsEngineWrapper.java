/*
 * Decorates another IEngineClient so that the calls it forwards can be timed and the duration
 * printed to standard output. Nearly every interface method follows one pattern: read
 * System.nanoTime, call the same method on the wrapped engine with the arguments unchanged, pass a
 * method label and the start time to printExecutionTime, then return the delegate's result. Two
 * methods break the pattern: reloadModules never reaches the wrapped engine, and
 * markInactiveSessionsAsDead is forwarded untimed. The only state is the wrapped engine, set once
 * in the constructor, and the static debug flag, which switches printing on or off for every
 * instance at once.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.security.PrivilegeAnnotation;
import com.zenriza.engine.core.security.Role;
import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.xml.sax.SAXException;

/**
 * The Analytics engine wrapper.
 */
public class AnalyticsEngineWrapper implements IEngineClient {
	/**
	 * The engine to wrap.
	 */
	private IEngineClient engine;
	/**
	 * Is the wrapper in debug mode.
	 */
	private static boolean debug = false;

    public static final String MAP_SCHEDULE_NAME = "scheduleName";

    public static final String MAP_SCHEDULE_TRIGGER_NAME = "triggerName";

    public static final String MAP_SCHEDULE_JOB_NAME = "jobName";

    public static final String MAP_SCHEDULE_DELIVERY_NAME = "deliveryName";

	/**
	 * Create the wrapper.
	 * 
	 * @param engine
	 *            The engine to use.
	 */
	public AnalyticsEngineWrapper(final IEngineClient engine) {
		// A null engine is accepted here without a check. It surfaces only as a
		// NullPointerException on the first delegated call, because no method tests the field
		// before using it.
		this.engine = engine;
	}

	/**
	 * Print the execution time for a method to the console.
	 * 
	 * @param method
	 *            The method's name.
	 * @param startTime
	 *            The start time of the method.
	 */
	private static void printExecutionTime(final String method,
	        final long startTime) {
		// debug is static and starts as false. While it stays false this method returns at once,
		// without a second clock read or any output, so the caller's single nanoTime read is the
		// whole cost of the wrapper.
		if (debug) {
			final long endTime = System.nanoTime();

			// The elapsed time is the difference of two nanoTime reads. Such reads only make sense
			// relative to each other within one JVM, not as wall-clock times.
			final long time_ns = endTime - startTime;
			// Each TimeUnit conversion truncates toward zero from the full nanosecond total, so
			// these are cumulative totals rather than components; the modulo steps below split
			// them into parts. Example: 62,005,000,123 ns gives 62005 ms, 62 s, 1 min and 0 h.
			final long time_ms = TimeUnit.NANOSECONDS.toMillis(time_ns);
			final long time_sec = TimeUnit.NANOSECONDS.toSeconds(time_ns);
			final long time_min = TimeUnit.NANOSECONDS.toMinutes(time_ns);
			final long time_hour = TimeUnit.NANOSECONDS.toHours(time_ns);

			// The line is written with several separate print calls, so output from concurrent
			// calls on any wrapper can interleave on System.out. Unit labels come from the
			// Messages constants and are appended as they stand.
			System.out.print("\n" + method
			        + Messages.AnalyticsEngineWrapper_1); //$NON-NLS-1$
			// Hours are printed as the raw total with no modulo, so a call lasting over a day
			// shows 25 rather than wrapping back to 1. With 0 h, as in the worked example, this
			// part is skipped.
			if (time_hour > 0) {
				System.out.print(time_hour + Messages.AnalyticsEngineWrapper_2); //$NON-NLS-1$
			}
			// Each guard tests the total, not the remainder, so a zero component can still print.
			// Exactly 60 s gives time_min 1 and time_sec 60, which prints 1 minute and then 0
			// seconds. For 62,005,000,123 ns this prints 1.
			if (time_min > 0) {
				System.out.print((time_min % 60)
				        + Messages.AnalyticsEngineWrapper_3); //$NON-NLS-1$
			}
			// For the worked example, 62 % 60 prints 2.
			if (time_sec > 0) {
				System.out.print((time_sec % 60)
				        + Messages.AnalyticsEngineWrapper_4); //$NON-NLS-1$
			}
			if (time_ms > 0) {
				// The modulo uses the double literal 1000.0, so the long is promoted and printed
				// with a decimal part: 62005 ms prints as 5.0, not 5.
				System.out.print((time_ms % 1000.0)
				        + Messages.AnalyticsEngineWrapper_5); //$NON-NLS-1$
			}
			// This is also double arithmetic: 62,005,000,123 % 1000000.0 prints 123.0. A call
			// shorter than one millisecond prints only this part, and a zero difference prints
			// just the method header and the closing newline.
			if (time_ns > 0) {
				System.out.print((time_ns % 1000000.0)
				        + Messages.AnalyticsEngineWrapper_6); //$NON-NLS-1$
			}
			System.out.print("\n"); //$NON-NLS-1$
		}
	}

	/* @see com.zenriza.engine.core.IEngineClient#aggregateVariable(java.lang.String, java.lang.String, java.lang.String, int, java.lang.String) */
	@Override
	public Map<String, Object> aggregateVariable(final String sessionId,
	        final String actionId, final String variableName, final int function,
	        final String filter) throws Exception {
		// The start time is read immediately before delegating, so the measured span covers only
		// the wrapped engine's call. The function code and filter are forwarded without being
		// checked here.
		final long startTime = System.nanoTime();
		// The result is kept in a local so the timing can be printed after the call but before
		// returning. If the delegate throws, control never reaches printExecutionTime, so failed
		// calls leave no timing line.
		final Map<String, Object> result = engine.aggregateVariable(sessionId, actionId,
		        variableName, function, filter);
		printExecutionTime("aggregateVariable", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#aggregateVariables(java.lang.String, java.lang.String, java.util.List, int, java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> aggregateVariables(
	        final String sessionId, final String xPath, final List<String> lstVariables,
	        final int calcType, final String separ) throws Exception {
		// This overload and the one that adds a condition both report under the label
		// aggregateVariables, so debug output cannot tell them apart.
		final long startTime = System.nanoTime();
		final Map<String, Map<String, Object>> result = engine
		        .aggregateVariables(sessionId, xPath, lstVariables, calcType, separ);
		printExecutionTime("aggregateVariables", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#aggregateVariables(java.lang.String, java.lang.String, java.util.List, int, java.lang.String, java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> aggregateVariables(
	        final String sessionId, final String xPath, final List<String> lstVariables,
	        final int calcType, final String separ, final String condition)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The extra condition argument goes last, which selects the delegate's six-argument
		// overload rather than the five-argument one above.
		final Map<String, Map<String, Object>> result = engine
		        .aggregateVariables(sessionId, xPath, lstVariables, calcType, separ, condition);
		printExecutionTime("aggregateVariables", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#deleteSession(java.lang.String) */
	@Override
	public int deleteSession(final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		// The int returned by the delegate is passed back unchanged. Its meaning is defined by the
		// wrapped engine, not here.
		final int result = engine.deleteSession(sessionId);
		printExecutionTime("deleteSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#executeDelivery(java.lang.String, java.util.Map) */
	@Override
	public String executeDelivery(final String deliveryAlias,
	        final Map<String, Object> options) throws Exception {
		final long startTime = System.nanoTime();
		// The options map is forwarded as the same reference, not a copy, so any change the
		// delegate makes to it is visible to the caller.
		final String result = engine.executeDelivery(deliveryAlias, options);
		printExecutionTime("executeDelivery", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#executeSession(java.lang.String) */
	@Override
	public int executeSession(final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		// The printed time covers whatever the delegate does before it returns. The wrapper adds
		// no waiting of its own.
		final int result = engine.executeSession(sessionId);
		printExecutionTime("executeSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#existDelivery(java.util.Map) */
	@Override
	public boolean existDelivery(final Map<String, Object> parameterMap)
	        throws Exception {
		final long startTime = System.nanoTime();
		// True and false answers are timed and returned in the same way; only an exception skips
		// the timing output.
		final boolean result = engine.existDelivery(parameterMap);
		printExecutionTime("existDelivery", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#get(java.util.Map) */
	@Override
	public Map<String, Object> get(final Map<String, Object> sqlInfo)
	        throws Exception, UnknownHostException, SAXException, IOException {
		final long startTime = System.nanoTime();
		// The extra exception types in the throws clause are all subclasses of Exception, so a
		// caller handling Exception covers them. The wrapper neither catches nor translates any of
		// them.
		final Map<String, Object> result = engine.get(sqlInfo);
		printExecutionTime("get", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionCode(java.lang.String, java.lang.String) */
	@Override
	public String getActionCode(final String sessionId, final String actionId)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The label given to printExecutionTime is a string literal. If the method is renamed, the
		// label has to be updated by hand to match.
		final String result = engine.getActionCode(sessionId, actionId);
		printExecutionTime("getActionCode", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionExecutedCode(java.lang.String, java.lang.String) */
	@Override
	public String getActionExecutedCode(final String sessionId,
	        final String actionId) throws Exception {
		final long startTime = System.nanoTime();
		// Arguments reach the delegate in the order they arrive, so a caller that swaps sessionId
		// and actionId is not detected here.
		final String result = engine.getActionExecutedCode(sessionId, actionId);
		printExecutionTime("getActionExecutedCode", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionExtInfo(java.lang.String, java.lang.String) */
	@Override
	public Map<String, Object> getActionExtInfo(final String sessionId,
	        final String keySessionId) throws Exception {
		final long startTime = System.nanoTime();
		// The second argument is named keySessionId and is forwarded in second position as it
		// stands.
		final Map<String, Object> result = engine.getActionExtInfo(sessionId, keySessionId);
		printExecutionTime("getActionExtInfo", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionId(java.lang.String, java.lang.String) */
	@Override
	public String getActionId(final String sessionId, final String xPath)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The xPath string is forwarded unparsed. Any error in it is raised by the delegate and
		// propagates without a timing line.
		final String result = engine.getActionId(sessionId, xPath);
		printExecutionTime("getActionId", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionInfo(java.util.Map) */
	@Override
	public Map<String, Object> getActionInfo(final Map<String, Object> parameterMap)
	        throws Exception {
		final long startTime = System.nanoTime();
		// This map-based overload shares the getActionInfo label with the two-string overload
		// below.
		final Map<String, Object> result = engine.getActionInfo(parameterMap);
		printExecutionTime("getActionInfo", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionInfo(java.lang.String, java.lang.String) */
	@Override
	public Map<String, Object> getActionInfo(final String sessionId,
	        final String actionId) throws Exception {
		final long startTime = System.nanoTime();
		// Two-string overload of getActionInfo. Its timing line has the same form as the map-based
		// one.
		final Map<String, Object> result = engine.getActionInfo(sessionId,
		        actionId);
		printExecutionTime("getActionInfo", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionLstVariables(java.lang.String, java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> getActionLstVariables(
	        final String sessionId, final String actionId) throws Exception {
		final long startTime = System.nanoTime();
		final Map<String, Map<String, Object>> result = engine
		        .getActionLstVariables(sessionId, actionId);
		printExecutionTime("getActionLstVariables", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionStatus(java.lang.String, java.lang.String) */
	@Override
	public int getActionStatus(final String sessionId, final String actionId)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The int status comes straight from the delegate and is not mapped or checked.
		final int result = engine.getActionStatus(sessionId, actionId);
		printExecutionTime("getActionStatus", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getActionVariable(java.lang.String, java.lang.String, java.lang.String) */
	@Override
	public Map<String, Object> getActionVariable(final String sessionId,
	        final String actionId, final String varName) throws Exception {
		final long startTime = System.nanoTime();
		// Three identifiers are forwarded in the same order the delegate's three-string method
		// takes them.
		final Map<String, Object> result = engine.getActionVariable(sessionId, actionId,
		        varName);
		printExecutionTime("getActionVariable", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getApiVersion() */
	@Override
	public String getApiVersion() throws Exception {
		final long startTime = System.nanoTime();
		// Parameterless queries such as this reach the delegate on every call, because the wrapper
		// caches nothing.
		final String result = engine.getApiVersion();
		printExecutionTime("getApiVersion", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getDeliveries(java.util.Map) */
	@Override
	public Map<String, Map<String, Object>> getDeliveries(
	        final Map<String, Object> options) throws Exception {
		final long startTime = System.nanoTime();
		// The options map is forwarded as is, with no keys added or removed by the wrapper.
		final Map<String, Map<String, Object>> result = engine
		        .getDeliveries(options);
		printExecutionTime("getDeliveries", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getEngineName(java.lang.String) */
	@Override
	public String getEngineName(final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		// The engine name is looked up by the delegate for each session; the wrapper keeps no
		// per-session state.
		final String result = engine.getEngineName(sessionId);
		printExecutionTime("getEngineName", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getEngineVersion() */
	@Override
	public String getEngineVersion() throws Exception {
		final long startTime = System.nanoTime();
		final String result = engine.getEngineVersion();
		printExecutionTime("getEngineVersion", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getIsSemaphore(java.lang.String) */
	@Override
	public boolean getIsSemaphore(final String semaphoreCode) throws Exception {
		final long startTime = System.nanoTime();
		// This and setSemaphore below both pass semaphoreCode through unchanged. Each is timed
		// under its own label.
		final boolean result = engine.getIsSemaphore(semaphoreCode);
		printExecutionTime("getIsSemaphore", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLogProperties(java.util.Map) */
	@Override
	public Map<String, Object> getLogProperties(final Map<String, Object> parameters)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The parameters map passes through untouched, and the returned map is the delegate's own
		// object.
		final Map<String, Object> result = engine.getLogProperties(parameters);
		printExecutionTime("getLogProperties", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstChildIds(java.lang.String, java.lang.String) */
	@Override
	public List<String> getLstChildIds(final String sessionId, final String actionId)
	        throws Exception {
		final long startTime = System.nanoTime();
		// If the delegate returns a null or empty list, the wrapper returns it as is and does not
		// substitute an empty list.
		final List<String> result = engine.getLstChildIds(sessionId, actionId);
		printExecutionTime("getLstChildIds", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstDeliveries(java.util.Map) */
	@Override
	public List<String> getLstDeliveries(final Map<String, Object> options)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The options map goes to the delegate as the same reference the caller passed in.
		final List<String> result = engine.getLstDeliveries(options);
		printExecutionTime("getLstDeliveries", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstInstanciatedIds(java.lang.String, java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> getLstInstanciatedIds(
	        final String sessionId, final String actionId) throws Exception {
		final long startTime = System.nanoTime();
		// The label here is spelled exactly as the method name, getLstInstanciatedIds, so debug
		// output matches the interface.
		final Map<String, Map<String, Object>> result = engine
		        .getLstInstanciatedIds(sessionId, actionId);
		printExecutionTime("getLstInstanciatedIds", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstRootSessionVariables(java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> getLstRootSessionVariables(
	        final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		// The root-level and plain getLstSessionVariables calls are separate delegate methods,
		// each with its own label.
		final Map<String, Map<String, Object>> result = engine
		        .getLstRootSessionVariables(sessionId);
		printExecutionTime("getLstRootSessionVariables", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstSchedules(java.lang.String) */
	@Override
	public List<Map<String, Object>> getLstSchedules(final String deliveryAlias)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The list of schedule maps is the delegate's own object and is returned without copying.
		final List<Map<String, Object>> result = engine.getLstSchedules(deliveryAlias);
		printExecutionTime("getLstSchedules", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstSession(java.util.Map) */
	@Override
	public Map<String, Map<String, Object>> getLstSession(
	        final Map<String, Object> param) throws Exception {
		final long startTime = System.nanoTime();
		// Whatever filtering param describes is done by the delegate; the wrapper does not inspect
		// the map.
		final Map<String, Map<String, Object>> result = engine
		        .getLstSession(param);
		printExecutionTime("getLstSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstSessionVariables(java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> getLstSessionVariables(
	        final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		final Map<String, Map<String, Object>> result = engine
		        .getLstSessionVariables(sessionId);
		printExecutionTime("getLstSessionVariables", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstSessionErrors(java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> getLstSessionErrors(
	        final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		// Errors and warnings come from separate delegate calls, each timed under its own label.
		final Map<String, Map<String, Object>> result = engine
		        .getLstSessionErrors(sessionId);
		printExecutionTime("getLstSessionErrors", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstSessionWarnings(java.lang.String) */
	@Override
	public Map<String, Map<String, Object>> getLstSessionWarnings(
	        final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		final Map<String, Map<String, Object>> result = engine
		        .getLstSessionWarnings(sessionId);
		printExecutionTime("getLstSessionWarnings", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getLstTriggers() */
	@Override
	public List<String> getLstTriggers() throws Exception {
		final long startTime = System.nanoTime();
		// No arguments are sent; the list is whatever the delegate returns.
		final List<String> result = engine.getLstTriggers();
		printExecutionTime("getLstTriggers", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getRemoteSessions(java.util.Map) */
	@Override
	public Map<String, Object> getRemoteSessions(final Map<String, Object> parameterMap)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The parameter map is passed by reference, so changes made to it on either side are
		// shared.
		final Map<String, Object> result = engine.getRemoteSessions(parameterMap);
		printExecutionTime("getRemoteSessions", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getRepositories(java.util.Map) */
	@Override
	public Map<String, Map<String, Object>> getRepositories(
	        final Map<String, Object> parameterMap) throws Exception {
		final long startTime = System.nanoTime();
		final Map<String, Map<String, Object>> result = engine
		        .getRepositories(parameterMap);
		printExecutionTime("getRepositories", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getSessionInfo(java.lang.String) */
	@Override
	public Map<String, Object> getSessionInfo(final String sessionId)
	        throws Exception {
		final long startTime = System.nanoTime();
		// Session details come back as the delegate's map, unchanged.
		final Map<String, Object> result = engine.getSessionInfo(sessionId);
		printExecutionTime("getSessionInfo", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getTriggerDetail(java.lang.String) */
	@Override
	public Map<String, Object> getTriggerDetail(final String triggerName)
	        throws Exception {
		final long startTime = System.nanoTime();
		// triggerName is forwarded without checking whether the trigger exists; a missing trigger
		// is handled by the delegate.
		final Map<String, Object> result = engine.getTriggerDetail(triggerName);
		printExecutionTime("getTriggerDetail", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getVersion() */
	@Override
	public Map<String, Object> getVersion() throws Exception {
		final long startTime = System.nanoTime();
		// getVersion and getVersions are distinct delegate calls with distinct labels: one returns
		// a map and the other a string.
		final Map<String, Object> result = engine.getVersion();
		printExecutionTime("getVersion", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#getVersions() */
	@Override
	public String getVersions() throws Exception {
		final long startTime = System.nanoTime();
		final String result = engine.getVersions();
		printExecutionTime("getVersions", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#initSession(java.lang.String, java.util.Map) */
	@Override
	public String initSession(final String deliveryId, final Map<String, Object> options)
	        throws Exception {
		final long startTime = System.nanoTime();
		// initSession and initSessionWithStream report under different labels, so their times can
		// be compared in debug output.
		final String result = engine.initSession(deliveryId, options);
		printExecutionTime("initSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#initSessionWithStream(java.lang.Object, java.util.Map) */
	@Override
	public String initSessionWithStream(final Object stream,
	        final Map<String, Object> options) throws Exception {
		final long startTime = System.nanoTime();
		// The stream is typed as Object and is forwarded without being read, opened or closed
		// here, so its lifetime is up to the caller and the delegate.
		final String result = engine.initSessionWithStream(stream, options);
		printExecutionTime("initSessionWithStream", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#invokeCommand(java.util.Map) */
	@Override
	public Map<String, Object> invokeCommand(final Map<String, Object> options)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The command map goes to the delegate unchanged, and any reply map comes back unchanged.
		final Map<String, Object> result = engine.invokeCommand(options);
		printExecutionTime("invokeCommand", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#isConnected() */
	@Override
	public boolean isConnected() throws Exception {
		final long startTime = System.nanoTime();
		// Even the connectivity check is delegated and timed. If the delegate throws rather than
		// returning false, no timing line is printed.
		final boolean result = engine.isConnected();
		printExecutionTime("isConnected", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#isRunningSession(java.lang.String) */
	@Override
	public boolean isRunningSession(final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		// The boolean answer is the delegate's, taken at the moment of the call.
		final boolean result = engine.isRunningSession(sessionId);
		printExecutionTime("isRunningSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#pauseTrigger(java.util.Map) */
	@Override
	public void pauseTrigger(final Map<String, Object> options) throws Exception {
		final long startTime = System.nanoTime();
		// Void delegate calls have no result to hold, so the timing is printed as soon as the call
		// returns.
		engine.pauseTrigger(options);
		printExecutionTime("pauseTrigger", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#purgeLogs(java.util.Date) */
	@Override
	public int purgeLogs(final Date logsLimitDate) throws Exception {
		final long startTime = System.nanoTime();
		// Both purgeLogs overloads print under the same label. This one forwards the caller's Date
		// reference itself, so the caller and the delegate share that mutable object.
		final int result = engine.purgeLogs(logsLimitDate);
		printExecutionTime("purgeLogs", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#purgeLogs(java.util.Map) */
	@Override
	public int purgeLogs(final Map<String, Object> param) throws Exception {
		final long startTime = System.nanoTime();
		// Map-based purgeLogs overload; its int result comes straight from the delegate.
		final int result = engine.purgeLogs(param);
		printExecutionTime("purgeLogs", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#putDelivery(java.lang.Object, java.util.Map) */
	@Override
	public void putDelivery(final Object delivery, final Map<String, Object> parameters)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The delivery object is forwarded without inspection, so which types are accepted is
		// decided by the delegate.
		engine.putDelivery(delivery, parameters);
		printExecutionTime("putDelivery", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#removeDelivery(java.util.Map) */
	@Override
	public void removeDelivery(final Map<String, Object> parameters)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The parameters map is forwarded as the same reference.
		engine.removeDelivery(parameters);
		printExecutionTime("removeDelivery", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#removeJobTrigger(java.lang.String) */
	@Override
	public int removeJobTrigger(final String triggerName) throws Exception {
		final long startTime = System.nanoTime();
		// The int result of removing the trigger comes back unchanged from the delegate.
		final int result = engine.removeJobTrigger(triggerName);
		printExecutionTime("removeJobTrigger", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#restartSession(java.lang.String) */
	@Override
	public int restartSession(final String sessionId) throws Exception {
		final long startTime = System.nanoTime();
		// Both restartSession overloads share one label, so output does not show which overload
		// ran.
		final int result = engine.restartSession(sessionId);
		printExecutionTime("restartSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#restartSession(java.util.Map) */
	@Override
	public int restartSession(final Map<String, Object> options) throws Exception {
		final long startTime = System.nanoTime();
		// This is the map-based restartSession overload.
		final int result = engine.restartSession(options);
		printExecutionTime("restartSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#resumeTrigger(java.util.Map) */
	@Override
	public void resumeTrigger(final Map<String, Object> options) throws Exception {
		final long startTime = System.nanoTime();
		// Like pauseTrigger above, this is a void call, and its timing is printed right after the
		// delegate returns.
		engine.resumeTrigger(options);
		printExecutionTime("resumeTrigger", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#scheduleDeliv(java.util.Map) */
	@Override
	public Map<String, Object> scheduleDeliv(final Map<String, Object> options)
	        throws Exception {
		final long startTime = System.nanoTime();
		// scheduleDeliv returns a map while scheduleDelivery returns an int. They are separate
		// delegate methods with separate labels.
		final Map<String, Object> result = engine.scheduleDeliv(options);
		printExecutionTime("scheduleDeliv", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#scheduleDelivery(java.util.Map) */
	@Override
	public int scheduleDelivery(final Map<String, Object> options)
	        throws Exception {
		final long startTime = System.nanoTime();
		// All three scheduleDelivery overloads print the same label.
		final int result = engine.scheduleDelivery(options);
		printExecutionTime("scheduleDelivery", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#scheduleDelivery(java.lang.String, java.lang.String, int, java.util.List) */
	@Override
	public int scheduleDelivery(final String triggerName, final String deliveryAlias,
	        final int executionMode, final List<Map<String, Object>> lstSchedules)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The four arguments keep their order, which selects the delegate's four-argument
		// overload.
		final int result = engine.scheduleDelivery(triggerName, deliveryAlias, executionMode, lstSchedules);
		printExecutionTime("scheduleDelivery", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#scheduleDelivery(java.lang.String, java.lang.String, int, java.lang.String, int, java.util.List) */
	@Override
	public int scheduleDelivery(final String triggerName, final String deliveryAlias,
	        final int executionMode, final String mailFrom, final int mailSmtp,
	        final List<Map<String, Object>> lstSchedules) throws Exception {
		final long startTime = System.nanoTime();
		// mailFrom and mailSmtp sit between executionMode and lstSchedules, matching the
		// delegate's six-argument overload. No defaults are filled in here.
		final int result = engine.scheduleDelivery(triggerName, deliveryAlias, executionMode, mailFrom,
		        mailSmtp, lstSchedules);
		printExecutionTime("scheduleDelivery", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#scheduleLogsPurge(java.lang.String, java.util.List, java.util.Map) */
	@Override
	public Map<String, Object> scheduleLogsPurge(final String triggerName,
	        final List<Map<String, Object>> lstSchedules, final Map<String, Object> rules)
	        throws Exception {
		final long startTime = System.nanoTime();
		// scheduleLogsPurge and schedulePurgeLog take the same arguments but call different
		// delegate methods with different result types and labels.
		final Map<String, Object> result = engine.scheduleLogsPurge(triggerName, lstSchedules,
		        rules);
		printExecutionTime("scheduleLogsPurge", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#schedulePurgeLog(java.lang.String, java.util.List, java.util.Map) */
	@Override
	public int schedulePurgeLog(final String triggerName,
	        final List<Map<String, Object>> lstSchedules, final Map<String, Object> rules)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The int result of schedulePurgeLog is returned unchanged.
		final int result = engine.schedulePurgeLog(triggerName, lstSchedules, rules);
		printExecutionTime("schedulePurgeLog", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#setActionVariableByName(java.lang.String, java.lang.String, java.util.Map) */
	@Override
	public void setActionVariableByName(final String sessionId, final String actionId,
	        final Map<String, Object> variable) throws Exception {
		final long startTime = System.nanoTime();
		// The variable map is forwarded as the same reference to the delegate.
		engine.setActionVariableByName(sessionId, actionId, variable);
		printExecutionTime("setActionVariableByName", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#setSemaphore(boolean, java.lang.String) */
	@Override
	public String setSemaphore(final boolean isLock, final String semaphoreCode)
	        throws Exception, OtherExceptionI {
		final long startTime = System.nanoTime();
		// OtherExceptionI is declared alongside Exception; whatever the delegate throws passes
		// straight up unwrapped.
		final String result = engine.setSemaphore(isLock, semaphoreCode);
		printExecutionTime("setSemaphore", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#soapServerAction(java.util.Map) */
	@Override
	public void soapServerAction(final Map<String, Object> parameterMap)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The parameter map passes through unchanged, and nothing is returned.
		engine.soapServerAction(parameterMap);
		printExecutionTime("soapServerAction", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#stopEngine(boolean) */
	@Override
	public void stopEngine(final boolean force) throws Exception {
		final long startTime = System.nanoTime();
		// If stopping makes the delegate throw, the exception propagates and no timing line is
		// printed.
		engine.stopEngine(force);
		printExecutionTime("stopEngine", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#stopEngine(java.util.Map) */
	@Override
	public void stopEngine(final Map<String, Object> options) throws Exception {
		final long startTime = System.nanoTime();
		// Both stopEngine overloads share one label.
		engine.stopEngine(options);
		printExecutionTime("stopEngine", startTime); //$NON-NLS-1$
	}

	/* @see com.zenriza.engine.core.IEngineClient#stopSession(java.lang.String, boolean) */
	@Override
	public int stopSession(final String sessionId, final boolean force)
	        throws Exception {
		final long startTime = System.nanoTime();
		// The force flag is forwarded unchanged alongside the session id.
		final int result = engine.stopSession(sessionId, force);
		printExecutionTime("stopSession", startTime); //$NON-NLS-1$
		return result;
	}

	/* @see com.zenriza.engine.core.IEngineClient#waitSession(java.util.Map) */
	@Override
	public Map<String, Object> waitSession(final Map<String, Object> parameterMap)
	        throws Exception {
		final long startTime = System.nanoTime();
		// Any waiting the delegate does is included in the printed time, so long waits show up
		// directly in the debug output.
		final Map<String, Object> result = engine.waitSession(parameterMap);
		printExecutionTime("waitSession", startTime); //$NON-NLS-1$
		return result;
	}

	public void reloadModules() throws Exception {
		throw new Exception(
		        Messages.AnalyticsEngineWrapper_unsupportedOperation);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zenriza.engine.core.IEngineClient#markInactiveSessionsAsDead()
	 */
	@Override
	@PrivilegeAnnotation(role = Role.Admin)
	public int markInactiveSessionsAsDead() throws Exception {
		// This call skips timing entirely, so printExecutionTime never runs for it even in debug
		// mode. The Role.Admin PrivilegeAnnotation has no effect by itself in Java, and this class
		// performs no role check.
		return engine.markInactiveSessionsAsDead();
	}
}
