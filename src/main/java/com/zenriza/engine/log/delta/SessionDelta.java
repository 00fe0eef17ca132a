/*
 * Collects session and action changes for synchronization: session headers to add or update,
 * sessions to remove, and action headers to add or update. Every list starts empty and is returned
 * as the live field, so callers fill the delta by adding to the returned lists.
 */
package com.zenriza.engine.log.delta;

import com.zenriza.engine.log.object.IEngineActionHeader;
import com.zenriza.engine.log.object.IEngineSessionHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Class storing synchronization data for sessions and actions
 */
public class SessionDelta
{
    List<IEngineSessionHeader> sessionToAdd = new ArrayList<>();
    List<IEngineSessionHeader> sessionToUpdate = new ArrayList<>();
    /**
     * Removals are kept as plain strings rather than full session headers.
     */
    List<String> sessionToRemove = new ArrayList<>();

    List<IEngineActionHeader> actionToAdd = new ArrayList<>();
    List<IEngineActionHeader> actionToUpdate = new ArrayList<>();

    public List<IEngineActionHeader> getActionToAdd() {
        return actionToAdd;
    }

    public List<IEngineActionHeader> getActionToUpdate() {
        return actionToUpdate;
    }

    public List<IEngineSessionHeader> getSessionToAdded() {
        return sessionToAdd;
    }

    public List<IEngineSessionHeader> getSessionsChanged() {
        return sessionToUpdate;
    }

    public List<String> getSessionToRemoved() {
        return sessionToRemove;
    }
}
