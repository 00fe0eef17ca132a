/*
 * Eclipse NLS message holder: the static block fills each public static String field from the
 * bundle named by BUNDLE_NAME, matching property keys to field names, and the private constructor
 * blocks instantiation.
 */
package com.zenriza.engine.log;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.zenriza.engine.log.messages";

	public static String EngineSessionManager_1;
	public static String EngineSessionManager_5;
	public static String EngineSessionManager_52;
	public static String EngineSessionManager_54;
	public static String EngineSessionManager_57;
	public static String EngineSessionManager_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
