/*
 * Reads session, action, variable, statistic, error and runtime records from a relational log
 * database and turns the rows into engine objects through an ObjectReader. One of the two
 * constructors builds a MyConnection, or its JNDI subclass, which owns the JDBC connection and the
 * database clock offset. On connect it also reads the schema version that the
 * is1602/is1700/is1709/is1755 checks use. Refresh methods build SQL text from criteria maps,
 * quoting string values through escapeLiteral, run it on a new Statement and close the result set
 * and statement in finally. connect must succeed and setObjectReader must be called before any
 * refresh method. clear releases the connection and nulls the shared state.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.common.exceptions.PrefixMismatchException;
import com.zenriza.engine.core.classloader.IClassLoader;
import com.zenriza.engine.log.AbstractLog;
import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.object.ActionCriteria;
import com.zenriza.engine.log.object.Criteria;
import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineLogHeader;
import com.zenriza.engine.log.object.IEngineSessionHeader;
import com.zenriza.engine.log.object.SessionCriteria;
import com.zenriza.engine.log.object.impl.ActionList;
import com.zenriza.engine.log.reader.IEngineDeliveryReader;
import com.zenriza.engine.log.reader.IEngineRuntimeReader;
import com.zenriza.engine.log.reader.IEngineStatisticReader;
import com.zenriza.engine.log.reader.IEngineVariableReader;
import com.zenriza.engine.userLog.Format;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A log retrieves and reads the various values and informations from the database containing the
 * logs.
 */
public class RdbmsLog extends AbstractLog {

	int intVersion;

	/**
	 * Raw V_VERSION text as read by connect and returned by getVersion; null until a version row
	 * has been read.
	 */
	private String version;

	/**
	 * Factory that turns the Rdbms*Reader objects into engine headers, variables, statistics,
	 * errors and runtimes. Every refresh method dereferences it, so setObjectReader must be called
	 * first; clear sets it back to null.
	 */
	EngineSessionManager.ObjectReader objectReader;

	String engineUrl;

	private Logger logger;

	private String id;

	/**
	 * Receives the full SQL text and the START/END markers of each query, under its own logger
	 * name, so its level can be set apart from the general logger's.
	 */
	private Logger queryLogger;

	/**
	 * Holds the connection settings and the live connection. The JNDI constructor stores a
	 * MyJndiConnection here and clear sets it to null, after which no method of this log can run
	 * again.
	 */
	private MyConnection myConnection;

	/**
	 * Text put before every table name in the queries: an optional "schema." followed by the table
	 * prefix, which defaults to "STB_LOG_" when empty or null.
	 */
	private String jdbcSchema;

	private String name;

	/**
	 * Optional SQL that connect runs to read the database's current time; when null or empty the
	 * clock offset stays 0.
	 */
	private String timeStampQuery;
	
	/**
	 * Loader used by MyConnection.connect to load the JDBC driver class; the URL path opens a
	 * connection only when this is non-null.
	 */
	private IClassLoader jdbcClassLoader;

	/**
	 * Selects the source label given to each session header reader: "runtime" when true, "rdbms"
	 * otherwise.
	 */
	private boolean isEngine;

	public RdbmsLog() {
	}

	/**
	 * Builds a log that connects through a JDBC URL and driver class; nothing is opened until
	 * connect. An empty password is stored as null, so DriverManager receives null rather than "".
	 * The table prefix is composed here: schema "LOGS" with an empty prefix gives "LOGS.STB_LOG_",
	 * and a null schema with prefix "P_" gives "P_", so table names read e.g.
	 * "LOGS.STB_LOG_SESSION_SESS".
	 */
	public RdbmsLog(String name, String url, String driver, String user, String password, String schemaName, String tablePrefix, final String tStampQuery, String id, final IClassLoader jdbcClassLoader, boolean isEngine) {
		this.isEngine=isEngine;
		// Assigned before the connection settings below copy this.timeStampQuery; the connection
		// uses only its own copy at connect, so setting this field later would not reach it.
		this.timeStampQuery = tStampQuery;
		this.jdbcClassLoader=jdbcClassLoader;
		queryLogger = LogManager.getLogger("RdbmsLogQuery");
		logger = LogManager.getLogger(getClass().getName());
		myConnection = new MyConnection();
		myConnection.url = url;
		myConnection.driver = driver;
		myConnection.user = user;

		myConnection.password = (password != null && password.isEmpty()) ? null : password;
		
		myConnection.tablePrefix = tablePrefix;
		myConnection.timeStampQuery = timeStampQuery;
		myConnection.schemaName = schemaName;
		myConnection.jdbcSchema = (schemaName != null && !schemaName.isEmpty() ? schemaName + "."
		        : "")
		        + (tablePrefix != null && !tablePrefix.isEmpty() ? tablePrefix : "STB_LOG_");
		
		jdbcSchema = myConnection.jdbcSchema;
		this.id = id;
		this.name = name;
	}

	/**
	 * Builds a log whose connection comes from a DataSource looked up by JNDI name at connect; the
	 * JNDI name also becomes the log name returned by getName. The table prefix is composed the
	 * same way as in the URL constructor.
	 */
	public RdbmsLog(String connectionName, String schemaName, String tablePrefix, final String tStampQuery, String id, final IClassLoader jdbcClassLoader, boolean isEngine) {
		this.isEngine=isEngine;
		this.timeStampQuery = tStampQuery;
		this.jdbcClassLoader=jdbcClassLoader;
		queryLogger = LogManager.getLogger(getClass().getName()+"Query");
		logger = LogManager.getLogger(getClass().getName());
		myConnection = new MyJndiConnection();
		((MyJndiConnection) myConnection).connectionName = connectionName;
		myConnection.tablePrefix = tablePrefix;
		myConnection.timeStampQuery = timeStampQuery;
		myConnection.schemaName = schemaName;
		myConnection.jdbcSchema = (schemaName != null && !schemaName.isEmpty() ? schemaName + "."
		        : "")
		        + (tablePrefix != null && !tablePrefix.isEmpty() ? tablePrefix : "STB_LOG_");
		
		jdbcSchema = myConnection.jdbcSchema;
		this.id = id;
		name = connectionName;
	}

	public String getTimeStampQuery() {
		return timeStampQuery;
	}

