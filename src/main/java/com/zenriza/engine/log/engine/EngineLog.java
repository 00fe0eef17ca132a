/*
 * Connects to an analytics runtime through EngineRegistry, reads that runtime's log-database
 * settings and builds an RdbmsLog pointed at the database; almost every query method then forwards
 * straight to that RdbmsLog. A successful connect must come before any query method, since they
 * dereference rdbmsLog without a null check. The fields engine, rdbmsLog and connectionException
 * are shared by connect, isConnected and clear; clear drops engine and rdbmsLog so the next
 * connect rebuilds both. Static helpers rewrite loopback hosts in the JDBC URL, pick the
 * log-database password from the properties, and encrypt or decrypt through PasswordManagerI.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.a.PasswordManagerI;
import com.zenriza.engine.core.classloader.IClassLoader;
import com.zenriza.engine.log.AbstractLog;
import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineLogHeader;
import com.zenriza.engine.log.object.IEngineSessionHeader;
import com.zenriza.engine.log.object.impl.ActionList;
import com.zenriza.engine.log.rdbms.RdbmsLog;
import com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.net.URI;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EngineLog extends AbstractLog {

	private static Logger			logger					= LogManager.getLogger(EngineLog.class);

	/**
	 * Used both to reach the runtime through EngineRegistry and to replace a loopback host in the
	 * runtime's JDBC URL.
	 */
	String									host;
	int											port;

	/**
	 * Cached runtime handle; connect sets it back to null when the EngineRegistry.isConnected
	 * check on it throws, so a fresh one is fetched.
	 */
	private AnalyticsEngineWrapper	engine;
	/**
	 * Built lazily by connect and kept across later connects until clear sets it to null.
	 */
	RdbmsLog								rdbmsLog;
	private String							id;

	/**
	 * Passed to rdbmsLog only when rdbmsLog is created, so a reader set after connect reaches the
	 * database log only after clear and a new connect.
	 */
	private EngineSessionManager.ObjectReader	objectReader;
	private String						logDirectory;
	private String						name;
	private IClassLoader				jdbcClassLoader;
	private Map<String, Object>			versions;
	/**
	 * Read from the "runtime" entry of engine.getVersion(), and only when connect has to fetch a
	 * new engine.
	 */
	private String						version;


	private String						user;
	private String						password;
	EngineRegistry						eRegistry;

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Leaves engine null, so the first connect fetches one from EngineRegistry.getDefault() using
	 * host, port, user and password.
	 */
	public EngineLog(String name, String host, int port, String user, String password, String id, String logDirectory,
			IClassLoader jdbcClassLoader) {
		this.host = host;
		this.port = port;
		this.id = id;
		this.logDirectory = logDirectory;
		this.name = name;
		this.jdbcClassLoader = jdbcClassLoader;
		this.user = user;
		this.password = password;
	}

	/**
	 * The Integer port is unboxed by the delegated constructor, so a null port throws
	 * NullPointerException.
	 */
	public EngineLog(String name, AnalyticsEngineWrapper engine, String id, String host, Integer port, String user,
			String password, String logDirectory, IClassLoader jdbcClassLoader) {
		this(name, host, port, user, password, id, logDirectory, jdbcClassLoader);
		this.engine = engine;
	}


	/**
	 * The host doubles as the name and the id is null; the finally block runs clear whether
	 * connect returns or throws, so nothing stays connected after the check.
	 */
	public static boolean test(String host, int port, String user, String password, String logDirectory,
			IClassLoader jdbcClassLoader) throws Exception {
		EngineLog elog = null;
		try {
			elog = new EngineLog(host, host, port, user, password, null, logDirectory, jdbcClassLoader);
			return elog.connect();
		} finally {
			if (elog != null) {
				elog.clear();
			}
		}

	}

	public static String getHostFromEngineLogProperties(String host, String url) {

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("analytis runtime host: %s runtime jdbc url: %s", host, url));
		}
		
		// get hostname from URL that correspond to localhost or 127.0.0.1 and replace it by analytis runtime host
		String transformedUrl = url;
		if (url.contains("localhost") || url.contains("127.0.0.1")) {
			String port = "";
			String hostname = "";
			//get host and port from url
			if (url.contains("//")) {
				// The text after "//" is taken for URL-style drivers, and the text after "thin:@"
				// for the Oracle thin form, e.g. "localhost:1521:ORCL".
				hostname = url.split("//")[1];
			} else if (url.contains("thin:@")) {
				hostname = url.split("thin:@")[1];
			}
			if (hostname.contains("/")) {
				hostname = hostname.substring(0, hostname.indexOf("/"));
			}
			if (hostname.contains(";")) {
				hostname = hostname.substring(0, hostname.indexOf(";"));
			}
			// Only the first two colon-separated pieces are used, so "localhost:1521:ORCL" yields
			// hostname "localhost" and port ":1521".
			if (hostname.contains(":")) {
				String[] hostAndPort = hostname.split(":");
				hostname = hostAndPort[0];
				port = ":" + hostAndPort[1];
			}

			// replace hostname by runtime host from url
			String analyticsRuntimeUrl = host;
			String analyticsRuntimeUrlPath = "";
			// For http or rmi runtime addresses, only the URI host and path are kept; the scheme
			// and the URI's own port are dropped, and the database port is kept.
			if(host.startsWith("http")||host.startsWith("rmi")) {
				analyticsRuntimeUrl = URI.create(host).getHost();
				analyticsRuntimeUrlPath = URI.create(host).getPath();
			}
			// String.replace swaps every literal occurrence of host plus port, not just the first.
			transformedUrl = url.replace(hostname + port, analyticsRuntimeUrl + port + analyticsRuntimeUrlPath);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("jdbc url: %s", transformedUrl));
		}
			
		return transformedUrl;
	}
	
	/**
	 * The encrypted key wins when present; its value goes through testConnection2, so a failure
	 * there yields a null password rather than an exception.
	 */
	public static String getPasswordFromEngineLogProperties(Map<String, Object> properties) {
		if (properties.containsKey("userLogRdbmsEncryptedPassword")) {
			return EngineLog.testConnection2((String) properties.get("userLogRdbmsEncryptedPassword"));
		} else {
			return (String) properties.get("userLogRdbmsPassword");
		}
	}
	
	@Override
	public boolean connect(boolean notifyUI) throws Exception {
		if (engine != null) {
			try {
				EngineRegistry.isConnected(engine);
			} catch (Exception e) {
				engine = null;
			}
		}
		try {
			if (engine == null) {
				
				// The registry lookup, version read and connectivity check run only when no usable
				// engine is cached.
				engine = EngineRegistry.getDefault().getEngine(host, port, user, password);
				versions = engine.getVersion();
				if (versions != null) {
					this.version = (String) versions.get("runtime");
				}
				EngineRegistry.isConnected(engine);
			}
			// An existing rdbmsLog is reused as is, even when the engine was just replaced.
			if (rdbmsLog == null) {
				Map<String, Object> properties = engine.getLogProperties(null);
				final String url = EngineLog.getHostFromEngineLogProperties(host, (String)properties.get("userLogRdbmsUrl"));
				String enginePassword = EngineLog.getPasswordFromEngineLogProperties(properties);
				rdbmsLog = new RdbmsLog(name, url,
						(String) properties.get("userLogRdbmsDriver"), (String) properties.get("userLogRdbmsUser"),
						enginePassword,
						(String) properties.get("userLogRdbmsSchemaName"),
						(String) properties.get("userLogRdbmsTablePrefix"),
						(String) properties.get("userLogRdbmsTimestampQuery"), null, jdbcClassLoader, true) {

					// Makes the database log report this object's id rather than its own.
					@Override
					public String getLogId() {
						return EngineLog.this.getLogId();
					}

				};
				rdbmsLog.setObjectReader(objectReader);
			}
			// A success clears any earlier failure, and listeners are notified in both outcomes
			// when notifyUI is true.
			this.connectionException = null;
			if (notifyUI) {
				notifyAllListener();
			}
		} catch (Exception e) {
			this.connectionException = e;
			if (notifyUI) {
				notifyAllListener();
			}
			// The failure is recorded for getConnectionException before it is rethrown.
			throw e;
		}
		// Exceptions thrown here by rdbmsLog.connect propagate without being stored in
		// connectionException.
		return rdbmsLog.connect(notifyUI);
	}

	@Override
	public boolean connect() throws Exception {
		return this.connect(true);

	}

	@Override
	public String getVersion() {
		return version;
	}


	@Override
	public Map<String, IEngineActionHeader> refreshActionHeader(Map<String, Object> criterias) throws Exception {
		return rdbmsLog.refreshActionHeader(criterias);
	}

	@Override
	public Map<String, IEngineSessionHeader> refreshSessionHeader(Map<String, Object> criterias, boolean allIteration)
			throws Exception {
		return rdbmsLog.refreshSessionHeader(criterias, allIteration);
	}

	@Override
	public String getLogId() {
		return id;
	}

	@Override
	public Map<String, Map<String, Object>> refreshSessionVariable(Map<String, Integer> sessions,
			Map<String, Object> criterias) throws Exception {

		return rdbmsLog.refreshSessionVariable(sessions, criterias);
	}

	@Override
	public Map<String, Map<String, Object>> refreshSessionStatistics(Map<String, Integer> sessions,
			Map<String, Object> criterias, Set<String> statisticsName) throws Exception {

		return rdbmsLog.refreshSessionStatistics(sessions, criterias, statisticsName);
	}

	@Override
	public Map<String, Map<Integer, Map<String, Long>>> refreshSessionStatistics2(Map<String, Object> criterias,
			Set<String> statisticsName) throws Exception {

		return rdbmsLog.refreshSessionStatistics2(criterias, statisticsName);
	}

	@Override
	public Map<String, Map<String, Map<String, Object>>> refreshSessionErrorAndWarning(
			Map<String, Integer> listOfSessionIdAndIterator, Map<String, Object> criterias) throws Exception {
		return rdbmsLog.refreshSessionErrorAndWarning(listOfSessionIdAndIterator, criterias);

	}

	@Override
	public Map<String, Map<String, Object>> refreshActionVariable(Set<String> listOfActionId, String sessionId,
			int iterator, String deliveryId, String version, ActionList actionList) throws Exception {
		return rdbmsLog.refreshActionVariable(listOfActionId, sessionId, iterator, deliveryId, version,
				actionList);
	}

	@Override
	public Map<String, Map<String, Long>> refreshActionStatistic(Map<String, IEngineActionHeader> actionsHeader,
			String sessionId, int sessionIter, Set<String> statisticsName, String version) throws Exception {
		return rdbmsLog.refreshActionStatistic(actionsHeader, sessionId, sessionIter, statisticsName, version);
	}


	@Override
	public EngineSessionManager.ObjectReader getObjectReader() {
		return objectReader;
	}

	@Override
	public void setObjectReader(EngineSessionManager.ObjectReader runtimeObjectReader) {
		this.objectReader = runtimeObjectReader;
	}

	@Override
	public void clear() throws SQLException {
		engine = null;
		objectReader = null;
		if (rdbmsLog != null) {
			rdbmsLog.clear();
		}
		rdbmsLog = null;
	}

	@Override
	public Map<String, Object> refreshRuntimes() throws Exception {

		return rdbmsLog.refreshRuntimes();
	}

	@Override
	public Map<String, Object> getDeliveries() throws SQLException {
		return rdbmsLog.getDeliveries();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public void refreshDeliveriesAndConfigurations() throws Exception {
		rdbmsLog.refreshDeliveriesAndConfigurations();
	}

	@Override
	public Set<String> getConfigurations() throws Exception {
		return rdbmsLog.getConfigurations();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Exception getConnectionException() {

		return this.connectionException;
	}

	@Override
	public Boolean isConnected() {
		if (rdbmsLog != null && rdbmsLog.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public Map<String, IEngineActionHeader> refreshActionHeader2(String sessionId, String maxBeginActionDate, String maxEndActionDate,
						String version, Integer sessionIter) throws Exception {
		return rdbmsLog.refreshActionHeader2(sessionId, maxBeginActionDate, maxEndActionDate, version, sessionIter);
	}

	@Override
	public Map<Integer, IEngineLogHeader> refreshLogHeader(String sessionId, int lastNum) throws Exception {

		return rdbmsLog.refreshLogHeader(sessionId, lastNum);
	}

	@Override
	public Map<String, Map<String, Object>> refreshStaticActionVariable(String deliveryId) throws Exception {
		return rdbmsLog.refreshStaticActionVariable(deliveryId);
	}

	/**
	 * A new SemaphoreManagerI is made on each call, and any exception from it yields null instead
	 * of being thrown.
	 */
	public static String testConnection(String semaphore) {
		
		SemaphoreManagerI semaphoreManagerI;
		try {
			semaphoreManagerI = new SemaphoreManagerI();
			semaphoreManagerI.getIsSemaphore("Incorrect Semaphore");
			return semaphoreManagerI.setSemaphore(true, semaphore);
		} catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * A new PasswordManagerI is built for each call from the keystore, alias, password and cipher
	 * mode; unlike the semaphore helpers, its exceptions are passed to the caller.
	 */
	public static String encrypt(KeyStore ks, String alias, String keystorePassword, String toEncrypt, String blockCipherModeOperation) throws OtherExceptionI, EngineExceptionI {
		PasswordManagerI manager = new PasswordManagerI(ks, alias, keystorePassword, blockCipherModeOperation);
		return manager.encryptPassword(toEncrypt);
	}
	
	public static String decrypt(KeyStore ks, String alias, String keystorePassword, String toDecrypt, String blockCipherModeOperation) throws OtherExceptionI, EngineExceptionI {
		PasswordManagerI manager = new PasswordManagerI(ks, alias, keystorePassword, blockCipherModeOperation);
		return manager.decryptPassword(toDecrypt);
	}
	
	/**
	 * Used by getPasswordFromEngineLogProperties; any exception gives null, which then becomes the
	 * database password.
	 */
	public static String testConnection2(String semaphore) {
		SemaphoreManagerI semaphoreManagerI;
		try {
			semaphoreManagerI = new SemaphoreManagerI();
			semaphoreManagerI.getIsSemaphore("Incorrect Semaphore");
			
			return semaphoreManagerI.getStringAsciiInfo(semaphore);
		} catch (Exception e) {
			return null;
		}
		
	}

	@Override
	public Map<String, Map<String, String>> refreshAltIds(String deliveryId) throws Exception {
		return rdbmsLog.refreshAltIds(deliveryId);
	}

	@Override
	public Set<String> getSessionExecutedByAction(String sessionId, String actionId) throws Exception {
		return rdbmsLog.getSessionExecutedByAction(sessionId, actionId);
	}

	@Override
	public List<IEngineSessionHeader> getSessionChildSession(String sessionId) throws Exception {
		return rdbmsLog.getSessionChildSession(sessionId);
	}



}
