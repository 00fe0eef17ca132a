/*
 * Presents one statistics row of a ResultSet, caching each column on first read. The sessionStat
 * flag picks the row shape: session rows supply COUNT_VALUE and no action id or iteration, while
 * action rows supply ACT_ID and ACT_ITER with a null count. getActionUUID combines session
 * iteration, action id and action iteration into one key.
 */
package com.zenriza.engine.log.rdbms;

import com.zenriza.engine.log.reader.IEngineStatisticReader;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RdbmsStatisticReader implements IEngineStatisticReader {

	ResultSet rs;
	private boolean sessionStat;

	public RdbmsStatisticReader(ResultSet rs, boolean sessionStat) {
		this.rs = rs;
		this.sessionStat = sessionStat;
	}

	String fullName;
	boolean fullNameSet = false;

	long value;

	boolean valueSet = false;

	@Override
	public long getValue() throws SQLException {
		if (!valueSet) {
			value = rs.getLong("ACP_CUMUL");
		}
		valueSet = true;
		return value;
	}

	long sumValue;
	boolean sumValueSet = false;

	@Override
	public long getSumValue() throws SQLException {
		if (!sumValueSet) {
			sumValue = rs.getLong("SUM_VALUE");
		}
		sumValueSet = true;
		return sumValue;
	}

	Long count;
	boolean countSet = false;

	@Override
	public Long getCount() throws SQLException {
		if (!countSet) {
			if (sessionStat) {
				// getLong maps SQL NULL to 0, so session rows yield 0L here, never null.
				count = rs.getLong("COUNT_VALUE");
			} else {
				count = null;
			}
		}
		countSet = true;
		return count;
	}

	String id;
	boolean idSet = false;

	@Override
	public String getActionId() throws SQLException {
		if (!idSet) {
			// For session statistics no read happens and id stays null, though idSet is still
			// raised.
			if (!sessionStat) {
				id = rs.getString("ACT_ID");
			}
		}
		idSet = true;
		return id;
	}

	Integer iter;
	boolean iterSet = false;

	@Override
	public Integer getActionIter() throws SQLException {
		if (!iterSet) {
			if (!sessionStat) {
				// getInt maps SQL NULL to 0, boxed to Integer 0; session rows leave iter null.
				iter = rs.getInt("ACT_ITER");
			}
		}
		iterSet = true;
		return iter;
	}

	String sessionId;
	boolean sessionIdSet = false;

	@Override
	public String getSessionId() throws Exception {
		if (!sessionIdSet) {
			sessionId = rs.getString("SESS_ID");

		}
		sessionIdSet = true;
		return sessionId;
	}

	String name;
	boolean nameSet = false;

	@Override
	public String getName() throws Exception {
		if (!nameSet) {
			name = rs.getString("ACP_SHORT_NAME");

		}
		nameSet = true;
		return name;
	}

	int sessionIter;
	boolean sessionIterSet = false;

	@Override
	public int getSessionIter() throws SQLException {
		if (!sessionIterSet) {
			sessionIter = rs.getInt("SESS_ITER");

		}
		sessionIterSet = true;
		return sessionIter;
	}

	@Override
	public String getActionUUID() throws Exception {
		// Example: session iteration 3, action "A12" and iteration 2 give "3|A12.2"; a session row
		// gives "3|null.null".
		return this.getSessionIter() + "|" + getActionId() + "." + getActionIter();
	}

}
