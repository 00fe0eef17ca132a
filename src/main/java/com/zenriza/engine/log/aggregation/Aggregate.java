/*
 * Holds long samples with their min and max; merge pools another instance's samples and widens the
 * bounds.
 */
package com.zenriza.engine.log.aggregation;

import java.util.ArrayList;
import java.util.List;

public class Aggregate {
	List<Long> values = new ArrayList<Long>();

	double min;
	double max;
	double aggregate;
	
	void merge(Aggregate aggr) {
		if (aggr != null) {
			values.addAll(aggr.values);
			if (min > aggr.min)
				min = aggr.min;
			if (max < aggr.max)
				max = aggr.max;
		}
		
	}

	public Long sum() {
		if (values.size() > 0) {
			long ret = 0;
			for (Long val:values) {
				ret += val;
			}
			return ret;
		}
		// No samples yields null, distinct from a zero total.
		return null;
	}
}
