/*
 * Keeps a process-wide cache of engine sessions keyed by host, port, user and password, and sends
 * every remote operation through getEngine. getEngine reuses a cached session whose connection
 * check passes and otherwise creates one through EngineFactory. The public methods build parameter
 * maps for delivery, trigger, schedule and purge calls and pass them to an AnalyticsEngineWrapper.
 * Some of them rethrow failures; the rest log them and return false, null, an empty collection or
 * nothing. Version checks read the "runtime" entry of getVersion and compare it part by part in
 * isRuntimeAtLeast; the results pick trigger group names, schedule filtering and the upload path
 * in publishDelivery.
 */
package com.zenriza.engine.log.engine;

import com.healthmarketscience.rmiio.DirectRemoteInputStream;
import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.zenriza.engine.core.common.FunctionType;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.engine.core.common.ParameterType;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EngineRegistry {

	/**
	 * The single shared instance, reached through getDefault; the private constructor keeps other
	 * code from making another.
	 */
	static EngineRegistry INSTANCE = new EngineRegistry();

	private EngineRegistry(){

	}

	public static EngineRegistry getDefault(){
		return INSTANCE;
	}

	/**
	 * Maps the computeId string to its session. getEngine writes an entry only after it has
	 * confirmed a cached session or created a new one without an exception, and it replaces the
	 * old entry under the same key.
	 */
	Map<String, LocalSession> engines = new ConcurrentHashMap<>();
	private static Logger logger = LogManager.getLogger(EngineRegistry.class);

	/**
	 * Logs only the message, at debug level and without the stack trace; the methods that swallow
	 * their failures route them here.
	 */
	private void logException(Exception ex) {
		logger.debug(ex.getMessage());
	}

	/**
	 * String concatenation gives host "h", port 80, user "u", password "p" the key "h:80:u:p"; a
	 * null part becomes "null", so a null user and an empty user give different keys.
	 */
	private static String computeId(String host, Integer port, String user, String password) {
		return host + ":" + port + ":" + user + ":" + password;
	}

	/**
	 * Calls getEngine first so the cache entry is refreshed or created, then returns the raw
	 * session stored under the same key. It returns null when getEngine returns null, and
	 * getEngine's exceptions propagate.
	 */
	public synchronized LocalSession getLocalSession( String host, Integer port,
                                                      String user, String password) throws Exception {
		AnalyticsEngineWrapper engine = getEngine(host, port, user, password);
		if(engine != null) {
			String id = computeId(host, port, user, password);
			return engines.get(id);
		}
		return null;
	}

    public static boolean isConnected(AnalyticsEngineWrapper engine) throws Exception {
        return engine.isConnected() ;
    }

	/**
	 * Works in three steps: wrap and check a cached session, create a new one if there was none or
	 * the check failed or threw, then cache the session or throw the last error. Example: a cached
	 * session whose check throws sets firstError; if creation then succeeds, that error is dropped
	 * and the new session is cached and returned.
	 */
	public AnalyticsEngineWrapper getEngine( String host, Integer port,
			String user, String password) throws Exception {

		String id = computeId(host, port, user, password);
		LocalSession engine = engines.get(id);
		AnalyticsEngineWrapper wrappedEngine = null;
		Exception firstError = null;

		if (engine != null) {
			try {
				// Wrapping or checking a stale session can throw; the exception is kept and the
				// session is cleared so the creation step below runs.
				wrappedEngine = new AnalyticsEngineWrapper(engine.getRemoteObject());
				// Check connection
				if(!isConnected(wrappedEngine)){
					engine = null;
				}
			}
			catch (Exception e) {
				firstError = e;
				engine = null;
			}
		}

		if (engine == null) {
			try {
				Map<String, String> credentials = new HashMap<>();
				// Credentials are sent only for a non-empty user; otherwise create gets an empty
				// map and the password is not passed on.
				if (user != null && !user.isEmpty()) {
					credentials.put("user", user);
					credentials.put("password", password);
				}

				engine = EngineFactory.INSTANCE.create(host, port, credentials);
				wrappedEngine = new AnalyticsEngineWrapper(engine.getRemoteObject());
                // Only an exception from this check counts as failure here; a false result still
                // leaves the new session to be cached.
                isConnected(wrappedEngine);
			}
			catch (Exception e) {
				// This overwrites any error from the cached-session step, so the error thrown
				// below is the one from creation.
				firstError = e;
				engine = null;
				logException(e);
			}
		}

		if (engine != null) {
			engines.put(id, engine) ;
		}
		else if (firstError != null) {
			throw firstError;
		}

		return wrappedEngine;
	}

	/**
	 * isRuntimes17_1_16 returns false for every input, so control goes to the 17.1.14 check, which
	 * sends the fixed group "Cron Expression" in place of triggerGroup. On an older runtime
	 * nothing is sent, and failures are logged and swallowed.
	 */
	public void resumeTrigger(String host, Integer port, String user,
			String password, String triggerName, String triggerGroup) {
		try {
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("triggerName", triggerName);

			if (isRuntimes17_1_16(host, port)) {
				parameters.put("triggerGroupName", triggerGroup);
				getDefault().getEngine(host, port, user, password).resumeTrigger(parameters);
			}
			else if (isRuntimes17_1_14(host, port, user, password)) {
				parameters.put("triggerGroupName", "Cron Expression");
				getDefault().getEngine(host, port, user, password).resumeTrigger(parameters);
			}
		}
		catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Uses the same branching as resumeTrigger: on 17.1.14 or later it sends the fixed group "Cron
	 * Expression", and otherwise it sends nothing.
	 */
	public void pauseTrigger(String host, Integer port, String user,
			String password, String triggerName, String triggerGroup) {
		try {
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("triggerName", triggerName);

			if (isRuntimes17_1_16(host, port)) {
				parameters.put("triggerGroupName", triggerGroup);
				getDefault().getEngine(host, port, user, password).pauseTrigger(parameters);
			}
			else if (isRuntimes17_1_14(host, port, user, password)) {
				parameters.put("triggerGroupName", "Cron Expression");
				getDefault().getEngine(host, port, user, password).pauseTrigger(parameters);
			}
		}
		catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Sends only the trigger name; any failure, including a failed lookup, is logged and
	 * swallowed.
	 */
	public void removeJobTrigger(String host, Integer port,
			String user, String password, String triggerName, String triggerGroup) {
		try {
			getEngine(host, port, user, password).removeJobTrigger(triggerName);
		}
		catch (Exception e) {
			logException(e);
		}
	}

	public boolean isQuartz2( String host, Integer port,
			String user, String password) {
		try {
			Map<String, Object> versions =  getEngine(host, port, user, password).getVersion();
			// compareTo compares the strings character by character: "2.2.0" against "2.1.6" is
			// decided at '2' > '1' and passes, while "10.0.0" is decided at '1' < '2' and fails. A
			// non-String value throws ClassCastException, which ends in false.
			if(versions != null && versions.containsKey("scheduler_quartz") && ((String) versions.get("scheduler_quartz")).compareTo("2.1.6")>= 0) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	/**
	 * params stays null unless includeWsdl is true, and then it is {"dir": "wsdl"}. Lookup and
	 * call failures propagate.
	 */
	public List<String> getLstDeliveries(String host, Integer port, String user,
			String password, Boolean includeWsdl) throws Exception {
		AnalyticsEngineWrapper engine = getEngine(host, port, user, password);
		Map<String, Object> params = null;
		if (includeWsdl != null && includeWsdl) {
			params = new HashMap<>();
			params.put("dir", "wsdl");
		}
		return engine.getLstDeliveries(params);
	}

	/**
	 * Asks first with a map of name and trigger. If that call throws, it retries with the bare
	 * delivery name. Returns the "parameters" entry of the getDeliveryParams answer, or an empty
	 * map when the answer, that entry or the lookup is missing.
	 */
	public Map<String, Object> getDeliveryParameters(String host, Integer port, String deliveryName,
			String triggerName, String user, String password) {

		Map<String, Object> parameters = new HashMap<>();
		Map<String, Object> mapAnswer = null;

		Map<String, String> mapDeliv = new HashMap<>();
		mapDeliv.put("name", deliveryName);
		mapDeliv.put("trigger", triggerName);

		Map<String, Object> mapQuestion = new HashMap<>();
		try {
			AnalyticsEngineWrapper engine = getDefault().getEngine(
					host, port, user, password);
			try {
				mapQuestion.put(FunctionType.getDeliveryParams.name(), mapDeliv);
				mapAnswer = engine.get(mapQuestion);
			}
			catch (Exception e) {
				mapQuestion = new HashMap<>();
				mapQuestion.put(FunctionType.getDeliveryParams.name(), deliveryName);
				mapAnswer = engine.get(mapQuestion);
			}

		}
		catch (Exception failure) {
			logger.warn("unexpected", failure);
		}

		if (mapAnswer != null) {
			Map<String, Object> deliveryParams = (Map<String, Object>) mapAnswer.get(FunctionType.getDeliveryParams.name());
			if (deliveryParams != null && deliveryParams.containsKey("parameters")) {
				parameters = (Map<String, Object>) deliveryParams.get("parameters");
			}
		}

		return parameters;
	}

	/**
	 * Only the trigger name is sent. On failure it returns Collections.emptyMap(), which is
	 * immutable, so callers cannot add to it.
	 */
	public Map<String, Object> getTriggerDetails(String host, Integer port,
			String user, String password, String triggerName, String triggerGroup) {
		try {
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);
			return engine.getTriggerDetail(triggerName);
		}
		catch (Exception e) {
			logException(e);
		}
		return Collections.emptyMap();
	}

	/**
	 * True when the runtime version is at least compareTab. "S17.5.0_b3" becomes "17.5.0": 17
	 * equals 17, then 5 > 4, so it passes {17,4,2}. A version with fewer parts that matches so
	 * far, like "17.4", also passes, and so does one with more parts, like "17.4.2.1". A
	 * non-numeric part throws, and the isRuntimes callers return false.
	 */
	private boolean isRuntimeAtLeast(Map<String, Object> versions, int[] compareTab){
		// A missing "runtime" entry makes toString throw, which the isRuntimes callers also turn
		// into false.
		String version = versions.get("runtime").toString();
		version = version.toLowerCase();
		if(version.startsWith("s")){
			version = version.substring(1);
		}
		final int indexOfUnderscore = version.indexOf("_");
		if(indexOfUnderscore > -1){
            version = version.substring(0, indexOfUnderscore);
        }

		int count = 0;
		for(String versionItem:version.split("\\.")){
			if(count == compareTab.length){
				return true;
			}
			if(Integer.valueOf(versionItem) > compareTab[count]){
				return true;
			}
			// Comparing an Integer with an int unboxes it, so this is a numeric test. A smaller
			// part ends the check: "17.3" against {17,4,2} fails at 3 < 4.
			if(Integer.valueOf(versionItem) != compareTab[count]){
				return false;
			}
			count ++;
		}

		return true;
	}

	/**
	 * Resolves the engine for these credentials and delegates to the wrapper overload; a failed
	 * lookup gives false.
	 */
	public boolean isRuntimes17_4_2(String host, Integer port,
			String user, String password){

		try {
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);
			return isRuntimes17_4_2(engine);
		}
		catch (Exception e) {
			logException(e);
		}
			return false;
		}

	/**
	 * Works on an engine the caller already holds, so no cache lookup happens; version fetch or
	 * parse errors give false.
	 */
	public boolean isRuntimes17_4_2(AnalyticsEngineWrapper engine){
		try {
			Map<String, Object> versions =  engine.getVersion();
			return isRuntimeAtLeast(versions, new int[]{17,4,2});
		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	public boolean isRuntimes17_4_3(AnalyticsEngineWrapper engine){
		try {
			Map<String, Object> versions =  engine.getVersion();
			return isRuntimeAtLeast(versions, new int[]{17,4,3});
		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	/**
	 * Sends a raw map of name and repository dir; lookup and removal failures propagate to the
	 * caller.
	 */
	public void deleteDelivery(String host, Integer port, String user, String password,
			String delivName, String repo) throws Exception {
		AnalyticsEngineWrapper engine = getDefault().getEngine(host, port, user, password);
		Map deleteMap = new HashMap();
		deleteMap.put("name", delivName);
		deleteMap.put("dir", repo);
		engine.removeDelivery(deleteMap);
	}

	public boolean isRuntimes17_1_14( String host, Integer port,
			String user, String password) {
		try {
			Map<String, Object> versions =  getEngine(host, port, user, password).getVersion();
			return isRuntimeAtLeast(versions, new int[]{17,1,14});
		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	public boolean isRuntimes17_3_0(AnalyticsEngineWrapper engine){
		try {
			Map<String, Object> versions =  engine.getVersion();
			return isRuntimeAtLeast(versions, new int[]{17,3,0});
		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	public boolean isRuntimes17_3_0(String host, Integer port,
			String user, String password){
		try {
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);
			return isRuntimes17_3_0(engine);
		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	public boolean isRuntimes17_2_16( String host, Integer port,
			String user, String password) {
		try {
			Map<String, Object> versions =  getEngine(host, port, user, password).getVersion();
			return isRuntimeAtLeast(versions, new int[]{17,2,16});
		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	/**
	 * Returns false for every host and port.
	 */
	public boolean isRuntimes17_1_16(String host, Integer port) {
		return false;
	}

	/**
	 * Keeps the trigger names that start with "CRON_SystemPurgeOperation". It returns an empty
	 * list when the engine is null, there are no triggers, or the lookup fails.
	 */
	public List<String> getAllPurge(String host, Integer port,
			String user, String password) {
		List<String> purgesName = new ArrayList<>();
		try {
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);
			if(engine!=null){
				List<String> triggers = engine.getLstTriggers();
				if (!triggers.isEmpty()) {
					for (String trigger:triggers) {
						try {
							if (trigger.startsWith("CRON_SystemPurgeOperation")) {
								purgesName.add(trigger);
							}
						}
						catch (Exception e) {
							logger.warn("unexpected", e);
						}
					}
					return purgesName;
				}
			}
		}
		catch (Exception e) {
			logException(e);
		}
		return purgesName;
	}

	public DeliveryMapWrapper getDelivery(String host, Integer port, String user, String password, String deliveryName, String id, boolean isWsdl) throws Exception {
		AnalyticsEngineWrapper engine = getEngine(host, port, user, password);
		return getDelivery(engine, deliveryName, id, isWsdl);
	}

	/**
	 * A non-null id is sent as a one-element "ids" list, and isWsdl adds "dir": "wsdl". Returns
	 * null when the answer has no entry for deliveryName.
	 */
	public DeliveryMapWrapper getDelivery(AnalyticsEngineWrapper engine, String deliveryName, String id, boolean isWsdl) throws Exception {
		Map<String, Object> params = new HashMap<>();
		if (id != null) {
			List<String> ids = new ArrayList<>();
			ids.add(id);
			params.put("ids", ids);
		}
		if (isWsdl) {
			params.put("dir", "wsdl");
		}
		Map<String, Map<String,Object>> deliveries = engine.getDeliveries(params);
		if (deliveries.containsKey(deliveryName)) {
			return new DeliveryMapWrapper(deliveryName, deliveries.get(deliveryName));
		}
		return null;

	}

	/**
	 * Asks with name, noScheduleInfo and dir, then retries with the bare name if that throws; an
	 * exception from the retry propagates. Unlike the id-based overload, it wraps the answer entry
	 * even when that entry is absent.
	 */
	public DeliveryMapWrapper getDelivery(String host, Integer port, String user, String password, String deliveryName, String dir) throws Exception {
		Map<String, Object> mapAnswer = null;
		AnalyticsEngineWrapper engine = getEngine(host, port, user, password);
		Map<String, Object> mapQuestion = new HashMap<>();

		Map<String, Object> mapDeliv = new HashMap<>();
		mapDeliv.put("name", deliveryName);
		mapDeliv.put("noScheduleInfo", true);
		mapDeliv.put("dir", dir);
		try {
			mapQuestion.put(FunctionType.getDeliveryParams.name(), mapDeliv);
			mapAnswer = engine.get(mapQuestion);
		}
		catch (Exception e) {
			mapQuestion = new HashMap<>();
			mapQuestion.put(FunctionType.getDeliveryParams.name(), deliveryName);
			mapAnswer = engine.get(mapQuestion);
		}

		return new DeliveryMapWrapper(deliveryName, (Map<String, Object>) mapAnswer.get(FunctionType.getDeliveryParams.name()));
	}

	/**
	 * Synchronized with getLocalSession on this instance, so uploads and session lookups run one
	 * at a time. The wsdl flag sets "toDir" to "wsdl" and queues a "build" action for after the
	 * upload.
	 */
	public synchronized void publishDelivery(String host, Integer port, String user,
			String password, InputStream in, String name, Boolean asWsdl) throws Exception {
		LocalSession session = getLocalSession(host, port, user, password);
		AnalyticsEngineWrapper engine = new AnalyticsEngineWrapper(session.getRemoteObject());
		Map<String, Object> params = new HashMap<>();
		Map<String, Object> wsdlParams = null;
		params.put("name", name);
		if (asWsdl != null && asWsdl) {
			params.put("toDir", "wsdl");
			wsdlParams = new HashMap<>();
			wsdlParams.put("action", "build");
		}
		String version = engine.getApiVersion();
		Map<String, Object> connectionInfo = null;
		// Both version checks compare the parts as numbers. Below "s17.6.3" no connection info is
		// fetched, so the upload always takes the remote-stream path.
		if (isRuntimeAtLeast(Map.of("runtime", version), new int[]{17,6,3})) {
			connectionInfo = session.getConnectionInformation();
		}
		// HTTP upload is chosen only when the session reports a protocol equal to "http"; a
		// missing entry or any other value takes the stream path.
		boolean isHttp = (connectionInfo != null && connectionInfo.get("protocol")!=null && connectionInfo.get("protocol").equals("http"));
		if (isHttp) {
			engine.putDelivery(in, params);
		}
		else {
			Object remoteStream = null;
			// "s17.6.3" passes at 17 > 1 and gets the direct stream, while "1.5.9" fails at 5 < 6
			// and gets the GZIP stream.
			if (isRuntimeAtLeast(Map.of("runtime", version), new int[]{1,6,0,3})) {
				remoteStream = new DirectRemoteInputStream(new BufferedInputStream(in), true);
	        }
			else {
				remoteStream = new GZIPRemoteInputStream(new BufferedInputStream(in));
			}
			engine.putDelivery(remoteStream, params);
		}

		// Runs only after putDelivery returned normally, since an upload exception leaves the
		// method first.
		if (wsdlParams != null) {
			engine.soapServerAction(wsdlParams);
		}
	}

	/**
	 * The int port is boxed for getEngine; lookup failures propagate instead of giving false.
	 */
	public boolean isConnected(String host, int port, String user, String password) throws Exception{
		AnalyticsEngineWrapper engine = getEngine(host, port, user, password);
		return isConnected(engine);
	}

	public List<Map<String, Object>> getLstSchedules(String host, Integer port,
			String user, String password,
			String name) {
		try {
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);
			// On runtime 17.3.0 or later the name is replaced by null before the call. Failures
			// return null, not an empty list.
			if (isRuntimes17_3_0(host, port, user, password)) {
				name  = null;
			}
			return engine.getLstSchedules(name);
		}
		catch (Exception e) {
			logException(e);
		}
		return null;
	}

	public boolean isSchedulePaused(String host, int port, String user, String password, String triggerName, String deliveryTriggerGroup) {
		try {
			AnalyticsEngineWrapper engine = getDefault().getEngine(host, port, user, password);
			Map<String, Object> triggerDetail = engine.getTriggerDetail(triggerName);
			if (triggerDetail == null || !triggerDetail.containsKey("triggerState")){
                return false;
            }

			Object triggerState = triggerDetail.get("triggerState");
			// A String state counts as paused when it equals "PAUSED" in any case, and an Integer
			// state when it equals 1. Any other type or value, or a missing detail, gives false.
			if (triggerState instanceof String)	{
				if (((String)triggerState).equalsIgnoreCase("PAUSED")) {
					return true;
				}
				return false;
			}
			if (triggerState instanceof Integer) {
				if (((Integer)triggerState).intValue()==1) {
					return true;
				}
				return false;
			}
			else{
				return false;
			}

		}
		catch (Exception e) {
			logException(e);
		}
		return false;
	}

	public boolean isExternalizedDelivery(String host, int port,
			String user, String password, String deliveryName, String repoDir, String logLevel) {
		// Stays false unless the answer carries an "externalized" entry. A missing answer map or a
		// failed lookup is logged at warn and also gives false.
		boolean externalized = false;
		try {
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);

			Map<String, Object> mapDeliv = new HashMap<>();
			mapDeliv.put("name", deliveryName);
			mapDeliv.put("noScheduleInfo", true);
			mapDeliv.put("dir", repoDir);
			mapDeliv.put("logLevel", logLevel);
			Map<String, Object> mapAnswer = null;
			Map<String, Object> mapQuestion = new HashMap<>();

			mapQuestion.put(FunctionType.getDeliveryParams.name(), mapDeliv);
			mapAnswer = engine.get(mapQuestion);
			Map<String, Object> mapDeliveryParams = (Map<String, Object>) mapAnswer.get(FunctionType.getDeliveryParams.name());
			if (mapDeliveryParams.containsKey("externalized")) {
				externalized = (Boolean) mapDeliveryParams.get("externalized");
			}

		}
		catch (Exception failure) {
			logger.warn("unexpected", failure);
		}
		return externalized;
	}

	public String[] getDeliveryConfiguration(String host, int port, String user, String password, String deliveryName, String repoDir, String logLevel) {
		String confs = null;
		try {
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);

			Map<String, Object> mapDeliv = new HashMap<>();
			mapDeliv.put("name", deliveryName);
			mapDeliv.put("noScheduleInfo", true);
			mapDeliv.put("dir", repoDir);
			mapDeliv.put("logLevel", logLevel);
			Map<String, Object> mapAnswer = null;
			Map<String, Object> mapQuestion = new HashMap<>();

			mapQuestion.put(FunctionType.getDeliveryParams.name(), mapDeliv);
			mapAnswer = engine.get(mapQuestion);

			Map<String, Object> mapDeliveryParams = (Map<String, Object>) mapAnswer.get(FunctionType.getDeliveryParams.name());

			if (mapDeliveryParams.containsKey("configurationCode")) {
				confs = (String) mapDeliveryParams.get("configurationCode");
			}
		}
		catch (Exception failure) {
			logger.warn("unexpected", failure);
		}
		// Splits on single spaces, so "a b  c" gives ["a", "b", "", "c"]. Returns null when the
		// entry is absent or the call failed.
		return confs == null?null:confs.split(" ");
	}

	/**
	 * Every failure, including the lookup, is wrapped in a RuntimeException, so callers never see
	 * the checked cause directly.
	 */
	public void executeDelivery(String host, int port, String user, String password, String deliveryName, String sessionName,
			Map<String, Object> variables, String configuration, String repoDir, String logLevel) throws RuntimeException, Exception{
		try {
			Map<String, Object> outParameters = new HashMap<>();
			AnalyticsEngineWrapper engine =  getDefault().getEngine(host, port, user, password);

			if (sessionName != null && !sessionName.isEmpty()){
				outParameters.put("sessName", sessionName);
			}
			if (variables != null && !variables.isEmpty()){
				outParameters.put("variables", variables);
			}
			if (configuration != null){
				outParameters.put(ParameterType.configuration.name(), configuration);
			}
			if (logLevel != null){
				outParameters.put("logLevel", logLevel);
			}
			outParameters.put("launchMode", "WEB_INTERACTIVE");
			outParameters.put("executionMode", "MEMORY");
			outParameters.put("dir", repoDir);
			// The local host name lookup can throw UnknownHostException, which the catch below
			// wraps like any other failure.
			outParameters.put("guestHost", InetAddress.getLocalHost().getHostName());
			engine.executeDelivery(deliveryName, outParameters);
		}
		catch (Exception cause) {
			throw new RuntimeException(cause);
		}
	}

}
