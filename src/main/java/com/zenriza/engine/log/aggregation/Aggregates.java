package com.zenriza.engine.log.aggregation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Aggregates {

	Map<String, Aggregate> aggregates = new HashMap<String, Aggregate>();

	public Aggregates() {
	}

	/**
	 * Names found only in aggs are taken over by reference, so that Aggregate is then shared with
	 * aggs. Names found only here stay unchanged.
	 */
	void merge(Aggregates aggs) {
		Set<String> names = new HashSet<String>();

		names.addAll(aggregates.keySet());
		names.addAll(aggs.aggregates.keySet());

		for (String name : names) {
			Aggregate aggr1 = aggregates.get(name);
			Aggregate aggr2 = aggs.aggregates.get(name);
			if (aggr1 != null && aggr2 != null) {
				aggr1.merge(aggr2);
			} else if (aggr2 != null) {
				aggregates.put(name, aggr2);
			}
		}
	}

	/**
	 * Each value is wrapped in a one-element Aggregate and merged in, so repeated adds under one
	 * name keep every value.
	 */
	void addValue(String n, Long val) {
		Aggregate tmp = new Aggregate();

		tmp.values.add(val);
		tmp.min = val;
		tmp.max = val;

		Aggregate aggr = aggregates.get(n);
		if (aggr == null) {
			aggr = tmp;
			aggregates.put(n, aggr);
		} else {
			aggr.merge(tmp);

		}
	}

	public Long sum(String name) {
		Aggregate aggr = aggregates.get(name);
		if (aggr != null) {
			return aggr.sum();
		}
		return null;
	}

	/**
	 * Names whose Aggregate holds no values are left out rather than mapped to null.
	 */
	public Map<String, Long> sumAll() {
		Map<String, Long> map = new HashMap<String, Long> ();
		for (String name: aggregates.keySet()) {
			Aggregate aggr = aggregates.get(name);
			if (aggr != null) {
				Long val = aggr.sum();
				if (val != null) {
					map.put(name, val);
				}
			}
		}
		return map;
	}
}
