/*
 * Holds externalized strings: the static block has NLS fill each public static field from the
 * bundle named by BUNDLE_NAME, matching keys to field names.
 */
package org.apache.tools.ant.util;

import org.eclipse.osgi.util.NLS;

/**
 * String externalization
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "org.apache.tools.ant.util.messages"; //$NON-NLS-1$

	public static String ReaderInputStream_1;
	public static String ReaderInputStream_2;
	public static String ReaderInputStream_3;
	public static String ReaderInputStream_4;
	public static String ReaderInputStream_5;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
		// Do not instantiate
	}
}
