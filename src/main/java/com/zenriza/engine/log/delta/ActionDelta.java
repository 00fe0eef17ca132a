/*
 * Carries action synchronization data as key-value maps for added and changed actions, plus a
 * reset flag, all set together by initialize.
 */
package com.zenriza.engine.log.delta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class storing synchronization data for actions
 */
public class ActionDelta {
    List<Map<String, Object>> actionToAdd = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> actionsToUpdate = new ArrayList<Map<String, Object>>();
    boolean reseted = false;

    /**
     * Replaces all three fields at once; the given lists are stored by reference, so the caller's
     * later changes to them show through the getters.
     */
    public void initialize(boolean reseted, List<Map<String, Object>> actionToAdded, List<Map<String, Object>> actionsToUpdate) {
        actionToAdd = actionToAdded;
        this.actionsToUpdate = actionsToUpdate;
        this.reseted = reseted;
    }

    public boolean isReseted() {
        return reseted;
    }

    public List<Map<String, Object>> getActionToAdded() {
        return actionToAdd;
    }

    public List<Map<String, Object>> getActionChanged() {
        return actionsToUpdate;
    }
}
