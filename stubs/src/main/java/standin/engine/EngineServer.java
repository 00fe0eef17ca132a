/*
 * main reads each --name=value argument into settings. start opens only the transports whose port
 * setting is present, and main then blocks its thread. Both RMI registries bind a Connection whose
 * logIn exports a new Client over the same socket kind. serveHttp keeps its Clients in
 * httpSessions under a random UUID and invokes the IEngineClient method matching each request's
 * name and parameter type names. All Clients share the repositories, triggers and executions, so a
 * delivery put by one is seen by every other. HTTP failures return status 500 with the serialized
 * exception.
 */
package standin.engine;

import com.drarara.xdi.engine.common.EngineFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenriza.engine.common.IEngineConnection;
import com.zenriza.engine.common.IEngineServerAPIV1_2;
import com.zenriza.engine.common.IRemoteSessionV01;
import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.delivery.Delivery;
import com.zenriza.engine.delivery.Utils;
import com.zenriza.engine.log.engine.HttpEngine;
import com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * Stand-in for the engine server (a host program, not rebuilt here). It binds "EngineServerAPI"
 * in an RMI registry (rmiPort), in an SSL RMI registry (rmisPort, key material from the standard
 * javax.net.ssl.keyStore settings) and serves the same client calls over HTTP at /client/1
 * (httpPort, on localhost only). A login checks user and password (plain or obfuscated by
 * SemaphoreManagerI). It keeps what it is given in memory (deliveries by repository, triggers,
 * executions) and reports its versions and log database from its settings: runtimeVersion,
 * quartzVersion, apiVersion, logUrl, logDriver, logUser, logPassword, logTablePrefix,
 * logSchemaName, logTimestampQuery.
 */
public class EngineServer {

	private static final ObjectMapper JSON = new ObjectMapper();

	private final Map<String, String> settings;
	private final Map<String, Map<String, Delivery>> repositories = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Object>> triggers = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> executions = new CopyOnWriteArrayList<>();
	private final List<Map<String, Object>> soapActions = new CopyOnWriteArrayList<>();
	private final Map<String, Client> httpSessions = new ConcurrentHashMap<>();
	private final List<Registry> registries = new ArrayList<>();
	/** The exported objects, held so that the RMI runtime does not collect them. */
	private final List<Object> exported = new CopyOnWriteArrayList<>();
	private HttpServer http;
	/** The server main started, held for as long as the program runs. */
	private static EngineServer running;

	public EngineServer(Map<String, String> settings) {
		this.settings = settings;
	}

