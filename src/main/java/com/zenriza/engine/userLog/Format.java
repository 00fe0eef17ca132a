package com.zenriza.engine.userLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a log value kept in the columns prefix+VAR (short text), prefix+CLO (long text) or
 * prefix+BLO (bytes), the first one set wins. prefix+FORMAT tells how the bytes are stored:
 * "DEFLATE" for zlib-compressed UTF-8, anything else for plain UTF-8.
 */
public class Format {

	public static final String DEFLATE = "DEFLATE";

	public static String getString(ResultSet rs, String prefix) throws SQLException, DataFormatException {
		String value = rs.getString(prefix + "VAR");
		if (value == null) {
			value = rs.getString(prefix + "CLO");
		}
		if (value == null) {
			byte[] bytes = rs.getBytes(prefix + "BLO");
			if (bytes != null) {
				if (DEFLATE.equalsIgnoreCase(rs.getString(prefix + "FORMAT"))) {
					bytes = inflate(bytes);
				}
				value = new String(bytes, StandardCharsets.UTF_8);
			}
		}
		return value;
	}

	private static byte[] inflate(byte[] bytes) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(bytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!inflater.finished()) {
			int n = inflater.inflate(buffer);
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new DataFormatException("Truncated compressed value");
			}
			out.write(buffer, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}
}
