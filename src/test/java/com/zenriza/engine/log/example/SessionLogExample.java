/*
 * Supplies the caller's side of EngineSessionManager, plus a command-line reader of a session log
 * over JDBC. The manager calls Reader to build session headers, actions, variables, errors,
 * statistics and log lines and to record them in a Delta, which run() then prints. Session keeps
 * its changing data in a map that updateSession merges into and cloneData copies. main() builds an
 * RdbmsLog for a JDBC URL, while EngineLogTest and EngineExample reuse Reader, the class loader,
 * monitor() and run() against an engine's log.
 */
package com.zenriza.engine.log.example;

import com.zenriza.engine.core.classloader.IClassLoader;
import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.ILog;
import com.zenriza.engine.log.ListenerList;
import com.zenriza.engine.log.aggregation.Aggregates;
import com.zenriza.engine.log.delta.SessionDelta;
import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineLogHeader;
import com.zenriza.engine.log.object.IEngineSessionHeader;
import com.zenriza.engine.log.object.ILogHeaderReader;
import com.zenriza.engine.log.object.impl.EngineActionHeader;
import com.zenriza.engine.log.object.impl.EngineDeliveryHeader;
import com.zenriza.engine.log.object.impl.EngineLogHeader;
import com.zenriza.engine.log.object.impl.EngineSessionHeader;
import com.zenriza.engine.log.object.impl.RdbmsError;
import com.zenriza.engine.log.object.impl.RdbmsVariable;
import com.zenriza.engine.log.rdbms.RdbmsLog;
import com.zenriza.engine.log.reader.IActionHeaderReader;
import com.zenriza.engine.log.reader.IEngineDeliveryReader;
import com.zenriza.engine.log.reader.IEngineErrorReader;
import com.zenriza.engine.log.reader.IEngineRuntimeReader;
import com.zenriza.engine.log.reader.IEngineStatisticReader;
import com.zenriza.engine.log.reader.IEngineVariableReader;
import com.zenriza.engine.log.reader.ISessionHeaderReader;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The caller's part of EngineSessionManager: an ObjectReader, a JDBC class loader and a progress
 * monitor. Run with: JDBC URL, user, password, then optionally a session name filter ('*' as
 * wildcard) and statistic names.
 */
public class SessionLogExample {

	/** A session as the example keeps it; its data holds what changes while it runs. */
	public static class Session extends EngineSessionHeader {
		/**
		 * These are copied from the reader in the constructor, and the getters below return the
		 * copies.
		 */
		private final String name, deliveryId, version, engineHost, configuration;
		private final int enginePort;
		private final long timeStamp;

		Session(ISessionHeaderReader reader, String idLog) throws Exception {
			super(reader, idLog);
			name = reader.getName();
			deliveryId = reader.getDeliveryId();
			version = reader.getVersion();
			engineHost = reader.getEngineHost();
			enginePort = reader.getEnginePort();
			configuration = reader.getConfiguration();
			timeStamp = reader.getTimeStamp();
			// The data map starts with the inherited status, and both updateSession and cloneData
			// rely on it being a Map.
			setData(new HashMap<>(Map.of("status", status)));
		}

		/**
		 * Makes a shallow copy: a new map that holds the same values.
		 */
		@Override public Object cloneData() { return new HashMap<>((Map<?, ?>) getData()); }
		@Override public String getDeliveryId() { return deliveryId; }
		@Override public String getVersion() { return version; }
		@Override public String getEngineHost() { return engineHost; }
		/**
		 * The port is kept as an int and returned as text.
		 */
		@Override public String getEnginePort() { return String.valueOf(enginePort); }
		/**
		 * Gives -1 when the session has no begin date and otherwise its time in epoch
		 * milliseconds.
		 */
		@Override public long getSessionTimeStamp() { return getBeginDate() != null ? getBeginDate().getTime() : -1; }
		@Override public long getTimeStamp() { return timeStamp; }
		@Override public String getConfiguration() { return configuration; }
		@Override public String getName() { return name; }
		@Override public boolean is1700() { return version != null && version.compareTo("1.7.0.0") >= 0; }
		@Override public void dispose() { }
	}

