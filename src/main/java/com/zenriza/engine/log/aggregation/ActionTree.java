package com.zenriza.engine.log.aggregation;

import java.util.HashMap;
import java.util.Map;

public class ActionTree {

	Map<String, ActionTree> children = new HashMap<String, ActionTree>();
	
	/**
	 * Child results are merged first, then this node's own values are added. The result is never
	 * null; a leaf without values gives an empty Aggregates.
	 */
	public Aggregates aggregation() {
		Aggregates ret = null;
		for (ActionTree ac: children.values()) {
			Aggregates s = ac.aggregation();
			if (ret == null) {
				ret = s;
			} else if (s != null) {
				ret.merge(s);
			}
		}
		
		if (ret == null)
			ret = new Aggregates();
		
		for (String varName:varNum.keySet()) {
			Long val = varNum.get(varName);
			if (val != null) {
				ret.addValue(varName, val);
			}
		}
		
		return ret;
	}

	public ActionTree parent;

	protected void addValue(String n, Long v) {
		// The name is removed from this node and every ancestor, so ancestors drop their own
		// stored value for it. A node keeps no value of its own for a name that a descendant
		// already holds, whichever of the two comes first.
		invalidate(n);
		if (!heldBelow(n)) {
			varNum.put(n, v);
		}
	}
	
	private void invalidate(String name) {
		varNum.remove(name);
		if (parent != null)
			parent.invalidate(name);
	}

	private boolean heldBelow(String name) {
		for (ActionTree child : children.values()) {
			if (child.varNum.containsKey(name) || child.heldBelow(name)) {
				return true;
			}
		}
		return false;
	}
	
	HashMap<String, Long> varNum = new HashMap<String, Long>();

	public void clear() {
		children.clear();
		varNum.clear();
		
	}
	
}