	/**
	 * Builds the FROM and WHERE text shared by the session header and statistics queries:
	 * SESSION_SESS aliased SESS, joined with DELIVERY_DLV as DLV2 on DLV_ID. It then adds one AND
	 * group per criterion that is set, and unset or empty criteria add nothing. String values go
	 * through escapeLiteral, and in name, configuration, guest host and runtime patterns "*"
	 * becomes the SQL wildcard "%", e.g. "load*" gives like 'load%'.
	 */
	private String getSessionQuerySelector(SessionCriteria criteria) {
		// filtres sur la table de session sess
		String sessionAlias = "SESS";
		String sessionIdFilter = getSessionFilter(criteria, sessionAlias);

		// getSessionFilter returns "" when no session id is given, so only a non-empty filter gets
		// the leading " and ".
		sessionIdFilter = !sessionIdFilter.isEmpty() ? " and " + sessionIdFilter : "";


		// filtre sur le nom de la session
		String filterName = "";
		
		Set<String> names=criteria.getSessionNames();
		// The names form one parenthesised OR group. When not case sensitive, both column and
		// pattern are upper-cased, so "Load*" also matches a session named "LOAD_1".
		if (names!=null && !names.isEmpty()) {


			boolean caseSensitiv = criteria.isSessionNamesCaseSensitiv();
			int index = 0;
			filterName += " AND (";
			for (String name : names) {
				if (index > 0) {
					if (!caseSensitiv) {
						filterName += " OR UPPER (" + sessionAlias + ".SESS_NAME ) like UPPER('" + escapeLiteral(name.replaceAll("\\*", "%")) + "')";
					} else {
						filterName += " OR " + sessionAlias + ".SESS_NAME like '" + escapeLiteral(name.replaceAll("\\*", "%")) + "'";
					}
				} else {
					if (!caseSensitiv) {
						filterName += "UPPER ( " + sessionAlias + ".SESS_NAME ) like UPPER('" + escapeLiteral(name.replaceAll("\\*", "%")) + "')";
					} else {
						filterName += sessionAlias + ".SESS_NAME like '" + escapeLiteral(name.replaceAll("\\*", "%")) + "'";
					}
				}
				index++;
			}
			filterName += ")\n";
		}
		// filtre sur l'état de la session
		Set<Integer> statusList = criteria.getStatusList();
		String statusFilter = "";
		String statusAlias = "SESS2";
		// Status codes are checked in a correlated exists subquery on a second alias SESS2 with
		// the same SESS_ID. Code 2 selects rows with a null return code, and from version 1700
		// also requires the inactivity window still to be open. E.g. {2, 0} on 1700 gives
		// exists(... AND ((SESS2.SESS_RET_CODE is null AND (window >=0 )) OR SESS2.SESS_RET_CODE =
		// 0)).
		if (statusList != null && statusList.size() > 0) {
			List<Integer> statusCodes = new ArrayList<Integer>(statusList);
			statusFilter = " AND (";
			int runningIndex = statusCodes.indexOf(2);
			if (runningIndex > -1) {
				statusFilter += "(";
				statusFilter += statusAlias + ".SESS_RET_CODE is null\n";
				Integer val = statusCodes.get(runningIndex);
				// remove is called with the Integer object, so the overload that removes by value
				// runs and the element 2 is dropped; passing the int would remove by position
				// instead.
				statusCodes.remove(val);
				if (is1700()) {
					statusFilter += "AND ";
					// The window test adds the last timestamp, the stored offset and the
					// inactivity timeout, then subtracts the database's current time from
					// getBddCurrentTimeStamp. E.g. last 1000, offset 0, timeout 500 at time 1400
					// gives 100 >= 0, so the session still matches. That current time is written
					// into the SQL as a number, fixed when this string is built.
					statusFilter += " (" + statusAlias + ".SESS_INACT_TIMEOUT is null or " + statusAlias + ".SESS_LAST_TSTAMP+" + statusAlias + ".SESS_TSTAMP_OFFSET+" + statusAlias + ".SESS_INACT_TIMEOUT-" + myConnection.getBddCurrentTimeStamp() + ">=0 )";
				}
				statusFilter += ")";
			}
			// Status -4 selects sessions whose inactivity window has expired, using the same
			// expression with < 0. It is only applied from version 1700 on. -4 is not removed from
			// statusCodes, so it is also compared with SESS_RET_CODE below.
			int deadIndex = statusCodes.indexOf(-4);
			if (deadIndex > -1 && is1700()) {
				if (runningIndex > -1) {
					statusFilter += " OR ";
				}
				statusFilter += " (" + statusAlias + ".SESS_INACT_TIMEOUT is null or " + statusAlias + ".SESS_LAST_TSTAMP+" + statusAlias + ".SESS_TSTAMP_OFFSET+" + statusAlias + ".SESS_INACT_TIMEOUT-" + myConnection.getBddCurrentTimeStamp() + "<0 )";
			}
			// Any codes left are compared with SESS_RET_CODE, with "=" for one and an IN list for
			// several. The OR before them is written only when the running or expired group was
			// written first.
			if (statusCodes.size() > 0) {
				if (runningIndex > -1 || (deadIndex > -1 && is1700())) {
					statusFilter += " OR ";
				}
				if (statusCodes.size() != 1) {
					statusFilter += statusAlias + ".SESS_RET_CODE in (";
					for (int i = 0; i < statusCodes.size(); i++) {
						Integer status = statusCodes.get(i);
						if (i != 0) {
							statusFilter += ",";
						}
						statusFilter += status;
					}
					statusFilter += ") ";
				} else {
					// recherche sur un seul code de retour
					statusFilter += statusAlias + ".SESS_RET_CODE = " + statusCodes.get(0);
				}
			}
			statusFilter += ")\n";
			// The status groups built above are wrapped into the exists subquery only now, so the
			// OR expressions stay inside its own parentheses.
			statusFilter = "\nAND exists (select 'X' from " + jdbcSchema + "SESSION_SESS " + statusAlias + " where " + sessionAlias + ".SESS_ID=" + statusAlias + ".SESS_ID " + statusFilter + ")";
		}
		// filtre sur la configuration
		Set<String> deliveries = criteria.getDeliveryNames();
		Set<String> configurations = criteria.getConfigurations();
		String confFilter = "";
		// Configuration patterns form one OR group of LIKE tests on SESS_CONF.
		if (configurations != null && !configurations.isEmpty()) {
			int index = 0;
			confFilter += " AND (";
			for (String conf : configurations) {
				if (index > 0) {
					confFilter += " OR " + sessionAlias + ".SESS_CONF like '" + escapeLiteral(conf.replaceAll("\\*", "%")) + "'";
				} else {
					confFilter += sessionAlias + ".SESS_CONF like '" + escapeLiteral(conf.replaceAll("\\*", "%")) + "'";
				}
				index++;
			}
			confFilter += ")\n";
		}
		
		
		// filtre sur le mode d'execution
		Set<String> execModes = criteria.getExecMode();
		String execModeFilter = "";
		// Execution and launch modes are matched exactly through an IN list; "*" is not converted
		// in these values.
		if (execModes != null && execModes.size() > 0) {
			int index = 0;
			execModeFilter += " AND " + sessionAlias + ".SESS_EXECUTION_MODE in (";
			for (String execMode : execModes) {
				if (index > 0) {
					execModeFilter += ", ";
				}
				execModeFilter += "'" + escapeLiteral(execMode) + "'";
				index++;
			}
			execModeFilter += ")\n";
		}
		
		// filtre sur le mode de lancement
		Set<String> launchModes = criteria.getLaunchMode();
		String launchModeFilter = "";
		if (launchModes != null && launchModes.size() > 0) {
			int index = 0;
			launchModeFilter += " AND " + sessionAlias + ".SESS_LAUNCH_MODE in (";
			for (String launchMode : launchModes) {
				if (index > 0) {
					launchModeFilter += ", ";
				}
				launchModeFilter += "'" + escapeLiteral(launchMode) + "'";
				index++;
			}
			launchModeFilter += ")\n";
		}
		
		
		// filtre sur le nom de delivery
		String deliveryFilter = "";
		// A delivery name matches a path ending in "/name.deliv", the exact "name.deliv" or the
		// exact "name". E.g. "daily" matches "x/y/daily.deliv", "daily.deliv" and "daily"; "*" is
		// not converted here.
		if (deliveries != null && deliveries.size() > 0) {
			deliveryFilter = " AND exists (select 'X' from  " + jdbcSchema + "DELIVERY_DLV DLV where DLV.DLV_ID=" + sessionAlias + ".DLV_ID";
			int index = 0;
			deliveryFilter += " AND (";
			for (String name : deliveries) {
				if (index > 0) {
					deliveryFilter += " OR ";
				}
				String escapedName = escapeLiteral(name);
				deliveryFilter += " (DLV_NAME like '%/%' and DLV_NAME like '%/" + escapedName + ".deliv'"
				        + " OR DLV_NAME='" + escapedName + ".deliv'" + " OR DLV_NAME='" + escapedName + "')";
				index++;
			}
			deliveryFilter += ")";
			deliveryFilter += ")\n";
		}


		// filtre sur le id de delivery
		Set<String> deliveryIds = criteria.getDeliveryIds();
		String deliveryIdsFilter = "";
		// Delivery ids are matched directly on SESS.DLV_ID, while process ids below need a
		// subquery because PROC_ID sits on the delivery row.
		if (deliveryIds != null && deliveryIds.size() > 0) {
			int index = 0;
			deliveryIdsFilter += " AND " + sessionAlias + ".DLV_ID in (";
			for (String id : deliveryIds) {
				if (index > 0) {
					deliveryIdsFilter += ", ";
				}
				deliveryIdsFilter += "'" + escapeLiteral(id) + "'";
				index++;
			}
			deliveryIdsFilter += ")\n";
		}

		// filtre sur le id de process
		Set<String> processIds = criteria.getProcessIds();
		String processIdsFilter = "";
		if (processIds != null && processIds.size() > 0) {
			int index = 0;
			processIdsFilter += " AND exists (select 'X' from  " + jdbcSchema + "DELIVERY_DLV DLV where DLV.DLV_ID=" + sessionAlias + ".DLV_ID";
			processIdsFilter += " AND DLV.PROC_ID in (";
			for (String id : processIds) {
				if (index > 0) {
					processIdsFilter += ", ";
				}
				processIdsFilter += "'" + escapeLiteral(id) + "'";
				index++;
			}
			processIdsFilter += "))\n";
		}

		// filtre sur le id de package
		String packageIdsFilter = " ";
		// Package ids are used only from version 1709, the same version from which
		// refreshSessionHeader selects PCK_ID; the column name is written without an alias.
		if (is1709()) {
			Set<String> packageIds = criteria.getPackageIds();
			if (packageIds != null && packageIds.size() > 0) {
				int index = 0;
				packageIdsFilter += " AND PCK_ID in (";
				for (String id : packageIds) {
					if (index > 0) {
						packageIdsFilter += ", ";
					}
					packageIdsFilter += "'" + escapeLiteral(id) + "'";
					index++;
				}
				packageIdsFilter += ")\n";
			}
		}
		
		// filtre sur le hostname machine
		String guestHostFilter="";
		Set<String> guestHostList=criteria.getGuestHosts();
		// Guest host patterns are appended to confFilter as their own AND group of LIKE tests on
		// SESS_GUEST_HOST, so they land wherever confFilter is placed in the final WHERE.
		if (guestHostList != null && !guestHostList.isEmpty()) {
			int index = 0;
			confFilter += " AND (";
			for (String guestHost : guestHostList) {
				if (index > 0) {
					confFilter += " OR " + sessionAlias + ".SESS_GUEST_HOST like '" + escapeLiteral(guestHost.replaceAll("\\*", "%")) + "'";
				} else {
					confFilter += sessionAlias + ".SESS_GUEST_HOST like '" + escapeLiteral(guestHost.replaceAll("\\*", "%")) + "'";
				}
				index++;
			}
			confFilter += ")\n";
		}
		
		// filtre sur la runtime
		String runtimeFilter="";
		Set<String> runtimeList=criteria.getRuntimes();
		// Each runtime entry is "host" or "host:port". E.g. "srv*:8080" gives
		// (SESS.SESS_ENGINE_HOST like 'srv%'AND SESS.SESS_ENGINE_PORT=8080). A port that is not a
		// number makes Integer.parseInt throw NumberFormatException before any SQL runs.
		if (runtimeList != null && runtimeList.size() > 0) {
			runtimeFilter += " AND (";
			boolean first = true;
			for (String runtime : runtimeList) {
				if (!first) {
					runtimeFilter += " OR ";
				}
				runtimeFilter += "(";
				String[] split = runtime.split(":");
				if (split.length > 0) {
					runtimeFilter += sessionAlias + ".SESS_ENGINE_HOST like '" + escapeLiteral(split[0].replaceAll("\\*", "%")) + "'";
				}

				if (split.length > 1) {
					runtimeFilter += "AND " + sessionAlias + ".SESS_ENGINE_PORT=" + Integer.parseInt(split[1].trim());
				}
				runtimeFilter += ")";
				first = false;
			}
			runtimeFilter += ")\n";
		}
		
		// getDateTimeFilter returns "" unless both a minimum and a maximum date are set.
		String dateFilter = getDateTimeFilter(sessionAlias, criteria);
		if (!dateFilter.isEmpty()) {
			dateFilter = " AND " + dateFilter;
		}
		String query = "";
		query += " FROM " + jdbcSchema + "SESSION_SESS " + sessionAlias + " , " + jdbcSchema + "DELIVERY_DLV DLV2";
		// "1=1" lets every filter start with AND regardless of which are present. Sessions with a
		// null begin date are never listed.
		query += " WHERE 1=1\nAND " + sessionAlias + ".DLV_ID=DLV2.DLV_ID\nand " + sessionAlias
		        + ".SESS_BEGIN_DATE is not null\n" + sessionIdFilter + filterName + dateFilter
		        + statusFilter + deliveryFilter + runtimeFilter + guestHostFilter + confFilter + launchModeFilter + execModeFilter + deliveryIdsFilter + processIdsFilter + packageIdsFilter;
		return query;
	}

