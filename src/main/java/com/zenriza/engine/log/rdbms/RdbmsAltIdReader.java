/*
 * Reads the action id, alternative id and origin columns from one ResultSet row, fetching each
 * column only on its first request and caching it.
 */
package com.zenriza.engine.log.rdbms;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RdbmsAltIdReader {
	ResultSet rs;
	public RdbmsAltIdReader(ResultSet rs) {
		this.rs = rs;
	}
	
	/**
	 * Separate flags let a null column value stay cached, and nothing resets them, so a new reader
	 * is needed after the cursor moves.
	 */
	private boolean idSet;
	private String id;

	private boolean altIdSet;
	private String altId;
	private String origin;
	
	private boolean originSet;
	
	public String getActionId() throws SQLException {
		if (!idSet)
			id = rs.getString("ACT_ID");
		idSet = true;
		return id;
	}
	public String getAltId() throws SQLException {
		if (!altIdSet)
			altId = rs.getString("AAI_ID");
		altIdSet = true;
		return altId;
	}
	public String getOrigin() throws SQLException {
		if (!originSet)
			origin = rs.getString("AAI_ORIGIN");
		originSet = true;
		return origin;
	} 
}
