/*
 * Parses an engine's session description into an insertion-ordered key-to-value map, or throws a
 * ParseException that points at the offending entry.
 */
package com.zenriza.engine.core.common;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an engine tells of a client session, sent as "key=value" entries separated by ';'.
 */
public class RemoteSessionInfo {

	private final Map<String, String> values = new LinkedHashMap<>();

	public static RemoteSessionInfo parse(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("No session information", 0);
		}
		RemoteSessionInfo info = new RemoteSessionInfo();
		int offset = 0;
		for (String entry : text.split(";")) {
			if (!entry.isEmpty()) {
				int equals = entry.indexOf('=');
				// Rejects a missing '=' (-1) and an empty key (0); for "a=b=c" the key is a and
				// the value is b=c.
				if (equals < 1) {
					throw new ParseException("Entry without key: " + entry, offset);
				}
				info.values.put(entry.substring(0, equals), entry.substring(equals + 1));
			}
			// Adds one for the ';' that split removed, so offset stays at each entry's start.
			offset += entry.length() + 1;
		}
		return info;
	}
}