	@Override
	public Map<String, IEngineSessionHeader> refreshSessionHeader(Map<String,Object> map,boolean allIteration) throws Exception {
		SessionCriteria criteria=new SessionCriteria(map);
		// The statement is created before the try, so the finally block always has a statement to
		// close; if creation throws, nothing is open.
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			logger.debug("Criteria: "+(criteria!=null?criteria.size():"null"));
			String query = "SELECT ";
			query += "SESS_ID";
			query += ",SESS_BEGIN_DATE";
			query += ",SESS_END_DATE";
			query += ",SESS_RET_CODE";
			query += ",SESS_NAME";
			query += ",SESS_ENGINE_HOST";
			query += ",SESS_ENGINE_PORT";
			query += ",SESS_GUEST_HOST";
			query += ",SESS_LAUNCH_MODE";
			query += ",SESS_EXECUTION_MODE";
			query += ",SESS_CONF";
			query += ",SESS_PARENT_ID";
			query += ",SESS_ITER";
			query += ",SESS.DLV_ID";
			query += ",PROC_ID";
			// These columns are selected only from version 1700 on, and the same is1700() result
			// is passed to each session header reader below.
			if (is1700()) {
				query += ",SESS_INACT_TIMEOUT";
				query += ",SESS_LAST_TSTAMP";
				query += ",SESS_TSTAMP_OFFSET";
				query += ",SESS_BEGIN_TSTAMP";
				query += ",SESS_ACT_ROOT_ID";
				query += ",SESS_LAUNCH_USER";
				query += ",V_VERSION";
				query += ",DLV_CONF";
				query += ",DLV_VERSION";
				query += ",DLV_USER";
				query += ",DLV_COMMENT";
				query += ",DLV_TSTAMP";
			}
			if (is1709()) {
				query += ",PCK_ID";
			}
			if (is1755()) {
				query += ",CHECKSUM";
			}
			query += getSessionQuerySelector(criteria);
			query += " ORDER BY SESS_BEGIN_DATE desc, SESS_ITER desc";

			// nbSessions -2 reads every row. A positive value stops the loop once the stop counter
			// reaches it. 0 or any other negative value ends the loop after the first row is
			// fetched, giving an empty map. The fetch size follows a positive nbSessions and is
			// 1000 otherwise.
			int nbSessions=criteria.getNbSesions();
			logger.debug("refreshSessionHeader START");
			queryLogger.debug("refreshSessionHeader START");
			queryLogger.debug("\n"+ query);


			if (nbSessions>0) {
				st.setFetchSize(nbSessions);
			} else {
				st.setFetchSize(1000);
			}

			// The database time is read once, before the query runs, so every header built from
			// this result compares against the same instant.
			long tstamp = myConnection.getBddCurrentTimeStamp();
			rs = st.executeQuery(query);
			queryLogger.debug("refreshSessionHeader END");
			logger.debug("refreshSessionHeader END");	

			Map<String, IEngineSessionHeader> result = new HashMap<String, IEngineSessionHeader>();

			int nbParent = 0;
			int nbReal = 0;
			Set<String> already = new HashSet<String>();
			long time = System.currentTimeMillis();
			int nbRows = 0;
			int nbStop = 0;


			String minDurationText=criteria.getMinDuration();
			String maxDurationText=criteria.getMaxDuration();


			// Duration text is "hours" or "hours:minutes" turned into milliseconds, e.g. "2:30"
			// gives 2*3600000 + 30*60000 = 9000000 and "3" gives 10800000. When the text is set it
			// takes precedence over the millisecond value, and non-numeric parts throw
			// NumberFormatException.
			Long minDuration = null;
			if (minDurationText != null && !minDurationText.isEmpty()) {
				String[] split = minDurationText.split(":");
				minDuration = 0L;
				if (split.length > 0) {
					minDuration += Long.parseLong(split[0]) *3600*1000;
				}
				if (split.length > 1) {
					minDuration += Long.parseLong(split[1]) * 60*1000;
				}
			} else if (criteria.getMinDurationMs()!=null) {
				minDuration=criteria.getMinDurationMs();
			}
			Long maxDuration=null;
			if (maxDurationText != null && !maxDurationText.isEmpty()) {
				String[] split = maxDurationText.split(":");
				maxDuration = 0L;
				if (split.length > 0) {
					maxDuration += Long.parseLong(split[0]) * 3600*1000;
				}
				if (split.length > 1) {
					maxDuration += Long.parseLong(split[1]) * 60*1000;
				}
			} else if (criteria.getMaxDurationMs()!=null) {
				maxDuration=criteria.getMaxDurationMs();
			}

			
			Set<Integer> statusList=criteria.getStatusList();
			// When a criterion that can reject rows after they are read is set (a text filter, a
			// status list or a duration bound), the stop counter counts accepted sessions. When
			// child sessions are not standalone and a positive count is requested, counting
			// switches back to top-level sessions.
			boolean stopWithReal = criteria.getFilter()!=null && !criteria.getFilter().isEmpty() || statusList.size() > 0 || minDuration != null || maxDuration != null;
			if (!criteria.isSessionChildStandalone() && criteria.getNbSesions() > 0) {
				stopWithReal = false;
			}


			// rs.next() runs before the limit test, so when the limit has been reached one more
			// row is fetched and left unprocessed.
			while (rs.next() && (nbSessions==-2 || nbStop < nbSessions)) {
				nbRows++;
				String key = null;
				String id = rs.getString("SESS_ID");
				int iter = -1;
				if (allIteration) {
					iter = rs.getInt("SESS_ITER");
					key = id + "." + iter;
				} else {
					key = id;
				}

				// A key seen before, such as an older iteration of the same session when
				// allIteration is false, is skipped without being counted as accepted.
				if (!already.contains(key)) {
					already.add(key);
					if (!result.containsKey(key)) {

						RdbmsSessionHeaderReader reader = new RdbmsSessionHeaderReader(name,isEngine?"runtime":"rdbms",rs, id, tstamp, is1700(), myConnection.getOffset());

						if (iter != -1) {
							reader.setIter(iter);
						}

						// A null or empty status list accepts every row; otherwise the reader's
						// status must be in the list, on top of the SQL status filter.
						boolean ok = statusList == null || statusList.size() <= 0;
						if (!ok) {
							int status = reader.getStatus();
							ok=statusList.contains(status);
						}

						// A session with no end date is measured up to the local current time.
						// E.g. begin 10:00 and end 10:45 give 2700000 ms, which a minimum of
						// "1:00" (3600000) rejects.
						if (ok && (minDuration != null || maxDuration != null)) {
							Date beginDate = reader.getBeginDate();
							Date endDate = reader.getEndDate();
							if (endDate == null) {
								endDate=new Date();
							}
							Long duration = endDate.getTime() - beginDate.getTime();
							if (minDuration != null && minDuration > duration) {
								ok = false;
							}
							if (ok && maxDuration != null && maxDuration < duration) {
								ok = false;
							}
						}

						if (ok) {
							nbReal++;

							IEngineSessionHeader session = objectReader.createSessionHeader(reader,this);
							result.put(key, session);

							String parentId = session.getParentSessionId();

							if (parentId == null) {
								nbParent++;
							}
						}
					}
				}

				// The stop counter counts accepted sessions when stopWithReal is set. When
				// children are standalone it counts every row read, skipped duplicates and
				// rejected rows included. Otherwise it counts accepted sessions without a parent,
				// so child sessions do not use up the limit.
				if (stopWithReal) {
					nbStop=nbReal;
				} else 	if (criteria.isSessionChildStandalone()) {
					nbStop++;
				} else {
					nbStop=nbParent;
				}
				
			}
			logger.debug("Session Header Result Analyzed: " + nbReal + "/" + nbRows + "/" + nbStop+ "/" + nbParent + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
			return result;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	/**
	 * Maps each upper-cased column name to its value. Null values and values whose read throws
	 * SQLException are left out, so a missing key means either case.
	 */
	private Map<String, Object> getProperties(ResultSet rs) throws SQLException {
		Map<String, Object> map = new HashMap<String, Object>();
		ResultSetMetaData resultSetMetaData = rs.getMetaData();
		for (int j = 1; j <= resultSetMetaData.getColumnCount(); j++) {
			String type = resultSetMetaData.getColumnName(j);
			type = type != null ? type.toUpperCase() : type;
			Object value = null;
			try {
				value = rs.getObject(j);
				if (value != null)
					map.put(type, value);
			} catch (SQLException e) {
				String s = "Error impossible to get \"" + type + "\n Cause : " + e.getMessage();
			}
		}
		return map;
	}

	public static void main(String[] args) {
	}

	/**
	 * Returns "" unless both dates are set. The prefix is used as a column-name prefix, not as a
	 * table alias: "SESS" gives SESS_BEGIN_DATE and SESS_END_DATE. The bounds are formatted as
	 * "yyyy/MM/dd HH:mm:ss.SSS" text and compared with those columns. When the maximum date lies
	 * in the future, running sessions also count as ending inside the range.
	 */
	private String getDateTimeFilter(String prefix, SessionCriteria criteria) {
		String query = "";
		if (criteria != null && criteria.getMinDate() != null && criteria.getMaxDate() != null) {
			Date beginDate = criteria.getMinDate();
			Date endDate = criteria.getMaxDate();
			Date now = new Date();
			boolean addRunningSession = endDate != null && endDate.after(now);
			String boundaryMode = criteria.getBoundaryMode();
			String beginDateString = beginDate != null ? dateTimeFormat.format(beginDate) : null;
			String endDateString = endDate != null ? dateTimeFormat.format(endDate) : null;
			
			query += "( ";

			query += createStrictDateTimeQuery(prefix, beginDateString, endDateString, addRunningSession);
			// Only the boundary mode text "Inclusive" adds the overlap cases; any other value, or
			// null, keeps the strict test alone.
			if (boundaryMode != null && boundaryMode.equals(BOUNDARY_MODE_INCLUSIVE)) {
				query += addInclusiveSessions(prefix, beginDateString, endDateString, addRunningSession, now, beginDate);
			}
			query += " )";
		}
		return query;
	}

	/**
	 * Adds three OR cases to the strict test: a session beginning inside the range; a session
	 * ending inside the range, or still running when the range ends in the future; a session
	 * beginning before the range and ending after it, or still running.
	 */
	private String addInclusiveSessions(String prefix, String beginDateString, String endDateString,
			boolean addRunningSession, Date now, Date beginDate) {
		String query = "";
		// la request range peux précéder ou suivre la session
		// range---------
		// ---------session
		query += " OR (" + prefix + "_BEGIN_DATE>='" + beginDateString + "' AND " + prefix
				+ "_BEGIN_DATE<='" + endDateString + "')";

		//
		// session---------
		// ---------range
		query += " OR ( " + prefix + "_END_DATE>='" + beginDateString + "' AND (" + prefix
				+ "_END_DATE<='" + endDateString + "'";
		if (addRunningSession) {
			query += createSessionRunningQuery(prefix);
		}
		query += ")) ";

		// session---------
		// -----range-----
		if (now.after(beginDate)) {
			query += " OR (" + prefix + "_BEGIN_DATE<='" + beginDateString + "' AND ( " + prefix
					+ "_END_DATE>='" + endDateString + "'" + createSessionRunningQuery(prefix) + " )) ";
		}
		return query;
	}

	/**
	 * A session counts as running when it has neither an end date nor a return code and its
	 * inactivity window, computed as in getSessionQuerySelector, is unset or has not passed the
	 * database's current time.
	 */
	private String createSessionRunningQuery(String prefix) {
		return " OR ( " + prefix + "_END_DATE IS NULL AND " + prefix + "_RET_CODE IS NULL AND ( "
				+ prefix + "_INACT_TIMEOUT IS NULL OR " + prefix + "_LAST_TSTAMP+" + prefix
				+ "_TSTAMP_OFFSET+" + prefix + "_INACT_TIMEOUT-" + myConnection.getBddCurrentTimeStamp()
				+ " >=0 ) )";
	}

	/**
	 * Strict case: the session begins at or after the range start and ends at or before the range
	 * end, or is still running when addRunningSession is true.
	 */
	private String createStrictDateTimeQuery(String prefix, String beginDateString,
			String endDateString, boolean addRunningSession) {
		String query = "";
		query += prefix + "_BEGIN_DATE>='" + beginDateString + "'";
		query += " AND (" + prefix + "_END_DATE <= '" + endDateString + "'";
		if (addRunningSession) {
			query += createSessionRunningQuery(prefix);
		}
		query += ")";
		return query;
	}

	SimpleDateFormat startDayFormat = new SimpleDateFormat("yyyy/MM/dd 00:00:00.000");
	SimpleDateFormat endDayFormat = new SimpleDateFormat("yyyy/MM/dd 23:59:59.999");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	private static final String BEGIN_DATE = "_BEGIN_DATE";
	private static final String END_DATE = "_END_DATE";

	private static final String BOUNDARY_MODE_INCLUSIVE = "Inclusive";

	/**
	 * Turns the "sessionId" criterion into "SESS_ID ='x'" or an IN list, with "prefix." in front
	 * when a prefix is given; "" when the criterion is unset.
	 */
	private String getSessionFilter(Criteria criteria, String prefix) {
		return getIdFilter(criteria.get("sessionId"), (prefix != null ? prefix + "." : "") + "SESS_ID");
	}

	/**
	 * When both an action id and a father id filter exist they are joined with OR in parentheses;
	 * when only one exists it is returned alone, and "" when neither does.
	 */
	private String getActionIdFilter(ActionCriteria criteria, String prefix) {
		String actionFilter = getIdFilter(criteria.get("actionId"), (prefix != null ? prefix + "." : "") + "ACT_ID");
		String fatherFilter = getIdFilter(criteria.get("actionFatherId"), (prefix != null ? prefix + "." : "") + "ACT_FATHER_ENGINE_ID");

		if (!fatherFilter.isEmpty() && !actionFilter.isEmpty()) {
			return "(" + actionFilter + " or " + fatherFilter + ")";
		} else {
			return actionFilter + fatherFilter;
		}
	}

	private String getIdFilter(Object id, String fieldName, String propName) {
		String idFilter = "";
		if (id != null) {
			idFilter = getIdFilter(id, fieldName);
		}
		return idFilter;
	}

	/**
	 * Element count passed to RdbmsLogQueryUtils.splitQueryWithMultipleIn when an id list has more
	 * than 999 entries.
	 */
	private int maxElementIn = 250;

	/**
	 * Doubles each single quote, e.g. it's becomes it''s, so a quote inside a value stays part of
	 * the SQL string literal. A null value stays null and would be written into the SQL as the
	 * text "null".
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Accepts a Set, a List or a single String and returns "" for anything else or for an empty
	 * collection. One element gives "field ='a'", 2 to 999 give "field in ('a','b')", and more
	 * than 999 are handed to RdbmsLogQueryUtils.splitQueryWithMultipleIn. Every element is turned
	 * into text by String.valueOf and escaped.
	 */
	private String getIdFilter(Object id, String fieldName) {
		String idFilter = "";

		List<String> list = null;
		List<?> rawList = null;
		if (id instanceof Set) {
			rawList = new ArrayList<Object>((Set<?>) id);
		} else {
			rawList = id instanceof List ? (List<?>) id : null;
		}
		if (rawList != null) {
			list = new ArrayList<String>(rawList.size());
			for (Object element : rawList) {
				list.add(escapeLiteral(String.valueOf(element)));
			}
		}
		if (list == null) {
			if (id instanceof String) {
				idFilter = fieldName + " ='" + escapeLiteral((String) id) + "'";
			}
		} else {
			if (list.size() == 1) {
				idFilter = fieldName + " ='" + list.get(0) + "'";
			} else if (list.size() > 1) {
				if (list.size() <= 999) {
					idFilter = fieldName + " in (";
					for (int i = 0; i < list.size(); i++) {
						String _id = list.get(i);
						idFilter += "'" + _id + "'";
						if (i < list.size() - 1) {
							idFilter += ",";
						}
					}
					idFilter += ")";
				} else {
					idFilter += RdbmsLogQueryUtils.splitQueryWithMultipleIn(maxElementIn, list, fieldName);
				}
			}
		}
		return idFilter;
	}

	private boolean is1602 = false;
	private boolean is1602Set = false;
	private boolean is1700Set = false;
	private boolean is1700;

	/**
	 * Reports whether ACTION_PROP_ACP has an ACP_VALUE column by running a select with "where
	 * 1=2", which returns no rows but fails when the column is missing. Any exception counts as
	 * false, and the result is computed once per log.
	 */
	public boolean is1602() throws Exception {
		Statement st = null;
		if (!is1602Set) {
			try {
				// The flag is set before the probe, so a failing probe is cached as false and
				// never retried.
				is1602Set = true;
				String query = "select ACP_VALUE from  " + jdbcSchema + "ACTION_PROP_ACP  where 1=2";
				st = myConnection.createStatement();
				st.executeQuery(query);
				is1602 = true;
			} catch (Exception e) {

			} finally {
				if (st != null) {
					st.close();
				}
			}
		}
		return is1602;
	}

	/**
	 * True only when the connected schema version is 1700 or above.
	 */
	public boolean is1700() {
		return is1700(intVersion);
	}

	public boolean is1709() {
		if (intVersion >= 1709) {
			return true;
		}
		return false;
	}
	public boolean is1755() {
		if (intVersion >= 1755) {
			return true;
		}
		return false;
	}
	
	

	/**
	 * Both this log's version and the given version must be 1700 or above, so an action read
	 * against an older schema uses the older columns even when the caller passes a newer version.
	 */
	private boolean is1700(int intVersion) {
		if (this.intVersion >= 1700 && intVersion >= 1700) {
			return true;
		} 
		return false;
	}

	private boolean is1700(String version) throws Exception {
		if (version == null) {
			return false;
		}
		return is1700(Integer.valueOf(version.replaceAll("\\.", "")).intValue());
	}

	@Override
	public Map<String, IEngineActionHeader> refreshActionHeader(Map<String,Object> map) throws Exception {
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			ActionCriteria criteria=new ActionCriteria(map);
			String sessionFilter = getSessionFilter(criteria, null);
			sessionFilter = !sessionFilter.isEmpty() ? " and " + sessionFilter : sessionFilter;

			String actionIdFilter = getActionIdFilter(criteria, null);
			actionIdFilter = !actionIdFilter.isEmpty() ? " or " + actionIdFilter : actionIdFilter;
			// The ids use the key format built below. The first replace removes the ".iter" suffix
			// and the second the "sessionIter|" start, e.g. ACT_ID ='3|A12.5' becomes ACT_ID
			// ='A12.5'... then ACT_ID ='3|A12' and finally ACT_ID ='A12', because the column holds
			// the bare action id.
			actionIdFilter = actionIdFilter.replaceAll("\\.[0-9]+'", "'").replaceAll("'[0-9]+\\|",
					"'");
			String query = "SELECT * from " + jdbcSchema + "ACTION_ACT";
			// The id filter is ORed inside the top-level test, so it widens the selection to
			// matching child actions rather than narrowing it.
			query += "\nwhere 1=1\nand ((ACT_FATHER_ENGINE_ID ='' or ACT_FATHER_ENGINE_ID is null)\n" + actionIdFilter + ")"
					+ sessionFilter + " order by SESS_ITER desc, ACT_ITER desc";

			logger.debug("Before Query Header");
			queryLogger.debug("refreshActionHeader START");
			queryLogger.debug("\n"+ query);
			st.setFetchSize(100);
			rs = st.executeQuery(query);
			queryLogger.debug("refreshActionHeader END");
			logger.debug("After Query Header");


			Map<String, IEngineActionHeader> result = new HashMap<String, IEngineActionHeader>();

			int nbAction = 0;
			Set<String> already = new HashSet<String>();
			Map<String, List<IEngineActionHeader>> iterations = new HashMap<String, List<IEngineActionHeader>>();
			while (rs.next()) {
				nbAction++;
				IEngineActionHeader action = objectReader.createActionHeader(new RdbmsActionHeaderReader(rs),myConnection.getOffset());
				String uid = action.getSessionIter() + "|" + action.getId() + "." + action.getIter();
				result.put(uid, action);

				// Actions are also grouped by "sessionIter|actionId", so each parent lookup below
				// finds every iteration of the parent within the same session iteration.
				List<IEngineActionHeader> list = iterations.get(action.getSessionIter() + "|"
						+ action.getId());
				if (list == null) {
					list = new ArrayList<IEngineActionHeader>();
					iterations.put(action.getSessionIter() + "|" + action.getId(), list);
				}
				list.add(action);
			}

			// A candidate parent iteration must have begun at or before the child. A child still
			// running takes the first parent that is also still running and stops. A finished
			// child skips parents that ended before it and keeps the latest-beginning one left.
			// Dates are compared as text through compareTo.
			for (IEngineActionHeader header : result.values()) {
				String parentId = header.getParentId();
				IEngineActionHeader retainParent = null;
				List<IEngineActionHeader> list = iterations.get(header.getSessionIter() + "|"
						+ parentId);
				if (list != null) {
					for (IEngineActionHeader parent : list) {
						if (header.getStrBeginDate() != null && parent.getStrBeginDate() != null
								&& parent.getStrBeginDate().compareTo(header.getStrBeginDate()) <= 0) {
							if (header.getStrEndDate() == null) {
								if (parent.getStrEndDate() == null) {
									retainParent = parent;
									break;
								}
							} else {
								if (parent.getStrEndDate() != null && parent.getStrEndDate().compareTo(header.getStrEndDate()) < 0) {

								} else {
									if (retainParent == null) {
										retainParent = parent;
									} else {
										if (parent.getStrBeginDate().compareTo(
												retainParent.getStrBeginDate()) > 0) {
											retainParent = parent;
										}
									}
								}
							}
						}
					}
				}
				if (retainParent != null) {
					// The chosen parent's iteration is passed to updateActionHeader; with no match
					// the header is left unchanged.
					objectReader.updateActionHeader(header, retainParent.getIter());
				}
			}

			logger.debug("NbActions: " + nbAction);
			return result;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	@Override
	public Map<String, Map<String, Object>> refreshSessionVariable(Map<String, Integer> sessions, Map<String,Object> map) throws Exception {
		SessionCriteria criteria=new SessionCriteria(map);
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			Map<String, Map<String, Object>> variables = new HashMap<String, Map<String, Object>>();


			String sessionFilter = getSessionFilter(criteria, null);
			sessionFilter = !sessionFilter.isEmpty() ? " and P1." + sessionFilter : "";

			if (sessions.size() > 0) {
				// The ACP_VALUE column is selected only when is1602 found it, and the same flag
				// tells each variable reader whether to read it.
				String valueColumn = is1602() ? ",P1.ACP_VALUE" : "";
				String query = "SELECT\tP1.SESS_ID,P1.ACP_NAME,P1.SESS_ITER,P1.ACT_ITER,P1.ACP_SHORT_NAME,P1.ACP_TYPE,  P1.ACP_EXE_CLO, P1.ACP_EXE_BLO,P1.ACP_EXE_FORMAT,P1.ACP_SRC_VAR,P1.ACP_SRC_CLO,P1.ACP_SRC_BLO, P1.ACP_CUMUL,P1.ACP_EXE_VAR,P1.ACP_SRC_FORMAT"
						+ valueColumn + "\n" + "\t\tFROM " + jdbcSchema + "ACTION_PROP_ACP P1\n" + "\t\t, " + jdbcSchema + "ACTION_ACT ACT\n" + "WHERE 1=1\n"
						+ "And (P1.ACP_SHORT_NAME= P1.ACP_NAME)\n" + "and ACT.SESS_ID=P1.SESS_ID\n"
						+ "and ACT.SESS_ITER=P1.SESS_ITER\n" + "and ACT.ACT_ITER=P1.ACT_ITER\n"
						+ "and ACT.ACT_ID=P1.ACT_ID\n"
						+ "and (ACT.ACT_FATHER_ENGINE_ID='' or ACT.ACT_FATHER_ENGINE_ID is null) \n"
						+ sessionFilter + "ORDER BY 1, 3 desc, 4 desc";

				logger.debug("Variable Before Query");
				queryLogger.debug("refreshSessionVariable START");
				queryLogger.debug("\n"+ query);

				connect();


				int fetchSize=1000;
				st.setFetchSize(fetchSize);

				queryLogger.debug("fetch size: "+fetchSize);
				rs = st.executeQuery(query);
				queryLogger.debug("refreshSessionVariable END");


				logger.debug("Variable Query Executed");
				int nb = 0;
				long time = System.currentTimeMillis();
				int nbRows = 0;
				while (rs.next()) {
					nbRows++;
					IEngineVariableReader reader = new RdbmsEngineVariableReader(rs, is1602());
					String id = reader.getSessionId();
					int iter = reader.getSessionIter();
					// The iteration given in sessions picks which run of a session supplies its
					// variables; rows of other iterations are read but ignored.
					if (sessions.get(id) == iter) {
						Map<String, Object> vars = variables.get(id);
						if (vars == null) {
							vars = new HashMap<String, Object>();
							variables.put(id, vars);
						}
						nb++;
						Object variable = objectReader.createVariable(reader, false);
						// Rows come sorted by action iteration descending, so when one name
						// appears for several action iterations the last one read, with the lowest
						// ACT_ITER, is the one kept.
						vars.put(reader.getName(), variable);
					}
				}
				long delta = System.currentTimeMillis() - time;
				logger.debug("Variable Result Analyzed: " + nb + "/" + nbRows + " (" + delta + " milliseconds)");
			}
			return variables;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	@Override
	public Map<String, Map<Integer, Map<String,Long>>> refreshSessionStatistics2(Map<String,Object> map, Set<String> statisticsName) throws Exception {
		SessionCriteria criteria=new SessionCriteria(map);
		String sessionFilter = getSessionFilter(criteria, null);
		sessionFilter = !sessionFilter.isEmpty() ? " and " + sessionFilter : "";
		Map<String, Map<Integer, Map<String,Long>>> statistics = new HashMap<String, Map<Integer, Map<String,Long>>>();
		if (is1700()) {
			Statement st = myConnection.createStatement();
			ResultSet rs = null;
			try {
				if (statisticsName.size() > 0) {
					String sqlStatsVariablesInPart = "";
					Iterator<String> it = statisticsName.iterator();
					while (it.hasNext()) {
						// Statistic names are escaped and joined into a quoted, comma-separated IN
						// list, e.g. 'ROWS','BYTES'.
						sqlStatsVariablesInPart += "'" + escapeLiteral(it.next()) + "'";
						if (it.hasNext()) {
							sqlStatsVariablesInPart += ",";
						}
					}

					String valueSumExp = ("SUM(P1.ACP_CUMUL)");
					String sessionQuerySelector=getSessionQuerySelector(criteria);

					String propertyQuery = "Select P1.SESS_ID,P1.SESS_ITER, P1.ACP_SHORT_NAME, "
							+ valueSumExp + " SUM_VALUE,COUNT(P1.SESS_ID) COUNT_VALUE  \n"
							+ "FROM " + jdbcSchema + "ACTION_PROP_ACP P1\n" + "WHERE 1=1 ";

					String sessionIdFilter=getSessionFilter(criteria, "P1");
					sessionIdFilter = !sessionIdFilter.isEmpty() ? " and " + sessionIdFilter : "";
					if (!sessionIdFilter.isEmpty()) {
						propertyQuery+= "\n" + sessionIdFilter;
					} else {
						// Without a session id, the session selector built from the criteria is
						// reused inside exists, correlated on SESS.SESS_ID, so the same session
						// filters limit the statistic rows.
						propertyQuery+="and exists (select 'X' "+sessionQuerySelector+" AND SESS.SESS_ID=P1.SESS_ID "
								+(is1700()?" AND SESS.V_VERSION<'1.7.0.0')":")");
					}

					propertyQuery+="\n And P1.ACP_SHORT_NAME in (" + sqlStatsVariablesInPart+") \n"
							+ "Group by P1.SESS_ID,P1.SESS_ITER, P1.ACP_SHORT_NAME\n";

					String statQuery = "select SESS_ID,SESS_ITER,ACP_SHORT_NAME,SST_STAT_SUM  SUM_VALUE,SST_STAT_COUNT  COUNT_VALUE \n"
							+ "FROM "
							+ jdbcSchema
							+ "SESSION_STAT_SST SST\n"
							+ "WHERE 1=1 ";

					sessionIdFilter=getSessionFilter(criteria, "SST");
					sessionIdFilter = !sessionIdFilter.isEmpty() ? " and " + sessionIdFilter : "";
					if (!sessionIdFilter.isEmpty()) {
						statQuery+= "\n" + sessionIdFilter;
					} else {
						statQuery+="and exists (select 'X' "+sessionQuerySelector+" AND SESS.SESS_ID=SST.SESS_ID AND SESS.V_VERSION>='1.7.0.0')";
					}

					statQuery = !is1700() ? propertyQuery : statQuery + "\nORDER BY 1 ,2, 3 desc";

					logger.debug("Statistic Before Query");
					queryLogger.debug("refreshSessionStatistics START");
					queryLogger.debug("\n"+ statQuery);

					int fetchSize=1000;
					st.setFetchSize(fetchSize);

					queryLogger.debug("fetch size: "+fetchSize);

					rs = st.executeQuery(statQuery);
					queryLogger.debug("refreshSessionStatistics END");

					logger.debug("Statistic Session Query Executed");
					int nb = 0;
					long time = System.currentTimeMillis();
					while (rs.next()) {
						IEngineStatisticReader reader = new RdbmsStatisticReader(rs,true);

						String id = reader.getSessionId();
						int iter = reader.getSessionIter();
						Map<Integer, Map<String,Long>> statsId = statistics.get(id);
						if (statsId == null) {
							statsId = new HashMap<Integer, Map<String,Long>>();
							statistics.put(id, statsId);
						}
						Map<String,Long> statsIter = statsId.get(iter);
						if (statsIter == null) {
							statsIter = new HashMap<String,Long>();
							statsId.put(iter, statsIter);
						}
						nb++;
						// A later row for the same session, iteration and name replaces the
						// earlier sum.
						statsIter.put(reader.getName(), reader.getSumValue());
					}
					logger.debug("Statistic Session Result Analyzed: " + nb + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
				st.close();
			}
		}
		return statistics;
	}

	@Override
	public Map<String, Map<String, Object>> refreshSessionStatistics(Map<String, Integer> sessions, Map<String,Object> map, Set<String> statisticsName) throws Exception {
		SessionCriteria criteria=new SessionCriteria(map);
		String sessionFilter = getSessionFilter(criteria, null);
		sessionFilter = !sessionFilter.isEmpty() ? " and " + sessionFilter : "";

		Map<String, Map<String, Object>> statistics = new HashMap<String, Map<String, Object>>();
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			if (sessions.size() > 0 && statisticsName.size() > 0) {
				statistics = new HashMap<String, Map<String, Object>>();
				String sqlStatsVariablesInPart = "";
				Iterator<String> it = statisticsName.iterator();
				while (it.hasNext()) {
					sqlStatsVariablesInPart += "'" + escapeLiteral(it.next()) + "'";
					if (it.hasNext()) {
						sqlStatsVariablesInPart += ",";
					}
				}

				String valueSumExp = ("SUM(P1.ACP_CUMUL)");

				String query = "Select P1.SESS_ID,P1.SESS_ITER, P1.ACP_SHORT_NAME, "
						+ valueSumExp + " SUM_VALUE,COUNT(P1.SESS_ID) COUNT_VALUE  \n"
						+ "FROM " + jdbcSchema + "ACTION_PROP_ACP P1\n" + "WHERE 1=1 " + sessionFilter
						+ "\n And P1.ACP_SHORT_NAME in (" + sqlStatsVariablesInPart+") \n"
						+ "Group by P1.SESS_ID,P1.SESS_ITER, P1.ACP_SHORT_NAME ORDER BY 1 ,2, 3 desc";


				logger.debug("Statistic Before Query");
				queryLogger.debug("refreshSessionStatistics START");
				queryLogger.debug("\n"+query);

				int fetchSize=1000;
				st.setFetchSize(fetchSize);

				queryLogger.debug("fetch size: "+fetchSize);

				rs = st.executeQuery(query);
				queryLogger.debug("refreshSessionStatistics END");

				logger.debug("Statistic Session Query Executed");
				int nb = 0;
				long time = System.currentTimeMillis();
				while (rs.next()) {
					IEngineStatisticReader reader = new RdbmsStatisticReader(rs,true);
					String id = reader.getSessionId();
					int iter = reader.getSessionIter();
					if (sessions.get(id) == iter) {
						Map<String, Object> stats = statistics.get(id);
						if (stats == null) {
							stats = new HashMap<String, Object>();
							statistics.put(id, stats);
						}
						Object stat = objectReader.createStatistic(reader);
						nb++;
						stats.put(reader.getName(), stat);
					}
				}
				logger.debug("Statistic Session Result Analyzed: " + nb + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
			}
			return statistics;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	@Override
	public Map<String, Map<String, Map<String, Object>>> refreshSessionErrorAndWarning(Map<String, Integer> sessions, Map<String,Object> map) throws Exception {
		SessionCriteria criteria=new SessionCriteria(map);
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			String sessionFilter= getSessionFilter(criteria,null);
			sessionFilter = !sessionFilter.isEmpty() ? " and " + sessionFilter : "";

			Map<String, Map<String, Object>> errors = new HashMap<String, Map<String, Object>>();
			Map<String, Map<String, Object>> warnings = new HashMap<String, Map<String, Object>>();

			Map<String, Map<String, Map<String, Object>>> result = new HashMap<String, Map<String, Map<String, Object>>>();

			result.put("errors", errors);
			result.put("warnings", warnings);


			if (sessions.size() > 0) {
				String valueColumn = is1602() ? ",P1.ACP_VALUE" : "";
				// CORE_TOLERATED_ERROR rows are read only when their value is 'true', and the
				// exists subquery limits every row to actions that also have a CORE_RET_MESS.
				String query = "SELECT \tP1.SESS_ID,P1.ACP_NAME,P1.SESS_ITER,P1.ACT_ITER,P1.ACP_SHORT_NAME,P1.ACP_TYPE, "
						+ "P1.ACP_EXE_VAR,P1.ACT_ID, P1.ACP_EXE_CLO, P1.ACP_EXE_BLO,P1.ACP_EXE_FORMAT"
						+ ",P1.ACP_SRC_VAR,P1.ACP_SRC_CLO,P1.ACP_SRC_BLO,P1.ACP_SRC_FORMAT, "
						+ "P1.ACP_CUMUL" + valueColumn
						+ "\nFROM "+ jdbcSchema+"ACTION_PROP_ACP P1\n"
						+ "WHERE 1=1\n"
						+ "AND ( ACP_SHORT_NAME in ('CORE_STACK_TRACE','CORE_RET_MESS','CORE_ACTION_TECHNOLOGY' )"
						+ "\nor (ACP_SHORT_NAME ='CORE_TOLERATED_ERROR' and ACP_EXE_VAR='true'))"
						+ "\nAND exists (select 'X' from "+jdbcSchema+"ACTION_PROP_ACP P2 where "
						+ "P1.SESS_ID=P2.SESS_ID and P1.SESS_ITER=P2.SESS_ITER "
						+ "and P1.ACT_ID=P2.ACT_ID and P1.ACT_ITER=P2.ACT_ITER "
						+ "and ACP_SHORT_NAME='CORE_RET_MESS')\n"
						+ sessionFilter + "\nORDER BY 1, 3 desc, 4 desc";

				logger.debug("Error Before Query");
				queryLogger.debug("refreshSessionErrorAndWarning START");

				connect();



				int fetchSize=1000;
				st.setFetchSize(fetchSize);

				queryLogger.debug("fetch size: "+fetchSize);
				queryLogger.debug(query);

				rs = st.executeQuery(query);
				queryLogger.debug("refreshSessionErrorAndWarning END");

				logger.debug("Error Query Executed");
				int nb = 0;
				Map<String, RdbmsErrorReader> readers = new HashMap<String, RdbmsErrorReader>();
				long time = System.currentTimeMillis();
				int nbRows = 0;
				String precSessId = "";
				while (rs.next()) {
					nbRows++;
					String id = rs.getString("SESS_ID");
					int iter = rs.getInt("SESS_ITER");
					// Rows of other iterations of the same session are skipped, so only the
					// requested run's errors are collected.
					if (sessions.get(id) == iter) {
						Map<String, Object> errs = errors.get(id);
						if (errs == null) {
							errs = new HashMap<String, Object>();
							errors.put(id, errs);
						}
						Map<String, Object> warns = warnings.get(id);
						if (warns == null) {
							warns = new HashMap<String, Object>();
							warnings.put(id, warns);
						}
						String actId = rs.getString("ACT_ID");
						int actIter = rs.getInt("ACT_ITER");

						// The entry key is actId.actIter, e.g. "A12.3". An entry may already sit in
						// warnings if a tolerated flag was read first.
						RdbmsErrorReader error = (RdbmsErrorReader) errs.get(actId + "." + actIter);
						if (error == null) {
							error = (RdbmsErrorReader) warns.get(actId + "." + actIter);
						}
						if (error == null) {
							nb++;
							error = new RdbmsErrorReader();
							error.actionId = actId;
							error.sessIter = iter;
							error.iter = actIter;
							String path = rs.getString("ACP_NAME");
							// The action's property name is a path, and the text after the last
							// "/" is dropped, e.g. "/flow/step/act" gives "/flow/step"; a name
							// without "/" is kept whole.
							if (path.contains("/")) {
								// replace /[actionName] by nothing
								// we only want the path
								path = path.substring(0, path.lastIndexOf('/'));
							}
							error.path = path;
							errs.put(actId + "." + actIter, error);
						} else {
							if (iter < error.getSessIter()) {
								break;
							}
						}

						String name = rs.getString("ACP_SHORT_NAME");

						String value = null;
						if (is1602()) {
							value = rs.getString("ACP_VALUE");
						}

						// When ACP_VALUE is missing or null, the value is read from the ACP_EXE_
						// columns through Format.getString.
						if (value == null) {
							value = Format.getString(rs, "ACP_EXE_");
						}
						
						if (name.equals("CORE_STACK_TRACE")) {
							error.stackTrace = value;
						} else if (name.equals("CORE_RET_MESS")) {
							error.message = value;
						} else if (name.equals("CORE_TOLERATED_ERROR")) {
							errs.remove(actId + "." + actIter);
							warns.put(actId + "." + actIter, error);
							if (value != null && value.equals("true")) {
								error.isTolerated = true;
							} else {
								error.isTolerated = false;
							}
						}  else if (name.equals("CORE_ACTION_TECHNOLOGY")) {
							error.technology = value;
						}
					}
				}
				long delta = System.currentTimeMillis() - time;
				logger.debug("Error and warning Result Analyzed: " + nb + "/" + nbRows + " (" + delta + " milliseconds)");

				// The result set is closed early because the loops below no longer need it;
				// calling close again in finally has no effect on a closed ResultSet under JDBC.
				rs.close();
				// Only values of existing keys are replaced, which does not change the HashMap's
				// structure, so putting while iterating over keySet is allowed.
				for (Map<String, Object> errs : errors.values()) {
					for (String name : errs.keySet()) {
						RdbmsErrorReader reader = (RdbmsErrorReader) errs.get(name);
						errs.put(name, objectReader.createError(reader));
					}
				}
				for (Map<String, Object> warns : warnings.values()) {
					for (String name : warns.keySet()) {
						RdbmsErrorReader reader = (RdbmsErrorReader) warns.get(name);
						warns.put(name, objectReader.createWarning(reader));
					}
				}
				logger.debug("Error Result Analyzed: " + nb);
			}
			return result;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	/**
	 * Builds " AND P1.SESS_ID ..." from the given session ids unless the "nbSessions" criterion is
	 * -2, in which case it returns "". A missing criterion counts as 20, which has no other effect
	 * here.
	 */
	private String getSessionFilter(Set<String> sessions,
			Map<String, Object> criteria) {
		int nbSessions=criteria!=null && criteria.get("nbSessions")!=null?(Integer)criteria.get("nbSessions"):-1;

		if (nbSessions==-1) {
			// by default 20
			nbSessions=20;
		}
		
		List<String> allIds=new ArrayList<String>();
		allIds.addAll(sessions);

		String sessionFilter="";
		
		if (nbSessions!=-2) {
			sessionFilter += " AND ";
			sessionFilter += "P1."+getIdFilter(allIds, "SESS_ID");
		}	


		return sessionFilter;
	}

	/**
	 * From version 1700 on, returns static action variables of one delivery, per action id and
	 * then by short name; below 1700 it returns an immutable empty map.
	 */
	@Override
	public Map<String, Map<String, Object>> refreshStaticActionVariable(String deliveryId)
			throws Exception {
		if (is1700()) {
			Statement st = myConnection.createStatement();
			ResultSet rs = null;
			try {
				Map<String, Map<String, Object>> variables = new HashMap<String, Map<String, Object>>();

				// Static rows are aliased to the ACP_* column names, with nulls for the
				// execution-side columns and the literal '/' as ACP_NAME, so the same variable
				// reader used for dynamic variables can read them.
				String selectVarStatic = "SELECT 'STAT' TPY,P1.ACP_SHORT_NAME, '/' ACP_NAME, null ACP_TYPE, "
						+ "         ACT_ID, null ACP_EXE_VAR, null ACP_EXE_CLO, null ACP_EXE_BLO, null ACP_EXE_FORMAT, "
						+ "P1.ASP_SRC_VAR ACP_SRC_VAR,P1.ASP_SRC_CLO ACP_SRC_CLO,P1.ASP_SRC_BLO ACP_SRC_BLO,P1.ASP_SRC_FORMAT ACP_SRC_FORMAT, "
						+ "null ACP_CUMUL, null ACP_NUM";
				String queryVariable = selectVarStatic + " \n" + "FROM " + jdbcSchema + "ACTION_SPROP_ASP P1\n"
				        + "WHERE 1=1 AND DLV_ID='" + escapeLiteral(deliveryId) + "'";
				logger.debug("refreshStaticActionVariable Before Query");
				queryLogger.debug("refreshStaticActionVariable START");
				queryLogger.debug("\n"+ queryVariable);
				rs = st.executeQuery(queryVariable);
				st.setFetchSize(1000);
				queryLogger.debug("refreshStaticActionVariable END");

				logger.debug("refreshStaticActionVariable Query Executed");
				int nb = 0;
				int nbReal = 0;
				long time = System.currentTimeMillis();
				while (rs.next()) {
					nbReal++;
					IEngineVariableReader reader = new RdbmsEngineVariableReader(rs, is1602());
					String id = reader.getActionId();
					Map<String, Object> vars = variables.get(id);
					if (vars == null) {
						vars = new HashMap<String, Object>();
						variables.put(id, vars);
					}
					if (reader.getName().contains("/")) {
						Object variable = objectReader.createVariable(reader, true);
						vars.put(reader.getShortName(), variable);
						nb++;
					}
				}
				logger.debug("Static Variable Result Analyzed: " + nb + "/" + nbReal + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
				return variables;
			} finally {
				if (rs != null) {
					rs.close();
				}
				st.close();
			}
		} else {
			return Collections.emptyMap();
		}
	}

	@Override
	public Map<String, Map<String, Object>> refreshActionVariable(Set<String> actions, String sessionId, int sessionIter,  String deliveryId, String version, ActionList actionList) throws Exception {
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			Map<String, Map<String, Object>> variables = new HashMap<String, Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("actionId", actions);
			map.put("sessionId", sessionId);
			ActionCriteria criteria = new ActionCriteria(map);
			String actionFilter = getActionIdFilter(criteria, "P1");
			actionFilter = !actionFilter.isEmpty() ? " AND " + actionFilter : "";
			// The keys carry "sessionIter|" and ".iter", which are stripped as in
			// refreshActionHeader, e.g. '1|A7.2' becomes 'A7', to match the stored ACT_ID.
			actionFilter = actionFilter.replaceAll("\\.[0-9]+'", "'").replaceAll("'[0-9]+\\|",
					"'");

			// Built without an alias, e.g. "SESS_ID ='S1'", which resolves to P1 because it is the
			// only table in the FROM.
			String sessionFilter = getSessionFilter(criteria, null);

			String valueColumns = (is1602() ? ",P1.ACP_VALUE" : ",null ACP_VALUE");
			valueColumns += (is1700(version) ? ",P1.PTY_TYPE_N" : "");

			String selectVarDynamic = "SELECT  P1.ACP_SHORT_NAME, P1.SESS_ITER, P1.ACT_ITER,  P1.ACP_NAME,"
					+ "   P1.ACP_TYPE,  P1.ACT_ID, P1.ACP_EXE_VAR, "
					+ "\t P1.ACP_EXE_CLO,   P1.ACP_EXE_BLO,   P1.ACP_EXE_FORMAT, "
					+ "P1.ACP_SRC_VAR,P1.ACP_SRC_CLO,P1.ACP_SRC_BLO,P1.ACP_SRC_FORMAT,   P1.ACP_CUMUL";
			if (is1700(version)) {
				selectVarDynamic += ",P1.ACP_NUM";
			} else {
				selectVarDynamic += ",null ACP_NUM";
			}

			selectVarDynamic += valueColumns;
			String queryVariable = selectVarDynamic + " \n" + "FROM " + jdbcSchema + "ACTION_PROP_ACP P1\n" + "WHERE 1=1  AND " + sessionFilter;
			if (is1700(version)) {
				queryVariable += " AND P1.ACP_NUM>" + actionList.getLastMaxNum();
			} else {
				queryVariable += actionFilter;
			}
			queryVariable += "\nORDER BY 2 desc, 3 desc";

			logger.debug("refreshActionVariable Before Query");
			queryLogger.debug("refreshActionVariable START");
			queryLogger.debug("\n"+queryVariable);
			rs = st.executeQuery(queryVariable);
			// Five rows per action, capped at 1000, e.g. 300 actions give 1500 and then 1000; an
			// empty set gives 0, which JDBC treats as no hint.
			int fetchSize = actions.size() * 5;
			fetchSize=fetchSize>1000?1000:fetchSize;
			st.setFetchSize(fetchSize);
			queryLogger.debug("refreshActionVariable END");

			logger.debug("refreshActionVariable Query Executed");
			int nb = 0;
			int nbReal = 0;
			long time = System.currentTimeMillis();
			
			int maxNum=actionList.getLastMaxNum();
			
			while (rs.next()) {
				nbReal++;
				IEngineVariableReader reader = new RdbmsEngineVariableReader(rs, is1602());
				int num=reader.getNum();
				// Tracks the highest ACP_NUM seen over every row read, including rows outside the
				// requested actions, so the next call starts after all of them.
				if (maxNum<num) {
					maxNum=num;
				}
				String id = reader.getActionId();
				int iter = reader.getActionIter();
				String uid = reader.getSessionIter() + "|" + id + "." + iter;
				if (actions.contains(uid)) {
					Map<String, Object> vars = variables.get(uid);
					if (vars == null) {
						vars = new HashMap<String, Object>();
						variables.put(uid, vars);
					}
					if (reader.getName().contains("/")) {
						Object variable = objectReader.createVariable(reader, false);
						vars.put(reader.getShortName(), variable);
						nb++;
					}
				}
			}
			actionList.setLastMaxNum(maxNum);
			logger.debug("Variable Result Analyzed: " + nb + "/" + nbReal + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
			return variables;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	@Override
	public String getLogId() {
		return id;
	}

	@Override
	public Map<String, Map<String, Long>> refreshActionStatistic(Map<String, IEngineActionHeader> actions, String sessionId, int sessionIter, Set<String> statisticsName, String version)
			throws Exception {
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			Map<String, Map<String, Long>> statistics = new HashMap<String, Map<String, Long>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sessionId", sessionId);
			ActionCriteria criteria = new ActionCriteria(map);
			String sessionFilter = getSessionFilter(criteria, "P1");

			if (statisticsName.size() > 0) {
				String sqlStatsVariablesInPart = "";
				Iterator<String> it = statisticsName.iterator();
				while (it.hasNext()) {
					sqlStatsVariablesInPart += "'" + escapeLiteral(it.next()) + "'";
					if (it.hasNext()) {
						sqlStatsVariablesInPart += ",";
					}
				}

				String query = "";
				
				// The versions are compared as text, character by character, through
				// String.compareTo.
				if (version!=null && version.compareTo("1.7.0.0")>=0) {
					query = "Select P1.SESS_ID,P1.SESS_ITER,P1.ACT_ITER,P1.ACT_ID, P1.ACP_SHORT_NAME,P1.AST_STAT_SUM ACP_CUMUL\n"
							+ "FROM\n" + jdbcSchema + "ACTION_STAT_AST P1\n" + "WHERE 1=1  AND " + sessionFilter;
				} else {
					query = "Select P1.SESS_ID,P1.SESS_ITER,P1.ACT_ITER,P1.ACT_ID, P1.ACP_SHORT_NAME,P1.ACP_CUMUL\n"
							+ "FROM\n" + jdbcSchema + "ACTION_PROP_ACP P1\n" + "WHERE 1=1  AND " + sessionFilter
							+ " And P1.ACP_SHORT_NAME in (" + sqlStatsVariablesInPart+") ";
				}

				logger.debug("refreshActionStatistic Before Query");
				queryLogger.debug("refreshActionStatistic START");
				queryLogger.debug("\n"+ query);

				rs = st.executeQuery(query);
				queryLogger.debug("refreshActionStatistic END");

				logger.debug("refreshActionStatistic Query Executed");
				int nb = 0;
				long time = System.currentTimeMillis();
				while (rs.next()) {
					IEngineStatisticReader reader = new RdbmsStatisticReader(rs,false);
					String id = reader.getActionId();
					int iter = reader.getActionIter();
					String uid = id + "." + iter;
					Map<String, Long> stats = statistics.get(reader.getActionUUID());
					if (stats == null) {
						stats = new HashMap<String, Long>();
						statistics.put(reader.getActionUUID(), stats);
					}
					nb++;
					stats.put(reader.getName(), reader.getValue());
				}
				long delta = System.currentTimeMillis() - time;
				logger.debug("Statistic Action Result Analyzed: " + nb + " (" + delta + " milliseconds)");
			}
			return statistics;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	@Override
	public EngineSessionManager.ObjectReader getObjectReader() {
		return objectReader;
	}

	@Override
	public void setObjectReader(EngineSessionManager.ObjectReader objectReader) {
		this.objectReader = objectReader;
	}

	@Override
	public void clear() throws SQLException {
		myConnection.clear();
		myConnection = null;
		engineUrl = null;
		id = null;
		jdbcSchema = null;
		logger = null;
		objectReader = null;
	}

	@Override
	public Map<String, Object> refreshRuntimes() throws Exception {
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			logger.debug("refreshRuntimes Query Executed");
			HashMap<String, Object> runtimes = new HashMap<String, Object>();

			String query = "select distinct SESS_ENGINE_HOST, SESS_ENGINE_PORT";
			query += "\n" + "FROM " + jdbcSchema + "SESSION_SESS SESS";


			logger.debug("refreshRuntimes Before Query");
			queryLogger.debug("refreshRuntimes START");
			queryLogger.debug("\n"+query);
			rs = st.executeQuery(query);
			queryLogger.debug("refreshRuntimes END");
			logger.debug("refreshRuntimes After Query");
			int nb = 0;
			long time = System.currentTimeMillis();
			while (rs.next()) {
				nb++;
				IEngineRuntimeReader reader = new RdbmsRuntimeReader(rs, is1602());
				Object runtime = objectReader.createRuntime(reader);
				runtimes.put(reader.getName(), runtime);
			}
			logger.debug("refreshRuntimes Result Analyzed: " + nb + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
			return runtimes;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	HashMap<String, Object> deliveries = null;
	Set<String> configurations = null;

	@Override
	public void refreshDeliveriesAndConfigurations() throws Exception {
		deliveries = new HashMap<String, Object>();
		configurations = new HashSet<String>();
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {

			String query = "select  DLV_ID, DLV_NAME, PROC_ID,DLV_CONF";
			query += "\n" + "FROM " + jdbcSchema + "DELIVERY_DLV SESS /*where DLV_NAME IS NOT NULL*/";


			logger.debug("refreshDeliveriesAndConfigurations Before Query");
			queryLogger.debug("refreshDeliveriesAndConfigurations START");
			queryLogger.debug("\n"+ query);

			rs = st.executeQuery(query);
			queryLogger.debug("refreshDeliveriesAndConfigurations END");

			logger.debug("refreshDeliveriesAndConfigurations After Query");
			long time = System.currentTimeMillis();
			int nb = 0;
			int nbRealConf = 0;
			int nbRealDeliv = 0;
			while (rs.next()) {
				nb++;
				IEngineDeliveryReader reader = new RdbmsDeliveryReader(rs, is1602());

				String conf = reader.getConf();
				String name = reader.getName();
				// Rows without a name add no delivery, and rows without a configuration add no
				// configuration, so one row may feed either list, both or neither.
				if (name != null) {
					nbRealDeliv++;
					Object delivery = objectReader.createDelivery(reader);
					deliveries.put(reader.getName(), delivery);
				}
				if (conf != null) {
					nbRealConf++;
					configurations.add(conf);
				}
			}
			logger.debug("refreshDeliveriesAndConfigurations Result Analyzed: " + nb + "/conf:" + nbRealConf + "/deliv:" + nbRealDeliv + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	@Override
	public Map<String, Object> getDeliveries() {
		return deliveries;
	}

	@Override
	public Set<String> getConfigurations() {
		return configurations;
	}

	class MultiConnection {
		Connection[] conn;
	}

	/**
	 * Connection whose JDBC connection comes from a JNDI DataSource rather than from
	 * DriverManager; version reading and clock offset work as in MyConnection.
	 */
	class MyJndiConnection extends MyConnection {
		public String connectionName;
		/**
		 * The connection to the log database.
		 */
		Connection connection;

		/**
		 * The statement used to execute select queries on the above connection.
		 */
		Statement statement;

		String idLog;

		MyJndiConnection() {

		}

		@Override
		public boolean connect() throws Exception {
			if (connection == null || connection.isClosed()) {
				connection=null;
				// connect to the database:

				try {
					Context initialContext = new InitialContext();
					DataSource datasource = (DataSource) initialContext.lookup(connectionName);
					if (datasource != null) {
						connection = datasource.getConnection();
					} else {
						throw new Exception("Failed to lookup datasource.");
					}
				} catch (NamingException ex) {
					throw new Exception("Cannot get connection: " + ex);
				} catch (SQLException ex) {
					throw new Exception("Cannot get connection: " + ex);
				}


				if (tablePrefix != null && !tablePrefix.isEmpty()) {
					doesPrefixMatchLogTableName(connection);
				}	

				// create a statement so it can be used
				// later on:
				statement = connection.createStatement();

				statement.setFetchSize(100);

				Statement st = null;
				ResultSet rs = null;

				try {
					String query = "select V_VERSION from  " + jdbcSchema + "VERSION_V  ";
					// myConnection refers to this object when built by the JNDI constructor, so
					// this select runs on the connection just opened.
					st = myConnection.createStatement();
					rs = st.executeQuery(query);
					if (rs.next()) {
						String versionText = rs.getString(1);
						if (versionText != null) {
							intVersion = Integer.valueOf(versionText.replaceAll("\\.", ""));
						}
						version = versionText;
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
					if (st != null) {
						st.close();
					}
				}

				st = null;
				rs = null;

				if (timeStampQuery != null && !timeStampQuery.isEmpty()) {
					try {
						st = myConnection.createStatement();
						rs = st.executeQuery(timeStampQuery);
						if (rs.next()) {
							Timestamp databaseTime = rs.getTimestamp(1);
							if (databaseTime != null) {
								// The offset is the database time minus local time at connect,
								// e.g. database 10:00:05.000 and local 10:00:00.000 give 5000 ms.
								// A failing time query is logged and leaves 0.
								offset = databaseTime.getTime() - System.currentTimeMillis();
							} else {
								offset = 0L;
							}
						}
					} catch (Exception e) {
						offset = 0L;
						logger.warn("unexpected", e);
					} finally {
						if (rs != null) {
							rs.close();
						}
						if (st != null) {
							st.close();
						}
					}
				} else {
					offset = 0L;
				}
			}
			return true;
		}

		@Override
		public long getBddCurrentTimeStamp() {
			return System.currentTimeMillis() + offset;
		}

		@Override
		public boolean isConnected() {
			try {
				if (connection != null && !connection.isClosed()) {
					return true;
				}
			} catch (SQLException e) {
			}
			return false;
		}

		@Override
		public Statement createStatement() throws SQLException {
			return connection.createStatement();
		}

		@Override
		public void close() throws SQLException {
			connection.close();
		}

		@Override
		public void clear() {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			driver = null;
			password = null;
			user = null;
		}
	}

	/**
	 * Connection settings and live connection for the URL and driver path: connect opens it, the
	 * outer log reads through createStatement, and clear releases it together with the registered
	 * driver wrapper.
	 */
	class MyConnection {

		public String timeStampQuery;
		public String schemaName;
		public String tablePrefix;

		/**
		 * The JDBC driver class name.
		 */
		String driver;

		/**
		 * The JDBC URL of the log database.
		 */
		String url;

		String user;

		String password;

		/**
		 * The connection to the log database.
		 */
		Connection connection;

		/**
		 * The statement used to execute select queries on the above connection.
		 */
		Statement statement;

		/**
		 * The wrapper registered with DriverManager for this log's driver, deregistered on clear.
		 */
		Driver driverShim;

		/**
		 * Default replaced by both RdbmsLog constructors with the composed schema and prefix text.
		 */
		protected String jdbcSchema = "LOGS";

		String idLog;

		/**
		 * Database time minus local time in milliseconds, measured at connect and added by
		 * getBddCurrentTimeStamp; 0 when no time query is set or it fails.
		 */
		protected long offset;

		public long getOffset() {
			return offset;
		}

		/**
		 * Looks up tables matching "%version_v" and compares the first name returned, ignoring
		 * case, with the prefix followed by "VERSION_V". A mismatch throws
		 * PrefixMismatchException; when no such table is returned, nothing is thrown.
		 */
		protected void doesPrefixMatchLogTableName(Connection databaseConnection)
				throws PrefixMismatchException, SQLException {
			DatabaseMetaData databaseMetaData = databaseConnection.getMetaData();
			try (ResultSet resultSet = databaseMetaData.getTables(null, null, "%version_v",
					new String[] { "TABLE" })) {
				if (resultSet != null && resultSet.next()
						&& !resultSet.getString("TABLE_NAME").equalsIgnoreCase(tablePrefix + "VERSION_V")) {
					throw new PrefixMismatchException("ERROR: Entered prefix does not match database table name.");
				}
			}

		}

		/**
		 * Opens the connection only when none is open; an open one returns true at once. The
		 * driver is loaded through the JDBC class loader and registered with DriverManager inside
		 * a DriverShim. Then the prefix check runs, the schema version is read into intVersion and
		 * version, and the clock offset is measured.
		 */
		public boolean connect() throws Exception {
			if (connection == null || connection.isClosed()) {

				logger.info("connect to:" + url);
				logger.info("driver:" + driver);
				logger.info("user:" + user);
				connection = null;

				// connect to the database:

				if (jdbcClassLoader != null) {
					// clazz.newInstance runs the driver's public no-argument constructor.
					Class<?> clazz = jdbcClassLoader.loadClass(driver);
					Driver driverInstance = (Driver) clazz.newInstance();
					// A wrapper from an earlier connect is deregistered before a new one is
					// registered, so repeated connects leave one registration per log.
					if (driverShim != null) {
						DriverManager.deregisterDriver(driverShim);
					}
					driverShim = new DriverShim(driverInstance);
					DriverManager.registerDriver(driverShim);
					connection = DriverManager.getConnection(url, user, password);
				}

				if (tablePrefix != null && !tablePrefix.isEmpty()) {
					doesPrefixMatchLogTableName(connection);
				}	

				// create a statement so it can be used
				// later on:

				statement = connection.createStatement();

				statement.setFetchSize(100);


				Statement st = null;
				ResultSet rs = null;

				try {
					String query = "select V_VERSION from  " + jdbcSchema + "VERSION_V  ";
					// myConnection is this object for logs built by the URL constructor, so this
					// select runs on the connection just opened.
					st = myConnection.createStatement();
					rs = st.executeQuery(query);
					if (rs.next()) {
						String versionText = rs.getString(1);
						if (versionText != null) {
							intVersion = Integer.valueOf(versionText.replaceAll("\\.", ""));
						}
						version = versionText;
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
					if (st != null) {
						st.close();
					}
				}

				st = null;
				rs = null;

				if (timeStampQuery != null && !timeStampQuery.isEmpty()) {
					try {
						st = myConnection.createStatement();
						rs = st.executeQuery(timeStampQuery);
						if (rs.next()) {
							Timestamp databaseTime = rs.getTimestamp(1);
							if (databaseTime != null) {
								offset = databaseTime.getTime() - System.currentTimeMillis();
							} else {
								offset = 0L;
							}
						}
					} catch (Exception e) {
						offset = 0L;
						logger.warn("unexpected", e);
					} finally {
						if (rs != null) {
							rs.close();
						}
						if (st != null) {
							st.close();
						}
					}
				} else {
					offset = 0L;
				}

			}
			return true;
		}

		public long getBddCurrentTimeStamp() {
			return System.currentTimeMillis() + offset;
		}

		public boolean isConnected() {
			try {
				if (connection != null && !connection.isClosed()) {
					return true;
				}
			} catch (SQLException e) {
			}
			return false;
		}

		public Statement createStatement() throws SQLException {
			return connection.createStatement();
		}

		public void close() throws SQLException {
			connection.close();
		}

		/**
		 * Closes the statement and connection and deregisters the driver wrapper, logging each
		 * error instead of throwing, then drops driver, user and password.
		 */
		public void clear() {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			if (driverShim != null) {
				try {
					DriverManager.deregisterDriver(driverShim);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			driver = null;
			password = null;
			user = null;
		}
	}

	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * Checks a URL-based configuration by connecting once. The log is always cleared in finally,
	 * so the connection and driver registration are released whether connect returns or throws.
	 */
	static public boolean test(String url, String driver, String user, String password,
	        String schemaName, String tablePrefix, String id, IClassLoader jdbcClassLoader) throws Exception {

		RdbmsLog rlog = null;
		try {
			rlog = new RdbmsLog("", url, driver, user, password, schemaName, tablePrefix, null, id, jdbcClassLoader,
			        false);
			return rlog.connect();
		} finally {
			if (rlog != null) {
				rlog.clear();
			}
		}
	}
	/**
	 * Same check for a JNDI connection name; no time query is given, so the offset stays 0.
	 */
	static public boolean test(String connectionName, String schemaName,
	        String tablePrefix, String id, IClassLoader jdbcClassLoader) throws Exception {

		RdbmsLog rlog = null;
		try {
			rlog = new RdbmsLog(connectionName, schemaName, tablePrefix, null, id, jdbcClassLoader, false);
			return rlog.connect();
		} finally {
			if (rlog != null) {
				rlog.clear();
			}
		}
	}


	@Override
	public boolean connect() throws Exception {
		return connect(true);
	}


	@Override
	public boolean connect(boolean notifyUI) throws Exception {
		try {
			boolean connected= myConnection.connect();
			connectionException=null;
			if (notifyUI) {
				notifyAllListener();
			}
			return connected;
		} catch (Exception e) {
			connectionException=e;
			// A connection opened before the failure (prefix check, version read) is closed, so
			// the next connect opens it again and repeats them.
			if (myConnection.isConnected()) {
				myConnection.close();
			}
			if (notifyUI) {
				notifyAllListener();
			}
			throw e;
		}
	}

	/**
	 * Cache for refreshLogHeader: whether USER_ACTION_LOG_UAL could be queried, probed once per
	 * log.
	 */
	private boolean isLogTableExists = false;
	private boolean isLogTableExistsSet = false;

	public String getDriver() {
		return myConnection.driver;
	}

	public String getUrl() {
		return myConnection.url;
	}

	public String getUser() {
		return myConnection.user;
	}

	public String getPassword() {
		return myConnection.password;
	}

	public String getPrefix() {
		return myConnection.tablePrefix;
	}

	public String getSchemaName() {
		return myConnection.schemaName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Exception getConnectionException() {
		return connectionException;
	}


	
	@Override
	public Boolean isConnected() {
		if (myConnection!=null && myConnection.isConnected()) {
			return true;
		} else {
			return false;
		}		
	}
	
	
	/**
	 * Builds the FROM and WHERE text for action headers of one session, optionally limited to one
	 * session iteration. From version 1700, ACTION_S_ACT and SESSION_SESS are joined on action,
	 * session and delivery ids.
	 */
	private String getActionQuerySelector(ActionCriteria criteria, int intVersion) throws Exception {
		String query = "\n" + "from " + jdbcSchema + "ACTION_ACT ACT";
		// SESS is only joined from version 1700 on, so the session filters below name ACT, which
		// every version has.
		if (is1700(intVersion)) {
			query += ", " + jdbcSchema + "ACTION_S_ACT SACT";
			query += ", " + jdbcSchema + "SESSION_SESS SESS";
		}

		String maxBeginActionDate = criteria.getMaxBeginDateTime();
		String maxEndActionDate = criteria.getMaxEndDateTime();

		String sessionFilter = " AND ACT.SESS_ID='" + escapeLiteral(criteria.getSessionId()) + "'\n";

		/* on prend les éléments qui commencent avant la date de fin de navigation (si besoin)*/
		String actionFilter = "(";
		// An action is kept when it began no later than the maximum begin date, or has a begin
		// date when none is given. It is also kept when it has not ended, or ended at or after the
		// maximum end date; the dates are compared as text.
		if (maxBeginActionDate != null) {
			actionFilter += "ACT.ACT_BEGIN_DATE<='" + escapeLiteral(maxBeginActionDate) +"' ";
		} else {
			actionFilter += "ACT.ACT_BEGIN_DATE is not null ";			
		}

		actionFilter += " OR ACT.ACT_END_DATE is null";
		if (maxEndActionDate != null) {
			actionFilter += " OR ACT.ACT_END_DATE>='" + escapeLiteral(maxEndActionDate)+"'";
		}
		actionFilter += ")\n";

		query += "\n" +"where 1=1" + "\n" +"and " + "\n" + actionFilter;
		query += sessionFilter;

		if (criteria.getSessionIter() != null) {
			query += " AND ACT.SESS_ITER = " + criteria.getSessionIter() + " ";
		}
		if (is1700(intVersion)) {
			query += "AND ACT.ACT_ID=SACT.ACT_ID ";
			query += "AND SESS.SESS_ITER = ACT.SESS_ITER ";
			query += "AND SESS.SESS_ID=ACT.SESS_ID ";
			query += "AND SESS.DLV_ID=SACT.DLV_ID ";
			query += "AND ACT.ACT_ID=SACT.ACT_ID ";
		}

		return query;
	}


	@Override
	public Map<String, IEngineActionHeader> refreshActionHeader2(String sessionId, String maxBeginDate, String maxEndDate, String version,Integer iter) throws Exception {
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			String query = "SELECT ";

			int i = 0;

			int intVersion = version == null ? 0 : Integer.valueOf(version.replaceAll("\\.", "")).intValue();

			for (RdbmsActionHeaderReader.ActionField field : RdbmsActionHeaderReader.ActionField.values()) {
				if (field.version <= intVersion) {
					if (i > 0) {
						query += ", ";
					}
					query += field.getQueryExpression() + "\n";
					i++;
				}
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sessionId", sessionId);
			map.put("maxBeginDateTime", maxBeginDate);
			map.put("maxEndDateTime", maxEndDate);
			map.put("sessionIter", iter);
			query += getActionQuerySelector(new ActionCriteria(map), intVersion);

			logger.debug("Before Query Header");
			queryLogger.debug("refreshActionHeader START");
			queryLogger.debug("\n"+ query);
			st.setFetchSize(100);
			rs = st.executeQuery(query);
			queryLogger.debug("refreshActionHeader END");
			logger.debug("After Query Header");

			Map<String, IEngineActionHeader> result = new HashMap<String, IEngineActionHeader>();
			int nbAction = 0;
			Map<String, List<IEngineActionHeader>> iterations = new HashMap<String, List<IEngineActionHeader>>();
			while (rs.next()) {
				nbAction++;
				RdbmsActionHeaderReader reader = new RdbmsActionHeaderReader(rs);
				reader.setVersion(intVersion);
				IEngineActionHeader action = objectReader.createActionHeader(reader,myConnection.getOffset());

				// is1700(version) also requires the connected schema to be 1700 or above, so both
				// this branch and the date matching below depend on both versions.
				if (is1700(version)) {
					action.setParentIter(reader.getParentIter());
				}

				String uid = action.getSessionIter() + "|" + action.getId() + "." + action.getIter();
				result.put(uid, action);

				List<IEngineActionHeader> list = iterations.get(action.getSessionIter() + "|" + action.getId());
				if (list == null) {
					list = new ArrayList<IEngineActionHeader>();
					iterations.put(action.getSessionIter() + "|" + action.getId(), list);
				}
				list.add(action);
			}




			if (!is1700(version)) {
				for (IEngineActionHeader header : result.values()) {
					String parentId = header.getParentId();
					IEngineActionHeader retainParent = null;
					List<IEngineActionHeader> list = iterations.get(header.getSessionIter() + "|" + parentId);
					if (list != null) {
						for (IEngineActionHeader parent : list) {
							if (header.getStrBeginDate() != null && parent.getStrBeginDate() != null && parent.getStrBeginDate().compareTo(header.getStrBeginDate()) <= 0) {
								if (header.getStrEndDate() == null) {
									if (parent.getStrEndDate() == null) {
										retainParent = parent;
										break;
									}
								} else {
									if (parent.getStrEndDate() != null && parent.getStrEndDate().compareTo(header.getStrEndDate()) < 0) {
										continue;
									}

									if (retainParent == null) {
										retainParent = parent;
									} else {
										if (parent.getStrBeginDate().compareTo(retainParent.getStrBeginDate()) > 0) {
											retainParent = parent;
										}
									}
								}
							}
						}
					}
					if (retainParent != null) {
						objectReader.updateActionHeader(header, retainParent.getIter());
					}
				}
			}

			logger.debug("NbActions: " + nbAction);
			return result;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}



	@Override
	public Map<Integer, IEngineLogHeader> refreshLogHeader(String sessionId, int lastNum) throws Exception {

		Statement st = myConnection.createStatement();
		ResultSet rs = null;

		try {

			// Any failure of the probe, not only a missing table, is cached as "no table" for the
			// life of this log.
			if (!isLogTableExistsSet) {
				Statement probe = myConnection.createStatement();
				try {
					probe.execute("SELECT 1 FROM " + jdbcSchema + "USER_ACTION_LOG_UAL");
					isLogTableExists = true;
				} catch (Exception e) {
					isLogTableExists = false;
				} finally {
					probe.close();
				}
				isLogTableExistsSet = true;
			}

			if (isLogTableExists) {

				String filter = " SESS_ID='" + escapeLiteral(sessionId) + "'" + "\n";
				filter += " AND UAL_NUM>" + lastNum;

				String query = "SELECT * from " + jdbcSchema + "USER_ACTION_LOG_UAL";
				query += "\nwhere " + filter;


				logger.debug("refreshLogHeader START");
				queryLogger.debug("refreshLogHeader START");
				queryLogger.debug("\n"+ query);
				st.setFetchSize(100);
				rs = st.executeQuery(query);
				queryLogger.debug("refreshLogHeader END");
				logger.debug("refreshLogHeader Header");

				Map<Integer, IEngineLogHeader> result = new HashMap<Integer, IEngineLogHeader>();
				int nbLog = 0;
				Set<String> already = new HashSet<String>();
				while (rs.next()) {
					nbLog++;
					IEngineLogHeader log = objectReader.createLogHeader(new RdbmsLogHeaderReader(rs));
					result.put(log.getNum(), log);
				}
				logger.debug("NbLogs: " + nbLog);
				return result;
			} else {
				return null;
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

	@Override
	public Map<String, Map<String, String>> refreshAltIds(String deliveryId) throws Exception {
		if (is1700()) {
			Statement st = myConnection.createStatement();
			ResultSet rs = null;
			try {
				Map<String, Map<String, String>> variables = new HashMap<String, Map<String, String>>();

				String queryVariable = "SELECT ACT_ID, AAI_ORIGIN, AAI_ID";
				queryVariable += "\n" + "FROM " + jdbcSchema + "ACTION_ALTID_AAI\n" + "WHERE 1=1 AND DLV_ID='" + escapeLiteral(deliveryId) + "'";
				logger.debug("refreshAltIds Before Query");
				queryLogger.debug("refreshAltIds START");
				queryLogger.debug("\n"+ queryVariable);
				rs = st.executeQuery(queryVariable);
				st.setFetchSize(1000);				
				queryLogger.debug("refreshAltIds END");

				logger.debug("refreshAltIds Query Executed");
				int nb = 0;
				long time = System.currentTimeMillis();
				while (rs.next()) {
					RdbmsAltIdReader reader = new RdbmsAltIdReader(rs);
					String id = reader.getActionId();
					Map<String, String> altids = variables.get(id);
					if (altids == null) {
						altids = new HashMap<String, String>();
						variables.put(id, altids);
					}
					altids.put(reader.getOrigin(), reader.getAltId());
					nb++;
				}
				logger.debug("Alt Ids Result Analyzed: " + nb + " (" + (System.currentTimeMillis() - time) + " milliseconds)");
				return variables;
			} finally {
				if (rs != null) {
					rs.close();
				}
				st.close();
			}
		}
		return Collections.emptyMap();
	}

	
	@Override
	public Set<String> getSessionExecutedByAction(String sessionId, String actionId) throws Exception {
		Set<String> ids = new HashSet<>();
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			String query = "select CSES_ID ";
			query += "\n" + "FROM " + jdbcSchema + "SESSION_CHILDS_CSES where SESS_ID != CSES_ID AND ACT_ID = '" + escapeLiteral(actionId) +"' and SESS_ID = '"+ escapeLiteral(sessionId)+"'";
			rs = st.executeQuery(query);
			while (rs.next()) {
				ids.add(rs.getString("CSES_ID"));
			}
			return ids;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}


	@Override
	public List<IEngineSessionHeader> getSessionChildSession(String sessionId) throws Exception {
		Set<String> ids = new HashSet<>();
		List<IEngineSessionHeader> sessionsHeader = new ArrayList<>();
		Statement st = myConnection.createStatement();
		ResultSet rs = null;
		try {
			String query = "select SESS_ID ";
			query += "\n" + "FROM " + jdbcSchema + "SESSION_SESS where SESS_PARENT_ID = '" + escapeLiteral(sessionId) +"'";
			rs = st.executeQuery(query);
			while (rs.next()) {
				ids.add(rs.getString("SESS_ID"));
			}

			if (!ids.isEmpty()) {
				Map<String, Object> criteria = new HashMap<String, Object>();
				criteria.put("sessionId", ids);
				sessionsHeader.addAll(refreshSessionHeader(criteria,false).values());
			}

			return sessionsHeader;
		} finally {
			if (rs != null) {
				rs.close();
			}
			st.close();
		}
	}

}
