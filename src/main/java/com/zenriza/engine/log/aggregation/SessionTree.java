/*
 * Keeps an ActionTree per action uuid and feeds per-action statistics into them. buildTree records
 * each header's name and parent uuid; refresh then fetches nodes through getAction, which creates
 * them lazily, and stores numeric values with addValue. A node's parent link is set only when the
 * node is created, so buildTree must run before refresh reaches that action.
 */
package com.zenriza.engine.log.aggregation;

import com.zenriza.engine.log.object.IEngineActionHeader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SessionTree extends ActionTree {
	
	/**
	 * maps action uuids on their action trees
	 */
	Map<String, ActionTree> allActions = new HashMap<String, ActionTree>();

	
	public ActionTree getAction(String uuid) {
		ActionTree result = allActions.get(uuid);
		if (result == null) {
			result = new ActionTree();
			allActions.put(uuid, result);
			// Recurses up the chain, creating missing ancestors first; a uuid with no recorded
			// parent becomes a root with a null parent.
			ActionTree p = getParent(uuid);
			if (p != null) {
				p.children.put(uuid, result);
			}
			result.parent = p;
		}
		return result;
	}
	
	public ActionTree getParent(String uuid) {
		String p = parents.get(uuid);
		if (p!= null) {
			return getAction(p);
		}
		return null;
	}

	public void refresh(Map<String, Map<String, Long>> acStats) {
		for (String name : acStats.keySet()) {
			ActionTree at = getAction(name);
			
			Map<String, Long> map = acStats.get(name);
			for (String varName : map.keySet()) {
				Object val = map.get(varName);
				if (val instanceof Long) {
					at.addValue(varName, (Long) val);
				}
			}
		}

	}

	@Override
	public void clear() {	
		for (ActionTree at:allActions.values()) {
			at.clear();
		}
		allActions.clear();
		names.clear();
		parents.clear();
	}
	
	
	Map<String, String> names = new HashMap<String, String>();
	Map<String, String> parents = new HashMap<String, String>();

	public void buildTree(Collection<IEngineActionHeader> newActions) {
		for (IEngineActionHeader h : newActions) {
			names.put(h.getUUID(), h.getRealName());
			parents.put(h.getUUID(), h.getParentUUID());
		}
	}

}