	/** SessionDelta with the log lines and flags of a session refresh. */
	public static class Delta extends SessionDelta {
		/**
		 * Filled by Reader.addLogToDelta and printed by run().
		 */
		public final List<IEngineLogHeader> logs = new ArrayList<>();
		/**
		 * Set by the manager through setSessionHasChanged and setSessionDeltaIsReseted.
		 */
		public boolean changed, reseted;
	}

	/** A variable whose text, kept as its source for static and CORE_* variables, can be read. */
	public static class Variable extends RdbmsVariable {
		/**
		 * Keeps a second copy of the source so that getSource can return it.
		 */
		String text;

		@Override
		public void setSource(String source) {
			super.setSource(source);
			text = source;
		}

		public String getSource() {
			return text;
		}

		@Override
		public String toString() {
			// With the value "10" this prints 10, and with a null value it prints the source text,
			// which is what the tests read through String.valueOf.
			return getValue() != null ? String.valueOf(getValue()) : text;
		}
	}

	public static class Reader implements EngineSessionManager.ObjectReader<Delta, Object, Object, Variable> {
		/**
		 * Each reader has one listener list, which it hands to the manager through getLogListener.
		 */
		private final ListenerList<EngineSessionManager.LogListener> listeners = new ListenerList<>();

		@Override public ListenerList<EngineSessionManager.LogListener> getLogListener() { return listeners; }
		@Override public IEngineSessionHeader createSessionHeader(ISessionHeaderReader reader, ILog log) throws Exception {
			// The header records the id of the log it was read from.
			return new Session(reader, log.getLogId());
		}
		/**
		 * Both arguments must be Session data maps, and the original's entries overwrite those of
		 * the session.
		 */
		@SuppressWarnings("unchecked")
		@Override public void updateSession(Object original, Object session) { ((Map<Object, Object>) session).putAll((Map<?, ?>) original); }
		@Override public void addLogToDelta(Delta delta, IEngineLogHeader logHeader) { delta.logs.add(logHeader); }
		@Override public void updateActionToDelta(Delta delta, IEngineActionHeader action) { delta.getActionToUpdate().add(action); }
		@Override public void addActionToDelta(Delta delta, IEngineActionHeader action) { delta.getActionToAdd().add(action); }
		@Override public IEngineActionHeader createActionHeader(IActionHeaderReader reader, long creationIter) { return new EngineActionHeader(reader); }
		/**
		 * Creates a new Delta for each refresh, and run() and the tests cast the result to Delta.
		 */
		@Override public Object createSessionDelta() { return new Delta(); }
		@Override public IEngineSessionHeader addSessionToDelta(Delta delta, IEngineSessionHeader session) {
			delta.getSessionToAdded().add(session);
			return session;
		}
		@Override public void updateSessionToDelta(Delta delta, IEngineSessionHeader session) { delta.getSessionsChanged().add(session); }
		@Override public void removeSessionToDelta(Delta delta, String id) { delta.getSessionToRemoved().add(id); }
		/**
		 * Variables keep the reader's short name, and session and action variables are built the
		 * same way.
		 */
		@Override public Variable createVariable(IEngineVariableReader reader, boolean sessionVar) throws Exception {
			Variable variable = new Variable();
			variable.setName(reader.getShortName());
			variable.setType(reader.getType());
			variable.setValue(reader.getValue());
			variable.setSource(reader.getSource());
			return variable;
		}
		/**
		 * Only the sum of the statistic is kept.
		 */
		@Override public Object createStatistic(IEngineStatisticReader reader) throws Exception { return reader.getSumValue(); }
		@Override public Object createError(IEngineErrorReader reader) {
			RdbmsError error = new RdbmsError();
			error.setActionId(reader.getActionId());
			error.setIter(reader.getIter());
			error.setSessIter(reader.getSessIter());
			error.setPath(reader.getPath());
			error.setMessage(reader.getMessage());
			error.setStackTrace(reader.getStackTrace());
			error.setTechnology(reader.getTechnology());
			error.setTolerated(reader.isTolerated());
			return error;
		}
		/**
		 * Warnings are also built as RdbmsError, which errors() relies on when it casts.
		 */
		@Override public Object createWarning(IEngineErrorReader reader) { return createError(reader); }
		@Override public Object createDelivery(IEngineDeliveryReader reader) throws Exception {
			return new EngineDeliveryHeader(reader.getName(), reader.getProcID(), reader.getConf());
		}
		/**
		 * Only the runtime's name is kept.
		 */
		@Override public Object createRuntime(IEngineRuntimeReader reader) { return reader.getName(); }
		@Override public void setSessionHasChanged(Delta delta, boolean changed) { delta.changed = changed; }
		@Override public void setSessionDeltaIsReseted(Delta delta, boolean reseted) { delta.reseted = reseted; }
		@Override public void updateActionHeader(IEngineActionHeader action, int parentIter) { action.setParentIter(parentIter); }
		@Override public void updateAction(Object actionData, Object listActionData) { /* actions carry no data that changes */ }
		@Override public IEngineLogHeader createLogHeader(ILogHeaderReader reader) throws Exception {
			EngineLogHeader header = new EngineLogHeader(reader);
			header.setData(reader.getMessage());
			return header;
		}
		@Override public Object copyVariable(Object staticVar) {
			// The type and value are cast to String, so each must be a String or null, and the
			// copy is a separate Variable that later updates change without touching the static
			// one.
			Variable from = (Variable) staticVar, copy = new Variable();
			copy.setName(from.getName());
			copy.setType((String) from.getType());
			copy.setValue((String) from.getValue());
			copy.setSource(from.getSource());
			return copy;
		}
		/**
		 * Copies only the value, while updateSourceVariable copies the source.
		 */
		@Override public void updateValueVariable(Object dynVar, Object staticVar) { ((Variable) dynVar).setValue((String) ((Variable) staticVar).getValue()); }
		@Override public void updateSourceVariable(Object dynVar, Object staticVar) { ((Variable) dynVar).setSource(((Variable) staticVar).getSource()); }
		/**
		 * The alternate ids become the action's data, and the cast requires an action made by
		 * createActionHeader.
		 */
		@Override public void updateActionHeaderAltIds(IEngineActionHeader action, Map<String, String> altIds) { ((EngineActionHeader) action).setData(altIds); }
	}

