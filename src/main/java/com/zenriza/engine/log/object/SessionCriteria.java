/*
 * Supplies typed read-only accessors over the criteria map for session searches. Multi-valued
 * filters come back as sets through the inherited typed lookup. The two date getters round-trip
 * through a millisecond formatter, while the session count and the two flags fall back to defaults
 * when absent.
 */
package com.zenriza.engine.log.object;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionCriteria extends Criteria {

	public static final String NB_SESSIONS       = "nbSessions";
	public static final String SESSION_ID     = "sessionId";
	public static final String FILTER         = "filter";
	public static final String STATUS        = "statusList";
	public static final String CONFIGURATIONS = "configurations";
	public static final String SESSION_NAMES  = "sessionNames";
	public static final String DELIVERIES     = "deliveries";
	public static final String DELIVERY_ID    = "deliveryIds";
	public static final String PACKAGE_ID    = "packageIds";
	public static final String PROCESS_ID    = "processIds";
	public static final String RUNTIMES       = "runtimes";
	public static final String GUEST_HOSTS   = "guestHosts";
	public static final String LAUNCH_MODES   = "launchModes";
	public static final String EXEC_MODES     = "execModes";
	public static final String BEGIN_DATE     = "beginDate";
	public static final String END_DATE       = "endDate";
	public static final String MIN_DURATION    = "minDuration";
	public static final String MAX_DURATION    = "maxDuration";
	public static final String BEGIN_DATE_TIME  = "beginDateTime";
	public static final String END_DATE_TIME    = "endDateTime";
	public static final String MIN_DURATION_MS  =  "minDurationMs";
	public static final String MAX_DURATION_MS  =  "maxDurationMs";
	public static final String SESSION_CASE_SENSITIV = "sessNamesCaseSensitiv";
	public static final String SESSION_CHILD_STANDALONE = "sessionChildStandalone";
	public static final String BOUNDARY_MODE = "boundaryMode";
	public static final String RUNTIME_ID = "runtimeId";

	/**
	 * One formatter per instance, shared by getMinDate and getMaxDate; the pattern keeps
	 * milliseconds.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	private final Logger logger = LogManager.getLogger(getClass());

	public SessionCriteria(Map<String, Object> map) {
		super(map);
	}


	public Set<String> getSessionIds() {
		return get(SESSION_ID, String.class);
	}

	public String getFilter() { return (String) map.get(FILTER); }

	public Set<Integer> getStatusList() { return get(STATUS, Integer.class); }

	public int getNbSesions() {
		// A missing value, or an explicit -1, becomes -1 and then falls through to the defaults
		// below.
		int nbSessions =(map != null && map.get(NB_SESSIONS)!=null) ? ((Integer)map.get("nbSessions")).intValue() : -1;
		if(nbSessions == -1) {
			// Exactly one requested session id gives -2, any other count gives 20; for example,
			// with no "nbSessions" and ids {"a","b"} the result is 20.
			if(getSessionIds().size() == 1) {
				nbSessions = -2;
			}
			else {
				nbSessions = 20; 
			}
		}
		return nbSessions;
	}
	
	public Set<String> getConfigurations()   {   return get(CONFIGURATIONS, String.class);    }

	public Set<String> getSessionNames()     { return get(SESSION_NAMES, String.class);  }

	public Set<String> getDeliveryNames()    {  return get(DELIVERIES, String.class);  }

	public Set<String> getDeliveryIds()   {   return get(DELIVERY_ID, String.class);      }

	public Set<String> getPackageIds()   {   return get(PACKAGE_ID, String.class);      }

	public Set<String> getProcessIds()   {   return get(PROCESS_ID, String.class);      }

	public Set<String> getRuntimes()         { return get(RUNTIMES, String.class);   }

	public Set<String> getGuestHosts()       {  return get(GUEST_HOSTS, String.class); }

	public Set<String> getLaunchMode()         { return get(LAUNCH_MODES, String.class);  }

	public Set<String> getExecMode()         {  return get(EXEC_MODES, String.class);  }

	public Date getMinDate() {
		Date date = (Date) map.get(BEGIN_DATE);
		if (date != null) {
			try {
				// Formats and re-parses in the default time zone with the millisecond pattern; on
				// a parse failure the warning is logged and the stored date is returned unchanged.
				date = sd.parse(sd.format(date));
			} catch (ParseException e) {
				logger.warn("unexpected", e);
			}
		}
		return date;
	}

	public Date getMaxDate() {
		Date date = (Date) map.get(END_DATE);
		if (date != null) {
			try {
				// Same round trip as getMinDate, returned as a new Date built from the parsed
				// time.
				date = new Date(sd.parse(sd.format(date)).getTime());
			} catch (ParseException e) {
				logger.warn("unexpected", e);
			}
		}
		return date;
	}

	public String getMinDuration()    { return (String) map.get(MIN_DURATION);   }

	public String getMaxDuration() { return (String) map.get(MAX_DURATION);   }

	/**
	 * The date-time variants are returned as stored, with no formatter round trip.
	 */
	public Date getMinDateTime()  { return (Date) map.get(BEGIN_DATE_TIME);  }

	public Date getMaxDateTime()    { return (Date) map.get(END_DATE_TIME);   }

	/**
	 * Cast to Long, so an Integer stored under this key throws ClassCastException.
	 */
	public Long getMinDurationMs()    { return (Long) map.get(MIN_DURATION_MS);   }

	public Long getMaxDurationMs() { return (Long) map.get(MAX_DURATION_MS);   }
	
	/**
	 * An absent key gives false; a key present with a null value throws NullPointerException on
	 * unboxing.
	 */
	public boolean isSessionNamesCaseSensitiv() {
		if (map.containsKey(SESSION_CASE_SENSITIV)) {
			return (Boolean) map.get(SESSION_CASE_SENSITIV);
		}
		return false;
	}
	
	/**
	 * Same default rule as isSessionNamesCaseSensitiv.
	 */
	public boolean isSessionChildStandalone() {
		if (map.containsKey(SESSION_CHILD_STANDALONE)) {
			return (Boolean) map.get(SESSION_CHILD_STANDALONE);
		}
		return false;
	}
	
	/**
	 * Returned raw as a string; its allowed values are not checked here.
	 */
	public String getBoundaryMode() { return (String) map.get(BOUNDARY_MODE);   }
}