	/** Settings as --name=value arguments, for example --rmiPort=1099 --user=admin. */
	public static void main(String[] args) throws Exception {
		Map<String, String> settings = new HashMap<>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			settings.put(arg.substring(2, equals), arg.substring(equals + 1));
		}
		running = new EngineServer(settings).start();
		System.out.println("Stand-in engine started with " + settings.keySet());
		Thread.currentThread().join();
	}

	public EngineServer start() throws Exception {
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", "localhost");
		}
		if (settings.containsKey("rmiPort")) {
			Registry registry = LocateRegistry.createRegistry(Integer.parseInt(settings.get("rmiPort")));
			registry.rebind("EngineServerAPI", export(new Connection(false), false));
			registries.add(registry);
		}
		if (settings.containsKey("rmisPort")) {
			Registry registry = LocateRegistry.createRegistry(Integer.parseInt(settings.get("rmisPort")),
					new SslRMIClientSocketFactory(), new SslRMIServerSocketFactory());
			registry.rebind("EngineServerAPI", export(new Connection(true), true));
			registries.add(registry);
		}
		if (settings.containsKey("httpPort")) {
			http = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(settings.get("httpPort"))), 0);
			http.createContext("/client/1", this::serveHttp);
			http.start();
		}
		return this;
	}

	public void stop() throws Exception {
		for (Registry registry : registries) {
			UnicastRemoteObject.unexportObject(registry, true);
		}
		if (http != null) {
			http.stop(0);
		}
	}

	/** What executeDelivery was asked: the session id, the delivery and its options. */
	public List<Map<String, Object>> getExecutions() {
		return executions;
	}

	/** The parameters of each soapServerAction call. */
	public List<Map<String, Object>> getSoapActions() {
		return soapActions;
	}

	private Client logIn(Map<String, String> credentials) throws Exception {
		String user = settings.get("user");
		if (user != null && !user.isEmpty()) {
			String password = credentials.get("password");
			SemaphoreManagerI semaphore = new SemaphoreManagerI();
			if (semaphore.getIsSemaphore(password)) {
				password = semaphore.getStringAsciiInfo(password);
			}
			if (!user.equals(credentials.get("user")) || !settings.getOrDefault("password", "").equals(password)) {
				throw new RemoteException("Wrong user or password");
			}
		}
		return new Client(credentials.get("user"));
	}

	/** Exports an object over plain or SSL sockets and holds it, so that the RMI runtime keeps it. */
	private Remote export(Remote object, boolean ssl) throws RemoteException {
		exported.add(object);
		return ssl ? UnicastRemoteObject.exportObject(object, 0, new SslRMIClientSocketFactory(), new SslRMIServerSocketFactory())
				: UnicastRemoteObject.exportObject(object, 0);
	}

	/** What the engine binds: a login that exports a new client over the same sockets. */
	private class Connection implements IEngineConnection {
		private final boolean ssl;

		Connection(boolean ssl) {
			this.ssl = ssl;
		}

		@Override
		public Object logIn(String clientName, Map<String, String> credentials) throws RemoteException {
			try {
				return export(EngineServer.this.logIn(credentials), ssl);
			} catch (RemoteException e) {
				throw e;
			} catch (Exception e) {
				throw new RemoteException(e.getMessage(), e);
			}
		}
	}

	private void serveHttp(HttpExchange exchange) throws java.io.IOException {
		Map<String, Object> answer = new HashMap<>();
		int status = 200;
		try {
			Map<?, ?> request = JSON.readValue(exchange.getRequestBody(), Map.class);
			String name = (String) request.get(HttpEngine.JSON_METHOD_NAME);
			List<?> types = (List<?>) request.get(HttpEngine.JSON_PARAMETER_TYPES);
			List<?> values = (List<?>) request.get(HttpEngine.JSON_PARAMETER_VALUES);
			Object[] args = new Object[values.size()];
			for (int i = 0; i < args.length; i++) {
				args[i] = EngineFactory.decode((String) values.get(i));
			}
			Object result;
			if ("logIn".equals(name)) {
				@SuppressWarnings("unchecked")
				Client client = logIn((Map<String, String>) args[0]);
				result = UUID.randomUUID().toString();
				httpSessions.put((String) result, client);
			} else {
				Client client = httpSessions.get(String.valueOf(
						exchange.getRequestHeaders().getFirst(HttpEngine.HTTP_REQUEST_HEADER_SESSION_ID)));
				if (client == null) {
					throw new RemoteException("No session: log in first");
				}
				Method method = Arrays.stream(IEngineClient.class.getMethods())
						.filter(m -> m.getName().equals(name) && Arrays.stream(m.getParameterTypes()).map(Class::getName).toList().equals(types))
						.findFirst().orElseThrow(() -> new NoSuchMethodException(name + types));
				try {
					result = method.invoke(client, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
			answer.put("result", EngineFactory.encode(result));
		} catch (Exception e) {
			status = 500;
			try {
				answer.put("error", EngineFactory.encode(e));
			} catch (Exception notSerializable) {
				answer.put("error", EngineFactory.encode(new RemoteException(e.toString())));
			}
		}
		byte[] body = JSON.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<String, Delivery> repository(Object dir) {
		return repositories.computeIfAbsent(dir == null ? "" : dir.toString(), d -> new ConcurrentHashMap<>());
	}

	private static Map<String, Object> describe(Delivery delivery) {
		Map<String, Object> map = new HashMap<>();
		map.put("idDeliv", delivery.getId());
		map.put("idProc", delivery.getProcessId());
		map.put("configurationCode", delivery.getConfigurationCode());
		map.put("externalized", delivery.isExternalized());
		map.put("parameters", new HashMap<String, Object>(delivery.getParameters()));
		Map<String, Map<String, Object>> connections = new HashMap<>();
		for (Delivery.Connection connection : delivery.getConnection()) {
			connections.put(connection.getName(), new HashMap<>(Map.of("type", connection.getType(),
					"parameters", new HashMap<>(connection.getConnectionParam()))));
		}
		map.put("connection", connections);
		return map;
	}

	private Map<String, Object> trigger(Object name) throws RemoteException {
		Map<String, Object> trigger = triggers.get(String.valueOf(name));
		if (trigger == null) {
			throw new RemoteException("No trigger " + name);
		}
		return trigger;
	}

	private void setTriggerState(Map<String, Object> options, String state) throws RemoteException {
		Map<String, Object> trigger = trigger(options.get("triggerName"));
		if (!trigger.get("triggerGroup").equals(options.get("triggerGroupName"))) {
			throw new RemoteException("No trigger " + options.get("triggerName") + " in group " + options.get("triggerGroupName"));
		}
		trigger.put("state", state);
	}

	/** One logged-in client; every call works on the engine's shared state. */
	public class Client implements IEngineServerAPIV1_2, IRemoteSessionV01 {
		private final String user;

		Client(String user) {
			this.user = user;
		}

		@Override
		public String getRemoteSessionInfo() {
			return "user=" + user + ";engine=" + settings.get("runtimeVersion");
		}

		@Override
		public boolean isConnected() {
			return true;
		}

		@Override
		public Map<String, Object> getVersion() {
			Map<String, Object> versions = new HashMap<>();
			versions.put("runtime", settings.get("runtimeVersion"));
			versions.put("scheduler_quartz", settings.get("quartzVersion"));
			return versions;
		}

		@Override
		public String getApiVersion() {
			return settings.getOrDefault("apiVersion", "s17.7.0");
		}

		@Override
		public Map<String, Object> getLogProperties(Map<String, Object> parameters) throws Exception {
			Map<String, Object> properties = new HashMap<>();
			properties.put("userLogRdbmsUrl", settings.get("logUrl"));
			properties.put("userLogRdbmsDriver", settings.get("logDriver"));
			properties.put("userLogRdbmsUser", settings.get("logUser"));
			properties.put("userLogRdbmsEncryptedPassword", new SemaphoreManagerI().setSemaphore(true, settings.getOrDefault("logPassword", "")));
			properties.put("userLogRdbmsTablePrefix", settings.get("logTablePrefix"));
			properties.put("userLogRdbmsSchemaName", settings.get("logSchemaName"));
			properties.put("userLogRdbmsTimestampQuery", settings.get("logTimestampQuery"));
			return properties;
		}

		@Override
		public void putDelivery(Object delivery, Map<String, Object> parameters) throws Exception {
			InputStream in = delivery instanceof byte[] ? new ByteArrayInputStream((byte[]) delivery)
					: RemoteInputStreamClient.wrap((RemoteInputStream) delivery);
			Delivery parsed = Utils.parseDelivery(in, null, null, null, new Delivery());
			Object name = parameters.getOrDefault("name", parsed.getName());
			repository(parameters.get("toDir")).put(String.valueOf(name), parsed);
		}

		@Override
		public List<String> getLstDeliveries(Map<String, Object> options) {
			return new ArrayList<>(repository(options == null ? null : options.get("dir")).keySet());
		}

		@Override
		public Map<String, Map<String, Object>> getDeliveries(Map<String, Object> options) {
			List<?> ids = (List<?>) options.get("ids");
			Map<String, Map<String, Object>> deliveries = new HashMap<>();
			repository(options.get("dir")).forEach((name, delivery) -> {
				if (ids == null || ids.contains(delivery.getId())) {
					deliveries.put(name, describe(delivery));
				}
			});
			return deliveries;
		}

		@Override
		public Map<String, Object> get(Map<String, Object> question) throws Exception {
			Object asked = question.get("getDeliveryParams");
			Map<?, ?> options = asked instanceof Map ? (Map<?, ?>) asked : Map.of("name", asked);
			Delivery delivery = repository(options.get("dir")).get(String.valueOf(options.get("name")));
			if (delivery == null) {
				throw new RemoteException("No delivery " + options.get("name"));
			}
			return new HashMap<>(Map.of("getDeliveryParams", describe(delivery)));
		}

		@Override
		public void removeDelivery(Map<String, Object> parameters) throws Exception {
			if (repository(parameters.get("dir")).remove(String.valueOf(parameters.get("name"))) == null) {
				throw new RemoteException("No delivery " + parameters.get("name"));
			}
		}

		@Override
		public void soapServerAction(Map<String, Object> parameters) {
			soapActions.add(parameters);
		}

		@Override
		public String executeDelivery(String deliveryAlias, Map<String, Object> options) throws Exception {
			if (!repository(options.get("dir")).containsKey(deliveryAlias)) {
				throw new RemoteException("No delivery " + deliveryAlias);
			}
			String sessionId = UUID.randomUUID().toString();
			executions.add(Map.of("sessionId", sessionId, "delivery", deliveryAlias, "options", options, "date", new Date()));
			return sessionId;
		}

		@Override
		public boolean isRunningSession(String sessionId) throws Exception {
			if (executions.stream().noneMatch(e -> e.get("sessionId").equals(sessionId))) {
				throw new RemoteException("No session " + sessionId);
			}
			return false;
		}

		@Override
		public int purgeLogs(Date limit) {
			List<Map<String, Object>> old = executions.stream().filter(e -> ((Date) e.get("date")).before(limit)).toList();
			executions.removeAll(old);
			return old.size();
		}

		@Override
		public int purgeLogs(Map<String, Object> parameters) {
			return purgeLogs((Date) parameters.get("date"));
		}

		@Override
		public int scheduleDelivery(String triggerName, String deliveryAlias, int executionMode,
				List<Map<String, Object>> schedules) throws Exception {
			if (!repository(null).containsKey(deliveryAlias)) {
				throw new RemoteException("No delivery " + deliveryAlias);
			}
			triggers.put(triggerName, new ConcurrentHashMap<>(Map.of("triggerName", triggerName, "deliveryName", deliveryAlias,
					"triggerGroup", "Cron Expression", "executionMode", executionMode, "schedules", schedules, "state", "NORMAL")));
			return schedules.size();
		}

		@Override
		public List<String> getLstTriggers() {
			return new ArrayList<>(triggers.keySet());
		}

		/** Quartz 2 tells a trigger's state by name, older ones by number (0 normal, 1 paused). */
		@Override
		public Map<String, Object> getTriggerDetail(String triggerName) throws Exception {
			Map<String, Object> detail = new HashMap<>(trigger(triggerName));
			Object state = detail.remove("state");
			boolean quartz2 = settings.getOrDefault("quartzVersion", "2").compareTo("2") >= 0;
			detail.put("triggerState", quartz2 ? state : Integer.valueOf("PAUSED".equals(state) ? 1 : 0));
			return detail;
		}

		@Override
		public void pauseTrigger(Map<String, Object> options) throws Exception {
			setTriggerState(options, "PAUSED");
		}

		@Override
		public void resumeTrigger(Map<String, Object> options) throws Exception {
			setTriggerState(options, "NORMAL");
		}

		@Override
		public int removeJobTrigger(String triggerName) {
			return triggers.remove(triggerName) != null ? 1 : 0;
		}

		@Override
		@SuppressWarnings("unchecked")
		public List<Map<String, Object>> getLstSchedules(String deliveryAlias) {
			List<Map<String, Object>> result = new ArrayList<>();
			for (Map<String, Object> trigger : triggers.values()) {
				if (deliveryAlias == null || deliveryAlias.equals(trigger.get("deliveryName"))) {
					for (Map<String, Object> schedule : (List<Map<String, Object>>) trigger.get("schedules")) {
						Map<String, Object> entry = new HashMap<>(schedule);
						entry.put("triggerName", trigger.get("triggerName"));
						entry.put("deliveryName", trigger.get("deliveryName"));
						result.add(entry);
					}
				}
			}
			return result;
		}
	}
}