	/**
	 * Loads classes, JDBC drivers among them, with Class.forName, so they must be visible to the
	 * class loader of this class.
	 */
	public static final IClassLoader JDBC_CLASS_LOADER = Class::forName;

	public static SubProgressMonitor monitor() {
		// Wraps a monitor that shows nothing, with 100 units of work.
		return new SubProgressMonitor(new NullProgressMonitor(), 100);
	}

	/** The class name of the registered JDBC driver that takes the URL, else of the first one. */
	public static String driverFor(String url) {
		// Asks each registered driver in turn, and passes over any driver that throws.
		List<Driver> drivers = DriverManager.drivers().toList();
		for (Driver driver : drivers) {
			try {
				if (driver.acceptsURL(url)) {
					return driver.getClass().getName();
				}
			} catch (Exception e) {
				// try the next one
			}
		}
		// Reached when no driver accepted the URL; with no driver registered at all, get(0) throws
		// IndexOutOfBoundsException.
		return drivers.get(0).getClass().getName();
	}

	public static void main(String[] args) throws Exception {
		// A missing password is treated as an empty one.
		String url = args[0], user = args[1], password = args.length > 2 ? args[2] : "";
		EngineSessionManager manager = new EngineSessionManager(new Reader());
		manager.setJdbcClassLoader(JDBC_CLASS_LOADER);
		// Arguments from index 4 onward are passed to addStatisticName.
		for (int i = 4; i < args.length; i++) {
			manager.addStatisticName(args[i]);
		}
		ILog log = new RdbmsLog("log", url, driverFor(url), user, password, null, null, null, "log", JDBC_CLASS_LOADER, false);
		manager.setLogs(Map.of(log.getLogId(), log));
		Map<String, Object> criteria = new HashMap<>();
		// An empty filter argument leaves the criteria empty.
		if (args.length > 3 && !args[3].isEmpty()) {
			criteria.put("sessionNames", args[3]);
		}
		run(manager, criteria);
	}

