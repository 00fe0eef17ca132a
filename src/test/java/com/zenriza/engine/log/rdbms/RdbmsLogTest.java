/*
 * Runs RdbmsLog and its header readers against in-memory H2 databases. With a version table named
 * by the prefix, test passes. Another prefix gives PrefixMismatchException, and no version table
 * gives SQLException, both from test and from each of two connect calls on the same log. The
 * header readers are fed literal result sets built in SQL.
 */
package com.zenriza.engine.log.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.engine.common.exceptions.PrefixMismatchException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RdbmsLogTest {

	@Test
	void testConnectsToALogWithAVersionTableAndChecksThePrefix() throws Exception {
		// Lower-case table names, as PostgreSQL keeps them, let the prefix check find the version table.
		String url = "jdbc:h2:mem:versiononly;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";
		// DB_CLOSE_DELAY=-1 keeps this named in-memory database alive, so the connections RdbmsLog
		// opens for itself see the table made here.
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("create table STB_LOG_VERSION_V (V_VERSION varchar(20))");
			c.createStatement().execute("insert into STB_LOG_VERSION_V values ('1.7.5.5')");
			assertTrue(RdbmsLog.test(url, "org.h2.Driver", "sa", "", null, "STB_LOG_", null, Class::forName));
			assertThrows(PrefixMismatchException.class,
					() -> RdbmsLog.test(url, "org.h2.Driver", "sa", "", null, "OTHER_", null, Class::forName));
			RdbmsLog log = new RdbmsLog("log", url, "org.h2.Driver", "sa", "", null, "OTHER_", null, "log", Class::forName, false);
			// Connecting twice checks that a failed connect fails the same way again.
			assertThrows(PrefixMismatchException.class, log::connect);
			assertThrows(PrefixMismatchException.class, log::connect);
		}
	}

	@Test
	void testFailsWithoutTheVersionTable() {
		// Without DB_CLOSE_DELAY, each database name here starts empty, so no version table
		// exists.
		assertThrows(SQLException.class, () -> RdbmsLog.test("jdbc:h2:mem:empty", "org.h2.Driver", "sa", "", null,
				"STB_LOG_", null, Class::forName));
		RdbmsLog log = new RdbmsLog("log", "jdbc:h2:mem:noversion", "org.h2.Driver", "sa", "", null, null, null, "log",
				Class::forName, false);
		assertThrows(SQLException.class, log::connect);
		assertThrows(SQLException.class, log::connect);
	}

	@Test
	void headerReadersTellProcessesAndKeepTheSessionTimestamp() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:", "sa", "")) {
			ResultSet rs = c.createStatement().executeQuery("select * from (values (1, 'Process'), (2, 'Action'), "
					+ "(3, 'Action')) t(ACT_TYPE_NEW, ACT_TYPE_OLD)");
			List<Boolean> processes = new ArrayList<>();
			while (rs.next()) {
				// Each row is read at both versions. The rows pair 1 with 'Process' and 2 or 3
				// with 'Action', so both versions must agree: true for the first row only.
				for (int version : new int[] { 1755, 1602 }) {
					RdbmsActionHeaderReader reader = new RdbmsActionHeaderReader(rs);
					reader.setVersion(version);
					processes.add(reader.isProcess());
				}
			}
			assertEquals(List.of(true, true, true, false, false, false), processes);

			// The value is above the int range, so it must come back whole as a long, and
			// unchanged on a second call.
			rs = c.createStatement().executeQuery("select 1796119200000 SESS_BEGIN_TSTAMP");
			rs.next();
			RdbmsSessionHeaderReader session = new RdbmsSessionHeaderReader("log", "rdbms", rs, "S1", 0, true, 0);
			assertEquals(1796119200000L, session.getTimeStamp());
			assertEquals(1796119200000L, session.getTimeStamp());
		}
	}
}
