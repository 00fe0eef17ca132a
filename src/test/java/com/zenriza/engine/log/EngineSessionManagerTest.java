/*
 * Tests EngineSessionManager against in-memory H2 log databases that LogDatabase fills with the
 * sample sessions S1 to S4, reached through RdbmsLog connections made by URL or by JNDI name. Each
 * test builds its own database and registers logs with setLogs. It then checks what
 * refreshSessionList and refreshSession report as Delta objects: sessions added, changed and
 * removed, actions, log lines, and the reset and changed flags. Other tests read session
 * variables, errors, warnings, statistics, runtimes, deliveries and configurations, and check
 * connection state, listeners and cache clearing.
 */
package com.zenriza.engine.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.engine.log.example.SessionLogExample;
import com.zenriza.engine.log.example.SessionLogExample.Delta;
import com.zenriza.engine.log.example.SessionLogExample.Variable;
import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineLogHeader;
import com.zenriza.engine.log.object.IEngineSessionHeader;
import com.zenriza.engine.log.object.impl.EngineActionHeader;
import com.zenriza.engine.log.object.impl.RdbmsError;
import com.zenriza.engine.log.rdbms.RdbmsLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class EngineSessionManagerTest {

	private final SessionLogExample.Reader reader = new SessionLogExample.Reader();
	private final EngineSessionManager manager = new EngineSessionManager(reader);
	/**
	 * Counter shared by newDatabase and listed, so every database name and list name used by one
	 * test instance is distinct.
	 */
	private int databases;

	private RdbmsLog useLog(String url, String password) {
		manager.setJdbcClassLoader(SessionLogExample.JDBC_CLASS_LOADER);
		// "sample" is the name that getLogsState and the listener report, and "log1" is the id
		// that the runtimeId criterion matches. Calling useLog again replaces the single
		// registered log, which the wrong-password step relies on.
		RdbmsLog log = new RdbmsLog("sample", url, LogDatabase.DRIVER, "sa", password, null, null, null, "log1",
				SessionLogExample.JDBC_CLASS_LOADER, false);
		manager.setLogs(Map.of("log1", log));
		return log;
	}

	private String newDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps an H2 memory database alive for the whole JVM, so the name mixes
		// the class name, this instance's identity hash and the counter to keep tests from sharing
		// data.
		return LogDatabase.create(getClass().getSimpleName() + System.identityHashCode(this) + "_" + databases++);
	}

	private Delta refresh(Map<String, Object> criteria, String list) throws Exception {
		// Copies the criteria into a HashMap so the manager gets a mutable map instead of the
		// immutable Map.of instance.
		return (Delta) manager.refreshSessionList(new HashMap<>(criteria), list, false, SessionLogExample.monitor());
	}

	private static Set<String> ids(Collection<IEngineSessionHeader> sessions) {
		return sessions.stream().map(IEngineSessionHeader::getId).collect(Collectors.toCollection(TreeSet::new));
	}

	private Set<String> listed(Map<String, Object> criteria) throws Exception {
		// A fresh list name per call makes every matching session come back as added, whereas
		// refreshing one list twice reports only the differences.
		return ids(refresh(criteria, "list" + databases++).getSessionToAdded());
	}

	private static String text(Object variable) {
		// null stays null and anything else is compared through toString, so assertions do not
		// depend on each variable's Java type.
		return variable == null ? null : variable.toString();
	}

	@Test
	void testRdbmsConnectsAndRejectsAWrongPassword() throws Exception {
		String url = newDatabase();
		manager.setJdbcClassLoader(SessionLogExample.JDBC_CLASS_LOADER);
		assertTrue(manager.testRdbms(url, LogDatabase.DRIVER, "sa", "", null, "STB_LOG_", null));
		// A rejected login surfaces as an exception from testRdbms, not as a false result.
		assertThrows(Exception.class, () -> manager.testRdbms(url, LogDatabase.DRIVER, "sa", "wrong", null, "STB_LOG_", null));
	}

	@Test
	void testRdbmsByJndiNameAndReadsThroughIt() throws Exception {
		// Set before the first new InitialContext, so the bind below and the manager's lookup both
		// use this factory; as a system property it stays set for later tests in the same JVM.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "standin.jndi.InMemoryContextFactory");
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(newDatabase());
		dataSource.setUser("sa");
		new InitialContext().bind("jdbc/sessionLog", dataSource);

		assertTrue(manager.testRdbms("jdbc/sessionLog", null, "STB_LOG_", null));
		assertThrows(Exception.class, () -> manager.testRdbms("jdbc/unknown", null, "STB_LOG_", null));

		// This RdbmsLog is built from the JNDI name alone, with no URL, driver or class loader,
		// and it still lists the same four sessions.
		manager.setLogs(Map.of("jndi", new RdbmsLog("jdbc/sessionLog", null, "STB_LOG_", null, "jndi", null, false)));
		assertEquals(Set.of("S1", "S2", "S3", "S4"), listed(Map.of()));
	}

	@Test
	void refreshSessionListAppliesEachCriterion() throws Exception {
		useLog(newDatabase(), "");
		assertEquals(Set.of("S1", "S2", "S3", "S4"), listed(Map.of()));
		// S1 is named load_customers (see the variables test), so LOAD_* matches it only when case
		// is ignored; the next line confirms this by turning case sensitivity on.
		assertEquals(Set.of("S1", "S2", "S4"), listed(Map.of("sessionNames", "LOAD_*")));
		assertEquals(Set.of(), listed(Map.of("sessionNames", "LOAD_*", "sessNamesCaseSensitiv", true)));
		// With a list of patterns, a session is kept if any one pattern matches.
		assertEquals(Set.of("S3"), listed(Map.of("sessionNames", List.of("nothing", "Archive*"), "sessNamesCaseSensitiv", true)));
		assertEquals(Set.of("S2"), listed(Map.of("statusList", 2)));
		assertEquals(Set.of("S3"), listed(Map.of("statusList", -4)));
		// Taken together, the statusList lines give the sample statuses S1 0, S4 1, S2 2 and S3
		// -4: the list 0,1 selects S1 and S4, and the list 1,2 selects S2 and S4.
		assertEquals(Set.of("S1", "S4"), listed(Map.of("statusList", List.of(0, 1))));
		assertEquals(Set.of("S2", "S4"), listed(Map.of("statusList", List.of(1, 2))));
		assertEquals(Set.of("S3"), listed(Map.of("configurations", "prod")));
		assertEquals(Set.of("S1", "S2", "S4"), listed(Map.of("deliveries", "load")));
		assertEquals(Set.of("S3"), listed(Map.of("deliveries", "archive")));
		assertEquals(Set.of("S3"), listed(Map.of("launchModes", "SCHEDULER")));
		assertEquals(Set.of("S3"), listed(Map.of("execModes", "COMMAND_LINE")));
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		assertEquals(Set.of("S1", "S4"), listed(Map.of("beginDate", day.parse("2026/12/03 00:00"),
				"endDate", day.parse("2026/12/03 23:59"))));
		assertEquals(Set.of("S1", "S4"), listed(Map.of("nbSessions", 1)));
		// runtimeId is matched against the id given to RdbmsLog in useLog, so only "log1" finds
		// the sessions.
		assertEquals(Set.of("S1", "S2", "S3", "S4"), listed(Map.of("runtimeId", "log1")));
		assertEquals(Set.of(), listed(Map.of("runtimeId", "another")));
	}

	@Test
	void aSecondRefreshReportsChangedAndRemovedSessions() throws Exception {
		String url = newDatabase();
		useLog(url, "");
		refresh(Map.of(), "main");
		// These writes go straight to the database, so only the next refresh can notice them: S2
		// gets an end date and return code 0, and S4 disappears.
		LogDatabase.execute(url, "update STB_LOG_SESSION_SESS set SESS_END_DATE='2026/12/02 09:30:00.000', "
				+ "SESS_RET_CODE=0 where SESS_ID='S2'");
		LogDatabase.execute(url, "delete from STB_LOG_SESSION_SESS where SESS_ID='S4'");

		Delta delta = refresh(Map.of(), "main");
		assertEquals(Set.of(), ids(delta.getSessionToAdded()));
		// The unchanged S1 is left out of the changed list, and S2's change data holds only the
		// status key.
		assertTrue(ids(delta.getSessionsChanged()).contains("S2"));
		assertFalse(ids(delta.getSessionsChanged()).contains("S1"));
		assertEquals(List.of("S4"), delta.getSessionToRemoved());
		assertEquals(Map.of("status", 0), delta.getSessionsChanged().stream()
				.filter(s -> s.getId().equals("S2")).findFirst().get().getData());
	}

	@Test
	void twoLogsOfTheSameDatabaseListEachSessionOnce() throws Exception {
		String url = newDatabase();
		manager.setJdbcClassLoader(SessionLogExample.JDBC_CLASS_LOADER);
		Map<String, ILog> logs = new HashMap<>();
		for (String id : new String[] { "first", "second" }) {
			logs.put(id, new RdbmsLog(id, url, LogDatabase.DRIVER, "sa", "", null, null, null, id,
					SessionLogExample.JDBC_CLASS_LOADER, false));
		}
		manager.setLogs(logs);
		Delta delta = refresh(Map.of(), "main");
		// Both logs read one database, so the four sessions are counted once rather than twice;
		// the size is taken on the raw collection because the TreeSet of ids would hide
		// duplicates.
		assertEquals(4, delta.getSessionToAdded().size());
		assertEquals(List.of(), delta.getSessionsChanged());
	}

	private Delta refreshSession(int mode) throws Exception {
		// Always refreshes S1 into the action list "actions", so repeated calls within a test are
		// compared with what that list already holds.
		return (Delta) manager.refreshSession("S1", "actions", mode, SessionLogExample.monitor(), false, 1);
	}

	private static Set<String> actionIds(List<IEngineActionHeader> actions) {
		return actions.stream().map(IEngineActionHeader::getId).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void refreshSessionInDetailModeGivesActionsTreeAndVariables() throws Exception {
		String url = newDatabase();
		// A1 also holds the total of its child A2: the tree counts it once.
		LogDatabase.execute(url, "insert into STB_LOG_ACTION_STAT_AST values ('S1', 1, 'A1', 1, 'ROWS_READ', 120)");
		useLog(url, "");
		// The statistic names are registered before the refresh that reads them.
		manager.addStatisticName("ROWS_READ", "ROWS_WRITTEN");
		Delta delta = refreshSession(EngineSessionManager.REFRESH_SESSION_DETAIL_MODE);
		assertEquals(Set.of("A0", "A1", "A2", "A3"), actionIds(delta.getActionToAdd()));
		assertTrue(delta.logs.isEmpty());
		assertTrue(delta.changed);

		// ROWS_WRITTEN sums to 100 at A0 but is null, not zero, at A1, whose subtree has no such
		// row.
		assertEquals(120L, manager.getActionStatistic("actions", "S1", 1, "A0", 1).sum("ROWS_READ"));
		assertEquals(100L, manager.getActionStatistic("actions", "S1", 1, "A0", 1).sum("ROWS_WRITTEN"));
		assertEquals(120L, manager.getActionStatistic("actions", "S1", 1, "A1", 1).sum("ROWS_READ"));
		assertNull(manager.getActionStatistic("actions", "S1", 1, "A1", 1).sum("ROWS_WRITTEN"));

		// CORE_DURATION is end minus begin in milliseconds: 10:00:03.000 minus 10:00:00.200 gives
		// 2800.
		Map<String, Object> read = manager.getActionVariable("actions", 1, "A2", 1);
		assertEquals("2026/12/03 10:00:00.200", text(read.get("CORE_BEGIN_DATE")));
		assertEquals("2026/12/03 10:00:03.000", text(read.get("CORE_END_DATE")));
		assertEquals("2800", text(read.get("CORE_DURATION")));
		assertEquals("1", text(read.get("CORE_RET_CODE")));
		assertEquals("3", text(read.get("CORE_NB_EXECUTIONS")));
		assertEquals("120", text(read.get("ROWS")));
		// QUERY is a Variable whose text is read through getSource rather than toString.
		assertEquals("select * from customers", ((Variable) read.get("QUERY")).getSource());
		IEngineActionHeader header = manager.getActionHeader("S1", 1, "A2", 1);
		assertEquals("read", header.getRealName());
		assertEquals(Map.of("designer", "EXT-READ"), ((EngineActionHeader) header).getData());
		assertEquals("A1", header.getParentId());

		// Nothing changed in the database, so the second detail refresh has both flags false and
		// no new actions.
		Delta again = refreshSession(EngineSessionManager.REFRESH_SESSION_DETAIL_MODE);
		assertFalse(again.changed);
		assertFalse(again.reseted);
		assertTrue(again.getActionToAdd().isEmpty());
	}

	@Test
	void anActionThatEndsRaisesTheListsLastEndDate() throws Exception {
		String url = newDatabase();
		useLog(url, "");
		manager.refreshSession("S2", "running", EngineSessionManager.REFRESH_SESSION_DETAIL_MODE, SessionLogExample.monitor(), false, 1);
		// Ends every S2 action directly in the database, after the first refresh has loaded them.
		LogDatabase.execute(url, "update STB_LOG_ACTION_ACT set ACT_END_DATE='2026/12/02 09:30:00.000', ACT_RET_CODE=0 "
				+ "where SESS_ID='S2'");
		Delta delta = (Delta) manager.refreshSession("S2", "running", EngineSessionManager.REFRESH_SESSION_DETAIL_MODE,
				SessionLogExample.monitor(), false, 1);
		// Exactly A0 is reported as updated, and its new end date becomes the list's latest end
		// date.
		assertEquals(Set.of("A0"), actionIds(delta.getActionToUpdate()));
		assertEquals("2026/12/02 09:30:00.000", manager.getActionList("running").getMaxEndActionDate());
	}

	@Test
	void aLogBeforeVersion17FiltersByStatusAndReadsActions() throws Exception {
		String url = newDatabase();
		// Marks the version table and every session as 1.6.0.2.
		LogDatabase.execute(url, "update STB_LOG_VERSION_V set V_VERSION='1.6.0.2'");
		LogDatabase.execute(url, "update STB_LOG_SESSION_SESS set V_VERSION='1.6.0.2'");
		useLog(url, "");
		// Under that version the status filter answers differently from the current layout: the
		// list -4,1 yields S4 alone and -4 alone yields nothing, whereas -4 gave S3 earlier.
		assertEquals(Set.of("S4"), listed(Map.of("statusList", List.of(-4, 1))));
		assertEquals(Set.of(), listed(Map.of("statusList", -4)));
		assertEquals(Set.of("A0", "A1", "A2", "A3"),
				actionIds(refreshSession(EngineSessionManager.REFRESH_SESSION_DETAIL_MODE).getActionToAdd()));
	}

	@Test
	void refreshSessionInLogModeGivesLogLinesWithTheirActions() throws Exception {
		useLog(newDatabase(), "");
		Delta delta = refreshSession(EngineSessionManager.REFRESH_SESSION_LOG_MODE);
		Map<Integer, Object> lines = new HashMap<>();
		for (IEngineLogHeader line : delta.logs) {
			// Each line is keyed by its number and recorded as its parent action's UUID followed
			// by its text.
			lines.put(line.getNum(), line.getParentUUID() + " " + line.getData());
		}
		assertEquals(Map.of(1, "1|A2.1 reading customers", 2, "1|A3.1 writing customers"), lines);
		// Log mode also returns all four actions of S1.
		assertEquals(Set.of("A0", "A1", "A2", "A3"), actionIds(delta.getActionToAdd()));
	}

	@Test
	void refreshSessionInFullModeStartsAgainThenSendsOnlyNewLogLines() throws Exception {
		useLog(newDatabase(), "");
		refreshSession(EngineSessionManager.REFRESH_SESSION_DETAIL_MODE);
		Delta delta = refreshSession(EngineSessionManager.REFRESH_SESSION_FULL_MODE);
		// After a detail refresh, full mode resets the list and sends all actions and both log
		// lines again; a second full refresh then has no new lines to send.
		assertTrue(delta.reseted);
		assertEquals(Set.of("A0", "A1", "A2", "A3"), actionIds(delta.getActionToAdd()));
		assertEquals(2, delta.logs.size());
		assertTrue(refreshSession(EngineSessionManager.REFRESH_SESSION_FULL_MODE).logs.isEmpty());
	}

	@Test
	void sessionVariablesErrorsWarningsAndStatistics() throws Exception {
		useLog(newDatabase(), "");
		manager.addStatisticName("ROWS_READ", "ROWS_WRITTEN");
		refresh(Map.of(), "main");

		Map<String, Object> variables = manager.getSessionVariable("S1");
		assertEquals("customers", text(variables.get("TARGET_TABLE")));
		assertEquals("compressed note: 42 customers", text(variables.get("NOTE")));
		assertEquals("5250", text(variables.get("CORE_DURATION")));
		assertEquals("load_customers", text(variables.get("CORE_SESSION_NAME")));
		assertEquals("engine1", text(variables.get("CORE_ENGINE_HOST")));
		// S2 has not ended in the sample data, so it has no CORE_END_DATE.
		assertNull(manager.getSessionVariable("S2").get("CORE_END_DATE"));

		Map<String, Object> errors = manager.getSessionError("S1");
		assertEquals(1, errors.size());
		RdbmsError error = (RdbmsError) errors.values().iterator().next();
		assertEquals("A2", error.getActionId());
		assertEquals("load_customers/extract/read", error.getPath());
		assertEquals("Connection refused", error.getMessage());
		assertEquals("java.net.ConnectException: Connection refused", error.getStackTrace());
		assertEquals("jdbc", error.getTechnology());
		assertFalse(error.isTolerated());

		// The warning is told apart from the error by isTolerated being true.
		Map<String, Object> warnings = manager.getSessionWarning("S1");
		assertEquals(1, warnings.size());
		RdbmsError warning = (RdbmsError) warnings.values().iterator().next();
		assertEquals("2 rows rejected", warning.getMessage());
		assertTrue(warning.isTolerated());
		assertTrue(manager.getSessionError("S2").isEmpty());

		// Session statistics are Long totals keyed by the registered names. A session without any,
		// such as S2, gives null rather than an empty map, and so does the variable map of an
		// unknown session.
		assertEquals(Map.of("ROWS_READ", 120L, "ROWS_WRITTEN", 100L), manager.getSessionStatistic("S1"));
		assertNull(manager.getSessionStatistic("S2"));
		assertNull(manager.getSessionVariable("unknown"));
	}

	@Test
	void runtimesDeliveriesAndConfigurations() throws Exception {
		useLog(newDatabase(), "");
		// Runtimes are keyed as host:port.
		assertEquals(Set.of("engine1:42000", "engine2:42001"), manager.getRuntimes().keySet());
		assertEquals(Set.of("demo/load", "archive"), manager.getDeliveries().keySet());
		assertEquals(Set.of("dev", "prod"), manager.getConfigurations());
	}

	@Test
	void sessionsStartedByAnActionAndChildSessions() throws Exception {
		useLog(newDatabase(), "");
		// S4 was started by action A2 of S1, so it is both the session A2 executed and S1's only
		// child session; A3 and S2 started none.
		assertEquals(Set.of("S4"), ids(manager.getSessionsExecutedByAction("S1", "A2")));
		assertEquals(Set.of(), ids(manager.getSessionsExecutedByAction("S1", "A3")));
		assertEquals(Set.of("S4"), ids(manager.getSessionChildSession("S1")));
		assertEquals(Set.of(), ids(manager.getSessionChildSession("S2")));
	}

	@Test
	void logsStateAndListenersFollowEachConnection() throws Exception {
		String url = newDatabase();
		List<String> told = new ArrayList<>();
		// The listener records each notification as the log name, a colon and the message.
		reader.getLogListener().add((log, e, message) -> told.add(log.getName() + ":" + message));

		useLog(url, "");
		refresh(Map.of(), "main");
		assertEquals("Connected", manager.getLogsState().get("sample").get("status"));
		manager.getRuntimes();
		// After the successful refresh and getRuntimes, the listener has been told exactly once,
		// with a null message.
		assertEquals(List.of("sample:null"), told);

		// useLog replaces the registered log, so the same database is now reached with a wrong
		// password.
		useLog(url, "wrong");
		refresh(Map.of(), "main");
		Map<String, Object> state = manager.getLogsState().get("sample");
		assertEquals("Error", state.get("status"));
		// The failure shows in getLogsState as status Error with a message that mentions the
		// password; it also makes getRuntimes throw and reaches the listener as its second entry.
		assertTrue(((String) state.get("message")).contains("password"));
		assertThrows(Exception.class, manager::getRuntimes);
		assertTrue(told.get(1).startsWith("sample:") && told.get(1).contains("password"));
	}

	@Test
	void clearingCachesAndListsLetsTheNextRefreshStartEmpty() throws Exception {
		RdbmsLog log = useLog(newDatabase(), "");
		refresh(Map.of(), "main");
		refreshSession(EngineSessionManager.REFRESH_SESSION_DETAIL_MODE);

		// clearCache, clearSessionList and removeSessionList each make the next refresh of "main"
		// report all four sessions as added again.
		manager.clearCache();
		assertEquals(Set.of("S1", "S2", "S3", "S4"), ids(refresh(Map.of(), "main").getSessionToAdded()));
		manager.clearSessionList("main");
		assertEquals(Set.of("S1", "S2", "S3", "S4"), ids(refresh(Map.of(), "main").getSessionToAdded()));
		manager.removeSessionList("main");
		assertEquals(Set.of("S1", "S2", "S3", "S4"), ids(refresh(Map.of(), "main").getSessionToAdded()));

		refreshSession(EngineSessionManager.REFRESH_SESSION_DETAIL_MODE);
		// Dropping the action list lets the next detail refresh add all four actions once more.
		manager.removeActionList("actions");
		assertEquals(4, refreshSession(EngineSessionManager.REFRESH_SESSION_DETAIL_MODE).getActionToAdd().size());

		// clear disconnects the registered log but keeps its name.
		manager.clear();
		assertFalse(log.isConnected());
		assertNotNull(log.getName());
	}
}
