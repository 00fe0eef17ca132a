/*
 * Keeps one Aggregate per variable name. ActionTree.aggregation fills an instance through addValue
 * and folds child results in with merge, then sum or sumAll report per-name totals.
 */
package com.zenriza.engine.log.aggregation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Aggregates {

	Map<String, Aggregate> aggregates = new HashMap<String, Aggregate>();

	public Aggregates() {
	}

	void merge(Aggregates aggs) {
		Set<String> names = new HashSet<String>();

		names.addAll(aggregates.keySet());
		names.addAll(aggs.aggregates.keySet());

		for (String name : names) {
			Aggregate own = aggregates.get(name);
			Aggregate other = aggs.aggregates.get(name);
			if (own != null && other != null) {
				own.merge(other);
			} else if (other != null) {
				// A name that only the other side has takes its Aggregate object itself, not a
				// copy, so later merges here change it too.
				aggregates.put(name, other);
			}
		}
	}

	void addValue(String n, Long val) {
		Aggregate single = new Aggregate();

		single.values.add(val);
		single.min = val;
		single.max = val;

		Aggregate aggr = aggregates.get(n);
		if (aggr == null) {
			aggr = single;
			aggregates.put(n, aggr);
		} else {
			aggr.merge(single);

		}
	}

	public Long sum(String name) {
		Aggregate aggr = aggregates.get(name);
		if (aggr != null) {
			return aggr.sum();
		}
		return null;
	}

	public Map<String, Long> sumAll() {
		Map<String, Long> map = new HashMap<String, Long> ();
		for (String name: aggregates.keySet()) {
			Aggregate aggr = aggregates.get(name);
			if (aggr != null) {
				Long val = aggr.sum();
				// Names whose Aggregate holds no samples are left out of the map.
				if (val != null) {
					map.put(name, val);
				}
			}
		}
		return map;
	}
}
