package com.zenriza.engine.log;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;

/**
 * In-memory H2 log databases made from the schema script and the sample data.
 */
public class LogDatabase {

	public static final String DRIVER = "org.h2.Driver";

	/** Creates the log database "name" with the sample data and returns its URL (user sa, no password). */
	public static String create(String name) throws Exception {
		return create(name, "PUBLIC");
	}

	/** The same with the log tables in the given schema. */
	public static String create(String name, String schema) throws Exception {
		String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("CREATE SCHEMA IF NOT EXISTS " + schema + "; SET SCHEMA " + schema);
			RunScript.execute(c, new FileReader("stubs/sql/engine-log-schema.sql", StandardCharsets.UTF_8));
			RunScript.execute(c, new InputStreamReader(LogDatabase.class.getResourceAsStream("/sample-log-data.sql"),
					StandardCharsets.UTF_8));
		}
		return url;
	}

	public static void execute(String url, String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute(sql);
		}
	}
}
