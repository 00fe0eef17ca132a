/*
 * getEngine first posts logIn with no session header, then builds a proxy that sends every
 * IEngineClient call through call with the id that logIn returned. call writes values with encode
 * and reads answers with decode. EngineServer decodes and answers with these same two methods, so
 * both ends must stay in step.
 */
package com.drarara.xdi.engine.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.engine.log.engine.HttpEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's HTTP client (outside code). Each IEngineClient call is posted as JSON
 * to host:port/client/1: the method name, its declared parameter types and its parameters, each
 * parameter as Base64 of its Java serialization (an InputStream is sent as its bytes). The answer
 * is {"result": ...} or {"error": ...} in the same form. The session id that logIn returns is
 * sent in a header with every later call.
 */
public class EngineFactory {

	private static final ObjectMapper JSON = new ObjectMapper();

	public static LocalSession getEngine(String host, int port, Map<String, String> credentials) throws Exception {
		URL base = new URL(host);
		URL url = new URL(base.getProtocol(), base.getHost(), port, "/client/1");
		String sessionId = (String) call(url, null, "logIn", new Class<?>[] { Map.class }, new Object[] { credentials });
		IEngineClient client = (IEngineClient) Proxy.newProxyInstance(IEngineClient.class.getClassLoader(),
				new Class<?>[] { IEngineClient.class },
				(proxy, method, args) -> call(url, sessionId, method.getName(), method.getParameterTypes(), args));
		return new LocalSession(base.getHost(), port, "https".equals(base.getProtocol()), "http", client, null);
	}

	private static Object call(URL url, String sessionId, String method, Class<?>[] types, Object[] args)
			throws Exception {
		List<String> typeNames = new ArrayList<>();
		List<String> values = new ArrayList<>();
		for (int i = 0; i < types.length; i++) {
			typeNames.add(types[i].getName());
			Object value = args[i] instanceof InputStream ? ((InputStream) args[i]).readAllBytes() : args[i];
			values.add(encode(value));
		}
		Map<String, Object> request = new LinkedHashMap<>();
		request.put(HttpEngine.JSON_METHOD_NAME, method);
		request.put(HttpEngine.JSON_PARAMETER_TYPES, typeNames);
		request.put(HttpEngine.JSON_PARAMETER_VALUES, values);

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		if (sessionId != null) {
			connection.setRequestProperty(HttpEngine.HTTP_REQUEST_HEADER_SESSION_ID, sessionId);
		}
		try (OutputStream out = connection.getOutputStream()) {
			JSON.writeValue(out, request);
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		Map<?, ?> answer = JSON.readValue(in, Map.class);
		if (answer.containsKey("error")) {
			throw (Exception) decode((String) answer.get("error"));
		}
		return decode((String) answer.get("result"));
	}

	public static String encode(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object decode(String text) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return in.readObject();
		}
	}
}
