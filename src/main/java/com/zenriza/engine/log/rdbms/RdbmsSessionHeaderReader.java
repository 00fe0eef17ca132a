/*
 * Presents one session header row of a JDBC ResultSet through ISessionHeaderReader. Each column is
 * read on first request and cached behind its own "set" flag, so repeated calls do not read the
 * cursor again. The constructor values (id, log name, type, reference timestamp, offset) are
 * returned as given. Several getters build on others: getStatus consults isActive, and the
 * version-gated getters compare getVersion as a string against thresholds. The Date getters parse
 * the string getters. The cursor must stay on this session's row until every value the caller
 * needs has been fetched.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.reader.ISessionHeaderReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RdbmsSessionHeaderReader implements ISessionHeaderReader {

	/**
	 * The cursor every lazy getter reads from; its current row must be this session's row.
	 */
	ResultSet rs;

	private String id;
	private String logName;
	private String logType;
	private long tstamp;
	private boolean is1700;
	private String launchUser;
	private long offset;
	private String deliveryVersion;
	private boolean isDeliveryVersionSet = false;
	private String comment;
	private boolean isCommentSet = false;
	private boolean isUserSet = false;
	private String user;
	private boolean isDeliveryTimeStampSet = false;
	private Long deliveryTimeStamp;
	private String checksum;
	private boolean isChecksumSet = false;
	private boolean launchUserSet = false;

	private final Logger logger = LogManager.getLogger(this.getClass());

	public RdbmsSessionHeaderReader(String logName, String logType, ResultSet rs, String id, long tstamp, boolean is1700, long offset) {
		this.rs = rs;
		this.id = id;
		this.logName = logName;
		this.tstamp = tstamp;
		this.is1700 = is1700;
		this.logType = logType;
		this.offset = offset;
	}

	/**
	 * Nothing to prepare, because the getters read their columns on demand.
	 */
	public void init() {
	}

	String sessBeginDate = null;
	boolean sessBeginDateSet = false;

	@Override
	public String getStrBeginDate() throws SQLException {

		// The flag is raised even when the column is SQL NULL, so a null result is cached and not
		// read again.
		if (!sessBeginDateSet) {
			sessBeginDate = rs.getString("SESS_BEGIN_DATE");
		}
		sessBeginDateSet = true;
		return sessBeginDate;
	}

	String sessEndDate = null;
	boolean sessEndDateSet = false;

	@Override
	public String getStrEndDate() throws SQLException {
		if (!sessEndDateSet) {
			sessEndDate = rs.getString("SESS_END_DATE");
		}
		sessEndDateSet = true;
		return sessEndDate;
	}

	@Override
	public String getId() throws SQLException {
		return id;
	}

	/**
	 * Placeholder only: the first getStatus call always overwrites it before statusSet is raised.
	 */
	int status = -1000;
	boolean statusSet = false;
	String name;

	@Override
	public int getStatus() throws SQLException {
		if (!statusSet) {
			String temp = rs.getString("SESS_RET_CODE");

			if (temp != null) {
				// A non-numeric code throws NumberFormatException before statusSet is raised, so
				// the next call reads the column again.
				status = Integer.valueOf(temp);
			} else {
				// A missing return code is treated as 2, which the activity check below may turn
				// into -4.
				status = 2;
			}

			// a running session that is no longer active gets status -4
			if (status == 2 && !isActive()) {
				status = -4;
			}
		}
		statusSet = true;
		return status;
	}

	@Override
	public String getLogName() {
		return logName;
	}

	@Override
	public String getLogType() {
		return logType;
	}

	boolean nameSet = false;
	String hostName;

	@Override
	public String getName() throws SQLException {
		if (!nameSet) {
			name = rs.getString("SESS_NAME");
		}
		nameSet = true;
		return name;
	}

	boolean hostNameSet = false;
	int port;

	@Override
	public String getEngineHost() throws SQLException {
		if (!hostNameSet) {
			hostName = rs.getString("SESS_ENGINE_HOST");
		}
		hostNameSet = true;

		return hostName;
	}

	boolean portSet = false;
	String guestHost;

	@Override
	public int getEnginePort() throws SQLException {
		if (!portSet) {
			port = rs.getInt("SESS_ENGINE_PORT");
		}
		portSet = true;
		return port;
	}

	boolean guestHostSet = false;
	String launchMode;

	@Override
	public String getGuestHost() throws SQLException {
		if (!guestHostSet) {
			guestHost = rs.getString("SESS_GUEST_HOST");
		}
		guestHostSet = true;

		return guestHost;
	}

	boolean launchModeSet = false;

	@Override
	public String getLaunchMode() throws SQLException {
		if (!launchModeSet) {
			launchMode = rs.getString("SESS_LAUNCH_MODE");
		}
		launchModeSet = true;
		return launchMode;
	}

	String executionMode = null;
	boolean executionModeSet = false;

	@Override
	public String getExecutionMode() throws SQLException {
		if (!executionModeSet) {
			executionMode = rs.getString("SESS_EXECUTION_MODE");
		}
		executionModeSet = true;
		return executionMode;
	}

	String conf;
	boolean confSet = false;

	@Override
	public String getConfiguration() throws SQLException {
		if (!confSet) {
			conf = rs.getString("SESS_CONF");

			// DLV_CONF is a fallback used only when SESS_CONF is null and the version is at least
			// 1.7.0.9.
			if (conf == null && is1709()) {
				conf = rs.getString("DLV_CONF");
			}

		}
		confSet = true;
		return conf;
	}

	boolean parentSessionIdSet = false;
	String parentSessionId;

	@Override
	public String getParentSessionId() throws SQLException {
		if (!parentSessionIdSet) {
			parentSessionId = rs.getString("SESS_PARENT_ID");
		}
		parentSessionIdSet = true;
		return parentSessionId;
	}

	Date beginDate;
	boolean beginDateSet = false;

	@Override
	public Date getBeginDate() throws SQLException {
		if (!beginDateSet) {
			String str = getStrBeginDate();

			if (str != null) {
				try {
					// A string that does not match "yyyy/MM/dd HH:mm:ss.SSS" is logged, and null
					// stays cached because beginDateSet is still raised.
					beginDate = sdf.parse(str);
				} catch (ParseException e) {
					logger.warn("unexpected", e);
				}
			}
		}
		beginDateSet = true;
		return beginDate;
	}

	/**
	 * Instance field initializers run at construction, so sdf exists before any getter runs, even
	 * though getBeginDate is declared above it.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	Date endDate;
	boolean endDateSet = false;

	@Override
	public Date getEndDate() throws SQLException {
		if (!endDateSet) {
			String str = getStrEndDate();

			if (str != null) {
				try {
					endDate = sdf.parse(str);
				} catch (ParseException e) {
					logger.warn("unexpected", e);
				}
			}
		}
		endDateSet = true;
		return endDate;
	}

	int iter;
	boolean iterSet = false;

	@Override
	public int getIter() throws SQLException {

		if (!iterSet) {
			iter = rs.getInt("SESS_ITER");
		}
		iterSet = true;
		return iter;
	}

	/**
	 * Presets the iteration and raises iterSet, so getIter returns this value and never reads
	 * SESS_ITER.
	 */
	public void setIter(int iter) {
		this.iter = iter;
		iterSet = true;
	}

	@Override
	public String getLogClassName() {
		return null;
	}

	@Override
	public String getMessage() {
		return null;
	}

	@Override
	public boolean isStartByCommand() throws SQLException {
		String tmp = getExecutionMode();
		// Only the exact value "COMMAND_LINE" counts; null or any other mode gives false.
		if (tmp != null && tmp.equals("COMMAND_LINE")) {
			return true;
		}
		return false;
	}

	private boolean isDeliveryIdSet;
	private String deliveryId;

	@Override
	public String getDeliveryId() throws SQLException {
		if (!isDeliveryIdSet) {
			deliveryId = rs.getString("DLV_ID");
		}
		isDeliveryIdSet = true;

		return deliveryId;
	}

	private String version;
	private boolean isVersionSet;

	@Override
	public String getVersion() throws SQLException {
		if (!isVersionSet) {
			try {
				// Any failure, such as the column not being in the query, leaves version null. The
				// flag is still raised, so version-gated getters then skip their columns.
				version = rs.getString("V_VERSION");
			} catch (Exception e) {
				// unavailable field
			}
		}
		isVersionSet = true;
		return version;
	}

	@Override
	public String getLaunchUser() {
		if (!launchUserSet) {
			try {
				// A failed read is swallowed, and finally raises the flag, so null is cached for
				// good.
				launchUser = rs.getString("SESS_LAUNCH_USER");
			} catch (SQLException e) {
			} finally {
				launchUserSet = true;
			}
		}
		return launchUser;
	}

	private String firstActionId;
	private boolean isFirstActionIdSet;

	@Override
	public String getFirstActionId() throws Exception {
		if (!isFirstActionIdSet && getVersion() != null && getVersion().compareTo("1.7.0.0") >= 0) {
			try {
				firstActionId = rs.getString("SESS_ACT_ROOT_ID");
			} catch (Exception e) {
				// not available field
			}
		}
		isFirstActionIdSet = true;
		return firstActionId;
	}

	private boolean is1709() throws SQLException {
		if (getVersion() != null && getVersion().compareTo("1.7.0.9") >= 0) {
			return true;
		}
		return false;
	}

	private boolean isActiveSet;
	private boolean isActive;

	private boolean isPackageIdSet;
	private String packageId;

	private boolean isProcessIdSet;
	private String processId;

	@Override
	public String getPackageId() throws Exception {
		if (!isPackageIdSet && is1709()) {
			try {
				packageId = rs.getString("PCK_ID");
			} catch (Exception e) {
				// not available field
			}
		}
		isPackageIdSet = true;
		return packageId;

	}

	@Override
	public String getProcessId() throws Exception {
		if (!isProcessIdSet && is1709()) {
			try {
				processId = rs.getString("PROC_ID");
			} catch (Exception e) {
				// not available field
			}
		}
		isProcessIdSet = true;
		return processId;

	}

	@Override
	public boolean isActive() throws SQLException {

		if (!isActiveSet) {
			if (getVersion() != null && getVersion().compareTo("1.7.0.0") >= 0) {

				long inactivityTimeout = rs.getLong("SESS_INACT_TIMEOUT");
				long lastTimeStamp = rs.getLong("SESS_LAST_TSTAMP");
				long timeStampOffset = rs.getLong("SESS_TSTAMP_OFFSET");
				// Example: last 1000, offset 0, timeout 300 and tstamp 1200 give remaining 100, so
				// the session is active; tstamp 1400 gives -100, so it is inactive.
				long remaining = lastTimeStamp + timeStampOffset + inactivityTimeout - tstamp;

				// A timeout of zero or less means the session never becomes inactive.
				isActive = (inactivityTimeout <= 0 || remaining > 0);
			} else {
				isActive = true;
			}
		}
		isActiveSet = true;

		return isActive;
	}

	private boolean timeStampSet;
	private long timeStamp;

	@Override
	public long getTimeStamp() throws SQLException {
		// This uses the constructor flag, not getVersion; without the flag it returns -1 and reads
		// nothing.
		if (is1700) {
			if (!timeStampSet) {
				// The flag is raised before the read, so if getLong throws, later calls return 0
				// without retrying.
				timeStampSet = true;
				timeStamp = rs.getLong("SESS_BEGIN_TSTAMP");
			}
			return timeStamp;
		} else {
			return -1;
		}
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public String getDeliveryVersion() {
		// Unlike the getters above, the flag is raised only after a successful read, so a failing
		// column is retried on every call and returns null meanwhile.
		if (!isDeliveryVersionSet) {
			try {
				deliveryVersion = rs.getString("DLV_VERSION");
				isDeliveryVersionSet = true;
			} catch (SQLException e) {

			}
		}
		return deliveryVersion;

	}

	@Override
	public String getUser() {
		if (!isUserSet) {
			try {
				user = rs.getString("DLV_USER");
				isUserSet = true;
			} catch (SQLException e) {

			}

			return user;
		}
		return user;
	}

	@Override
	public String getComment() {
		if (!isCommentSet) {
			try {
				comment = rs.getString("DLV_COMMENT");
				isCommentSet = true;
			} catch (SQLException e) {

			}
		}
		return comment;
	}

	@Override
	public Long getDeliveryTimeStamp() {
		if (!isDeliveryTimeStampSet) {
			try {
				// getLong maps SQL NULL to 0, so a successful read returns 0L rather than null.
				deliveryTimeStamp = rs.getLong("DLV_TSTAMP");
				isDeliveryTimeStampSet = true;
			} catch (SQLException e) {
			}
		}
		return deliveryTimeStamp;
	}

	@Override
	public String getChecksum() {
		if (!isChecksumSet) {
			try {
				checksum = rs.getString("CHECKSUM");
				isChecksumSet = true;
			} catch (SQLException e) {

			}
		}
		return checksum;
	}

}
