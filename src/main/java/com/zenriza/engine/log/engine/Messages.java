/*
 * Holds localized message strings: when the class loads, NLS.initializeMessages fills each public
 * static String field from the bundle named by BUNDLE_NAME, matching property keys to field names.
 */
package com.zenriza.engine.log.engine;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME =  "com.zenriza.engine.log.engine.messages";
  public static String AnalyticsEngineWrapper_1;
  public static String AnalyticsEngineWrapper_2;
  public static String AnalyticsEngineWrapper_3;
  public static String AnalyticsEngineWrapper_4;
  public static String AnalyticsEngineWrapper_5;
  public static String AnalyticsEngineWrapper_6;
  public static String AnalyticsEngineWrapper_unsupportedOperation;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }
}