	static void run(EngineSessionManager manager, Map<String, Object> criteria) throws Exception {
		// The manager fills the Delta through Reader, and the cast holds because
		// createSessionDelta makes a Delta.
		Delta delta = (Delta) manager.refreshSessionList(criteria, "sessions", false, monitor());
		System.out.println("logs: " + manager.getLogsState());
		print("sessions added", delta.getSessionToAdded());
		print("sessions changed", delta.getSessionsChanged());
		print("sessions removed", delta.getSessionToRemoved());
		// Only sessions without a parent are considered, and the newest is the one whose begin
		// date text is greatest when compared as strings.
		IEngineSessionHeader newest = delta.getSessionToAdded().stream().filter(s -> s.getParentSessionId() == null)
				.max(Comparator.comparing(IEngineSessionHeader::getStrBeginDate)).orElse(null);
		// With no added session there is nothing to show in detail.
		if (newest == null) {
			return;
		}
		System.out.println("newest session: " + describe(newest));
		// Refreshes in full mode at the newest session's iteration, and the action queries below
		// reuse the same "actions" name.
		Delta detail = (Delta) manager.refreshSession(newest.getId(), "actions", EngineSessionManager.REFRESH_SESSION_FULL_MODE,
				monitor(), false, newest.getIter());
		for (IEngineActionHeader action : detail.getActionToAdd()) {
			System.out.println("  action " + action.getName() + " status " + action.getStatus() + " variables "
					+ manager.getActionVariable("actions", action.getSessionIter(), action.getId(), action.getIter()));
			Aggregates statistics = manager.getActionStatistic("actions", newest.getId(), action.getSessionIter(), action.getId(), action.getIter());
			// getActionStatistic may return null, which is printed as null.
			System.out.println("    statistics " + (statistics != null ? statistics.sumAll() : null));
		}
		for (IEngineLogHeader line : detail.logs) {
			System.out.println("  log " + line.getNum() + " " + line.getParentUUID() + ": " + line.getData());
		}
		System.out.println("session variables: " + manager.getSessionVariable(newest.getId()));
		System.out.println("errors: " + errors(manager.getSessionError(newest.getId())));
		System.out.println("warnings: " + errors(manager.getSessionWarning(newest.getId())));
		System.out.println("statistics: " + manager.getSessionStatistic(newest.getId()));
		System.out.println("runtimes: " + manager.getRuntimes().keySet());
		System.out.println("deliveries: " + manager.getDeliveries().keySet());
		System.out.println("configurations: " + manager.getConfigurations());
	}

	/**
	 * Each value is cast to RdbmsError, which holds because createError and createWarning build
	 * only that type.
	 */
	private static List<String> errors(Map<String, Object> errors) {
		List<String> lines = new ArrayList<>();
		for (Object o : errors.values()) {
			RdbmsError error = (RdbmsError) o;
			lines.add(error.getPath() + " (" + error.getTechnology() + "): " + error.getMessage());
		}
		return lines;
	}

	private static String describe(IEngineSessionHeader session) {
		return session.getId() + " " + session.getName() + " status " + session.getStatus() + " "
				+ session.getStrBeginDate() + " - " + session.getStrEndDate();
	}

	private static void print(String title, List<?> items) {
		System.out.println(title + ":");
		for (Object item : items) {
			// Sessions are printed through describe(), while removed entries, which are session
			// ids, are printed as they are.
			System.out.println("  " + (item instanceof IEngineSessionHeader ? describe((IEngineSessionHeader) item) : item));
		}
	}
}
