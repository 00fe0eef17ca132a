/*
 * Supplies typed accessors over the criteria map for action queries, with the map keys named as
 * constants. It relies on the map and the typed set lookup inherited from Criteria.
 */
package com.zenriza.engine.log.object;

import java.util.Map;
import java.util.Set;

public class ActionCriteria extends Criteria {

    public static final String ACTION_ID      = "actionId";
    public static final String SESSION_ITER   = "sessionIter";
    public static final String ACTION_NUM        = "num";
    public static final String ACTION_MAX_BEGIN_DATETIME = "maxBeginDateTime";
    public static final String ACTION_MAX_END_DATETIME = "maxEndDateTime";

    public ActionCriteria(Map<String, Object> map) {
        super(map);
    }

    /**
     * Read by literal key as one string, unlike the session id set in SessionCriteria.
     */
    public String getSessionId() {
        return (String) map.get("sessionId");
    }

    public Integer getSessionIter()    {   return (Integer) map.get(SESSION_ITER);   }

    public Set<String> getActionIds()   {   return get(ACTION_ID, String.class);     }

    /**
     * Unboxed to int, so a missing "num" entry throws NullPointerException.
     */
    public int getNum()         {   return (Integer) map.get(ACTION_NUM);       }

    public String getMaxBeginDateTime()       {   return (String) map.get(ACTION_MAX_BEGIN_DATETIME);   }

    public String getMaxEndDateTime()         {   return (String) map.get(ACTION_MAX_END_DATETIME);   }
}
